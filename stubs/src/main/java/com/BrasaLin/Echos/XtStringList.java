// Stand-in for the Echos system's Java binding XtStringList.
package com.BrasaLin.Echos;

import java.util.ArrayList;

public class XtStringList extends ArrayList<String>
{
}
