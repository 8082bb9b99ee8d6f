package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Pecos;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.BrasaLin.Refraction.DelayTime.DelayTimeSettings;
import com.BrasaLin.Refraction.RefractionSession;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.PrintWriter;
import java.util.ArrayList;

import javax.swing.AbstractListModel;

// A named layer model of the project for the delay-time screen: its layers, whose elevations and velocities are
// columns of the project's shot and receiver tables, and the station whose values the tree shows. Kept as a file of
// that name in the project's model folder, a layer a line (kind, then name); listeners hear when it changes.
public class DelayModel extends AbstractListModel<Layer>
	{
	protected String name;
	protected ArrayList<Layer> layers = new ArrayList<Layer>();
	protected ArrayList<ModelListener> listeners = new ArrayList<ModelListener>();
	protected ModelSelection selection = new ModelSelection();
	protected boolean[] options = new boolean[4];

	// flow guards of the model classes: A is on, B is off on their normal path
	public static int getGuardA() { return 1; }

	public static int getGuardB() { return 0; }

	protected static String folder() { return new File(RefractionSession.getInstance().projectPath(), "DelayModels").getPath() + File.separator; }

	public static ArrayList<String> listModels() { return Tools_FileSystem.files(folder(), false); }

	public static boolean exists(String path) { return path != null && Tools_FileSystem.exists_file(path); }

	public DelayModel() { }

	// the model of that name, or the model file of that path, which is then kept in the model folder too
	public DelayModel(String path)
		{
		name = new File(path).getName();
		if (!exists(path)) path = folder() + name;
		try (BufferedReader in = new BufferedReader(new FileReader(path)))
			{
			for (String line; (line = in.readLine()) != null; )
				{
				String[] f = line.trim().split("\\s+", 2);
				if (f.length == 2) layers.add(new Layer(this, layers.size(), f[1], ModelType.valueOf(f[0])));
				}
			}
		catch (Exception e) { ExceptionMonitor.add(e); }
		save(name, false);
		}

	public String getName() { return name; }

	// the model's file in the model folder
	public String getPath() { return folder() + name; }

	public int getSize() { return layers.size(); }

	public Layer getElementAt(int index) { return layers.get(index); }

	// a new layer at the bottom, its columns added to the shot and receiver tables
	public Layer addLayer(String name, ModelType type) throws Exception
		{
		RefractionSession session = RefractionSession.getInstance();
		for (NodeType t : NodeType.values())
			{
			session.ensureShotColumn(getColumnName(layers.size(), t), 0.0);
			session.ensureReceiverColumn(getColumnName(layers.size(), t), 0.0);
			}
		Layer layer = new Layer(this, layers.size(), name, type);
		layers.add(layer);
		refresh();
		return layer;
		}

	public ModelSelection getSelection() { return selection; }

	public Table_Abstract getShotTable() { return RefractionSession.getInstance().shotTable(); }

	public Table_Abstract getReceiverTable() { return RefractionSession.getInstance().receiverTable(); }

	public int getShotCount() { return getShotTable().row_count(); }

	public int getReceiverCount() { return getReceiverTable().row_count(); }

	public String getColumnName(int index, NodeType type) { return type == NodeType.Elevation ? Pecos.getColNameElev(index) : Pecos.getColNameVel(index); }

	public void setOption(int index, boolean value) { options[index] = value; }

	public void addListener(ModelListener listener) { listeners.add(listener); }

	public void refresh()
		{
		for (ModelListener l : new ArrayList<ModelListener>(listeners)) l.expandAllRows(this, null);
		fireContentsChanged(this, 0, layers.size());
		}

	// renames the layer called before; the listeners hear of it in any case
	public void update(String before, String after)
		{
		for (Layer layer : layers)
			if (layer.getName().equals(before)) layer.setName(after);
		refresh();
		}

	// the value of the node at the selected station
	public void setValue(DelayTimeSettings settings, Layer layer, TraceModel node, double value) throws Exception
		{
		if (selection.shot) node.setShotValue(selection.index, value);
		else node.setReceiverValue(selection.index, value);
		refresh();
		}

	public void save(String name, boolean overwrite)
		{
		String path = folder() + name;
		if (!overwrite && exists(path)) return;
		new File(folder()).mkdirs();
		try (PrintWriter out = new PrintWriter(path))
			{
			for (Layer layer : layers) out.println(layer.getType() + " " + layer.getName());
			}
		catch (Exception e) { ExceptionMonitor.add(e); }
		}

	public void close() { listeners.clear(); }
	}
