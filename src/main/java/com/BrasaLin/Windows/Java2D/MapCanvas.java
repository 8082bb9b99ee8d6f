/*
 * Draws through one PlotView, in this order: the layers, the paintables, each event handler that
 * is itself a Paintable, and the overlay. Each list is kept sorted by its order value. Mouse
 * events are converted to world coordinates and passed to every handler, and the last position is
 * kept for key events. Repaints go through refresh, which is held back while beginUpdate calls
 * outnumber finishUpdate calls.
 */
package com.BrasaLin.Windows.Java2D;

import com.BrasaLin.Windows.Java2D.UserEventHandler.CanvasEventHandler;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Comparator;
import javax.swing.JComponent;

// Draws layers and paintables through its PlotView and hands mouse and key events, in world coordinates,
// to its event handlers. The wheel zooms about the cursor.
public class MapCanvas extends JComponent implements KeyListener
	{
	protected static class Entry
		{
		Paintable paintable;
		int order;

		Entry(Paintable paintable, int order)
			{
			this.paintable = paintable;
			this.order = order;
			}
		}

	protected PlotView view = new PlotView();
	protected ArrayList<Entry> layers = new ArrayList<>();
	protected ArrayList<Entry> paintables = new ArrayList<>();
	protected ArrayList<CanvasEventHandler> handlers = new ArrayList<>();
	/**
	 * Count of open beginUpdate calls; refresh repaints only at zero.
	 */
	protected int updating;
	// drawn over everything, e.g. the axes of a MapPanel
	public Paintable overlay;
	public boolean zoomX = true, zoomY = true;
	// the line width the paintables start with
	public float lineWidth = 1;
	/**
	 * World position of the last mouse event, handed to handlers with key presses.
	 */
	protected double mouseX, mouseY;

	public MapCanvas()
		{
		setBackground(Color.white);
		setOpaque(true);
		setFocusable(true);
		MouseAdapter mouse = new MouseAdapter()
			{
			// Taking focus on a press lets this canvas, which is its own KeyListener, receive key
			// events.
			public void mousePressed(MouseEvent e) {requestFocusInWindow(); dispatch(e, 0);}
			public void mouseDragged(MouseEvent e) {dispatch(e, 1);}
			public void mouseReleased(MouseEvent e) {dispatch(e, 2);}
			public void mouseClicked(MouseEvent e) {dispatch(e, 3);}
			public void mouseMoved(MouseEvent e) {dispatch(e, 4);}
			// A wheel rotation of 1 gives a factor of 1.25, so the view grows 25% and zooms out;
			// -1 gives 0.8 and zooms in.
			public void mouseWheelMoved(MouseWheelEvent e) {zoom(e.getX(), e.getY(), Math.pow(1.25, e.getWheelRotation()));}
			};
		addMouseListener(mouse);
		addMouseMotionListener(mouse);
		addMouseWheelListener(mouse);
		addKeyListener(this);
		}

	protected void dispatch(MouseEvent e, int kind)
		{
		// Set again because the component may have been resized since the last paint, and the
		// conversion depends on the size.
		view.setPixelSize(getWidth(), getHeight());
		mouseX = view.toWorldX(e.getX());
		mouseY = view.toWorldY(e.getY());
		// Iterates over a copy, so a handler may add or clear handlers during the call.
		for (CanvasEventHandler handler : new ArrayList<>(handlers))
			{
			switch (kind)
				{
				case 0: handler.mousePressed(e, mouseX, mouseY); break;
				case 1: handler.mouseDragged(e, mouseX, mouseY); break;
				case 2: handler.mouseReleased(e, mouseX, mouseY); break;
				case 3: handler.mouseClicked(e, mouseX, mouseY); break;
				default: handler.mouseMoved(e, mouseX, mouseY); break;
				}
			}
		// Moves do not repaint, while presses, drags, releases and clicks do. Wheel events never
		// reach the handlers.
		if (kind != 4)
			repaint();
		}

	public void keyPressed(KeyEvent e)
		{
		for (CanvasEventHandler handler : new ArrayList<>(handlers))
			handler.keyPressed(e, mouseX, mouseY);
		repaint();
		}

	public void keyReleased(KeyEvent e) {}

	public void keyTyped(KeyEvent e) {}

	// scales the view by factor about the pixel (px, py)
	protected void zoom(int px, int py, double factor)
		{
		view.setPixelSize(getWidth(), getHeight());
		double wx = view.toWorldX(px), wy = view.toWorldY(py);
		double fx = zoomX ? factor : 1, fy = zoomY ? factor : 1;
		// Keeps the world point under the cursor in place. With viewX 0, width 100, the cursor at
		// x 40 and factor 1.25, the new start is 40 - 40 * 1.25 = -10 and the width 125, so 40 is
		// still 0.4 of the way across. An axis with zooming off gets factor 1 and stays unchanged.
		double x = wx - (wx - view.getViewX()) * fx;
		double y = wy - (wy - view.getViewY()) * fy;
		view.setView(x, y, view.getViewWidth() * fx, view.getViewHeight() * fy);
		repaint();
		}

	public PlotView getView()
		{
		return view;
		}

	protected static void insert(ArrayList<Entry> list, Paintable paintable, int order)
		{
		list.add(new Entry(paintable, order));
		// The sort is stable, so entries of equal order are drawn in the order they were added.
		list.sort(Comparator.comparingInt(entry -> entry.order));
		}

	public void addLayer(Paintable layer, int order)
		{
		insert(layers, layer, order);
		refresh();
		}

	public void addPaintable(Paintable paintable, int order)
		{
		insert(paintables, paintable, order);
		refresh();
		}

	public void clearLayers()
		{
		layers.clear();
		refresh();
		}

	public void clearPaintables()
		{
		paintables.clear();
		refresh();
		}

	public void addEventHandler(CanvasEventHandler handler)
		{
		handler.setCanvas(this);
		handlers.add(handler);
		}

	public void clearEventHandlers()
		{
		handlers.clear();
		}

	public void beginUpdate()
		{
		updating++;
		}

	public void finishUpdate()
		{
		// Clamped at zero, so an unmatched finishUpdate cannot leave the count negative and block
		// repaints.
		updating = Math.max(0, updating - 1);
		refresh();
		}

	public void refresh()
		{
		if (updating == 0)
			repaint();
		}

	// fits the view to the extent of all layers and paintables; with none yet, to those there are when next painted
	public void resetView()
		{
		fitPending = !fit();
		refresh();
		}

	// set while the view waits for something to fit: from the start (a view never reset is fitted at the first
	// painting with something to fit) and when resetView had nothing to fit
	protected boolean fitPending = true;

	protected boolean fit()
		{
		Rectangle2D extent = null;
		for (ArrayList<Entry> list : java.util.List.of(layers, paintables))
			for (Entry entry : list)
				{
				Rectangle2D r = entry.paintable.getExtent();
				if (r != null)
					extent = extent == null ? (Rectangle2D) r.clone() : extent.createUnion(r);
				}
		if (extent != null)
			{
			// Example: an extent with x 0..200 gives a view starting at -10 with width 220, a 5%
			// margin on each side. A zero width or height is raised to 1e-9, so the view never has
			// zero size.
			double w = Math.max(extent.getWidth(), 1e-9), h = Math.max(extent.getHeight(), 1e-9);
			view.setView(extent.getX() - 0.05 * w, extent.getY() - 0.05 * h, 1.1 * w, 1.1 * h);
			}
		return extent != null;
		}

	protected void paintComponent(Graphics g)
		{
		// Draws on a copy, so the stroke and hints set here do not carry into the Graphics Swing
		// passes on.
		Graphics2D g2 = (Graphics2D) g.create();
		g2.setColor(getBackground());
		g2.fillRect(0, 0, getWidth(), getHeight());
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		view.setPixelSize(getWidth(), getHeight());
		g2.setStroke(new BasicStroke(lineWidth));
		if (fitPending)
			fitPending = !fit();
		// When prepare returns false, only the background is painted.
		if (view.prepare())
			{
			for (Entry entry : layers)
				entry.paintable.paint(g2, view);
			for (Entry entry : paintables)
				entry.paintable.paint(g2, view);
			for (CanvasEventHandler handler : handlers)
				if (handler instanceof Paintable)
					((Paintable) handler).paint(g2, view);
			if (overlay != null)
				overlay.paint(g2, view);
			}
		g2.dispose();
		}
	}
