/*
 * A base view that shows one page of a multi-page model at a time, with a navigation strip above
 * the page area. defaultBuild lays out a centre panel, then builds the strip and calls drawPage.
 * Subclasses supply drawPage and the page count. The strip shows a titled page icon for each page,
 * with arrows between them, and marks the selected page. Previous and next buttons report to this
 * view as its action listener. Subclasses may keep built pages in a lazily created table.
 */
package com.brirelin.swing.ui.visualizers;

import com.brirelin.core.type.Type;
import com.brirelin.core.util.BrireLinProperties;
import com.brirelin.core.util.TextTools;

import java.awt.BorderLayout;
import java.awt.Color;
import java.util.Hashtable;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.BevelBorder;

abstract public class AbstractPagingView extends AbstractCompositeView {
    /**
     * Zero-based index of the page whose label gets the lowered bevel. 0 marks the first page.
     */
    protected int _selectedPageIndex = 0;
    protected JButton _nextButton, _previousButton;

    protected JPanel _pageContentPanel, _pagingNavPanel;

    /**
     * It stays null until getCachedPages is first called.
     */
    private Hashtable _cachedPages;

    public AbstractPagingView() {
        super();
    }

    public AbstractPagingView(Type context) {
        super(context);
    }

    protected void defaultBuild() {
        this.setLayout(new BorderLayout());

        _pageContentPanel = new JPanel(new BorderLayout());
        add(_pageContentPanel, "Center");

        initPagingPanel();
    }

    protected Hashtable getCachedPages() {

        if (_cachedPages == null) {
            _cachedPages = new Hashtable();
        }

        return _cachedPages;
    }

    private void initPagingPanel() {
        // Buttons are made only when there are two or more pages. Otherwise they stay null and the
        // strip leaves them out.
        if (getTotalPageSize() > 1) {
            _nextButton = new JButton(BrireLinProperties.getImageIcon("com/brirelin/core/images/files/arrowRight_16x16.gif"));
            _nextButton.addActionListener(this);

            _previousButton = new JButton(BrireLinProperties.getImageIcon("com/brirelin/core/images/files/arrowLeft_16x16.gif"));
            _previousButton.addActionListener(this);
        }

        // The strip is built first and the current page drawn after it. The boolean that drawPage
        // returns is ignored here.
        updatePagingNavigationPanel();

        drawPage();
    }

    protected void updatePagingNavigationPanel() {

        // The previous strip is removed first, so calling this again does not stack strips at the
        // North position.
        if (_pagingNavPanel != null) {
            remove(_pagingNavPanel);
        }

        _pagingNavPanel = new JPanel(new BorderLayout());

        JPanel tmp_panel = new JPanel();

        _pagingNavPanel.add(tmp_panel, "West");

        // add buttons
        JPanel tmp_buttonPanel = new JPanel();
        if (_previousButton != null) {
            tmp_buttonPanel.add(_previousButton);
        }
        if (_nextButton != null) {
            tmp_buttonPanel.add(_nextButton);
        }

        _pagingNavPanel.add(tmp_buttonPanel, "East");


        // add paging info
        this.add(_pagingNavPanel, "North");

        int tmp_size = getTotalPageSize();

        if (tmp_size > 1) {
            JLabel tmp_label = null;
            int tmp_pageNo = 0;
            int tmp_pageArrow = 0;
            String tmp_icon = null;

            JPanel tmp_labelPanel = null;

            for (int i = 0; i < tmp_size; i++) {
                tmp_pageNo = i + 1;
                tmp_icon = "com/brirelin/core/images/files/page-${x}.gif";
                // The icon path follows the one-based page number: index 2 gives tmp_pageNo 3 and
                // the path page-3.gif.
                tmp_icon = TextTools.replace(tmp_icon, "${x}", String.valueOf(tmp_pageNo));

                String tmp_title = getStyle().getPageTitle(getModel(), i);

                tmp_label = new JLabel(tmp_title, BrireLinProperties.getImageIcon(tmp_icon), JLabel.RIGHT);

                tmp_labelPanel = new JPanel(new BorderLayout());

                tmp_label.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));

                tmp_labelPanel.add(tmp_label);

                // Only the selected page's label panel gets a border.
                if (i == _selectedPageIndex) {
                    tmp_labelPanel.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED, Color.gray, Color.lightGray));
                }

                tmp_panel.add(tmp_labelPanel);

                // add pages in between with arrows
                if ((tmp_size - tmp_pageNo) > 0) {
                    tmp_pageArrow = tmp_pageNo + 1;

                    // An arrow follows every page but the last. With 3 pages, arrows come after
                    // pages 1 and 2, since tmp_size - tmp_pageNo is 0 on page 3.
                    tmp_label = new JLabel(BrireLinProperties.getImageIcon("com/brirelin/core/images/files/nextArrow.gif"));
                    tmp_pageNo++;
                    tmp_panel.add(tmp_label);
                }
            }
        }
    }

    abstract protected boolean drawPage();

    abstract protected int getTotalPageSize();

    /**
     * The override is empty, so a required flag set on this view has no effect here.
     */
    @Override
    public void setRequired(boolean required) {
    }
}
