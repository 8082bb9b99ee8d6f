package com.BrasaLin.Windows.Geometry;

/** Flow guard of the geometry windows: NewGeometryDialog reads back what it wrote when active (never); GeometryListPanel lists while enabled. */
class GeometryTabs
{
	static boolean isActive() { return false; }

	static boolean isListEnabled() { return true; }
}
