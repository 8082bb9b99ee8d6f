package com.BrasaLin.Refraction.DelayTime;

import com.BrasaLin.Refraction.RefractionSession;

// The project's delay-time data: how many layers and groups it is set up for.
public class DelayTimeData
{
	protected static DelayTimeData instance;
	public int layerCount, groupCount;

	public static DelayTimeData getInstance()
	{
		if (instance == null)
			instance = new DelayTimeData();
		return instance;
	}

	// starts over with an empty delay-time model on file
	public void reset(int layerCount, int groupCount)
	{
		this.layerCount = layerCount;
		this.groupCount = groupCount;
		DelayTimeCalculator calculator = RefractionSession.getInstance().getDelayTimeCalculator();
		calculator.apply(new DelayModel());
		calculator.commit();
	}
}
