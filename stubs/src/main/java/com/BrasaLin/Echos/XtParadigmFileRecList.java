// Stand-in for the Echos system's Java binding XtParadigmFileRecList.
package com.BrasaLin.Echos;

import java.util.ArrayList;

public class XtParadigmFileRecList extends ArrayList<XtParadigmFileRec>
{
}
