/*
 * A modal dialog that shows its pages one at a time through a CardLayout keyed by page index, with
 * each page's title and help line and Back, Next, OK and Cancel buttons. Pages that implement the
 * WizardStep interface take part: they are reset, refreshed when shown, checked with isComplete
 * before Next or OK, and told to applySettings when left forward. Other pages always pass. A
 * page's listener, if it has one, calls handleGenericObjectListener so the buttons follow its
 * state. showDialog blocks until the dialog closes and returns whether OK was pressed.
 */
package com.BrasaLin.Windows.Wizard;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.FlowLayout;
import java.util.ArrayList;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class WizardDialog extends JDialog implements GenericObjectListener.Listener
	{
	// a page of the wizard with its title and help line
	public static class WizardStep
		{
		public JComponent page;
		public String title;
		public String help;

		public WizardStep(JComponent page, String title, String help)
			{
			this.page = page;
			this.title = title;
			this.help = help;
			}
		}

	/**
	 * showDialog resets accepted on every call. finished is only ever set to true in this class.
	 */
	public boolean accepted;
	public boolean finished;
	protected ArrayList<WizardStep> steps;
	protected int current;
	protected CardLayout cards = new CardLayout();
	protected JPanel pages = new JPanel(cards);
	protected JLabel titleLabel = new JLabel();
	protected JLabel helpLabel = new JLabel();
	protected JButton backButton = new JButton("<");
	protected JButton nextButton = new JButton(">");
	protected JButton finishButton = new JButton("OK");
	protected JButton cancelButton = new JButton("X");

	public WizardDialog(ArrayList<WizardStep> steps, String title, int width, int height)
		{
		setTitle(title);
		setModal(true);
		this.steps = steps;
		for (int i = 0; i < steps.size(); i++)
			{
			pages.add(steps.get(i).page, String.valueOf(i));
			// The nested WizardStep class holds the page and its texts. The interface of the same
			// name, reached through the page itself, is what gets reset and listened to.
			com.BrasaLin.Windows.Wizard.WizardStep step = page(i);
			if (step != null)
				{
				step.reset();
				if (step.getListener() != null)
					step.getListener().addListener(this);
				}
			}
		JPanel header = new JPanel(new BorderLayout());
		header.add(titleLabel, BorderLayout.NORTH);
		header.add(helpLabel, BorderLayout.SOUTH);
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(backButton);
		buttons.add(nextButton);
		buttons.add(finishButton);
		buttons.add(cancelButton);
		// Back only changes the page: it neither checks completeness nor applies settings.
		// showStep ignores an index below 0.
		backButton.addActionListener(e -> showStep(current - 1));
		nextButton.addActionListener(e -> next());
		finishButton.addActionListener(e -> finish());
		// Cancel closes without setting accepted, so showDialog returns false.
		cancelButton.addActionListener(e -> dispose());
		getContentPane().add(header, BorderLayout.NORTH);
		getContentPane().add(pages, BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		setSize(width, height);
		setLocationRelativeTo(null);
		showStep(0);
		}

	protected com.BrasaLin.Windows.Wizard.WizardStep page(int index)
		{
		JComponent page = steps.get(index).page;
		return page instanceof com.BrasaLin.Windows.Wizard.WizardStep ? (com.BrasaLin.Windows.Wizard.WizardStep) page : null;
		}

	protected boolean complete()
		{
		com.BrasaLin.Windows.Wizard.WizardStep step = page(current);
		return step == null || step.isComplete();
		}

	protected void showStep(int index)
		{
		// Out-of-range indices are ignored, so Next on the last page or Back on the first does
		// nothing.
		if (index < 0 || index >= steps.size())
			return;
		current = index;
		WizardStep step = steps.get(index);
		titleLabel.setText(step.title);
		helpLabel.setText(step.help);
		if (page(index) != null)
			page(index).refresh();
		cards.show(pages, String.valueOf(index));
		updateButtons();
		}

	// a page that reports its changes enables Next and Finish once complete; others are checked when pressed
	protected void updateButtons()
		{
		com.BrasaLin.Windows.Wizard.WizardStep step = page(current);
		boolean ready = step == null || step.getListener() == null || step.isComplete();
		backButton.setEnabled(current > 0);
		nextButton.setEnabled(ready && current < steps.size() - 1);
		finishButton.setEnabled(ready && current == steps.size() - 1);
		}

	protected void next()
		{
		if (!complete())
			return;
		if (page(current) != null)
			page(current).applySettings();
		showStep(current + 1);
		}

	protected void finish()
		{
		if (!complete())
			return;
		if (page(current) != null)
			page(current).applySettings();
		accepted = true;
		finished = true;
		dispose();
		}

	// shown again, the wizard starts anew: unanswered, on its first page, its pages reset
	public boolean showDialog()
		{
		try
			{
			accepted = false;
			for (int i = 0; i < steps.size(); i++)
				if (page(i) != null)
					page(i).reset();
			showStep(0);
			// setVisible blocks here because the dialog is modal. accepted is read only after the
			// dialog closes through OK, Cancel or the window itself.
			setVisible(true);
			}
		catch (Exception e)
			{
			ExceptionMonitor.add(e);
			}
		return accepted;
		}

	@Override
	public void handleGenericObjectListener(Object origin, Object message)
		{
		updateButtons();
		}
	}
