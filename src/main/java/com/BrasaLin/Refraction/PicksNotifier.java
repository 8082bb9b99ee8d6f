package com.BrasaLin.Refraction;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Shared.SharedApplicationData;
import com.BrasaLin.Refraction.DelayTime.DelayModel;
import com.BrasaLin.Refraction.DelayTime.PickWindow;
import com.BrasaLin.Windows.Refraction.DelayTime.DelayTimeDialog2;
import com.BrasaLin.Windows.Refraction.DelayTime.DelayTimePanel;
import com.BrasaLin.Windows.Refraction.Picking.TraceTablePickDialog;
import com.BrasaLin.Windows.Shared.Message;
import com.BrasaLin.Windows.Shared.Message.MessageParts;

//
// Asks the user to confirm or edit refraction picks
//

public class PicksNotifier 
{

	// Global enable control
	public static boolean enabled;

	protected TextBuilder textBuilder = new TextBuilder();

	private final static String[] strings;

	// Decodes the message strings
	static
	{
		String[] decoded = new String[18];
		int count = 0;
		String encoded = "";
		int encodedLength = ""
				.length();
		char chunkLength = '!';
		int pos = -1;
		outer:
		while (true)
		{
			int key = 83;
			pos++;
			String chunk = encoded.substring(pos, Math.min(pos + chunkLength, encoded.length()));
			int stage = -1;
			while (true)
			{
				char[] chars = chunk.toCharArray();
				for (int idx = 0; idx < chars.length; idx++)
				{
					int mask;
					switch (idx % 7)
					{
					case 0: mask = 118; break;
					case 1: mask = 57; break;
					case 2: mask = 41; break;
					case 3: mask = 117; break;
					case 4: mask = 55; break;
					case 5: mask = 2; break;
					default: mask = 106; break;
					}
					chars[idx] = (char) (chars[idx] ^ (key ^ mask));
				}
				decoded[count++] = new String(chars).intern();
				if (stage == 0)
				{
					if ((pos += chunkLength) < encodedLength)
					{
						chunkLength = encoded.charAt(pos);
					}
					else
					{
						strings = decoded;
						enabled = true;
						instance = null;
						break outer;
					}
				}
				else
				{
					if ((pos += chunkLength) < encodedLength)
					{
						chunkLength = encoded.charAt(pos);
						continue outer;
					}
					encoded = "";
					encodedLength = ""
							.length();
					chunkLength = '\u0085';
					pos = -1;
				}
				key = 33;
				pos++;
				chunk = encoded.substring(pos, Math.min(pos + chunkLength, encoded.length()));
				stage = 0;
			}
		}
	}

	protected PicksNotifier()
	{
		try
		{
			enabled=SharedApplicationData.singleton().getParameterTree().bool_get(strings[8],true);
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}

	protected  static PicksNotifier instance;
	public static PicksNotifier getInstance()
	{
		try{

			try
			{
				if(instance==null)
					instance=new PicksNotifier();
			}
			catch(Exception ex)
			{
				throw ex;
			}

			return(instance);
		}
		catch(Exception ex){ex.printStackTrace();return null;}
	}

	public void init()
	{
	}

	//
	// Offers the user the choice of setting a pick when picks already exist.
	//

	public void checkPicks()
	{
		try{

			try
			{
				if(!enabled)
				{
					return;
				}
				// Get the pick information

				RefractionSession refrac=RefractionSession.getInstance();
				DelayModel delayModel=refrac.getDelayTimeCalculator().getModel();
				int numPicks = delayModel.getPickCount();
				if(numPicks < 1)
				{
					return;
				}

				// Send a message only if there are picks already.

				MessageParts parts=new MessageParts();
				String ok=strings[11];
				String cancel  =strings[12];
				parts.addOption(strings[15],strings[9],ok);
				parts.addOption("",null,cancel);

				Message msx=new Message(null,null,strings[4],parts);
				String button=msx.selectedButton;

				try
				{
					if(button.equalsIgnoreCase(ok))
					{
						PickWindow.getInstance().selectPick();
					}
				}
				catch(Exception ex)
				{
					throw ex;
				}
			}
			catch(Exception ex)
			{
				throw ex;
			}

		}
		catch(Exception ex){ExceptionMonitor.add(ex);}
	}

	//
	// Shows the pick status and offers to start picking or set a pick
	//

	public void showStatus()
	{
		try{

			try
			{
				if(!enabled)
				{
					return;
				}

				RefractionSession refrac=RefractionSession.getInstance();
				DelayModel delayModel=refrac.getDelayTimeCalculator().getModel();
				int numPicks = delayModel.getPickCount();

				MessageParts parts=new MessageParts();
				String start=strings[0];
				String set =strings[13];
				String cancel  =strings[12];
				String status = strings[1];
				if(numPicks >= 1) status = strings[16];
				parts.addOption(strings[14],status,start);
				if(numPicks >= 1) { String desc = strings[2]; parts.addOption(strings[4],desc,set); }
				parts.addOption("",null,cancel);

				String ttl=strings[7];
				Message msx=new Message(ttl,null,strings[4],parts);
				String button=msx.selectedButton;

				if(button.equalsIgnoreCase(start))
				{
					// Open the delay time dialog for picking

					new DelayTimeDialog2(DelayTimePanel.DelayTimePanelConfig.Picks, false);
				}

				try
				{
					if(button.equalsIgnoreCase(set))
					{
						PickWindow.getInstance().selectPick();
					}
				}
				catch(Exception ex)
				{
					throw ex;
				}
			}
			catch(Exception ex)
			{
				throw ex;
			}

		}
		catch(Exception ex){ExceptionMonitor.add(ex);}
	}

	//
	// Offers to open the trace table pick dialog for the given entry

	public void applyPick( String mds)
	{
		try{

			try
			{
				if(!enabled)
				{
					return;
				}

				// Launch the dialog for the user.

				String ok=strings[17];
				String cancel  =strings[3];
				MessageParts parts=new MessageParts();
				parts.addOption(strings[6],String.format(strings[10],mds),ok);
				parts.addOption("",null,cancel);

				Message msx=new Message(null,null,strings[5],parts);
				String button=msx.selectedButton;

				try
				{
					if(button.equalsIgnoreCase(ok))
					{
						// Show the trace table pick dialog preset to the entry

						TraceTablePickDialog trx=TraceTablePickDialog.getInstance();
						trx.showWithPreset(mds);

						if(trx.completed)
							Messenger.broadcast(Messenger.Message.PicksChanged,null,null);
					}
				}
				catch(Exception ex)
				{
					throw ex;
				}
			}
			catch(Exception ex)
			{
				throw ex;
			}

		}
		catch(Exception ex){ExceptionMonitor.add(ex);}
	}

	protected class TextBuilder
	{
		protected String text;
		protected boolean pending;

		private final static String[] builderStrings;

		// Decodes the builder strings
		static
		{
			String[] decoded = new String[6];
			int count = 0;
			String encoded = "";
			int encodedLength = ""
					.length();
			char chunkLength = '\r';
			int pos = -1;
			outer:
			while (true)
			{
				int key = 14;
				pos++;
				String chunk = encoded.substring(pos, Math.min(pos + chunkLength, encoded.length()));
				int stage = -1;
				while (true)
				{
					char[] chars = chunk.toCharArray();
					for (int idx = 0; idx < chars.length; idx++)
					{
						int mask;
						switch (idx % 7)
						{
						case 0: mask = 97; break;
						case 1: mask = 28; break;
						case 2: mask = 70; break;
						case 3: mask = 61; break;
						case 4: mask = 120; break;
						case 5: mask = 39; break;
						default: mask = 46; break;
						}
						chars[idx] = (char) (chars[idx] ^ (key ^ mask));
					}
					decoded[count++] = new String(chars).intern();
					if (stage == 0)
					{
						if ((pos += chunkLength) < encodedLength)
						{
							chunkLength = encoded.charAt(pos);
						}
						else
						{
							builderStrings = decoded;
							break outer;
						}
					}
					else
					{
						if ((pos += chunkLength) < encodedLength)
						{
							chunkLength = encoded.charAt(pos);
							continue outer;
						}
						encoded = "";
						encodedLength = "".length();
						chunkLength = '\u0004';
						pos = -1;
					}
					key = 39;
					pos++;
					chunk = encoded.substring(pos, Math.min(pos + chunkLength, encoded.length()));
					stage = 0;
				}
			}
		}

		protected TextBuilder()
		{
			text=builderStrings[0];
			pending=true;
		}
		public void reset()
		{
			text=builderStrings[5];
			pending=false;
		}
		public String build()
		{
			if(pending)
				reset();
			text+=builderStrings[1];
			pending=true;
			return(text);
		}
		public String append( String value,  boolean end)
		{
			String retval = null;
			try{

				try
				{
					if(pending)
					{
						reset();
					}
				}
				catch(Exception ex)
				{
					throw ex;
				}
				text += value + builderStrings[4];
				if(end)
				{
					retval = build();
				}
				else
				{
					retval = builderStrings[2];
				}
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
				retval = builderStrings[3];
			}
			return(retval);
		}
	}
}
