package com.BrasaLin.Refraction;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Shared.Messenger;

/** Tells the screens that a column was added to a project table. */
public class TableEvents {

	public void columnAdded(Table_Abstract table, String name) { Messenger.broadcast(Messenger.Message.ColumnsModified, table, name); }
}
