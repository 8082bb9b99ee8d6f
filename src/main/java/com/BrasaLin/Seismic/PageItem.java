package com.BrasaLin.Seismic;

// A row of a SeismicPageTable; the table only lists them.
public class PageItem
{
}
