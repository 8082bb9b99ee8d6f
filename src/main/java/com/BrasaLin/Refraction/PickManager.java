package com.BrasaLin.Refraction;

/** The picks of the session's interactive model, which an FWI run starts from. */
public class PickManager {

	public static class Picks {
		public int count() { return RefractionSession.getInstance().getModel().countPicks(); }
	}

	protected Picks picks = new Picks();

	public Picks picks() { return picks; }
}
