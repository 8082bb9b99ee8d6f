package com.BrasaLin.Windows.Echos;

import java.util.List;

import com.SoldeBex.Data.Table_Abstract;

/** The project tables an Echos import writes into, given by the window that starts the wizard. */
public interface EchoTableSource
{
	Table_Abstract getShotTable();
	Table_Abstract getRecTable();
	int getLineKey(String lineName);
	Table_Abstract getShotHeadTable(int lineKey);
	Table_Abstract getRecHeadTable(int lineKey);
	int findShotIndex(String lineName);
	int findRecIndex(String lineName);
	Table_Abstract getShotTableAt(int index);
	Table_Abstract getRecTableAt(int index);
	void setSelections(Table_Abstract table, String lineName, List<String> selections);
}
