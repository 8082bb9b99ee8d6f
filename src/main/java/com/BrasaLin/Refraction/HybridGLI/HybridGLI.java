package com.BrasaLin.Refraction.HybridGLI;

import com.BrasaLin.Refraction.DelayTime.DelayModel;
import com.BrasaLin.Refraction.GLI.VelocityLayer;
import com.BrasaLin.Refraction.GLI.VelocityModel;
import com.BrasaLin.Refraction.RefractionSession;
import com.SoldeBex.Data.Column_Abstract;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Tools_Ensemble;

/**
 * The hybrid of GLI and delay time: the delay-time model tells on which refractor the first break of a trace lies,
 * the GLI models give the layers and their delays at the trace's source and receiver.
 */
public class HybridGLI {

	public DelayModel getDelayModel() { return RefractionSession.getInstance().getDelayTimeCalculator().getModel(); }

	/**
	 * Shifts each trace by the GLI delays at its source and receiver: removed (earlier) under the first-break
	 * convention, else added. withLinearOffset also removes, under either convention, offset / velocity of the
	 * trace's refractor, taken from the GLI model nearest its midpoint. What ubase and reciprocityCheck asked for is
	 * not known; they are unused.
	 */
	public void applyTimeShifts(Ensemble ensemble, Boolean withLinearOffset, Boolean firstBreakConvention, Boolean ubase, Boolean reciprocityCheck) throws Exception {
		VelocityLayer layer = RefractionSession.getInstance().getVelocityLayer();
		DelayModel delays = getDelayModel();
		int sx = ensemble.dictionary().getEntryIndex(Tools_Ensemble.groupSource, Tools_Ensemble.keyX);
		int sy = ensemble.dictionary().getEntryIndex(Tools_Ensemble.groupSource, Tools_Ensemble.keyY);
		int rx = ensemble.dictionary().getEntryIndex(Tools_Ensemble.groupReceiver, Tools_Ensemble.keyX);
		int ry = ensemble.dictionary().getEntryIndex(Tools_Ensemble.groupReceiver, Tools_Ensemble.keyY);
		for (int i = 0; i < ensemble.traceCount(); i++) {
			Column_Abstract h = ensemble.trace(i).header();
			double x0 = h.getDouble(sx), y0 = h.getDouble(sy), x1 = h.getDouble(rx), y1 = h.getDouble(ry);
			double ms = 1000.0 * (layer.delayAt(x0, y0) + layer.delayAt(x1, y1));
			if (withLinearOffset) {
				double mx = 0.5 * (x0 + x1), my = 0.5 * (y0 + y1), offset = Math.hypot(x1 - x0, y1 - y0);
				VelocityModel model = layer.nearest(mx, my, Double.MAX_VALUE);
				if (model != null) ms += (firstBreakConvention ? 1.0 : -1.0) * 1000.0 * offset / model.velocity(delays.getDelay(mx, my, offset));
			}
			ensemble.trace(i).data().addShiftToFirstSampleCoord((float) (firstBreakConvention ? -ms : ms));
		}
	}
}
