/*
 * Holds the descriptive fields of one echo state; index and rank start at -1, the text fields
 * start empty, and the two package-visible EchoData references start null.
 */
package com.BrasaLin.Windows.Echos;

import com.BrasaLin.Echos.XtParadigmSurvey;
import com.BrasaLin.Refraction.RefractionContext;

public class EchoState {

	private static int[] buffer;
	
	static {
		if (EchoState.getBuffer() == null) {
			EchoState.setBuffer(new int[4]);
		}
	}
	 
	public String name;
	
	public String description;
	
	public int index;
	
    public XtParadigmSurvey survey;
    
    public int rank;
    
    public String label;

    com.BrasaLin.Echos.EchoData first;
    
    com.BrasaLin.Echos.EchoData second;
    
    
	public EchoState() {
		int[] buffer = EchoState.getBuffer();
		name="";
		description="";
		index=-1;
		rank=-1;
		label="";
		// While a session exists, each new instance replaces the shared buffer with a fresh
		// four-element array.
		if (RefractionContext.getSession() != null) {
			EchoState.setBuffer(new int[4]);
		}
	}

	public static void setBuffer(int[] buffer) {
		EchoState.buffer = buffer;
	}

	public static int[] getBuffer() {
		return buffer;
	}
}
