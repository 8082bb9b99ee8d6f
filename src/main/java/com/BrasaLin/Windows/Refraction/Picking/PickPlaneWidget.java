package com.BrasaLin.Windows.Refraction.Picking;

import com.SoldeBex.Data.Seismic.SparseCmpGatherManager;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Shared.Pecos;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Windows.Java2D.Java2D_PointSymbol;
import com.SoldeBex.Windows.Refraction.Picking.PickPlaneEnum;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Windows.Java2D.MapPanel;
import com.BrasaLin.Windows.Java2D.PendingPick;
import com.BrasaLin.Windows.Java2D.PickTarget;
import com.BrasaLin.Windows.Java2D.MapCanvas;
import com.BrasaLin.Windows.Java2D.PlotView;
import com.BrasaLin.Windows.Java2D.Paintables.MutePolygon;
import com.BrasaLin.Windows.Java2D.Paintables.PaintableLayer;
import com.BrasaLin.Windows.Java2D.Paintables.PickPaintable;
import com.BrasaLin.Windows.Java2D.Paintables.SparseCmpPaintable;
import com.BrasaLin.Windows.Java2D.UserEventHandler.ClickHandler;
import com.BrasaLin.Windows.Java2D.UserEventHandler.KeyHandler;
import com.BrasaLin.Windows.Java2D.UserEventHandler.LineHandler;
import com.BrasaLin.Windows.Java2D.UserEventHandler.PolygonEventHandler;
import com.BrasaLin.Windows.Java2D.UserEventHandler.SelectionHandler;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;

public class PickPlaneWidget extends LinearLayoutWidget 
	implements ActionListener, GenericObjectListener.Listener, ItemListener, Messenger.Listener
{

	public interface PickListener {
		void onEnsemblePicked(Ensemble ensemble);
		void onBinPicked(int binIndex);
		void onBin3DPicked(int inlineIndex, int crosslineIndex);
		void onShotPicked(int shotIndex);
		void onCellPicked(int shotIndex, int recIndex);
		void onShotSelectionMoved(double x, double y);
		void onShotSelectionReleased(double x, double y);
		void onReceiverPicked(int recIndex);
		void onReceiverSelectionMoved(double x, double y);
		void onReceiverSelectionReleased(double x, double y);
	}
	
	protected JButton refreshButton;
	protected ArrayList<WeakReference<PickListener>> listeners = new ArrayList<WeakReference<PickListener>>();
	protected MapPanel plotWidget;
	protected PickPlaneEnum pickPlane = PickPlaneEnum.Shot;
	
	protected JButton reloadButton;
	protected ComboStringListWrapper headerCombo = new ComboStringListWrapper(STRINGS[7]);
	protected ArrayList<String> headerNames = null;
	
	protected JCheckBox labelCheck = new JCheckBox(STRINGS[10]);
	protected JCheckBox secondCheck = new JCheckBox(STRINGS[29]);
	protected JCheckBox showDeadCheck = new JCheckBox(STRINGS[5]);
	protected JCheckBox allCheck = new JCheckBox(STRINGS[18]);
	protected JCheckBox pickSelectCheck = new JCheckBox(STRINGS[30]);
	protected JComboBox<String> modeCombo = new JComboBox<String>();
	
	protected boolean updating = true;
	
	protected JButton applyButton;
	
	protected PaintableLayer primaryPaintable = null;
	protected PaintableLayer secondaryPaintable = null;
	protected boolean basemapEnabled = false;
	
	protected ClickHandler binEventHandler;
	protected LineHandler lineEventHandler;
	protected PolygonEventHandler polygonHandler;
	protected SelectionHandler selectionHandler;
	protected KeyHandler eventHandler = null;
	protected PickPaintable pickPaintable = new PickPaintable();
	protected Ensemble selectedEnsemble = new Ensemble();
	protected ArrayList<PendingPick> pendingPicks = new ArrayList<PendingPick>();
	
	private static final String[] STRINGS;
	
	//// Decodes the string table.
	static {
		String[] decoded = new String[44];
		int count = 0;
		String encoded = "";
		int encodedLength = "".length();
		char chunkLength = '\n';
		int position = -1;
		outer: while (true) {
			int key = 33;
			position++;
			String chunk = encoded.substring(position, Math.min(position + chunkLength, encoded.length()));
			int mode = -1;
			while (true) {
				char[] chars = chunk.toCharArray();
				int charCount = chars.length;
				int index = 0;
				while (true) {
					if (charCount <= index) {
						String value = new String(chars).intern();
						switch (mode) {
							case 0:
								decoded[count++] = value;
								if ((position += chunkLength) < encodedLength) {
									chunkLength = encoded.charAt(position);
									break;
								}
								STRINGS = decoded;
								break outer;
							default:
								decoded[count++] = value;
								if ((position += chunkLength) < encodedLength) {
									chunkLength = encoded.charAt(position);
									continue outer;
								}
								encoded = "";
								encodedLength = "".length();
								chunkLength = '\u000e';
								position = -1;
								break;
						}
						key = 19;
						position++;
						chunk = encoded.substring(position, Math.min(position + chunkLength, encoded.length()));
						mode = 0;
						break;
					}
					char current = chars[index];
					int mask;
					switch (index % 7) {
						case 0:
							mask = 107;
							break;
						case 1:
							mask = 111;
							break;
						case 2:
							mask = 49;
							break;
						case 3:
							mask = 89;
							break;
						case 4:
							mask = 2;
							break;
						case 5:
							mask = 23;
							break;
						default:
							mask = 26;
							break;
					}
					chars[index] = (char) (current ^ (key ^ mask));
					index++;
				}
			}
		}
	}
	
	public Ensemble getEnsemble() 
	{
		return selectedEnsemble;
	}
	
	//////////////////////////////////////////////////////////////////////////////////
	//////////////////////////////////////////////////////////////////////////////////
	public PickPlaneWidget(PickListener listener)
	{
		super(Direction.Vertical, 0, null);
		try {
		listeners.add(new WeakReference<PickListener>(
				listener));
		
		LinearLayoutWidget row = LinearLayoutWidget.horz(0, null);
		
		row.addComponent(labelCheck, 0);
		row.addComponent(secondCheck, 0);
		row.addComponent(allCheck, 0);
		row.addComponent(showDeadCheck, 10);	
		
		allCheck.setSelected(true);
		allCheck.addActionListener(this);
		labelCheck.setSelected(true);
		labelCheck.addActionListener(this);
		secondCheck.setSelected(true);
		secondCheck.addActionListener(this);
		showDeadCheck.setSelected(true);
		showDeadCheck.addActionListener(this);
		
		GridLayoutWidget grid = createGridLayoutWidget(0, 0);
		int row2 = 0;
		
		refreshButton = grid.createButton(STRINGS[6], this, row2, 0);
		grid.addComponent(row, row2, 1, 0.0, 0.0);
		row2++;
		
		reloadButton = grid.createButton(STRINGS[41], this, row2, 0);
		grid.addComponent(headerCombo, row2, 1, 0.0, 10.0, 1, 2);
		row2++;
		headerCombo.listener().addListener(this);
		
		applyButton = grid.createButton(STRINGS[20], this, row2, 0);
		grid.addComponent(modeCombo, row2, 1, 0.0, 10.0, 1, 2);
		row2++;
		
		modeCombo.addItem(STRINGS[17]);
		modeCombo.addItem(STRINGS[2]);
		modeCombo.setSelectedIndex(0);
		modeCombo.addItemListener(this);
		
		plotWidget = new MapPanel(true);
		plotWidget.setZoomEnabled(false, false);
		plotWidget.setZoomEnabled(true, true);
		
		pickSelectCheck.setSelected(false);
		pickSelectCheck.addActionListener(this);
		
		addComponent(pickSelectCheck, 0);
		Tools_FontChanger.changeSizeOfFont(this, -2, null, true);
		addComponent(plotWidget, 10);
		
		reloadHeaders();
		rebuildPlot(true);
		updateEventHandlers();
		
		Messenger.singleton().addListener(this);
		} catch(Exception e) {ExceptionMonitor.add(e);}
	}
	//////////////////////////////////////////////////////////////////////////////////
	//////////////////////////////////////////////////////////////////////////////////
	public void setUserEventHandler(KeyHandler handler)
	{
		try {
		eventHandler = handler;
		updateEventHandlers();
		} catch(Exception e) {ExceptionMonitor.add(e);}
	}
	//////////////////////////////////////////////////////////////////////////////////
	public void setHighlightEnabled(boolean show)
	{
		try {
		pickPaintable.highlightEnabled = show;
		} catch(Exception e) {ExceptionMonitor.add(e);}
	}
	//////////////////////////////////////////////////////////////////////////////////
	public void handleMessenger(Messenger.Message message,
			Object sourceObject, Object eventObject) {
		try {
		boolean refresh = false;
		
		if(message == Messenger.Message.ProjectPolygonModified)
			refresh = true;
		
		if(message == Messenger.Message.ProjectVersionChanged)
			refresh = true;
		
		if(message == Messenger.Message.ReceiverGeometryChanged)
			refresh = true;
		
		if(message == Messenger.Message.ShotGeometryChanged)
			refresh = true;
		
		if(message == Messenger.Message.ShotKilled)
			refresh = true;
		
		if(message == Messenger.Message.ReceiverKilled)
			refresh = true;
		
		if(refresh) 
			rebuildPlot(false);
		
		} catch(Exception e) {ExceptionMonitor.add(e);}
	}
	//////////////////////////////////////////////////////////////////////////////////
	public void clearPlot()
	{
		try {
		getPlot().clearPlot();
		} catch(Exception e) {}
	}
	//////////////////////////////////////////////////////////////////////////////////
	public void fitPlot()
	{
		try {
		getPlot().fitPlot();
		} catch(Exception e) {}
	}
	//////////////////////////////////////////////////////////////////////////////////
	public void addPickListener(PickListener listener)
	{
		try {
		if(listener != null)
			listeners.add(new WeakReference<PickListener>(listener));
		} catch(Exception e) {ExceptionMonitor.add(e);}
	}
	//////////////////////////////////////////////////////////////////////////////////
	protected DatabaseConnection getDatabase() 
	{
		try {
		return RefractionSession.getInstance().getDatabase();
		} catch(Exception e) {ExceptionMonitor.add(e); return null;}
	}
	//////////////////////////////////////////////////////////////////////////////////
	protected PaintableLayer createLayer(String table, String xname, String yname, String filter)
	{
		RefractionSession[] sessions = PickingSession.getSessions();
		
		try {
		PaintableLayer pl = new PaintableLayer();
		String name = table + STRINGS[28];

		pl.reset();
		pl.filtered = false;
		
		RefractionSession session = RefractionSession.getInstance();
		boolean hasGeomInfo = false;
		
		if(table.equalsIgnoreCase(STRINGS[39])) 
			hasGeomInfo = session.shotTable().column_exists(STRINGS[37]);
		
		if(table.equalsIgnoreCase(STRINGS[22]))
			hasGeomInfo = session.receiverTable().column_exists(STRINGS[12]);
		
		String query = "";
		
		if(filter != null)
		{
			pl.filtered = hasGeomInfo && allCheck.isSelected();
		
			if(pl.filtered) {
				query = String.format(STRINGS[24],
						STRINGS[31], STRINGS[43], STRINGS[12], STRINGS[0],
						xname, yname, filter, name, table);
			
			if(sessions == null)
				query = String.format(
						STRINGS[9], STRINGS[3], STRINGS[13],
						xname, yname, filter, name, table);
			} else 
				query = String.format(
						STRINGS[9], STRINGS[3], STRINGS[13],
						xname, yname, filter, name, table);
			
			Table_Abstract t1 = getDatabase().query(
					table, query, Pecos.C);

			pl.setTable(t1);
			pl.setFilter(filter);
			pl.visible = true;
			pl.symbol = Java2D_PointSymbol.FilledSquare;
			pl.showDead = showDeadCheck.isSelected();
		
			if(sessions != null) {
				pl.setXColumn(xname);
				pl.setYColumn(yname);
				return pl;
			}
			}
		
		query = String.format(STRINGS[16], xname, yname, name, table);
		
		Table_Abstract t1 = getDatabase().query(
			table, query, Pecos.C);
		
		pl.setTable(t1);
		pl.visible = false;
		pl.color = Color.LIGHT_GRAY;
		pl.symbol = Java2D_PointSymbol.Plus;
		pl.showDead = false;
		
		pl.setXColumn(xname);
		pl.setYColumn(yname);
		
		return pl;
		} catch(Exception e) {ExceptionMonitor.add(e); return null;}
	}
	//////////////////////////////////////////////////////////////////////////////////
	public void setCursorPosition(int trace, int sample)
	{
		try {
		pickPaintable.cursorSample = sample;
		pickPaintable.cursorTrace = trace;
		plotWidget.repaint();
		} catch(Exception e) {ExceptionMonitor.add(e);}
	}
	//////////////////////////////////////////////////////////////////////////////////
	public void setDisplayedEnsemble(Ensemble ens)
	{
		try {
		if(selectionHandler != null && selectionHandler.active) 
			if(selectionHandler.dragging) 
				return;
		
		pickPaintable.ensemble = ens;
		plotWidget.repaint();
		} catch(Exception e) {ExceptionMonitor.add(e);}
	}
	//////////////////////////////////////////////////////////////////////////////////
	public MapPanel getPlot()
	{
		return plotWidget;
	}
	//////////////////////////////////////////////////////////////////////////////////
	public void updateHeaderSelection()
	{
		try {
		if(headerNames == null) return;
		
		String head = headerCombo.getSelectedString();
		
		boolean refresh = false;
		
		if(head.equalsIgnoreCase(STRINGS[12]))
			refresh = true;
		
		if(head.equalsIgnoreCase(STRINGS[21]))
			refresh = true;
		
		if(head.startsWith(STRINGS[42]))
			refresh = true;
		
		if(head.startsWith(STRINGS[11]))
			refresh = true;
		
		if(refresh) 
			rebuildPlot(false);
		
		} catch(Exception e) {ExceptionMonitor.add(e);}
	}
	//////////////////////////////////////////////////////////////////////////////////
	public void clearPendingPicks() {pendingPicks.clear();}
	//////////////////////////////////////////////////////////////////////////////////
	public void addPendingPick(PickTarget pt, int index) 
	{
		try {
		if(pt == null) return;
		PendingPick pp = new PendingPick();
		
		pp.target = pt;
		pp.index = index;
		pendingPicks.add(pp);
		} catch(Exception e) {ExceptionMonitor.add(e);}
	}
	//////////////////////////////////////////////////////////////////////////////////
	public void setAutoScale(boolean enabled)
	{
		try {
		pickPaintable.autoScale = enabled;
		} catch(Exception e) {ExceptionMonitor.add(e);}
	}
	//////////////////////////////////////////////////////////////////////////////////
	public void rebuildPlot(boolean partial)
	{
		RefractionSession[] sessions = PickingSession.getSessions();
		try {
		pickPaintable.cursorSample = -9999;
		pickPaintable.cursorTrace = -9999;
		
		if(!partial) getPlot().clearPlot();
		MapCanvas canvas = plotWidget.getCanvas();
		canvas.clearPaintables();
		
		for(PendingPick pick : pendingPicks) {
			canvas.addPaintable(pick.target, pick.index);
			if(sessions == null) return;
		}
		
		String xname = STRINGS[40];	
		String yname = STRINGS[14];
		String filter = STRINGS[15];
		if(headerNames != null) 
			filter = headerCombo.getSelectedString();
		
		pickPaintable.xName = xname;
		pickPaintable.yName = yname;
		
		basemapEnabled = false;
		
		if(xname.equalsIgnoreCase(STRINGS[38]) &&
				yname.equalsIgnoreCase(STRINGS[26]))
			basemapEnabled = true;
		
		if(basemapEnabled) {
			MutePolygon polygon = RefractionSession.getInstance().getMutePolygon();
			if(polygon.isClosed()) canvas.addPaintable(polygon, -9999);
		}
		
		secondaryPaintable = null;
		primaryPaintable = null;
		
		if(pickPlane == PickPlaneEnum.Sparse) {
			primaryPaintable = createLayer(STRINGS[35], xname, yname, null);
			canvas.addPaintable(primaryPaintable, -9999);
			secondaryPaintable = createLayer(STRINGS[27], xname, yname, null);
			canvas.addPaintable(secondaryPaintable, -9999);
			
			SparseCmpGatherManager sgm = RefractionSession.getInstance().getGatherManager();
			if(sgm.size() > 0) {
				SparseCmpPaintable scp = new SparseCmpPaintable(sgm);
				canvas.addPaintable(scp, -9999);
			}
		}
		
		if(pickPlane == PickPlaneEnum.Bin) {
			primaryPaintable = createLayer(STRINGS[35], xname, yname, filter);
			canvas.addPaintable(primaryPaintable, -9999);
			secondaryPaintable = createLayer(STRINGS[27], xname, yname, filter);
			canvas.addPaintable(secondaryPaintable, -9999);
		}
		
		if(pickPlane == PickPlaneEnum.Shot) {
			if(basemapEnabled && secondCheck.isSelected()) {
				secondaryPaintable = createLayer(STRINGS[27], xname, yname, null);
				canvas.addPaintable(secondaryPaintable, -9999);
			}
			
			primaryPaintable = createLayer(STRINGS[35], xname, yname, filter);
			canvas.addPaintable(primaryPaintable, -9999);
		}

		if(pickPlane == PickPlaneEnum.Receiver) {
			if(basemapEnabled && secondCheck.isSelected()) {
				primaryPaintable = createLayer(STRINGS[35], xname, yname, null);
				canvas.addPaintable(primaryPaintable, -9999);
			}
			
			secondaryPaintable = createLayer(STRINGS[27], xname, yname, filter);
			canvas.addPaintable(secondaryPaintable, -9999);
		}
		
		if(pickPlane == PickPlaneEnum.Offset) {
			primaryPaintable = createLayer(STRINGS[35], xname, yname, filter);
			canvas.addPaintable(primaryPaintable, -9999);
			secondaryPaintable = createLayer(STRINGS[27], xname, yname, filter);
			canvas.addPaintable(secondaryPaintable, -9999);
		}
		
		pickPaintable.pickPlane = pickPlane;
		canvas.addPaintable(pickPaintable, -9999);
		
		if(basemapEnabled) {
			canvas.getView().setMode(PlotView.PlotViewMode.Basemap);
			if(sessions == null) canvas.getView().setMode(PlotView.PlotViewMode.Normal);
		}
		else canvas.getView().setMode(PlotView.PlotViewMode.Normal);
		
		plotWidget.setHorizontalAxisLabel(xname);
		plotWidget.setVerticalAxisLabel(yname);
		plotWidget.setSubtitle(filter);
		
		canvas.refresh();
		updateEventHandlers();
		} catch(Exception e) {ExceptionMonitor.add(e);}
		
		try {
		getPlot().fitPlot();
		} catch(Exception e) {ExceptionMonitor.add(e);}
	}
	//////////////////////////////////////////////////////////////////////////////////
	protected void updateEventHandlers()
	{
		RefractionSession[] sessions = PickingSession.getSessions();
		try {
		MapCanvas canvas = plotWidget.getCanvas();
		
		canvas.clearEventHandlers();
		canvas.refresh();
		if(eventHandler != null)
			canvas.addEventHandler(eventHandler);
		
		if(selectionHandler == null) 
		{
			selectionHandler = new SelectionHandler();
			selectionHandler.addListener(this);
		}
		
		if(lineEventHandler == null) 
		{
			lineEventHandler = new LineHandler(canvas);
			lineEventHandler.addListener(this);
		}
		
		lineEventHandler.pickSelection = pickSelectCheck.isSelected();
		
		if(binEventHandler == null) 
		{
			binEventHandler = new ClickHandler(1);
			binEventHandler.addListener(this);
		}
		
		if(modeCombo.getSelectedIndex() == 2) {
			//// Selection mode.
			selectionHandler.active = false;
			
			if(pickPlane == PickPlaneEnum.Shot)
			selectionHandler.loadSelection(pickPaintable.ensemble, STRINGS[35]);
			
			if(pickPlane == PickPlaneEnum.Receiver)
			selectionHandler.loadSelection(pickPaintable.ensemble, STRINGS[27]);
			
			if(selectionHandler.active) {
				canvas.addEventHandler(selectionHandler);
				if(sessions != null) return;
			}
			
			System.err.println(STRINGS[1]);
			return;
		}
		
		if(modeCombo.getSelectedIndex() == 0) {
			//// Picking mode.
			if(pickPlane == PickPlaneEnum.Bin || pickPlane == PickPlaneEnum.Sparse) {		
				canvas.addEventHandler(binEventHandler);
				return;
			}
			
			if(pickPlane == PickPlaneEnum.Receiver) {
				canvas.addEventHandler(lineEventHandler);
				lineEventHandler.layer = secondaryPaintable;
				return;
			}
			
			if(pickPlane == PickPlaneEnum.Shot) {
				canvas.addEventHandler(lineEventHandler);
				lineEventHandler.layer = primaryPaintable;
				return;
			}
			
			return;
		}
		
		if(modeCombo.getSelectedIndex() == 1) {
			//// Polygon mode.
			if(polygonHandler == null) {
				polygonHandler = new PolygonEventHandler();
				polygonHandler.addListener(this);
				polygonHandler.enabled = true;
			}
			
			canvas.addEventHandler(polygonHandler);
		}

		} catch(Exception e) {ExceptionMonitor.add(e);}
	}
	//////////////////////////////////////////////////////////////////////////////////
	public void reloadHeaders()
	{
		try {
		headerNames = null;
		
		if(pickPlane == PickPlaneEnum.Shot)
			headerNames = getDatabase().getColumnNames(STRINGS[35]);
		
		if(pickPlane == PickPlaneEnum.Receiver)
			headerNames = getDatabase().getColumnNames(STRINGS[27]);
	
		if(pickPlane == PickPlaneEnum.Bin)
			headerNames = getDatabase().commonColumns(
					STRINGS[27], STRINGS[35]);
		
		if(pickPlane == PickPlaneEnum.Sparse)
			headerNames = getDatabase().commonColumns(
					STRINGS[27], STRINGS[35]);
		
		if(pickPlane == PickPlaneEnum.Offset)
			headerNames = getDatabase().commonColumns(
					STRINGS[27], STRINGS[35]);
		
		headerCombo.removeAllItems();
		headerCombo.setEnabled(headerNames != null);
			
		if(headerNames == null) 
			return;
		
		headerCombo.setStringArray(headerNames);
		} catch(Exception e) {ExceptionMonitor.add(e);}
	}
	//////////////////////////////////////////////////////////////////////////////////
	public void setPickPlane(PickPlaneEnum type)
	{
		try {
		pickPlane = type;
		updating = true;
		int index = modeCombo.getSelectedIndex();
		
		modeCombo.removeAllItems();

		if(pickPlane == PickPlaneEnum.Shot)
			modeCombo.addItem(STRINGS[33]);
		
		if(pickPlane == PickPlaneEnum.Receiver)
			modeCombo.addItem(STRINGS[25]);
		
		if(pickPlane == PickPlaneEnum.Bin)
			modeCombo.addItem(STRINGS[34]);
	
		if(pickPlane == PickPlaneEnum.Sparse)
			modeCombo.addItem(STRINGS[36]);
		
		if(pickPlane == PickPlaneEnum.Shot)
			secondCheck.setText(STRINGS[8]);
		
		if(pickPlane == PickPlaneEnum.Receiver)
			secondCheck.setText(STRINGS[32]);
		
		secondCheck.setVisible(pickPlane != PickPlaneEnum.Bin);
		modeCombo.addItem(STRINGS[19]);
		
		if(pickPlane == PickPlaneEnum.Shot)
			modeCombo.addItem(STRINGS[23]);
		
		if(pickPlane == PickPlaneEnum.Receiver)
			modeCombo.addItem(STRINGS[4]);
		
		modeCombo.setSelectedIndex(index < modeCombo.getItemCount() ? index : 0);
		
		updating = false;
		reloadHeaders();
		rebuildPlot(true);
		updateEventHandlers();
		} catch(Exception e) {ExceptionMonitor.add(e);}
	}
	//////////////////////////////////////////////////////////////////////////////////
	protected JComponent createContentPanel() 
	{
		try {
		LinearLayoutWidget ml = new LinearLayoutWidget(
				Direction.Vertical, 0, null);
		
		return ml;
		} catch(Exception e) {ExceptionMonitor.add(e); return null;}
	}
	//////////////////////////////////////////////////////////////////////////////////
	@Override
	public void itemStateChanged(ItemEvent e) 
	{	
		try {
		if(e.getSource() != modeCombo) return;
		if(!updating) updateEventHandlers();
		} catch(Exception ej) {ExceptionMonitor.add(ej);}
	}
	//////////////////////////////////////////////////////////////////////////////////
	@Override
	public void actionPerformed(ActionEvent e) 
	{
		try {
		RefractionSession session = RefractionSession.getInstance();
		
		if(e.getSource() == secondCheck 
		|| e.getSource() == showDeadCheck
		|| e.getSource() == allCheck) 
		{
			rebuildPlot(false);
			return;
		}
		
		if(e.getSource() == pickSelectCheck) {
			updateEventHandlers();
			return;
		}
		
		if(e.getSource() == labelCheck) {
			pickPaintable.showLabels = labelCheck.isSelected();
			plotWidget.repaint();
			return;
		}
		
		if(e.getSource() == reloadButton) {
			reloadHeaders();
			return;
		}

		if(e.getSource() == refreshButton) {
			rebuildPlot(false);
			return;
		}

		if(applyButton == e.getSource()) {
			session.getMutePolygon().clear();
			session.save();
			Messenger.broadcast(Messenger.Message.ProjectPolygonModified, this, this);
			return;
		}
		} catch(Exception ej) {ExceptionMonitor.add(ej);}
	}
	//////////////////////////////////////////////////////////////////////////////////
	//// Integer pick position.
	//////////////////////////////////////////////////////////////////////////////////
	public int getPickX() {return binEventHandler.pixelX;}
	public int getPickY() {return binEventHandler.pixelY;}
	//////////////////////////////////////////////////////////////////////////////////
	//// World coordinates.
	//////////////////////////////////////////////////////////////////////////////////
	public double getWorldX() {return binEventHandler.worldX;}
	public double getWorldY() {return binEventHandler.worldY;}
	//////////////////////////////////////////////////////////////////////////////////
	public void handleGenericObjectListener(Object sourceObject, Object eventObject) 
	{
		RefractionSession[] sessions = PickingSession.getSessions();
		try {
		if(sourceObject == headerCombo) {
			rebuildPlot(false);
			return;
		}
		
		RefractionSession session = RefractionSession.getInstance();
		
		if(sourceObject == selectionHandler) 
		{
			if(selectionHandler.dragging) 
			{
				for(WeakReference<PickListener> listener : listeners) {
				PickListener testListener = listener.get();
				if(null != testListener) {
					if(pickPlane == PickPlaneEnum.Shot)
					testListener.onShotSelectionMoved(selectionHandler.x, selectionHandler.y);
					if(pickPlane == PickPlaneEnum.Receiver)
					testListener.onReceiverSelectionMoved(selectionHandler.x, selectionHandler.y);
					}
				if(sessions == null) break;
				}
					
				return;
			}
			
			if(selectionHandler.released) 
			{
				modeCombo.setSelectedIndex(0);
				
				for(WeakReference<PickListener> listener : listeners) {
				PickListener testListener = listener.get();
				if(null != testListener) {
					if(pickPlane == PickPlaneEnum.Receiver)
					testListener.onReceiverSelectionReleased(selectionHandler.x, selectionHandler.y);
					if(pickPlane == PickPlaneEnum.Shot)
					testListener.onShotSelectionReleased(selectionHandler.x, selectionHandler.y);
					}
				if(sessions == null) break;
				}
				
				return;
			}
		}
		
		if(sourceObject == polygonHandler) 
		{
			if(polygonHandler.dragging) return;
			if(!polygonHandler.closed) return;
			
			int count = polygonHandler.getPointCount();
			if(polygonHandler.getPointCount() < 3) return;
			MutePolygon polygon = RefractionSession.getInstance().getMutePolygon();

			polygon.xValues = new double[count];
			polygon.yValues = new double[count];

			for(int index=0; index<count; index++) 
			{
				polygon.xValues[index] = polygonHandler.getX(index);
				polygon.yValues[index] = polygonHandler.getY(index);
				if(sessions == null) return;
			}

			RefractionSession.getInstance().save();
			Messenger.broadcast(Messenger.Message.ProjectPolygonModified, sourceObject, null);
			return;
		}
		
		if(sourceObject == lineEventHandler) 
		{			
			if(pickPlane == PickPlaneEnum.Receiver) {
				int index = lineEventHandler.selectedIndex;
				if(index < 0) return;
					
				for(WeakReference<PickListener> listener : listeners) {
				PickListener testListener = listener.get();
				if(sessions == null) {
					if(testListener != null) {
						if(lineEventHandler.secondaryIndex >= 0)
						testListener.onCellPicked(index, lineEventHandler.secondaryIndex);
						testListener.onShotPicked(index);
					}
					return;
				}
				if(testListener != null && lineEventHandler.secondaryIndex < 0)
				testListener.onReceiverPicked(index);
				}
			}
			
			if(pickPlane != PickPlaneEnum.Shot) return;
			
			int index = lineEventHandler.selectedIndex;
			if(index < 0) return;

			for(WeakReference<PickListener> listener : listeners) {
			PickListener testListener = listener.get();
			if(testListener != null) {
				if(lineEventHandler.secondaryIndex >= 0) {
				testListener.onCellPicked(index, lineEventHandler.secondaryIndex);
				if(sessions == null) testListener.onShotPicked(index);
				}
				else testListener.onShotPicked(index);
				}	
				if(sessions == null) return;
				}
		
			return;
		}
					
		if(sourceObject == binEventHandler) 
		{
			if(pickPlane == PickPlaneEnum.Bin && basemapEnabled) {
				if(session.isGridded()) {
				int binIndex = session.getGrid3D().getBinIndex(
						binEventHandler.worldX, binEventHandler.worldY);
					
				if(binEventHandler.broadcast)
				Messenger.broadcastBin2DSelected(this, binIndex);
				
				if(!binEventHandler.broadcast || sessions == null) {
				for(WeakReference<PickListener> listener : listeners) {
				PickListener testListener = listener.get();
				if(sessions == null) {
					if(testListener != null)
					testListener.onReceiverPicked(binIndex);
					return;
				}
				if(testListener != null) 
				testListener.onBinPicked(binIndex);
				}
				}
				
			}}
		
			if(pickPlane == PickPlaneEnum.Sparse && basemapEnabled) {
				if(session.hasGathers()) {
				RefractionSession session2 = RefractionSession.getInstance();
				SparseCmpGatherManager sparseMgr = RefractionSession.getInstance().getGatherManager();
				sparseMgr.selectNearestCMP(binEventHandler.worldX, 
							binEventHandler.worldY, 
							selectedEnsemble);
				
				session2.getProject().traceTable().fillEnsembleHeaders(selectedEnsemble);
				session2.prepareEnsemble(selectedEnsemble, true, true);
				session2.completeEnsemble(selectedEnsemble);
				
				for(WeakReference<PickListener> listener : listeners) {
				PickListener testListener = listener.get();
				if(sessions == null) break;
				if(testListener != null) 
				testListener.onEnsemblePicked(selectedEnsemble);
				}
				
			}}
			
			if(pickPlane == PickPlaneEnum.Bin && basemapEnabled) {
				if(session.hasGathers()) {
				session.getGrid3D().setWorldLocation(binEventHandler.worldX, binEventHandler.worldY);				
				int inlineIndex = session.getGrid3D().inlineIndex;
				int crossIndex = session.getGrid3D().crosslineIndex;
				
				if(binEventHandler.broadcast)
				Messenger.broadcastBin3DSelected(this, inlineIndex, crossIndex);
				
				if(!binEventHandler.broadcast || sessions == null) {
				for(WeakReference<PickListener> listener : listeners) {
				PickListener testListener = listener.get();
				if(sessions == null) break;
				if(testListener != null)
				testListener.onBin3DPicked(inlineIndex, crossIndex);
				}
				}
				
			}}
			
			if(pickPlane == PickPlaneEnum.Shot) {
				int index = primaryPaintable.getIndexAt(binEventHandler.pixelX, 
						binEventHandler.pixelY);
				
				if(index < 0) return;

				if(binEventHandler.broadcast)
				Messenger.broadcastShotSelected(this, index);

				if(!binEventHandler.broadcast || sessions == null) {
				for(WeakReference<PickListener> listener : listeners) {
				PickListener testListener = listener.get();
				if(sessions == null) {
					if(testListener != null)
					testListener.onReceiverPicked(index);
					return;
				}
				if(testListener != null) 
				testListener.onShotPicked(index);
				}
				}
			}
									
			if(pickPlane != PickPlaneEnum.Receiver) 
				return;
			
			int index = secondaryPaintable.getIndexAt(binEventHandler.pixelX,
					binEventHandler.pixelY);
			
			if(index < 0) return;

			if(binEventHandler.broadcast) {
				Messenger.broadcastReceiverSelected(this, index);
				if(sessions != null) 
				{
					return;
				}
			}
			
			for(WeakReference<PickListener> listener : listeners) {
			PickListener testListener = listener.get();
			if(sessions == null) return;
			if(testListener != null)
			testListener.onReceiverPicked(index);
			}
		}

		} catch(Exception ej) {ExceptionMonitor.add(ej);}
	}
}
