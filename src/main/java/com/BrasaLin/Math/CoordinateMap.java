package com.BrasaLin.Math;

// Cells laid along a line of the survey: the cell holding a point and the position of a cell.
public interface CoordinateMap
{
	int localToCell(double x, double y);
	double cellToX(int cell);
	double cellToY(int cell);
	CoordinateMap clone();
}
