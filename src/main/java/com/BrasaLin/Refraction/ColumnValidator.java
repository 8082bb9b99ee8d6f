package com.BrasaLin.Refraction;

import com.BrasaLin.Math.Field2D;
import com.BrasaLin.Math.LineFit;
import com.BrasaLin.Windows.Java2D.Paintables.PaintableLayer;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Math.Grid3D_Conversion;
import com.SoldeBex.Shared.Range_Double;

import java.awt.geom.Point2D;
import java.util.ArrayList;

// Static helpers over the session's shot and receiver tables: column names and ranges,
// map layers, and the bin grid laid over the shot and receiver positions.
public class ColumnValidator
{
	public static boolean isStrict() {return true;}
	public static boolean isActive() {return false;}

	protected static Table_Abstract[] tables(boolean shots, boolean receivers)
	{
		RefractionSession session = RefractionSession.getInstance();
		if (shots && receivers)
			return new Table_Abstract[] {session.shotTable(), session.receiverTable()};
		return new Table_Abstract[] {shots ? session.shotTable() : session.receiverTable()};
	}

	public static boolean doesColumnContain(String column, boolean shots, boolean receivers) throws Exception
	{
		for (Table_Abstract t : tables(shots, receivers))
			if (!t.column_exists(column))
				return false;
		return true;
	}

	public static Range_Double getColumnRange(String column, boolean shots, boolean receivers) throws Exception
	{
		Range_Double range = new Range_Double();
		for (Table_Abstract t : tables(shots, receivers))
			if (t.column_exists(column))
			{
				int c = t.column_indexOfColumn(column);
				for (int r = 0; r < t.row_count(); r++)
					range.expandRange(t.getDouble(r, c));
			}
		return range;
	}

	// names of the shot and receiver columns that start with prefix
	public static ArrayList<String> validNames(String prefix) throws Exception
	{
		ArrayList<String> names = new ArrayList<>();
		for (String name : allNames())
			if (name.startsWith(prefix))
				names.add(name);
		return names;
	}

	public static ArrayList<String> allNames() throws Exception
	{
		ArrayList<String> names = new ArrayList<>();
		for (Table_Abstract t : tables(true, true))
			for (String name : t.column_listOfNames())
				if (!names.contains(name))
					names.add(name);
		return names;
	}

	// limits every number of the table to [min, max]
	public static void checkRange(Table_Abstract table, double min, double max) throws Exception
	{
		for (int c = 0; c < table.column_count(); c++)
		{
			DataType type = table.column_type(c);
			if (type != DataType.Double && type != DataType.Float)
				continue;
			for (int r = 0; r < table.row_count(); r++)
				table.putDouble(r, c, Math.max(min, Math.min(max, table.getDouble(r, c))));
		}
	}

	// a map layer of the shot or receiver table (the one of that name), coloured by valueColumn
	public static PaintableLayer createLayer(String tableName, String valueColumn) throws Exception
	{
		RefractionSession session = RefractionSession.getInstance();
		PaintableLayer layer = new PaintableLayer();
		layer.setTable(session.shotTable().name().equals(tableName) ? session.shotTable() : session.receiverTable());
		layer.setXColumn(Tools_Ensemble.keyX);
		layer.setYColumn(Tools_Ensemble.keyY);
		layer.setValueColumn(valueColumn);
		return layer;
	}

	public static PaintableLayer createLayer(String tableName) throws Exception
	{
		return createLayer(tableName, null);
	}

	public static Grid3D_Conversion currentGrid()
	{
		return RefractionSession.getInstance().getGrid3D();
	}

	// brings the grid's internal factors in line with its origin, increments and angle
	public static void validate(Grid3D_Conversion grid)
	{
		grid.computeInternals(false);
	}

	// drops the columns set aside as unused before a table is written out
	public static void validate(Table_Abstract table)
	{
		table.deleteColumnsInUnusedStorage();
	}

	// stores the shot and receiver tables with what was written into them
	public static void validate(String name)
	{
		RefractionSession.getInstance().save();
	}

	// positions of a table's rows, from its X and Y columns
	protected static ArrayList<Point2D.Double> positions(Table_Abstract t) throws Exception
	{
		int cx = t.column_indexOfColumn(Tools_Ensemble.keyX), cy = t.column_indexOfColumn(Tools_Ensemble.keyY);
		ArrayList<Point2D.Double> points = new ArrayList<>();
		for (int r = 0; r < t.row_count(); r++)
			points.add(new Point2D.Double(t.getDouble(r, cx), t.getDouble(r, cy)));
		return points;
	}

	// direction of the receiver lines: the angle of the line fitted through the receivers
	public static double computeInlineAngle(Table_Abstract shots, Table_Abstract receivers) throws Exception
	{
		ArrayList<Point2D.Double> points = positions(receivers);
		double minX = Double.POSITIVE_INFINITY, maxX = Double.NEGATIVE_INFINITY;
		double minY = Double.POSITIVE_INFINITY, maxY = Double.NEGATIVE_INFINITY;
		for (Point2D.Double p : points)
		{
			minX = Math.min(minX, p.x); maxX = Math.max(maxX, p.x);
			minY = Math.min(minY, p.y); maxY = Math.max(maxY, p.y);
		}
		// steep lines are fitted as x against y
		boolean steep = (maxY - minY) > (maxX - minX);
		LineFit fit = new LineFit();
		for (Point2D.Double p : points)
			if (steep)
				fit.addPoint(p.y, p.x);
			else
				fit.addPoint(p.x, p.y);
		fit.fit();
		if (!steep)
			return Math.atan(fit.slope);
		double angle = Math.PI / 2 - Math.atan(fit.slope);
		return angle > Math.PI / 2 ? angle - Math.PI : angle;
	}

	// sets the grid's range to cover every shot and receiver with the given margin
	public static void applySpacing(Grid3D_Conversion grid, double margin) throws Exception
	{
		RefractionSession session = RefractionSession.getInstance();
		ArrayList<Point2D.Double> points = positions(session.shotTable());
		points.addAll(positions(session.receiverTable()));
		grid.setGridRangeFromPoints(points, margin);
	}

	// a receiver column gridded on the current grid at the given bin sizes
	public static Field2D loadGrid(double inlineSpacing, double crosslineSpacing, String column, boolean shots) throws Exception
	{
		Grid3D_Conversion g = currentGrid().clone();
		g.setBinSize(inlineSpacing, crosslineSpacing);
		Table_Abstract t = tables(shots, !shots)[0];
		ArrayList<Point2D.Double> points = positions(t);
		g.setGridRangeFromPoints(points, 0.0);
		Field2D field = new Field2D(g);
		int c = t.column_indexOfColumn(column);
		for (int r = 0; r < points.size(); r++)
			field.addPoint(points.get(r).x, points.get(r).y, t.getFloat(r, c), 1f);
		field.interpolate(2);
		return field;
	}
}
