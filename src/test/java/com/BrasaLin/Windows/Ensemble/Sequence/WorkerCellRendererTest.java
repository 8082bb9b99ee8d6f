package com.BrasaLin.Windows.Ensemble.Sequence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Sequence;
import com.BrasaLin.Ensemble.Worker.Amplitude.AgcWorker;
import com.BrasaLin.Ensemble.Worker.Synthetic.SyntheticTraceWorker2;
import com.BrasaLin.KeptState;

import java.awt.Component;
import java.io.File;

import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class WorkerCellRendererTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	@Rule
	public KeptState kept = new KeptState();

	/** The stack window's sequence list: each worker shows as a label with its name. */
	@Test
	public void theSequenceListShowsAWorkerAsALabelOfItsName()
	{
		SequencePanel panel = new SequencePanel(null, EnsembleWorker_Sequence.SequenceType.Interactive);
		AgcWorker worker = new AgcWorker();
		worker.workerName = "AGC";
		panel.getWorker().add(worker);
		panel.listModel.refresh();
		assertTrue(panel.list.getPreferredSize().height > 0);
		Component cell = panel.list.getCellRenderer().getListCellRendererComponent(panel.list, worker, 0, true, false);
		assertEquals("AGC", ((JLabel) cell).getText());
	}

	/** A sequence is kept in its file and read again while a worker holds no value: the synthetic trace worker's
	 *  column choices are empty when the project has no columns. */
	@Test
	public void theSequenceIsKeptWhileAWorkerHoldsAnEmptyValue() throws Exception
	{
		kept.names(SyntheticTraceWorker2.class, "id");
		String file = new File(folder.getRoot(), "sequence").getPath();
		SwingUtilities.invokeAndWait(() -> {
			SequencePanel panel = new SequencePanel(null, EnsembleWorker_Sequence.SequenceType.Processing);
			panel.load(file);
			SyntheticTraceWorker2 worker = new SyntheticTraceWorker2();
			panel.onWorkerSelected(worker);
			// a setting changed: the worker stores its column choices (none) and the panel keeps the sequence
			worker.handleGenericObjectListener(null, null);
		});
		SequencePanel[] read = new SequencePanel[1];
		SwingUtilities.invokeAndWait(() -> {
			read[0] = new SequencePanel(null, EnsembleWorker_Sequence.SequenceType.Processing);
			read[0].load(file);
		});
		assertEquals(1, read[0].getWorker().size());
		assertTrue(read[0].getWorker().worker(0) instanceof SyntheticTraceWorker2);
	}
}
