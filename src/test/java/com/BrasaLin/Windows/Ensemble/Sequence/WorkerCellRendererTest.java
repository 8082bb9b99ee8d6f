package com.BrasaLin.Windows.Ensemble.Sequence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Sequence;
import com.BrasaLin.Ensemble.Worker.Amplitude.AgcWorker;

import java.awt.Component;

import javax.swing.JLabel;

import org.junit.Test;

public class WorkerCellRendererTest
{
	/** The stack window's sequence list: each worker shows as a label with its name. */
	@Test
	public void theSequenceListLaysOutAWorkerUnderItsName()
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
}
