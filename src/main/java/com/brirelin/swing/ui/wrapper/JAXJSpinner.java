package com.brirelin.swing.ui.wrapper;

import javax.swing.JSpinner;

/**
 * The editor's spinner: a JSpinner over whole numbers (Integer values, Long once a value is set), starting at 0.
 */
public class JAXJSpinner extends JSpinner {
}
