package com.brirelin.swing.ui;

import com.brirelin.swing.ui.wrapper.JAXJTable;

import javax.swing.table.TableModel;

/**
 * Table whose list entries can be shown flipped, as columns instead of rows (see setFlipped).
 */
public class FlipJTable extends JAXJTable {

	public FlipJTable() {
		super();
	}

	public FlipJTable(TableModel model) {
		super(model);
	}
}
