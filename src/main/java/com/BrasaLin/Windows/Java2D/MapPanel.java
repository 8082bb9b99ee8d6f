/*
 * Wraps a MapCanvas in a BorderLayout: title, subtitle and an optional fit button above, and axis
 * labels below and to the left. Its paintAxes is set as the canvas overlay, so the world values at
 * the canvas edges are drawn over every paint.
 */
package com.BrasaLin.Windows.Java2D;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Graphics2D;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

// A MapCanvas with a title, axis labels and, when asked for, a toolbar to fit the view.
public class MapPanel extends JPanel
	{
	protected MapCanvas canvas = new MapCanvas();
	protected JLabel title = new JLabel("", SwingConstants.CENTER);
	protected JLabel subtitle = new JLabel("", SwingConstants.CENTER);
	protected JLabel horizontalLabel = new JLabel("", SwingConstants.CENTER);
	protected JLabel verticalLabel = new JLabel();
	protected JPanel toolbar = new JPanel(new FlowLayout(FlowLayout.LEFT));
	protected boolean horizontalAxis = true, verticalAxis = true;

	public MapPanel(boolean toolbarVisible)
		{
		super(new BorderLayout());
		JPanel top = new JPanel(new BorderLayout());
		JButton fit = new JButton("[ ]");
		// Refits the view to the canvas content.
		fit.addActionListener(e -> canvas.resetView());
		toolbar.add(fit);
		toolbar.setVisible(toolbarVisible);
		top.add(toolbar, BorderLayout.WEST);
		top.add(title, BorderLayout.CENTER);
		top.add(subtitle, BorderLayout.SOUTH);
		add(top, BorderLayout.NORTH);
		add(canvas, BorderLayout.CENTER);
		add(horizontalLabel, BorderLayout.SOUTH);
		add(verticalLabel, BorderLayout.WEST);
		// Paintable has one abstract method, so a method reference can serve as the overlay. As
		// the overlay, it is drawn after everything else.
		canvas.overlay = this::paintAxes;
		}

	// the view's limits written at the canvas edges
	protected void paintAxes(Graphics2D g, PlotView view)
		{
		g.setColor(Color.darkGray);
		int w = view.getPixelWidth(), h = view.getPixelHeight();
		if (horizontalAxis)
			{
			// %.6g keeps six significant digits, so 1234.5678 prints as 1234.57. The left value is
			// the world x at pixel 0; the right value, at pixel w, is right-aligned 2 pixels from
			// the edge.
			g.drawString(String.format("%.6g", view.toWorldX(0)), 2, h - 2);
			String right = String.format("%.6g", view.toWorldX(w));
			g.drawString(right, w - g.getFontMetrics().stringWidth(right) - 2, h - 2);
			}
		if (verticalAxis)
			{
			g.drawString(String.format("%.6g", view.toWorldY(0)), 2, g.getFontMetrics().getAscent());
			// The lower value sits a line height plus 4 pixels above the bottom, so it does not
			// cover the horizontal values.
			g.drawString(String.format("%.6g", view.toWorldY(h)), 2, h - 4 - g.getFontMetrics().getHeight());
			}
		}

	public MapCanvas getCanvas()
		{
		return canvas;
		}

	public void setTitle(String text)
		{
		title.setText(text);
		}

	public void setSubtitle(String text)
		{
		subtitle.setText(text);
		}

	public void setHorizontalAxisLabel(String text)
		{
		horizontalLabel.setText(text);
		}

	public void setVerticalAxisLabel(String text)
		{
		verticalLabel.setText(text);
		}

	public void setAxesVisible(boolean horizontal, boolean vertical)
		{
		horizontalAxis = horizontal;
		verticalAxis = vertical;
		// Repaints so the overlay is redrawn; this is held back during a canvas update.
		canvas.refresh();
		}

	public void setAxisVisible(boolean visible)
		{
		setAxesVisible(visible, visible);
		}

	public void setZoomEnabled(boolean horizontal, boolean vertical)
		{
		// Only later wheel zooms are affected, so no repaint is needed.
		canvas.zoomX = horizontal;
		canvas.zoomY = vertical;
		}

	public void setToolbarVisible(boolean visible)
		{
		toolbar.setVisible(visible);
		}

	public void setLegendVisible(boolean visible)
		{
		subtitle.setVisible(visible);
		}

	public void clearPlot()
		{
		canvas.clearLayers();
		canvas.clearPaintables();
		}

	public void fitPlot()
		{
		canvas.resetView();
		}

	public int toPixelX(double x)
		{
		// The cast truncates toward zero, so 12.7 gives 12.
		return (int) canvas.getView().toPixelX(x);
		}

	public int toPixelY(double y)
		{
		return (int) canvas.getView().toPixelY(y);
		}
	}
