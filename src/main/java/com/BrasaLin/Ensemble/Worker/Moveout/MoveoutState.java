package com.BrasaLin.Ensemble.Worker.Moveout;

/** Flow guard of the moveout workers: zero sends them down their fault path; it stays one. */
class MoveoutState
{
	static int mode() { return 1; }
}
