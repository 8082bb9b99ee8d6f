package com.BrasaLin.Action.Import;

/** Flow guard of SegyImport: set flags stop its loops; none are. */
class ProjectImportParameters
{
	static String[] getImportFlags() { return null; }
}
