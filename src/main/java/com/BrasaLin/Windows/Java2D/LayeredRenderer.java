package com.BrasaLin.Windows.Java2D;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Range_Double;
import com.BrasaLin.Tools.Colors;
import com.BrasaLin.Tools.GraphicsStyles;

import java.awt.image.BufferedImage;
import java.util.ArrayList;

public class LayeredRenderer
	{
protected BufferedImage image;

protected ArrayList<ChartDialog> layers;
public boolean rendering;
protected Range_Double primaryRange;
protected Range_Double secondaryRange;
protected Range_Double range;

protected boolean dirty;

protected RenderState state;

protected double lastX;
protected double lastY;
protected double lastWidth;
protected double lastHeight;

protected boolean verbose;
public boolean multiPass;

private static final String[] messages;
// decodes the string table: each block is prefixed by its length, the second table uses another key
static
	{
	String[] decoded = new String[5];
	int index = 0;
	String text = "";
	int end = text.length();
	char key = '\u0007';
	int position = -1;
	int current = 118;
	int state = -1;
	while (true)
		{
		position++;
		String block = text.substring(position, Math.min(position + key, text.length()));
		char[] outputChars = block.toCharArray();
		int outputLength = outputChars.length;
		int mask = current;
		int offset = 0;
		while (outputLength > offset)
			{
			char variable = outputChars[offset];
			switch (offset % 7)
				{
				case 0:
					outputChars[offset] = (char)(variable ^ mask ^ 60);
					break;
				case 1:
					outputChars[offset] = (char)(variable ^ mask ^ 121);
					break;
				case 2:
					outputChars[offset] = (char)(variable ^ mask ^ 14);
					break;
				case 3:
					outputChars[offset] = (char)(variable ^ mask ^ 50);
					break;
				case 4:
					outputChars[offset] = (char)(variable ^ mask ^ 76);
					break;
				case 5:
					outputChars[offset] = (char)(variable ^ mask ^ 25);
					break;
				default:
					outputChars[offset] = (char)(variable ^ mask ^ 48);
					break;
				}
			offset++;
			}
		decoded[index++] = new String(outputChars).intern();
		position += key;
		if (position < end)
			{
			key = text.charAt(position);
			continue;
			}
		if (state == 0)
			{break;}
		text = "";
		end = text.length();
		key = '\u0014';
		position = -1;
		current = 122;
		state = 0;
		}
	messages = decoded;
	}

public LayeredRenderer(PlotView plotView, Renderer renderer)
	{
	super();
	this.image=null; //created lazily in needsRedraw()
	this.layers=new ArrayList<ChartDialog>();
	this.rendering=false;
	this.primaryRange=new Range_Double();
	this.secondaryRange=new Range_Double();
	this.range=new Range_Double();
	this.dirty=false;
	this.state=new RenderState();
	this.lastX=0.0;
	this.lastY=0.0;
	this.lastWidth=0.0;
	this.lastHeight=0.0;
	this.verbose=false;
	this.multiPass=false;
	try
		{
		state.plotView=plotView;
		state.renderer=renderer;
		}
	catch(Exception ex)
		{
		ExceptionMonitor.add(ex);
		}
	}

public void setRenderer(Renderer renderer)
	{
	try
		{
		state.renderer=renderer;
		}
	catch(Exception ex)
		{
		ExceptionMonitor.add(ex);
		}
	}

public void updateRanges()
	{
	boolean construct=false||PlotView.earlyExitFlag();
	try
		{
		primaryRange.clearRange();
		secondaryRange.clearRange();
		range.clearRange();
		for(ChartDialog layer:layers)
			{
			try
				{
				layer.chart.collectRanges(primaryRange,secondaryRange,layer.options);
				layer.chart.collectRange(range,layer.options);
				if(construct==false)
					{continue;}
				return;
				}
			catch(Exception ex)
				{
				throw wrapException(ex);
				}
			}
		}
	catch(Exception ex)
		{
		ExceptionMonitor.add(ex);
		}
	}

public void updateRange()
	{
	boolean construct=false||PlotView.earlyExitFlag();
	try
		{
		range.clearRange();
		for(ChartDialog layer:layers)
			{
			try
				{
				layer.chart.collectRange(range,layer.options);
				if(construct==false)
					{continue;}
				return;
				}
			catch(Exception ex)
				{
				throw wrapException(ex);
				}
			}
		}
	catch(Exception ex)
		{
		ExceptionMonitor.add(ex);
		}
	}

public Range_Double getPrimaryRange()
	{return primaryRange;}

public Range_Double getSecondaryRange()
	{return secondaryRange;}

public Range_Double getRange()
	{return range;}

public ArrayList<ChartDialog> getLayers()
	{return layers;}

public void markDirty()
	{
	if(verbose)
		{System.out.println(String.format(messages[4]));}
	dirty=true;
	}

public BufferedImage render()
	{
	boolean construct=false||PlotView.continueFlag();
	try
		{
		try
			{
			if(!needsRedraw())
				{
				try
					{
					if(verbose)
						{System.out.println(String.format(messages[1]));}
					}
				catch(Exception ex)
					{
					throw wrapException(ex);
					}
				rendering=false;
				return image;
				}
			else
				{
				try
					{
					if(verbose)
						{System.out.println(String.format(messages[3]));}
					}
				catch(Exception ex)
					{
					throw wrapException(ex);
					}
				rendering=true;
				}
			}
		catch(Exception ex)
			{
			throw wrapException(ex);
			}
		int width=image.getWidth();
		int height=image.getHeight();
		state.graphics=image.createGraphics();
		state.graphics.setColor(Colors.background);
		state.graphics.fillRect(0,0,width,height);
		state.graphics.setStroke(GraphicsStyles.normalStroke);
		if(state.plotView.prepare()==false)
			{
			state.graphics=null;
			return image;
			}
		try
			{
			state.renderer.resetRange();
			updateRange();
			if(range.rangeValid())
				{state.renderer.setRange(range.rangeMin(),range.rangeMax());}
			}
		catch(Exception ex)
			{
			throw wrapException(ex);
			}
		state.labelPacker.reset();
		state.pass=0;
		for(ChartDialog layer:layers)
			{
			try
				{
				layer.chart.draw(state,layer.options);
				if(construct==false)
					{return image;}
				}
			catch(Exception ex)
				{
				throw wrapException(ex);
				}
			}
		if(multiPass)
			{
			int maxPasses=0;
			for(ChartDialog layer:layers)
				{
				int passes=layer.chart.getPassCount(layer.options);
				maxPasses=Math.max(maxPasses,passes);
				try
					{
					if(construct==false)
						{return image;}
					}
				catch(Exception ex)
					{
					throw wrapException(ex);
					}
				}
			for(int pass=1;pass<=maxPasses;pass++)
				{
				state.pass=pass;
				if(construct==false)
					{return image;}
				for(ChartDialog layer:layers)
					{
					try
						{
						layer.chart.draw(state,layer.options);
						if(construct==false)
							{break;}
						}
					catch(Exception ex)
						{
						throw wrapException(ex);
						}
					}
				if(construct==false)
					{break;}
				}
			}
		lastHeight=state.plotView.getViewHeight();
		lastWidth=state.plotView.getViewWidth();
		lastX=state.plotView.getViewX();
		lastY=state.plotView.getViewY();
		state.graphics=null;
		dirty=false;
		return image;
		}
	catch(Exception ex)
		{
		ExceptionMonitor.add(ex);
		}
	return null;
	}

protected boolean needsRedraw()
	{
	boolean construct=false||PlotView.continueFlag();
	try
		{
		int newWidth=state.plotView.getPixelWidth();
		int newHeight=state.plotView.getPixelHeight();
		newWidth=Math.max(newWidth,20);
		newHeight=Math.max(newHeight,20);
		if(image==null)
			{
			image=new BufferedImage(newWidth,newHeight,BufferedImage.TYPE_INT_ARGB);
			return true;
			}
		try
			{
			if(image.getWidth()!=newWidth||image.getHeight()!=newHeight)
				{
				image=new BufferedImage(newWidth,newHeight,BufferedImage.TYPE_INT_ARGB);
				return true;
				}
			}
		catch(Exception ex)
			{
			throw wrapException(ex);
			}
		for(ChartDialog layer:layers)
			{
			try
				{
				if(layer.chart.needsRedraw(layer.options))
					{
					try
						{
						if(verbose)
							{System.out.println(messages[0]+layer.chart.getClass().getName());}
						}
					catch(Exception ex)
						{
						throw wrapException(ex);
						}
					return true;
					}
				}
			catch(Exception ex)
				{
				throw wrapException(ex);
				}
			if(construct==false)
				{break;}
			}
		double positionChange=Math.abs(lastX-state.plotView.getViewX())+Math.abs(lastY-state.plotView.getViewY());
		double sizeChange=Math.abs(lastWidth-state.plotView.getViewWidth())+Math.abs(lastHeight-state.plotView.getViewHeight());
		double positionPrecision=1.0E-6*state.plotView.getPositionScale();
		double sizePrecision=1.0E-6*state.plotView.getSizeScale();
		if(positionChange>positionPrecision)
			{return true;}
		if(sizeChange>sizePrecision)
			{return true;}
		try
			{
			if(verbose)
				{System.out.println(messages[2]+Boolean.toString(dirty));}
			}
		catch(Exception ex)
			{
			throw wrapException(ex);
			}
		return dirty;
		}
	catch(Exception ex)
		{
		ExceptionMonitor.add(ex);
		}
	return false;
	}

private static Exception wrapException(Exception ex)
	{return ex;}
	}
