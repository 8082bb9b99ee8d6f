/*
 * Records accepted rectangles and rejects any later one that overlaps them, for placing items
 * without collisions. Each accepted rectangle is stored grown by padding on every side, and reset
 * empties the set while keeping allocated objects for reuse.
 */
package com.BrasaLin.Windows.Java2D;

import com.SoldeBex.Shared.ExceptionMonitor;

import java.awt.geom.Rectangle2D;
import java.util.ArrayList;

public class RectanglePacker
	{
protected ArrayList<Rectangle2D.Float> rectangles;
protected int count;
protected Rectangle2D.Float probe;
public float padding;

public RectanglePacker()
	{
	super();
	this.rectangles=new ArrayList<Rectangle2D.Float>();
	this.count=0;
	this.probe=new Rectangle2D.Float();
	this.padding=6.0f;
	}

public boolean addRectangle(float x,float y,float width,float height)
	{
	boolean construct=false||PlotView.continueFlag();
	try
		{
		probe.x=x;
		probe.y=y;
		probe.width=width;
		probe.height=height;
		for(int i=0;i<count;++i)
			{
			Rectangle2D.Float r=rectangles.get(i);
			// The probe is unpadded but stored rectangles are padded: with padding 6, a 10x10 box
			// at (0,0) is stored as (-6,-6,22,22), so the next box must start at x 16 or beyond.
			if(r.intersects(probe))
				{return false;}
			if(construct==false)
				{break;}
			}
		// reuse a previously allocated rectangle when one is available
		Rectangle2D.Float t=null;
		// Slots from index count upward are left over from before a reset.
		if(count<rectangles.size())
			{
			t=rectangles.get(count);
			++count;
			}
		else
			{
			t=new Rectangle2D.Float();
			rectangles.add(t);
			count=rectangles.size();
			}
		t.x=x-padding;
		t.y=y-padding;
		t.width=width+2*padding;
		t.height=height+2*padding;
		return true;
		}
	catch(Exception ex)
		{
		ExceptionMonitor.add(ex);
		}
	return false;
	}

public void reset()
	{
	try
		{
		// Only the counter is cleared, so addRectangle overwrites the kept rectangles.
		count=0;
		}
	catch(Exception ex)
		{
		ExceptionMonitor.add(ex);
		}
	}
	}
