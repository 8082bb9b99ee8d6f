package com.BrasaLin.Windows.Refraction.Tomography.VNS;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Map.HashMap_Integer;
import com.SoldeBex.Map.HashMap_Integers;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Refraction.Tomography.VNS.VelocityField;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Windows.ApplicationFrames.ApplicationFrame;
import com.BrasaLin.Windows.Refraction.DelayTime.RefractionSessions;

public class StaticsCorrector
extends RefractionSessions
implements ApplicationFrame
{
	/*--------------------------------------------------------|string constants|--------------------------------------------------------------*/

	private static final String[] strings;

	// Decodes the packed string table.
	static
	{
		final String[] decoded = new String[11];
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		char chunkLength = '\u0015';
		int position = -1;
		outer:
		while(true)
		{
			int key = 92;
			position++;
			String chunk = packed.substring(position,Math.min(position + chunkLength, packed.length()));
			int pass = -1;
			while(true)
			{
				final char[] chars = chunk.toCharArray();
				for(int j=0;j<chars.length;j++)
				{
					int mask;
					switch(j % 7)
					{
						case 0:
							mask = 123;
							break;
						case 1:
							mask = 115;
							break;
						case 2:
							mask = 39;
							break;
						case 3:
							mask = 10;
							break;
						case 4:
							mask = 75;
							break;
						case 5:
							mask = 8;
							break;
						default:
							mask = 13;
							break;
					}
					chars[j] = (char)(chars[j] ^ (key ^ mask));
				}
				final String value = new String(chars).intern();
				switch(pass)
				{
					case 0:
						decoded[count++] = value;
						if((position += chunkLength) < packedLength)
						{
							chunkLength = packed.charAt(position);
							break;
						}
						break outer;
					default:
						decoded[count++] = value;
						if((position += chunkLength) < packedLength)
						{
							chunkLength = packed.charAt(position);
							continue outer;
						}
						packed = "";
						packedLength = "".length();
						chunkLength = '\b';
						position = -1;
						break;
				}
				key = 37;
				position++;
				chunk = packed.substring(position,Math.min(position + chunkLength, packed.length()));
				pass = 0;
			}
		}
		strings = decoded;
	}

	/*----------------------------------------------------------|ApplicationFrame|-------------------------------------------------------------*/

	/**
	 *Method: getTitle
	 *Description: Returns the title of this ApplicationFrame.  This title will be displayed on the IComponentFrame in which
	 *             this ApplicationFrame is contained.
	 *Input: N/A
	 *Output: A user-readable String that identifies this ApplicationFrame.
	 */
	@Override
	public String getTitle(){return strings[2];}

	/**
	 *Method: getHelpId
	 *Description: Returns the help topic id for this ApplicationFrame.
	 *Input: N/A
	 *Output: A String that contains the help topic id for this ApplicationFrame.
	 */
	@Override
	public String getDescription(){return strings[7];}

	/**
	 *Method: getIdentifier
	 *Description: Returns the unique id string for this ApplicationFrame.
	 *Input: N/A
	 *Output: A String that contains the unique id for this ApplicationFrame.
	 */
	@Override
	public String getHelpKey(){return strings[8];}

	/**
	 *Method: isCloseable
	 *Description: Returns whether or not the IComponentFrame holding this ApplicationFrame should allow itself to be closed.
	 *Input: N/A
	 *Output: A boolean value specifying whether or not the IComponentFrame holding this ApplicationFrame should allow itself
	 *        to be closed.
	 */
	@Override
	public boolean isFrameEnabled(){return true;}

	/*--------------------------------------------------------------|Constructors|----------------------------------------------------------------*/

	public StaticsCorrector()
	{
		super(4000);
	}

	/** Where a VNS run takes its picks from. */
	public enum Source{InteractivePicks}

	public boolean completed;

	public StaticsCorrector(Source source)
	{
		this();
	}

	/** The VNS run: the velocity field of the session's interactive picks on its grid goes into the session and the
	 *  statics of the stations are put in their tables; completed tells the caller a field was made. */
	public void run()
	{
		final RefractionSession session = RefractionSession.getInstance();
		final VelocityField field = session.getModel().buildField(session.getGrid3D());
		completed = field != null;
		if(!completed){return;}
		session.setVelocityField(field);
		applyShotStatics();
		applyReceiverStatics();
	}

	/** The statics model the run leaves in the session. */
	public VelocityField getResult(){return RefractionSession.getInstance().velocityField();}
	
	@Override
	protected String[] timeHeader(boolean shots){return shots ? new String[]{strings[4],strings[9]} : new String[]{strings[3],strings[5]};}

	/*------------------------------------------------------|RefractionSesssions Method|------------------------------------------------------*/

	@Override
	public void applyShotStatics()
	{
		final String[] flags = TomographyPanel.controlFlags();
		try
		{
			if(ensemble.traceCount() < 1){return;}
			final RefractionSession session = RefractionSession.getInstance();
			final VelocityField field = session.velocityField();
			if(field == null){return;}
			final HashMap_Integers<VelocityField.Entry> map = field.shotEntries;
			final EnsembleHeaderDictionary dictionary = ensemble.dictionary();
			final int delayIndex = dictionary.getEntryIndex(strings[4],strings[9]);
			final HashMap_Integer index = session.shotIndexMap();
			final Table_Abstract table = session.shotTable();
			final int column = table.column_indexOfColumn(strings[0]);
			EnsembleTrace trace;
			int row;
			double value;
			for(int i=0;i<ensemble.traceCount();i++)
			{
				trace = ensemble.trace(i);
				row = index.get(trace.id);
				value = trace.header().getDouble(delayIndex);
				if(flags != null){return;}
				if(!(value > -3000.0 && value < 3000.0)){continue;}
				table.putDouble(row,column,value);
				this.getConnection().updateDoubleWhere(strings[10],strings[6],trace.id,value);
			}
			field.shotStaticsUpdated();
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
	@Override
	public void applyReceiverStatics()
	{
		final String[] flags = TomographyPanel.controlFlags();
		try
		{
			if(ensemble.traceCount() < 1){return;}
			final RefractionSession session = RefractionSession.getInstance();
			final VelocityField field = session.velocityField();
			if(field == null)return;
			final HashMap_Integers<VelocityField.Entry> map = field.receiverEntries;
			final EnsembleHeaderDictionary dictionary = ensemble.dictionary();
			final int delayIndex = dictionary.getEntryIndex(strings[3],strings[5]);
			final HashMap_Integer index = session.receiverIndexMap();
			final Table_Abstract table = session.receiverTable();
			final int column = table.column_indexOfColumn(strings[6]);
			EnsembleTrace trace;
			int row;
			double value;
			for(int i=0;i<ensemble.traceCount();i++)
			{
				trace = ensemble.trace(i);
				row = index.get(trace.id);
				value = trace.header().getDouble(delayIndex);
				if(flags != null){return;}
				if(!(value > -3000.0 && value < 3000.0)){continue;}
				table.putDouble(row,column,value);
				this.getConnection().updateDoubleWhere(strings[1],strings[6],trace.id,value);
			}
			field.receiverStaticsUpdated();
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}	
}
