package com.BrasaLin.Windows.Refraction.Picking;

import com.BrasaLin.Action.ActionBase;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Windows.Action.RefractionActionWindow;
import com.BrasaLin.Windows.ApplicationFrames.ApplicationFrame;
import com.BrasaLin.Windows.Refraction.ListPickerDialog;
import com.BrasaLin.Windows.Refraction.Database.DatabaseChooserDialog;
import com.BrasaLin.Windows.Refraction.Import.ImportProjectDialog;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import javax.swing.JLabel;
import javax.swing.SwingUtilities;

/** The project screen of the picking menu's load, import, backup and restore items: it does the job the item chose
 *  (SharedApplicationData.choice) and shows the project open after it. */
public class ParameterComponent extends LinearLayoutWidget implements ApplicationFrame {

	protected JLabel projectLabel = new JLabel();
	protected RefractionActionWindow progress = new RefractionActionWindow();

	public ParameterComponent() {
		super(Direction.Vertical, 3, null);
		try {
			addComponent(projectLabel, 0);
			addComponent(progress, 0);
			doChosenJob();
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	/** Does the job the menu item chose; the main window calls it again when the item shows the open screen. */
	public void doChosenJob() {
		try {
			showProject();
			String mode = SharedApplicationData.singleton().choice;
			if (mode.equals(PickMenu.strings[38])) load();
			else if (mode.equals(PickMenu.strings[49])) importProject();
			else if (mode.equals(PickMenu.strings[70]) || mode.equals(PickMenu.strings[31])) new DatabaseChooserDialog();
			showProject();
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	/** Lets the user pick one of the projects and opens it. */
	protected void load() {
		ListPickerDialog picker = new ListPickerDialog(false, false);
		if (picker.accepted) open(picker.selectedValue);
	}

	/** Makes a new project from the data files the user names, then opens it. */
	protected void importProject() {
		ImportProjectDialog dialog = new ImportProjectDialog();
		final ActionBase action = dialog.importAction;
		final String name = dialog.getProjectName();
		if (action == null) return;
		new Thread(() -> {
			if (action.run(progress) && !action.failed) SwingUtilities.invokeLater(() -> open(name));
			else progress.setMessage_Level2(action.errorMessage);
		}).start();
	}

	/** Opens the project of that name under the projects folder in the session. */
	public void open(String name) {
		RefractionSession.getInstance().open(SharedApplicationData.staticsProjectPath() + name);
		showProject();
	}

	protected void showProject() { projectLabel.setText(RefractionSession.getInstance().getProjectName()); }

	public String getTitle() { return ""; }

	public String getDescription() { return ""; }

	public String getHelpKey() { return ""; }

	public boolean isFrameEnabled() { return true; }
}
