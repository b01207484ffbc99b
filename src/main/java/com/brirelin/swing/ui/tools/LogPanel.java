/*
 * Mirrors log4j output into a scrolling text area and lets the user choose which levels the
 * application logger records. The constructor attaches a WriterAppender to the root category. Its
 * Writer passes each formatted message to append, which drops the oldest line beyond MAXLINES and
 * scrolls to the bottom. The checkboxes built in buildControlPanel report to itemStateChanged,
 * which collects the selected names through getLevels and hands them to the LogRegistry logger;
 * OFF clears the levels and disables the other boxes. A button below empties the text.
 */
package com.brirelin.swing.ui.tools;

import com.brirelin.core.log.Log4JLogRegistry;
import com.brirelin.core.log.LogRegistry;
import com.brirelin.core.log.Logger;
import com.brirelin.core.util.BrireLinProperties;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.IOException;
import java.io.Writer;
import java.util.List;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JViewport;
import javax.swing.text.BadLocationException;

import org.apache.log4j.Appender;
import org.apache.log4j.Category;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.WriterAppender;

/**
 * Diese Klasse stellt die Logausgabe eines Loggers dar und besitzt Checkboxes in denen
 * der Nutzer den gewünschten Loglevel auswählt. Das Log4j Framework wird dazu mit seiner
 * um WriterAppender erweiterten Instanz des Loggers herangezogen, mittels der das
 * LogWriter-Objekt an den Scrollpane angehängt wird.
 */


public class LogPanel extends JPanel implements ItemListener {
	
	/**
	 * Shared by every instance; each constructed panel adds one more appender to it, and nothing
	 * here removes one.
	 */
	public static Category root = Category.getRoot();
	private WriterAppender appender;
	private PatternLayout layout;
        private Action clearAction;

    /**
     * Once the text area exceeds this many lines, each append removes the first line.
     */
    private final int MAXLINES = 1000;
    private JScrollPane pane=null;
    private JTextArea textarea=null;
    private LogWriter writer=null;
        
    private JCheckBox off = null, error = null, fatal = null, info = null, log = null,warn = null;
    
	public LogPanel(){
		super();
		writer = new LogWriter(this);
		appender = new WriterAppender(layout, writer);
		// An existing appender named "ERROR" supplies the layout, so the panel matches that
		// output's format.
		Appender errorAppender = root.getAppender("ERROR");

		if (errorAppender == null) {
			// Fallback pattern: hours:minutes, the level left-aligned in five characters inside
			// brackets, the category padded to 25, then the message and a line break.
			layout = new PatternLayout("%d{HH:mm} [%-5p] %-25c - %m%n");
		} else {
			layout = (PatternLayout) errorAppender.getLayout();
		}

                pane = new JScrollPane();
		textarea = new JTextArea();
		// Attaches the layout chosen above to the appender.
		appender.setLayout(layout);
		this.setLayout(new BorderLayout());
		textarea.setEditable(false);
		pane.getViewport().add(textarea, null);
		this.add(pane, BorderLayout.CENTER);
                                
		this.add(buildControlPanel(),BorderLayout.NORTH);
                this.add(new JButton(getClearAction()),BorderLayout.SOUTH);

		// Registered last, once the text area exists, since every logged event goes straight into
		// append.
		root.addAppender(appender);
	}
        
        /**
         * Makes a fresh action on each call and also keeps it in clearAction; it only empties the
         * text area and leaves logging levels untouched.
         */
        private Action getClearAction(){
               clearAction =  new AbstractAction("ClearTrackings") {

                        public void actionPerformed(ActionEvent ae) {
                                textarea.setText("");
                        }
                };
                return clearAction;

        }
	
	public JPanel buildControlPanel() {
		
		     JPanel panel = new JPanel();
		     
   		     error = new JCheckBox("ERROR");
		     fatal = new JCheckBox("FATAL");			  		    
		     info = new JCheckBox("INFO");
		     log = new JCheckBox("LOG");
		     warn = new JCheckBox("WARN");		     
		     off = new JCheckBox("OFF");
                     // OFF starts checked when the global logging flag is off.
                     off.setSelected(!BrireLinProperties.LOG_ENABLED);
	    
		     panel.add(off);		    
		     panel.add(error);		    
		     panel.add(fatal);
		     panel.add(info);
		     panel.add(log);
		     panel.add(warn);		  

                    // A case-insensitive match preselects one level checkbox, so only a single
                    // stored level is restored.
                    String level = BrireLinProperties.getInstance()._logLevel;

                    if (level.equalsIgnoreCase("ERROR")) {
                        error.setSelected(true);
                    } else if (level.equalsIgnoreCase("FATAL")) {
                        fatal.setSelected(true);
                    } else if (level.equalsIgnoreCase("INFO")){
                        info.setSelected(true);
                    } else if (level.equalsIgnoreCase("LOG")){
                        log.setSelected(true);
                    } else if (level.equalsIgnoreCase("WARN")){
                        warn.setSelected(true);
                    } else {
                        off.setSelected(false);
                    }

		     // Listeners are added after the preselection, so setting the starting states does not
		     // reach itemStateChanged.
		     fatal.addItemListener(this);
		     error.addItemListener(this);
    		     info.addItemListener(this);
		     log.addItemListener(this);
		     warn.addItemListener(this);		     
		     off.addItemListener(this);
			      
		       		    	    
		    return panel;
		    
	}


    /**
     * OFF itself stays enabled so it can switch logging back on.
     */
    public void setLogCheckBoxesEnabled (boolean enable) {
        error.setEnabled(enable);
        fatal.setEnabled(enable);
        info.setEnabled(enable);
        log.setEnabled(enable);
        warn.setEnabled(enable);

    }

	public void append(String text) {
                textarea.append(text);
                
                // Checked after every append and removes at most one line per call; reaching 1001
                // lines removes the first line through its end offset, which leaves 1000.
                int lineCount = textarea.getLineCount();
                if (lineCount > MAXLINES){           
                        try{                   
                                textarea.getDocument().remove(0,textarea.getLineEndOffset(0));
                        }catch(BadLocationException ble){
                                ble.printStackTrace();
                        }
                }                
                // Moves the viewport to the text area's current height, which scrolls to the
                // newest text.
                Dimension sd=textarea.getSize();
                JViewport vw=pane.getViewport();
                Point p=new Point(0,sd.height);
                vw.setViewPosition(p);
        }

	public Appender getAppender(){
		return appender;
	}

	public void setFormat(String format){
		layout.setConversionPattern(format);
	}
        
        

        /**
         * Connects log4j's WriterAppender to the panel; it holds no buffer, so close and flush do
         * nothing and every write reaches the text area at once.
         */
        private class LogWriter extends Writer {

                private LogPanel logpanel;

                public LogWriter(LogPanel logPanel){
                        super();
                        logpanel = logPanel;
                }

                public void close() throws IOException {}

                public void flush() throws IOException {}

                public void write(String s){
                        logpanel.append(s);    

                }

                public void write(char[] buf,int offs,int len)throws IOException{
                        // Char-array writes are turned into a string and take the same append
                        // path.
                        write(String.valueOf(buf,offs,len));
                }
        }

	public void itemStateChanged(ItemEvent event){

        Logger l = LogRegistry.getInstance().getLogger();

	    // OFF disables the level boxes and updates the global flag; levels are set only when the
	    // logger is a Log4JLogRegistry, an empty array when OFF is checked and the current
	    // selection when it is cleared.
	    if (event.getSource() == off){
                //true if selected
                setLogCheckBoxesEnabled(!off.isSelected());
                BrireLinProperties.LOG_ENABLED = !off.isSelected();

                if (off.isSelected() && l instanceof Log4JLogRegistry) {
                    ((Log4JLogRegistry)l).setLogLevels(new String[0]);
                }
                else if (l instanceof Log4JLogRegistry) {
                        ((Log4JLogRegistry)l).setLogLevels(getLevels());
                }


	    }else{
		    // Toggling any level checkbox sends the whole current selection, not just the changed
		    // level.
		    l.setLogLevels(getLevels());
	    }
	}

	/**
	 * Collects names in the fixed order ERROR, FATAL, INFO, LOG, WARN and returns an empty array
	 * when none is checked; with INFO and ERROR checked the result is {"ERROR", "INFO"}.
	 */
	public String[] getLevels(){
            List<String> list = new Vector<String>();

		if (error.isSelected())
			list.add("ERROR");

		if (fatal.isSelected())
			list.add("FATAL");
		  		  
        if (info.isSelected())
			list.add("INFO");

		if (log.isSelected())
			list.add("LOG");

		if (warn.isSelected())
			list.add("WARN");
		
		String[] levels = new String[list.size()];
		for(int i = 0;i<list.size();i++){
			levels[i]=list.get(i);
		}
		return levels;
	}
}
