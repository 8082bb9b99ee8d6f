package com.BrasaLin.Action.Sort;

/** Flow guard of SparseGatherSortAction: a non-zero value stops its reading; it stays zero. */
class SortFlags
{
	static int flowFlag() { return 0; }
}
