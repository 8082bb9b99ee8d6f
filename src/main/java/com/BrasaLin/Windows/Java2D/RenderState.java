package com.BrasaLin.Windows.Java2D;

import java.awt.Graphics2D;

// What a LayeredRenderer hands each chart while drawing: where to draw, through which view, in which pass.
public class RenderState
	{
	public Graphics2D graphics;
	public RectanglePacker labelPacker = new RectanglePacker();
	public int pass;
	public PlotView plotView;
	public Renderer renderer;
	}
