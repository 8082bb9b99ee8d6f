package com.BrasaLin.Windows.Segy;

/** Flow guard of SegyHeaderViewer: a non-zero value stops its loops; it stays zero. */
class SegyStatics
{
	static int controlFlag() { return 0; }
}
