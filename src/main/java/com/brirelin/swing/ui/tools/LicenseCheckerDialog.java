/*
 * Shows a modal dialog with the installed license's details or an error code, and lets the user
 * pick a license file, accept its agreement and save where the file is. The constructors store the
 * flags, then init builds the content through refresh. refresh runs again after each verification,
 * so the panel shows the current LicenseChecker state and _errorCode. Choosing a file runs
 * verifyLicense; if that gives a valid license, a modal agreement dialog opens, built on first
 * use, whose Yes/No radio buttons report to this class's actionPerformed. Save and Cancel both
 * hide the dialog and may end the process through System.exit, depending on the close flags and
 * the last error code.
 */
package com.brirelin.swing.ui.tools;

import com.alphase.lic.License;
import com.brirelin.core.log.LogRegistry;
import com.brirelin.core.util.GUIComponentNLS;
import com.brirelin.core.util.BrireLinProperties;
import com.brirelin.core.util.LicenseChecker;
import com.brirelin.swing.ui.beans.MouseLinkAdapter;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.UIManager;

/**
 * This class listens for itself only on the agreement dialog's radio buttons; the main dialog's
 * buttons go through ActionAdapter instead.
 */
public class LicenseCheckerDialog extends JDialog implements ActionListener {

    private Frame _frame;
    private JDialog _licenseAcceptanceDialog;
    /**
     * Holds zero after a successful verification, otherwise the negative LicenseVal it returned;
     * refresh turns -1 to -6 into messages and saveLicense checks its sign.
     */
    private int _errorCode;
    /**
     * Set only in enterLicense when a valid license results, and cleared again by a No answer;
     * saveLicense writes it into the properties.
     */
    private String _fileLocation;
    /**
     * With _closeByError, Cancel always exits and Save exits when there is no valid license;
     * _closeIfInvalidLicense makes Save exit only while _errorCode is negative; _allowEnterLicense
     * decides whether refresh adds the enter, save and cancel controls.
     */
    private boolean _closeByError, _closeIfInvalidLicense, _allowEnterLicense;
    private JRadioButton _noButton;
    private JRadioButton _yesButton;

    /**
     * @param allowEnterLicense If false, the option to enter a license file is not shown
     */
    public LicenseCheckerDialog(
        Frame frame,
        String title,
        boolean closeByError,
        boolean closeIfInvalidLicense,
        int errorCode,
        boolean allowEnterLicense) {

        // The third argument makes the dialog modal, so a caller's setVisible(true) blocks until
        // Save, Cancel or closing the window hides it.
        super(frame, title, true);
        _frame = frame;
        _closeByError = closeByError;
        _errorCode = errorCode;
        _closeIfInvalidLicense = closeIfInvalidLicense;
        _allowEnterLicense = allowEnterLicense;

        // Must run after every field is set, because refresh reads _allowEnterLicense and
        // _errorCode.
        init();
    }

    public LicenseCheckerDialog(
        Frame frame,
        String title,
        boolean closeByError,
        boolean closeIfInvalidLicense,
        int errorCode) {
        // Defaults to offering license entry.
        this(frame, title, closeByError, closeIfInvalidLicense, errorCode, true);
    }

    public LicenseCheckerDialog(
        Frame frame,
        String title,
        boolean closeByError,
        int errorCode) {
        // Defaults to not exiting on an invalid license at save time.
        this(frame, title, closeByError, false, errorCode);
    }

    /**
     * Routes the main dialog's buttons by action command; the strings must match those set in
     * refresh, and any other command is ignored.
     */
    class ActionAdapter implements ActionListener {
        public void actionPerformed(ActionEvent e) {
            if (e.getActionCommand().equals("enterLicense"))
            {
                enterLicense();
            }
            else if (e.getActionCommand().equals("save"))
            {
                saveLicense();

            }
            else if (e.getActionCommand().equals("cancel"))
            {
                cancelLicense();
            }


        }
    }

    private void cancelLicense()
    {
        // Hiding releases a caller blocked on the modal dialog; with _closeByError the whole
        // application then stops with status 0.
        setVisible(false);
        if (_closeByError)
        {
            System.exit(0);
        }

    }


    private void enterLicense()
    {
        // The file dialog blocks until the user picks a file or cancels; after a cancel getFile is
        // null and nothing changes.
        FileDialog d = new FileDialog(_frame, "Choose License File");
        d.setVisible(true);
        if (d.getFile() != null)
        {
            // Verification updates _errorCode before the validity check below reads
            // LicenseChecker's state.
            verifyLicense(d.getDirectory() + d.getFile());
            if (LicenseChecker.getInstance().hasValidLicense())
            {
                _fileLocation = d.getDirectory() + d.getFile();
                // The agreement dialog is modal, so this line returns only after Yes or No hides
                // it; a No may already have cleared _fileLocation.
                getLicenseAcceptanceDialog().setVisible(true);
            }
            // Rebuilds the panel so it shows the newly read details or the new error message.
            refresh();
        }

    }

    private void verifyLicense(String fileLocation) {

        License lic = LicenseChecker.verifyLicense(fileLocation);
        // Only negative values count as errors; any non-negative result resets the code to 0. For
        // example LicenseVal -5 is stored as -5 and later shown as "License has expired".
        if (lic.LicenseVal < 0)
        {
            _errorCode = lic.LicenseVal;
        }
        else
        {
            _errorCode = 0;
        }
    }

    private void init() {

        License lic = null;

        // Builds the first content before the window listener below is attached.
        refresh();

        setResizable(false);

        // Closing through the window frame counts as Cancel, so with _closeByError it also exits.
        addWindowListener(new WindowAdapter() {
            public void windowClosed(WindowEvent e) {
                cancelLicense();
            }

            public void windowClosing(WindowEvent e) {
                cancelLicense();
            }

        });

    }

    private void refresh() {

        // Two fixed-width columns (labels, values) and eight preferred-height rows: header 1,
        // customer 2, version 3, product 4, expiry 5, separator 6, action panel 7.
        String columnSpec = "100px,450px";
        String rowSpec = "pref,pref,pref,pref,pref,pref,pref,pref";

        FormLayout mainLayout = new FormLayout(columnSpec, rowSpec);
        JPanel p = new JPanel(mainLayout);
        p.setBorder(BorderFactory.createEmptyBorder(5,5,5,5));

        // Clearing first lets refresh be called again and again without stacking old panels.
        this.getContentPane().removeAll();

        this.getContentPane().setLayout(new BorderLayout());
        this.getContentPane().add(p, BorderLayout.CENTER);


        JButton enterLicense = new JButton(
            GUIComponentNLS.getInstance().getNLSText("enter_license", "Enter license"));
        enterLicense.setActionCommand("enterLicense");

        // One adapter instance serves enter, save and cancel, told apart by action command.
        ActionAdapter actionAdapter = new ActionAdapter();
        enterLicense.addActionListener(actionAdapter);

        JButton requestLicense = new JButton(
            GUIComponentNLS.getInstance().getNLSText("request_license_key", "Request license"));
        // The request button opens a mail link through a mouse listener, not an action listener.
        MouseLinkAdapter link = new MouseLinkAdapter(requestLicense);
        link.setHTTPURL("mailto:info@licensing.example");
        requestLicense.addMouseListener(link);

        // Columns start at zero size and grow in 60/5/35 proportions for text, gap and buttons;
        // the rows hold request, enter, separator and the save/cancel row.
        String actionColumnSpec = "0:g(0.6),0:g(0.05),0:g(0.35)";
        String actionRowSpec = "pref,pref,pref,pref";

        FormLayout actionLayout = new FormLayout(actionColumnSpec, actionRowSpec);
        JPanel actionPanel = new JPanel(actionLayout);

        JPanel buttonPanel = new JPanel(new BorderLayout());

        JButton saveButton = new JButton(GUIComponentNLS.getInstance().getNLSText("button_save", "Save"));
        saveButton.setActionCommand("save");
        saveButton.addActionListener(actionAdapter);

        JButton cancelButton = new JButton(GUIComponentNLS.getInstance().getNLSText("button_cancel", "Cancel"));
        cancelButton.setActionCommand("cancel");
        cancelButton.addActionListener(actionAdapter);

        buttonPanel.add(saveButton, BorderLayout.WEST);
        buttonPanel.add(cancelButton, BorderLayout.EAST);

        p.add(new HeaderPanel(null, "", 0, 2, 0, Color.YELLOW, Color.BLACK, UIManager.getColor("Label.background"), 0,
             FontTools.getFont("Verdana", 14.0f).deriveFont(java.awt.Font.BOLD), null), new CellConstraints(1, 1, 2, 1));

        p.add(new JLabel(" " + GUIComponentNLS.getInstance().getNLSText("license_produkt", " Product:")),
                new CellConstraints(1, 4));

        p.add(new JLabel(" " + GUIComponentNLS.getInstance().getNLSText("license_version", " Version:")),
                new CellConstraints(1, 3));

        JLabel label = new JLabel(" " +
            GUIComponentNLS.getInstance().getNLSText("license_customer", " Customer:"));
        label.setFont(FontTools.getBoldFont(11));
        p.add(label, new CellConstraints(1, 2));

        p.add(new JLabel(" " +
            GUIComponentNLS.getInstance().getNLSText("license_expires", " Expires:")),
            new CellConstraints(1, 5));

        p.add(new HeaderPanel("", 1), new CellConstraints(1, 6, 1, 1));

        actionPanel.add(
            new JLabel("1) " +
                GUIComponentNLS.getInstance().getNLSText("license_wish_evaluate",
                    "if you wish to evaluate/order BrireLin, click here"))
            , new CellConstraints(1, 1));

        actionPanel.add(requestLicense, new CellConstraints(3, 1));

        // Without license entry neither the enter button nor the Save/Cancel row is added, so the
        // user can dismiss the dialog only by closing its window.
        if (_allowEnterLicense)
        {
            actionPanel.add(
                new JLabel("2) " +
                GUIComponentNLS.getInstance().getNLSText("license_received_key_code",
                    "if you have received an email with a key-code, press here"))
            , new CellConstraints(1, 2));

            actionPanel.add(enterLicense, new CellConstraints(3, 2));

            actionPanel.add(buttonPanel, new CellConstraints(1, 4, 3, 1));
        }

        actionPanel.add(new HeaderPanel("", 1), new CellConstraints(1, 3, 3, 1));

        p.add(actionPanel, new CellConstraints(1, 7, 2, 1));

            // ---------------------- license info ---------------------------------------
            License license = LicenseChecker.getLicense();

            // A valid license fills value rows 2 to 5 from the license object; otherwise row 2
            // shows a placeholder, and a negative _errorCode puts a red message in the centre of
            // the button row.
            if (LicenseChecker.getInstance().hasValidLicense())
            {
                p.add(new JLabel(LicenseChecker.getLicense().Product ), new CellConstraints(2, 4));

                p.add(new JLabel( LicenseChecker.getVersion()), new CellConstraints(2, 3));

                label = new JLabel(LicenseChecker.getLicense().Customer);
                label.setFont(FontTools.getBoldFont(11));
                p.add(label, new CellConstraints(2, 2));

                p.add(new JLabel(LicenseChecker.getLicense().ExDate ), new CellConstraints(2, 5));

                buttonPanel.add(new JLabel(""), BorderLayout.CENTER);
            }
            else
            {
                p.add(new JLabel(" (no License installed)" ), new CellConstraints(2, 2));
                if (_errorCode < 0)
                {
                    String errorText = null;
                    // A negative code outside -1 to -6 leaves errorText null, which gives a label
                    // with no text.
                    switch (_errorCode)
                    {
                        case -1:
                            errorText = "-1 Missing file specification.";
                            break;
                        case -2:
                            errorText = "-2 Can't find license file.";
                            break;
                        case -3:
                            errorText = "-3 Product line is missing.";
                            break;
                        case -4:
                            errorText = "-4 Customer line is missing.";
                            break;
                        case -5:
                            errorText = "-5 License has expired.";
                            break;
                        case -6:
                            errorText = "-6 Invalid License.";
                            break;

                    }

                    JLabel error = new JLabel(errorText);
                    error.setForeground(Color.red);
                    buttonPanel.add(error, BorderLayout.CENTER);
                }

            } // --------------------------------------------------------------------------



            p.updateUI();

        // Sizes the dialog to the rebuilt content and centres it over the owner frame.
        pack();

        this.setLocationRelativeTo(_frame);

    }

    private void saveLicense()
    {
        // Hiding comes first; the properties are written only when LicenseChecker reports a valid
        // license.
        setVisible(false);

        if (LicenseChecker.getInstance().hasValidLicense())
        {
            BrireLinProperties.getInstance().setLicenseLocaction(_fileLocation);

            try {
                BrireLinProperties.getInstance().save();
            } catch (IOException e) {
                // A failed save is logged and reported in an error dialog owned by this dialog.
                LogRegistry.getInstance().error(this.getClass(), e);
                Dialog.showErrorDialog(this, e.getMessage());
            }
        }
        else
        {
            // Example: with _closeByError false and _closeIfInvalidLicense true, an _errorCode of
            // -6 exits, while 0 only leaves the dialog hidden.
            if (_closeByError || (_closeIfInvalidLicense && _errorCode <0))
            {
                System.exit(0);
            }
        }




    }

    /**
     * Builds the agreement dialog on first use and caches it in _licenseAcceptanceDialog; both of
     * its radio buttons notify actionPerformed.
     */
    private JDialog getLicenseAcceptanceDialog(){

        if (_licenseAcceptanceDialog ==null){

            final JDialog acceptDialog = new JDialog(LicenseCheckerDialog.this, "BrireLin License Agreement");

            // Closing the window is ignored, so the user must answer Yes or No to hide the dialog.
            acceptDialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);

            // Modal so that enterLicense waits for the answer before refreshing.
            acceptDialog.setModal(true);

            acceptDialog.setSize(500,500);
            // Locate the dialog-box
            Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
            // Centres the 500x500 dialog on the screen; a 1920x1080 screen gives (710, 290).
            acceptDialog.setLocation((d.width - 500) / 2, (d.height - 500) / 2);

            acceptDialog.getContentPane().setLayout(new BorderLayout());

            JPanel p = new JPanel(new BorderLayout());
            p.add(new JLabel("Do you accept this license agreement?"), BorderLayout.CENTER);
            //ButtonGroup
            final ButtonGroup buttonGroup = new ButtonGroup();
            _yesButton = new JRadioButton(GUIComponentNLS.getInstance().getNLSText("button_yes","Yes"));
            _noButton = new JRadioButton(GUIComponentNLS.getInstance().getNLSText("button_no","No"));
            buttonGroup.add(_yesButton);
            buttonGroup.add(_noButton);

            _yesButton.addActionListener(this);
            _noButton.addActionListener(this);

            JPanel pButtons = new JPanel();
            pButtons.setLayout(new BoxLayout(pButtons,BoxLayout.X_AXIS));
            pButtons.add(_yesButton);
            pButtons.add(_noButton);

            p.add(pButtons, BorderLayout.SOUTH);

            // Ten rows of read-only, word-wrapped agreement text at the top, with the question and
            // buttons below, all scrolled together in one pane.
            final JTextArea license = new JTextArea(10,0);
            license.setText(BrireLinProperties.getLicenceText());
            license.setLineWrap(true);
            // Putting the caret at 0 keeps the view at the start of the text.
            license.setCaretPosition(0);
            license.setEditable(false);
            license.setWrapStyleWord(true);

            p.add(license,BorderLayout.NORTH);

            JScrollPane scrollPane = new JScrollPane();
            scrollPane.setViewportView(p);
            scrollPane.setAutoscrolls(false);

            acceptDialog.getContentPane().add(scrollPane, BorderLayout.CENTER);

            _licenseAcceptanceDialog = acceptDialog;
        }else{

            _yesButton.setSelected(false);
            _noButton.setSelected(false);
        }
        return _licenseAcceptanceDialog;
    }


    /**
     * Handles only the agreement radio buttons. Yes just hides the dialog and keeps _fileLocation.
     * No re-verifies with a null location, so _errorCode takes whatever LicenseChecker returns for
     * that. It then clears the stored path if no valid license remains, and rebuilds the panel;
     * enterLicense refreshes once more after the modal dialog returns.
     */
    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == _yesButton){
            getLicenseAcceptanceDialog().setVisible(false);
        }else if (e.getSource() == _noButton){
            verifyLicense(null);
            if (!LicenseChecker.getInstance().hasValidLicense())
            {
                _fileLocation = null;
            }
            getLicenseAcceptanceDialog().setVisible(false);
            this.refresh();
        }
    }


}
