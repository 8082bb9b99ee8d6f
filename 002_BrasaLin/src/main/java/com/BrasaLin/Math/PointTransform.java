package com.BrasaLin.Math;

// Cells along a rotated and scaled axis: a point's cell is its scaled distance along the axis
// at angle rotation (radians) through the origin, less offset, rounded.
public class PointTransform implements CoordinateMap
{
	protected double rotation, offset, scaleX = 1.0, scaleY = 1.0;

	public void setRotation(double rotation) {this.rotation = rotation;}
	public void setOffset(double offset) {this.offset = offset;}

	public void setScale(double scaleX, double scaleY)
	{
		this.scaleX = scaleX;
		this.scaleY = scaleY;
	}

	public int localToCell(double x, double y)
	{
		return (int) Math.round(scaleX * (x * Math.cos(rotation) + y * Math.sin(rotation)) - offset);
	}

	public double cellToX(int cell) {return (cell + offset) / scaleX * Math.cos(rotation);}
	public double cellToY(int cell) {return (cell + offset) / scaleX * Math.sin(rotation);}

	public PointTransform clone()
	{
		PointTransform t = new PointTransform();
		t.setRotation(rotation);
		t.setOffset(offset);
		t.setScale(scaleX, scaleY);
		return t;
	}
}
