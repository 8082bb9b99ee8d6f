package com.BrasaLin.Windows.Refraction.Tomography.VNS;

import com.SoldeBex.Shared.Messenger;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Refraction.Tomography.TomographyModel;
import com.BrasaLin.Windows.Refraction.Tomography.ProjectLabels;

/**
 * The VNS tomography result: draws the session's model (map and section, as the eikonal result screen) when opened
 * and each time a VNS run or its statics send out that it changed. Also the flow guards of the VNS statics screens.
 */
public class TomographyPanel extends ProjectLabels {

	private static final int[] flags = new int[0];

	public static String[] controlFlags() { return null; }

	public static int[] getFlags() { return flags; }

	public void handleMessenger(Messenger.Message message, Object source, Object value) {
		if (message != Messenger.Message.TomoVNSModelChanged) return;
		model = value;
		TomographyModel tomography = RefractionSession.getInstance().getTomographyModel();
		if (tomography != null) showModel(tomography);
	}
}
