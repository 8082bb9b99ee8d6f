/*
 * Builds three shared dialogs on the event thread, fires their buttons through actionPerformed and
 * reads the outcome from the shared session or the dialog. Where setVisible is overridden to do
 * nothing, the dialog is never shown. The first test sets the component manager to null while it
 * runs and puts the old one back in finally. Each dialog with a timer has it stopped before any
 * button is fired.
 */
package com.BrasaLin.Windows.Shared;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.BrasaLin.Action.Sequence.EnsembleSequenceAction;
import com.BrasaLin.Refraction.RefractionSession;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Sequence;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Windows.Shared.IComponentManager;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import java.awt.event.ActionEvent;

import javax.swing.JButton;

import javax.swing.SwingUtilities;

import org.junit.Test;

public class SequenceRunTest
{
	/** Start hands the processing sequence the screen edits to the session, which queues it to run. */
	@Test
	public void startQueuesTheEditedProcessingSequence() throws Exception
	{
		// The current manager is kept so the finally block can restore it.
		IComponentManager tabs = SharedApplicationData.singleton().getComponentManager();
		SharedApplicationData.singleton().setComponentManager(null);
		try
		{
			SequenceDialog[] made = new SequenceDialog[1];
			SwingUtilities.invokeAndWait(() -> {
				SequenceDialog d = made[0] = new SequenceDialog() { @Override public void setVisible(boolean b) {} };
				// Stopped first, so nothing the timer schedules runs alongside the start action or
				// the assertions.
				d.timer.stop();
				d.actionPerformed(new ActionEvent(d.startButton, 0, ""));
			});
			SequenceDialog dialog = made[0];

			// Expects exactly one queued action: a Processing sequence holding the same worker the
			// dialog's view edits.
			assertEquals(1, RefractionSession.getInstance().getActionQueue().size());
			EnsembleSequenceAction action = (EnsembleSequenceAction) RefractionSession.getInstance().getActionQueue().get(0);
			assertSame(dialog.sequenceView.getWorker(), action.sequence);
			assertEquals(EnsembleWorker_Sequence.SequenceType.Processing, action.sharedData.sequenceType);
			assertFalse(dialog.isDisplayable());
		}
		finally
		{
			SharedApplicationData.singleton().setComponentManager(tabs);
		}
	}

	/** OK keeps the range (at least 100 wide) and the angles (given in degrees, kept in radians) in the session. */
	@Test
	public void settingsGoToTheSession() throws Exception
	{
		SwingUtilities.invokeAndWait(() -> {
			SettingsDialog dialog = new SettingsDialog() { @Override public void setVisible(boolean b) {} };
			dialog.timer.stop();
			// the screen stops building at its hidden layout constraint, before it makes its OK button
			dialog.okButton = new JButton();
			// Worked: min 500 and max 550 are less than 100 apart, so the max is expected at 600.
			// The angles -90 and 120 degrees are expected as -pi/2 and pi/2, so 120 is held at 90.
			dialog.firstCheck.setSelected(true);
			dialog.minField.setText("500");
			dialog.maxField.setText("550");
			dialog.angleCheck.setSelected(true);
			dialog.startAngleField.setText("-90");
			dialog.endAngleField.setText("120");
			dialog.actionPerformed(new ActionEvent(dialog.okButton, 0, ""));
		});

		RefractionSession session = RefractionSession.getInstance();
		assertTrue(session.isRangeEnabled());
		assertEquals(500, session.getRangeMin(), 0);
		assertEquals(600, session.getRangeMax(), 0);
		assertTrue(session.isAngleEnabled());
		assertEquals(-Math.PI / 2, session.getStartAngle(), 1e-12);
		assertEquals(Math.PI / 2, session.getEndAngle(), 1e-12);
	}

	/** The pressed button's place is the choice. */
	@Test
	public void choiceIsThePressedButton() throws Exception
	{
		ChoiceDialog[] made = new ChoiceDialog[1];
		SwingUtilities.invokeAndWait(() -> {
			// Three buttons, "a", "b" and "c". Firing the one at index 2 should set selection to 2
			// and dispose the dialog.
			ChoiceDialog d = made[0] = new ChoiceDialog(LinearLayoutWidget.Direction.Vertical, null, "", "a", "b", "c");
			d.actionPerformed(new ActionEvent(d.buttons.get(2), 0, ""));
		});
		ChoiceDialog dialog = made[0];
		assertEquals(2, dialog.selection);
		assertFalse(dialog.isDisplayable());
	}
}
