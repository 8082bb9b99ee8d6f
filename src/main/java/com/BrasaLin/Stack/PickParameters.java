package com.BrasaLin.Stack;

// The settings of a velocity analysis over a seismic line: the time window and its step, the velocities tried,
// the offsets used and the width of the window the semblance is taken over. useDefaults is set by the pick widget and not read.
public class PickParameters
{
	public boolean useDefaults = true;
	protected double startTime = 0, endTime = 3000, timeStep = 25;
	protected double minVelocity = 1000, maxVelocity = 7000;
	protected int velocityCount = 50;
	protected double minOffset = 100, maxOffset = 2000;
	protected double windowWidth = 8;

	public void setTimeRange(double start, double end)
	{
		startTime = start;
		endTime = end;
	}

	public void setTimeStep(double step) {timeStep = step;}

	public void setVelocityRange(double min, double max)
	{
		minVelocity = min;
		maxVelocity = max;
	}

	public void setVelocityCount(int count) {velocityCount = count;}

	public void setOffsetRange(double min, double max)
	{
		minOffset = min;
		maxOffset = max;
	}

	public void setWindowWidth(double width) {windowWidth = width;}

	public double getStart() {return startTime;}

	public double getEnd() {return endTime;}

	// the scan of a stacker: these times, velocities, offsets and window
	public void applyTo(Stacker stacker)
	{
		stacker.setTimeRange(startTime, endTime);
		stacker.setTimeStep(timeStep);
		stacker.setVelocityRange(minVelocity, maxVelocity);
		stacker.setVelocityCount(velocityCount);
		stacker.setOffsetRange(minOffset, maxOffset);
		stacker.setSpacing(windowWidth);
	}

	// the number of times of the window, timeStep apart
	public int getCount() {return (int) Math.round((endTime - startTime) / timeStep) + 1;}
}
