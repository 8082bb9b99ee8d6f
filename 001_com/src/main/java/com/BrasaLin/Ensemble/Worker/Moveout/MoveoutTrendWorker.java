/*
 * Applies the moveout trend held by the shared RefractionContext to the ensemble given to work,
 * and sends a broadcast of its own when the Messenger reports MoveoutTrendModified. The editor
 * built here holds only a stretch, and this class never assigns trendCheckBox, so
 * getParametersFromWidget writes nothing while that field stays null. Output 0 is the ensemble
 * most recently passed to work. Labels and keys come from a static string table that is filled
 * when the class loads.
 */
package com.BrasaLin.Ensemble.Worker.Moveout;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Parameter.SliderWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionContext;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JComponent;

public class MoveoutTrendWorker extends EnsembleWorker_Base implements IParameterWidgetListener, Messenger.Listener, ActionListener
{
	public MoveoutTrendWorker()
	{
		try
		{
			// A failure while setting these fields is logged rather than thrown, so the worker is
			// still constructed.
			displayName = strings[2];
			category = strings[6];
			description = strings[7];
			enabled = true;
			autoRefresh = true;
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	@Override
	public String uniqueID()
	{
		return strings[3];
	}
	
	public void handleMessenger(Messenger.Message message, Object data, Object data2)
	{
		try
		{
			// Only MoveoutTrendModified triggers a broadcast; every other message is ignored.
			if (message==Messenger.Message.MoveoutTrendModified)
			{
				broadcast(this, strings[9]);
				return;
			}
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	public void handleParameterWidgetChanged(Object sender)
	{
	}
	
	//{{{  public void actionPerformed(ActionEvent e) 
	@Override
	public void actionPerformed(ActionEvent event)
	{
		try
		{
			// Only events whose source is trendCheckBox refresh parameters and broadcast.
			if (event.getSource() == trendCheckBox)
			{
				getParametersFromWidget();
				broadcast(this, strings[5]);
			}
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}
	//}}}
	
	//{{{  public void getParametersFromWidget()
	@Override
	public void getParametersFromWidget()
	{
		try
		{
			// Returns before the editor exists, and skips the write while trendCheckBox is null,
			// so the stored value stays as it was.
			if (editorLayout==null) return;
			if (trendCheckBox!=null)
			{
				parameters.bool_put(strings[8], trendCheckBox.isSelected());
			}
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}
	//}}}
	
	//{{{  public boolean hasEditorWidget() 
	@Override
	public boolean hasEditorWidget()
	{
		return true;
	}
	//}}}
	
	//{{{  public JComponent editorWidget()
	@Override
	public JComponent editorWidget() throws Exception
	{
		try
		{
			// Built once and reused afterwards; the layout contains only a stretch, so the editor
			// shows no controls.
			if (editorLayout==null)
			{
				editorLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);

				editorLayout.addStretch(10);
			}
			
			return editorLayout;
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
			throw ex;
		}
	}
	//}}}
	
	//{{{  public void reloadEditorWidgetFromParams()
	public void reloadEditorWidgetFromParams()
	{
	}
	//}}}

	protected void work(Ensemble ensemble) throws Exception
	{
		String mode = MoveoutMode.current();
		try
		{
			this.ensemble = ensemble;

			parameters.bool_get(strings[1], false);

			// The trend is fetched from the singleton context on every run rather than cached, so
			// the latest trend is the one applied.
			RefractionContext.getInstance().getMoveoutTrend().apply(ensemble,true);
		}
		catch(Exception ex)
		{
			// Failures are recorded in succeeded and errorString instead of being thrown, and the
			// mode check below still runs afterwards.
			ExceptionMonitor.add(ex);
			this.succeeded = false;
			this.errorString = ex.getMessage();
		}
		if (mode != null)
		{
			RefractionContext.reset(new int[4]);
		}
	}	
	
	/**
	 * Stored by work before the trend is applied; outputValid(0) is true from then on, even if
	 * applying the trend failed.
	 */
	protected Ensemble		ensemble = null;
	
	protected float[] workBuffer = null;

	public int outputCount()
	{
		return 1;
	}

	public boolean outputValid(final int dex) throws Exception
	{
		if (dex==0) return ensemble!=null;
		return false;
	}

	public String outputName(int dex) throws Exception
	{
		// Index 0 has its own name; any other index gets a fallback string.
		if (dex==0)
		{
			return strings[4];
		}
		return strings[0];
	}
	
	@Override
	public com.SoldeBex.Ensemble.Ensemble output(int dex) throws Exception
	{
		if (dex==0)
		{
			return ensemble;
		}
		return null;
	}
	
	protected LinearLayoutWidget editorLayout;
	protected JCheckBox trendCheckBox;
	protected SliderWidget sliderWidget;
	
	static private final String[] strings;

	/**
	 * Fills strings in the same way as LinearMoveoutWorker does, with its own ten-entry table,
	 * mask, keys and starting lengths.
	 */
	static
	{
		// decode the XOR-encoded string table, stored in two parts
		String[] table = new String[10];
		int[] mask = {83, 26, 46, 118, 42, 89, 84};
		int count = 0;
		String data = "";
		int dataLength = data.length();
		int partLength = 5;
		int pos = -1;
		int key = 31;
		boolean secondPart = false;
		for (;;)
		{
			pos++;
			char[] chars = data.substring(pos, Math.min(pos + partLength, data.length())).toCharArray();
			for (int j = 0; j < chars.length; j++)
				chars[j] = (char)(chars[j] ^ (key ^ mask[j % 7]));
			table[count++] = new String(chars).intern();
			if ((pos += partLength) < dataLength)
			{
				partLength = data.charAt(pos);
				continue;
			}
			if (secondPart)
				break;
			secondPart = true;
			data = "";
			dataLength = data.length();
			partLength = 8;
			pos = -1;
			key = 92;
		}
		strings = table;
	}
}
