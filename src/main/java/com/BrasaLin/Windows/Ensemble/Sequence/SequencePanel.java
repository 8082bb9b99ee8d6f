/*
 * Edits a worker sequence that is built here from the given type: a menu button adds workers, a
 * live list shows them, and the selected worker's editor fills a panel below. The sequence reports
 * each change to this panel, which then refreshes the list, writes the whole sequence to the file
 * last passed to load, marks the broadcaster's state dirty and rebroadcasts. Until load is called
 * there is no file, so nothing is saved.
 */
package com.BrasaLin.Windows.Ensemble.Sequence;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Sequence;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import java.util.ArrayList;

import javax.swing.AbstractListModel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

// The worker sequence of a screen: the list of its workers, a button adding one, and the editor of the one selected.
// The workers and their parameters are kept in the file given to load.
public class SequencePanel extends LinearLayoutWidget implements ListSelectionListener, GenericObjectListener.Listener,
		WorkerMenuButton.WorkerSelectionListener
	{
	// Tells the screen that a worker of the sequence has changed (state.dirty).
	public static class Broadcaster extends GenericObjectListener
		{
		public State state = new State();
		}

	public static class State
		{
		public boolean dirty;
		}

	/**
	 * The model reads straight from the sequence and holds no copy. refresh only tells the JList
	 * to redraw rows 0..size-1, or 0..0 when the sequence is empty.
	 */
	protected class WorkerListModel extends AbstractListModel<EnsembleWorker_Base>
		{
		public int getSize() { return worker.size(); }
		public EnsembleWorker_Base getElementAt(int index) { return worker.worker(index); }
		public void refresh() { fireContentsChanged(this, 0, Math.max(0, worker.size() - 1)); }
		}

	protected EnsembleWorker_Sequence worker;
	protected Broadcaster broadcaster = new Broadcaster();
	protected WorkerListModel listModel = new WorkerListModel();
	protected JList<EnsembleWorker_Base> list = new JList<EnsembleWorker_Base>(listModel);
	protected LinearLayoutWidget editorPanel;
	protected String fileName;

	public SequencePanel(String title, EnsembleWorker_Sequence.SequenceType type)
		{
		super(Direction.Vertical, 3, title);
		worker = new EnsembleWorker_Sequence(type);
		// Registered before any worker exists, so the changes the sequence reports reach
		// handleGenericObjectListener.
		worker.addListener(this);
		try
			{
			list.setCellRenderer(new WorkerCellRenderer());
			list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			list.addListSelectionListener(this);
			addComponent(new WorkerMenuButton(worker, true, this), 0);
			addComponent(new JScrollPane(list), 1);
			editorPanel = createVertical(0, null, 3);
			}
		catch (Exception e)
			{
			ExceptionMonitor.add(e);
			}
		}

	public EnsembleWorker_Sequence getWorker()
		{
		return worker;
		}

	public Broadcaster getBroadcaster()
		{
		return broadcaster;
		}

	// Adds the workers kept in the file, each with its parameters; later changes are kept there.
	public void load(String fileName)
		{
		// Set first, so even if loading fails partway, later changes are still saved to this file.
		this.fileName = fileName;
		try
			{
			ParameterTree tree = new ParameterTree();
			if (new java.io.File(fileName).exists())
				tree.read(fileName);
			ArrayList<String> names = tree.stringList_get("workers");
			for (int i = 0; i < names.size(); i++)
				{
				// Each entry of "workers" is a class name, built through its no-argument
				// constructor. Its string parameters come from the subtree named by its position
				// ("0", "1", ...), which is the layout save writes. An exception stops the loop,
				// and the workers before it stay added.
				EnsembleWorker_Base w = (EnsembleWorker_Base) Class.forName(names.get(i)).getDeclaredConstructor().newInstance();
				ParameterTree kept = tree.ParameterTree_get(Integer.toString(i));
				for (String key : kept.string_keyList())
					w.parameters.string_put(key, kept.string_get(key));
				// Runs after the parameters are copied, so the editor shows the stored values.
				w.reloadEditorWidgetFromParams();
				worker.add(w);
				}
			listModel.refresh();
			}
		catch (Exception e)
			{
			ExceptionMonitor.add(e);
			}
		}

	protected void save()
		{
		if (fileName == null)
			return;
		ParameterTree tree = new ParameterTree();
		ArrayList<String> names = new ArrayList<String>();
		for (int i = 0; i < worker.size(); i++)
			{
			EnsembleWorker_Base w = worker.worker(i);
			names.add(w.getClass().getName());
			// Example: two workers are written as workers = [first class name, second class name],
			// with their string parameters under subtrees "0" and "1", the form load reads back.
			ParameterTree kept = tree.ParameterTree_get(Integer.toString(i));
			for (String key : w.parameters.string_keyList())
				kept.string_put(key, w.parameters.string_get(key));
			}
		tree.stringList_put("workers", names);
		tree.save(fileName);
		}

	@Override
	public void onWorkerSelected(EnsembleWorker_Base selected)
		{
		worker.add(selected);
		listModel.refresh();
		save();
		// Selecting the new last row fires valueChanged, which makes it the sequence's selected
		// worker and shows its editor.
		list.setSelectedIndex(worker.size() - 1);
		}

	@Override
	public void addNotify()
		{
		super.addNotify();
		// Refreshes when the panel joins a displayed hierarchy, so workers added while it was
		// detached are shown.
		listModel.refresh();
		}

	@Override
	public void valueChanged(ListSelectionEvent event)
		{
		try
			{
			if (event.getValueIsAdjusting())
				return;
			int index = list.getSelectedIndex();
			// A cleared selection passes -1 on as well, and the editor panel is then left empty.
			worker.setSelectedIndex(index);
			editorPanel.removeAll();
			if (index >= 0 && worker.worker(index).hasEditorWidget())
				{
				editorPanel.addComponent(worker.worker(index).editorWidget(), 1);
				}
			// After removeAll and the add, the displayed panel needs revalidate and repaint to
			// show the change.
			editorPanel.revalidate();
			editorPanel.repaint();
			}
		catch (Exception e)
			{
			ExceptionMonitor.add(e);
			}
		}

	@Override
	public void handleGenericObjectListener(Object origin, Object message)
		{
		try
			{
			listModel.refresh();
			save();
			// Set before broadcasting so listeners that read the state see it dirty. The
			// broadcaster itself is passed as the origin.
			broadcaster.state.dirty = true;
			broadcaster.broadcast(broadcaster, message);
			}
		catch (Exception e)
			{
			ExceptionMonitor.add(e);
			}
		}
	}
