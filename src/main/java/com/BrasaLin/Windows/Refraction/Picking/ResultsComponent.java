package com.BrasaLin.Windows.Refraction.Picking;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Messenger;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Windows.ApplicationFrames.ApplicationFrame;

/** The table of the picks the gathers show, as a screen of its own: it loads the gather of the shot the picking map selects. */
public class ResultsComponent extends PickingTablePane implements ApplicationFrame, Messenger.Listener {

	/** The gather of the selected shot. */
	protected Ensemble ensemble = new Ensemble();

	public ResultsComponent() {
		Messenger.singleton().addListener(this);
	}

	public String getTitle() { return ""; }

	public String getDescription() { return ""; }

	public String getHelpKey() { return ""; }

	public boolean isFrameEnabled() { return true; }

	public void handleMessenger(Messenger.Message message, Object source, Object value) {
		if (message != Messenger.Message.ShotSelected)
			return;
		ensemble.clearTraces(false);
		RefractionSession session = RefractionSession.getInstance();
		try {
			// the map sends the shot's row of the shot table; the gather is that of the shot's id
			session.ensemble_Shot(ensemble, session.shotTable().getInt((Integer) value, 0), true);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
		loadEnsemble(ensemble);
	}
}
