package com.BrasaLin.Windows.Refraction.Picking;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Messenger;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Windows.ApplicationFrames.ApplicationFrame;

/**
 * The batch picking settings (which traces, which range, which header) as a screen: read from the project's
 * parameters and stored there as they change, and applied to the gather of the shot the picking map selects, as the
 * shot image export applies them to each shot.
 */
public class BatchComponent extends PickingPanel implements ApplicationFrame, Messenger.Listener {

	/** The gather of the selected shot. */
	protected Ensemble ensemble = new Ensemble();

	/** Hears the settings change (the broadcaster keeps it weakly). */
	protected GenericObjectListener.Listener settingsListener = (source, data) -> applyToShot();

	public BatchComponent() {
		super(null);
		readParameters(RefractionSession.getInstance().getParameters());
		getListener().addListener(settingsListener);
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
		setDictionary(ensemble.dictionary());
		applyToShot();
	}

	/** Keeps the settings and marks the traces of the shot's gather they select. */
	protected void applyToShot() {
		try {
			labelHelper.store();
			applyTraceSelection(ensemble);
			Messenger.broadcastReloadAllGathers(this);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}
}
