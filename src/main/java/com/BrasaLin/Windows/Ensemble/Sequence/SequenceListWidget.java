/*
 * Shows a snapshot of a sequence's workers in a single-selection list in the top half of a
 * vertical split. Choosing a worker sets the sequence's selected index and puts that worker's
 * editor widget in the bottom half.
 */
package com.BrasaLin.Windows.Ensemble.Sequence;

import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Sequence;
import com.SoldeBex.Shared.ExceptionMonitor;

import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/** The workers of a sequence in a list; the one chosen becomes the sequence's selected worker and shows its editor below. */
public class SequenceListWidget extends JSplitPane implements ListSelectionListener
{
	protected EnsembleWorker_Sequence sequence;
	protected JList<EnsembleWorker_Base> workerList = new JList<EnsembleWorker_Base>();

	public SequenceListWidget(EnsembleWorker_Sequence sequence)
	{
		super(JSplitPane.VERTICAL_SPLIT);
		this.sequence = sequence;
		// The workers are copied into this array once, so workers added to or removed from the
		// sequence later do not appear in the list.
		EnsembleWorker_Base[] workers = new EnsembleWorker_Base[sequence.size()];
		for (int i = 0; i < workers.length; i++)
			workers[i] = sequence.worker(i);
		workerList.setListData(workers);
		workerList.setCellRenderer(new WorkerCellRenderer());
		workerList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		workerList.addListSelectionListener(this);
		setTopComponent(new JScrollPane(workerList));
	}

	public void valueChanged(ListSelectionEvent e)
	{
		try
		{
			int index = workerList.getSelectedIndex();
			// Skips the intermediate events of a drag and the empty selection (index -1), so the
			// last editor stays shown.
			if (e.getValueIsAdjusting() || index < 0)
				return;
			sequence.setSelectedIndex(index);
			EnsembleWorker_Base worker = sequence.worker(index);
			// A worker without an editor widget clears the bottom half.
			setBottomComponent(worker.hasEditorWidget() ? worker.editorWidget() : null);
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}
}
