package com.BrasaLin.Windows.Refraction.DelayTime;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Pecos;
import com.BrasaLin.Refraction.DelayTime.DelayModeChoice;
import com.BrasaLin.Refraction.DelayTime.DelayModel;
import com.BrasaLin.Refraction.DelayTime.DelaySchemeChoice;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Windows.Shared.HelpTab;

// The delay-time help screen of the delay-time menu: the delay modes and surface-delay schemes the analysis offers
// (the session's own in bold), its delay value and refractor count, the model file and the station columns it fills.
public class HelpComponent extends HelpTab
	{
	public HelpComponent()
		{
		try
			{
			RefractionSession session = RefractionSession.getInstance();
			StringBuilder s = new StringBuilder("<html><body><h3>Delay mode</h3><ul>");
			for (DelayModeChoice.DelayMode m : DelayModeChoice.DelayMode.values())
				s.append(item(m.Description, m == session.getDelayMode()));
			s.append("</ul><h3>Surface delay</h3><ul>");
			for (DelaySchemeChoice.DelayScheme m : DelaySchemeChoice.DelayScheme.values())
				s.append(item(m.Description, m == session.getDelayScheme()));
			DelayModel model = session.getDelayTimeCalculator().getModel();
			s.append("</ul><p>Delay value: ").append(session.getDelayValue()).append("<br>Refractors: ").append(session.getLevelCount());
			s.append("<br>Model: ").append(session.getDelayTimeCalculator().getProjectPath()).append(" (").append(model.getCount()).append(" points)</p><h3>Columns</h3><ul>");
			for (int k = 0; k <= model.layerCount(); k++)
				s.append(item(Pecos.getColNameDT(k) + " " + Pecos.getColNameElev(k) + " " + Pecos.getColNameVel(k), false));
			text.setText(s.append("</ul></body></html>").toString());
			}
		catch (Exception e) { ExceptionMonitor.add(e); }
		}

	protected static String item(String text, boolean current)
		{
		return current ? "<li><b>" + text + "</b></li>" : "<li>" + text + "</li>";
		}
	}
