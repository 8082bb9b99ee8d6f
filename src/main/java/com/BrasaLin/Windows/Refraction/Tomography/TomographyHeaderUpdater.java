/*
 * Copies per-trace header values from the loaded ensemble into the refraction session's shot or
 * receiver table and into the connection's store, then has the tomography model refresh those
 * nodes. Both apply methods follow the same path: find the header index, map each trace id to a
 * table row, write values that pass the range check, then call the model update. Titles, help key,
 * header pairs and table names all come from the labels array built once in the static
 * initializer.
 */
package com.BrasaLin.Windows.Refraction.Tomography;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Map.HashMap_Integer;
import com.SoldeBex.Map.HashMap_Integers;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Refraction.Tomography.TomographyModel;
import com.BrasaLin.Refraction.Tomography.TomographyModel.TomographyNode;
import com.BrasaLin.Windows.ApplicationFrames.ApplicationFrame;
import com.BrasaLin.Windows.Refraction.DelayTime.RefractionSessions;

public class TomographyHeaderUpdater 
				extends RefractionSessions
				implements ApplicationFrame
{

	/**
	 * Holds eleven entries, filled in order by the static initializer; each use below picks an
	 * entry by its fixed index.
	 */
	private static final String[]     labels;

	@Override
	public String getTitle() 
	{
		return(labels[6]);
	}

	
	@Override
	public String getDescription()
	{
		return(labels[9]);
	}
	

	@Override
	public String getHelpKey()
	{
		return(labels[1]);
	}


	@Override
	public boolean isFrameEnabled() 
	{
		return(true); 
	}
	

	public TomographyHeaderUpdater()
	{
		super(2000);
	}


	@Override
	protected String[] timeHeader(boolean shots)
	{
		// These pairs are the same ones the apply methods pass to getEntryIndex, so changing one
		// side means changing the other.
		return(shots ? new String[] {labels[8], labels[2]} : new String[] {labels[3], labels[5]});
	}







	// decodes the string table
	static 
	 {
            // The array size must match the number of strings produced, because x writes entries
            // in order with no bounds check of its own.
            String[] g = new String[11];
            int x = 0;
            String k = "";
            char[] d;
            int j = k.length();
            int i = 8;
            int c = -1;
            int key;
            int g2;
            String part;
                
            decode:
            while(true)
             {
                 key = 40;
                 c += 1;
                 part = k.substring(c,Math.min(c+i, k.length()));
                 g2 = -1;
                 while(true)
                  {
                     d = part.toCharArray();
                     // Each char is XORed with the current key and a mask that repeats every 7
                     // positions, so position 8 uses the same mask as position 1.
                     for (int y = d.length, s = key, h = 0; y > h; h++) d[h] ^= (s ^ (h%7==0 ? 0x64 :h%7==1 ? 0x63 :h%7==2 ? 0x2e :h%7==3 ? 0x1f : h%7==4? 0x5f : h%7==5? 0x4f : 0x21));
                 
                     g[x++] = new String(d).intern();
                     // The char right after a chunk gives the length of the next chunk.
                     if ((c += i) < j) {
                        i = k.charAt(c);
                        if (g2 != 0) continue decode;
                        }
                     else {
                        if (g2 == 0) break decode;
                        // When the first source is used up, decoding goes on from a second source
                        // with key 35 and a first chunk length of 20. Using up that source ends
                        // the loop.
                        k = "";
                        j = k.length();
                        i = 20;
                        c = -1;
                        }
                     key = 35;
                     c += 1;
                     part = k.substring(c,Math.min(c+i, k.length()));
                     g2 = 0;
                  }
             }         
            labels = g;
	}
	




	
	@Override
	public void applyShotStatics()
	{
		String[]                   flags = ProjectLabels.getLabels();
		
		TomographyModel            T;
		HashMap_Integers<TomographyNode>
			                       n;
		EnsembleTrace              t;
		double                     D;
		EnsembleHeaderDictionary   d;
		int                        D_index;
		HashMap_Integer            z;
		RefractionSession          s;
		int                        i;
		int                        i_t;
		Table_Abstract             t_s;
		int                        iCol;
		
		try
		 {
			// If the ensemble is empty or the session has no tomography model, neither the table
			// nor the store is changed.
			if (ensemble.traceCount() < 1) return;
			
			s              = RefractionSession.getInstance();
			T              = s.getTomographyModel();
			
			if (T == null) return;
			
			n              = T.shotNodes;
			
			d              = ensemble.dictionary();
			D_index        = d.getEntryIndex(labels[8], 
					                         labels[2]);
			z              = s.shotIndexMap();
			
			t_s            = s.shotTable();
			
			iCol           = t_s.column_indexOfColumn(labels[4]);
			
			for (i = 0; i<ensemble.traceCount(); i++)
			 {
				t           = ensemble.trace(i);
				
				// The session map turns the trace id into the row of the shot table to write.
				i_t         = z.get(t.id);       
				
				D           = t.header().getDouble(D_index);
				
				if (flags == null) return;

				// Only values strictly between -3000 and 3000 are stored. For example, 2999.9 is
				// written, while 3000 is skipped and that row keeps its old value.
				if ( (D < 3000.) && (D > -3000.))
				 {
					
					// The same value goes to the in-memory table, keyed by row, and to the
					// connection, keyed by trace id.
					t_s.putDouble(i_t,         iCol, D);
					
					getConnection().updateDoubleWhere(labels[10], 
							               labels[7],
							               t.id,
							               D             );
				 }
				
				if (flags == null) break;
			 }


			// This is called once after the loop, so the model sees every row written in this
			// pass.
			T.updateShots();
		 }
		catch(Exception except)
		 {
			// Failures are recorded and not rethrown. Rows written before the failure keep their
			// new values, and the model update is skipped.
			ExceptionMonitor.add(except);
		 }
	}



	@Override
	public void applyReceiverStatics()
	{
		String[]                   flags = ProjectLabels.getLabels();
		
		TomographyModel            T;
		HashMap_Integers<TomographyNode>
			                       n;
		EnsembleTrace              t;
		double                     D;
		EnsembleHeaderDictionary   d;
		int                        D_index;
		HashMap_Integer            z;
		RefractionSession          s;
		int                        i;
		int                        i_t;
		Table_Abstract             t_r;
		int                        iCol;

		try
		 {
			if (ensemble.traceCount() < 1) return;
			
			s              = RefractionSession.getInstance();
			T              = s.getTomographyModel();
			
			if (T          == null) return;
			
			n              = T.receiverNodes;
			
			d              = ensemble.dictionary();
			// This uses the receiver pair that timeHeader(false) returns.
			D_index        = d.getEntryIndex(
					             labels[3],
					             labels[5]);
			
			z              = s.receiverIndexMap();
			
			t_r            = s.receiverTable();
			
			iCol           = t_r.column_indexOfColumn(labels[7]);
			
			for (i = 0; i<ensemble.traceCount(); i++)
			 {
				t           = ensemble.trace(i);
				
				// The receiver map gives the row in the receiver table for this trace id.
				i_t         = z.get(        t.id);         
				
				D           = t.header().getDouble(D_index);
				
				if (flags == null) return;
				
				// This uses the same open range as the shot path: -3000 and 3000 themselves are
				// left out.
				if ((D > -3000.) && (D < 3000.))
				 {
					t_r.putDouble(i_t, iCol, D);
					
					getConnection().updateDoubleWhere(labels[0], 
				                           labels[7],
					                       t.id,
					                       D             );
				 }
				
				if (flags == null) break;
			 }
			
			// The receiver nodes are refreshed only after every trace has been handled without an
			// exception.
			T.updateReceivers();
		 }
		catch(Exception except)
		 {
			ExceptionMonitor.add(except);
		 }
	}

	

}
