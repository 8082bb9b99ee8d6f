package com.BrasaLin.Windows.Refraction.DelayTime;

import com.SoldeBex.Data.Column_Abstract;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Pecos;
import com.BrasaLin.Data.TraceTable.AbstractTraceScanner;
import com.BrasaLin.Refraction.DelayTime.DelayModel;
import com.BrasaLin.Refraction.RefractionSession;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.AbstractTableModel;

// The delay-time model of DelayTimeDialog2 as an editor, one row a control point: x, y and its crossover offsets
// (editable), whether it has a crossover for every refractor and whether they increase. The chart shows the traces
// whose midpoint is nearest the chosen point, time against offset: their modelled first breaks (Traces) or their
// picks (Picks), with the point's crossovers; a click in the chart sets the crossover nearest the clicked offset.
public class DelayTimePanel extends JPanel
	{
	// what the model is picked on
	public enum DelayTimePanelConfig { Traces, Picks }

	protected DelayModel model;
	protected DelayTimePanelConfig config;
	protected AbstractTableModel rows;
	protected JTable table;
	protected Chart chart = new Chart();
	protected Ensemble traces;
	// offset and time of the traces at the chosen control point
	protected ArrayList<double[]> points = new ArrayList<double[]>();

	public DelayTimePanel(DelayModel model, DelayTimePanelConfig config)
		{
		super(new BorderLayout());
		this.model = model;
		this.config = config;
		rows = new AbstractTableModel()
			{
			public int getRowCount() { return DelayTimePanel.this.model == null ? 0 : DelayTimePanel.this.model.getCount(); }
			public int getColumnCount() { return 6; }
			public boolean isCellEditable(int row, int column) { return column >= 1 && column <= 3; }
			public Object getValueAt(int row, int column)
				{
				DelayModel m = DelayTimePanel.this.model;
				if (column == 0) return row;
				if (column == 1) return m.getX(row);
				if (column == 2) return m.getY(row);
				if (column == 3) return text(m.getCrossovers(row));
				return column == 4 ? m.isComplete(row) : m.isEntryValid(row);
				}
			public void setValueAt(Object value, int row, int column)
				{
				try
					{
					DelayModel m = DelayTimePanel.this.model;
					double x = column == 1 ? Double.parseDouble(value.toString().trim()) : m.getX(row);
					double y = column == 2 ? Double.parseDouble(value.toString().trim()) : m.getY(row);
					m.setEntry(row, x, y, column == 3 ? parse(value.toString()) : m.getCrossovers(row));
					refresh();
					}
				catch (Exception e) { ExceptionMonitor.add(e); }
				}
			};
		table = new JTable(rows);
		table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		table.getSelectionModel().addListSelectionListener(e -> showPoint());
		chart.addMouseListener(new MouseAdapter()
			{
			public void mouseClicked(MouseEvent e) { setCrossover(chart.offsetAt(e.getX())); }
			});
		add(new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, new JScrollPane(table), chart), BorderLayout.CENTER);
		}

	// the project's traces, their midpoints, offsets and modelled first breaks, read when a point is first chosen
	protected void loadTraces()
		{
		traces = new Ensemble();
		try
			{
			RefractionSession session = RefractionSession.getInstance();
			if (!session.isEnabled()) return;
			session.readTraces(traces, 0, Integer.MAX_VALUE, false);
			session.prepareEnsemble(traces, true, true);
			session.completeEnsemble(traces);
			if (config == DelayTimePanelConfig.Traces) session.getDelayTimeCalculator().compute(traces, true, true, false, false, false);
			}
		catch (Exception e) { ExceptionMonitor.add(e); }
		}

	// the chosen control point
	public int getSelectedPoint() { return table.getSelectedRow(); }

	public void selectPoint(int index) { table.getSelectionModel().setSelectionInterval(index, index); }

	// the traces whose nearest control point is the chosen one
	protected void showPoint()
		{
		points.clear();
		int index = getSelectedPoint();
		chart.repaint();
		if (model == null || index < 0) return;
		try
			{
			if (config == DelayTimePanelConfig.Picks)
				{
				// the trace table's first-break picks, at the midpoints and offsets of their shots and receivers
				new AbstractTraceScanner()
					{
					public void processRow() throws Exception
						{
						float time = pickColumn < 0 ? 0f : traceTable.getFloat(rowCursor, pickColumn);
						if (rowSelected() && time > 0f && model.nearest(midpointX, midpointY) == index)
							points.add(new double[] { offsetValue, time });
						}
					public void onScanComplete() {}
					}.scan(RefractionSession.getInstance().getProject().traceTable(), null);
				return;
				}
			if (traces == null) loadTraces();
			EnsembleHeaderDictionary d = traces.dictionary();
			int sx = d.getEntryIndex(Tools_Ensemble.groupSource, Tools_Ensemble.keyX), sy = d.getEntryIndex(Tools_Ensemble.groupSource, Tools_Ensemble.keyY);
			int rx = d.getEntryIndex(Tools_Ensemble.groupReceiver, Tools_Ensemble.keyX), ry = d.getEntryIndex(Tools_Ensemble.groupReceiver, Tools_Ensemble.keyY);
			int time = d.getEntryIndex(Tools_Ensemble.groupTrace, Pecos.getColNameHorizon(0));
			if (sx >= 0 && rx >= 0 && time >= 0)
				for (int i = 0; i < traces.traceCount(); i++)
					{
					Column_Abstract h = traces.trace(i).header();
					double x0 = h.getDouble(sx), y0 = h.getDouble(sy), x1 = h.getDouble(rx), y1 = h.getDouble(ry);
					if (model.nearest(0.5 * (x0 + x1), 0.5 * (y0 + y1)) == index)
						points.add(new double[] { Math.hypot(x1 - x0, y1 - y0), h.getDouble(time) });
					}
			}
		catch (Exception e) { ExceptionMonitor.add(e); }
		}

	// moves the chosen point's crossover nearest the offset there, or adds one where the point lacks a refractor
	public void setCrossover(double offset)
		{
		int index = getSelectedPoint();
		if (model == null || index < 0) return;
		double[] c = model.getCrossovers(index);
		if (c.length < model.layerCount() || c.length == 0)
			{
			c = java.util.Arrays.copyOf(c, c.length + 1);
			c[c.length - 1] = offset;
			}
		else
			{
			int k = 0;
			for (int j = 1; j < c.length; j++)
				if (Math.abs(c[j] - offset) < Math.abs(c[k] - offset)) k = j;
			c[k] = offset;
			}
		java.util.Arrays.sort(c);
		model.setEntry(index, model.getX(index), model.getY(index), c);
		refresh();
		}

	public void refresh()
		{
		int index = getSelectedPoint();
		rows.fireTableDataChanged();
		if (model != null && index >= 0 && index < model.getCount()) selectPoint(index);
		showPoint();
		}

	// ends an edit still open in the table, so that the model holds it
	public void clearSelection()
		{
		if (table.isEditing()) table.getCellEditor().stopCellEditing();
		table.clearSelection();
		}

	public void close() { model = null; }

	protected static String text(double[] values)
		{
		StringBuilder s = new StringBuilder();
		for (double v : values) s.append(s.length() > 0 ? " " : "").append(v);
		return s.toString();
		}

	protected static double[] parse(String text)
		{
		String t = text.trim();
		if (t.isEmpty()) return new double[0];
		String[] f = t.split("[\\s,;]+");
		double[] values = new double[f.length];
		for (int i = 0; i < f.length; i++) values[i] = Double.parseDouble(f[i]);
		return values;
		}

	// time against offset of the chosen point's traces, its crossovers as vertical lines
	protected class Chart extends JPanel
		{
		double maxOffset = 1, maxTime = 1;

		double offsetAt(int px) { return Math.max(0, (px - 5) * maxOffset / Math.max(1, getWidth() - 10)); }

		protected void paintComponent(Graphics g)
			{
			super.paintComponent(g);
			int index = getSelectedPoint();
			double[] c = model == null || index < 0 || index >= model.getCount() ? new double[0] : model.getCrossovers(index);
			maxOffset = 1;
			maxTime = 1;
			for (double[] p : points)
				{
				maxOffset = Math.max(maxOffset, p[0]);
				maxTime = Math.max(maxTime, p[1]);
				}
			for (double v : c) maxOffset = Math.max(maxOffset, v);
			int w = Math.max(1, getWidth() - 10), h = Math.max(1, getHeight() - 10);
			g.setColor(Color.BLUE);
			for (double[] p : points) g.fillOval(5 + (int) (p[0] / maxOffset * w) - 2, 5 + (int) (p[1] / maxTime * h) - 2, 5, 5);
			g.setColor(Color.RED);
			for (double v : c) g.drawLine(5 + (int) (v / maxOffset * w), 5, 5 + (int) (v / maxOffset * w), 5 + h);
			}
		}
	}
