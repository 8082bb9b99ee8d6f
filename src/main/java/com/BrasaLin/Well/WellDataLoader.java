package com.BrasaLin.Well;

import com.SoldeBex.Data.Table_Abstract;
import com.BrasaLin.Refraction.RefractionSession;

// Reads the well values of a project table: the x, y and value columns of every row.
public class WellDataLoader
	{
	public static Table_Abstract load(String tableName, String xColumn, String yColumn, String valueColumn) throws Exception
		{
		String sql = "SELECT \"" + xColumn + "\", \"" + yColumn + "\", \"" + valueColumn + "\" FROM \"" + tableName + "\"";
		return RefractionSession.getInstance().getDatabase().query(tableName, sql, 0);
		}
	}
