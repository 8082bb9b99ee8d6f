package com.BrasaLin.Ensemble.Worker.TimeShift;

import com.SoldeBex.Data.FloatArrayWrapper;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;

public class HeaderTimeShiftWorker extends EnsembleWorker_Base implements GenericObjectListener.Listener, ActionListener, Messenger.Listener, IParameterWidgetListener
{
    protected Ensemble ensemble = null;
    protected LinearLayoutWidget editorLayout;

    private static final String[] strings;
    
    public HeaderTimeShiftWorker()
    {
        try
        {
            workerName = strings[10];
            workerCategory = strings[6];
            workerDescription = strings[13];
            workerEnabled = true;
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    @Override
    public String uniqueID()
    {
        return strings[7];
    }

    public void handleParameterWidgetChanged(Object source)
    {
        try
        {
            getParametersFromWidget();
            broadcast(this, strings[9]);
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

    public void handleMessenger(Messenger.Message message, Object sender, Object o)
    {
    }

    public void handleGenericObjectListener(Object object, Object params)
    {
        try
        {
            getParametersFromWidget();
            broadcast(this, strings[8]);
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        try
        {
            broadcast(this, strings[8]);
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

    @Override
    public void getParametersFromWidget()
    {
        try
        {
            if (editorLayout == null)
                return;
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

    @Override
    public boolean hasEditorWidget()
    {
        return true;
    }

    @Override
    public JComponent editorWidget() throws Exception
    {
        try
        {
            if (editorLayout == null)
            {
                editorLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
                editorLayout.addStretch(10);
            }
            return editorLayout;
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
            throw ex;
        }
    }

    public void reloadEditorWidgetFromParams()
    {
    }

    public boolean requiresTraceTableColumns()
    {
        return false;
    }

    protected void work(Ensemble ensemble) throws Exception
    {
    	String flowToken = FlowCheck.token();
        try
        {
            this.ensemble = ensemble;
            if (!this.ensemble.dictionary().containsEntry(strings[4], strings[1]))
                return;
            if (!this.ensemble.dictionary().containsEntry(strings[5], strings[0]))
                return;

            int timeSlotIndex = this.ensemble.dictionary().getEntryIndex(strings[11], strings[0]);
            int zSlotIndex = this.ensemble.dictionary().getEntryIndex(strings[2], strings[0]);
            for (int i = 0; i < ensemble.traceCount(); i++)
            {
                EnsembleTrace trace = ensemble.trace(i);
                float time = trace.header().getFloat(timeSlotIndex);
                float z = trace.header().getFloat(zSlotIndex);

                float shift = 0;
                if (flowToken == null)
                    return;
                if (Math.abs(z) < 2000)
                    shift -= z;
                if (Math.abs(time) < 2000)
                    shift -= time;

                if (trace.hasData())
                {
                    FloatArrayWrapper data = trace.data();
                    data.addShiftToFirstSampleCoord(shift);
                }
            }
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
            workSuccessful = false;
            errorMessage = ex.getMessage();
        }
    }

    public int outputCount()
    {
        return 1;
    }

    public boolean outputValid(int index) throws Exception {
        try
        {
            if (index == 0)
            {
                return ensemble != null;
            }
            return false;
        }
        catch (Exception e) {
            throw e;
        }
    }

    public String outputName(int index) throws Exception {
        try
        {
            if (index == 0) {
                return strings[12];
            }
        }
        catch (Exception e) {
            throw e;
        }
        return strings[3];
    }

    @Override
    public Ensemble output(int index) throws Exception {
        try
        {
            if (index == 0) {
                return ensemble;
            }
            return null;
        }
        catch (Exception e) {
            throw e;
        }
    }

	// Decodes the packed string table.
	static {
		String[] decoded = new String[14];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		char chunkLength = '\u000e';
		int position = -1;
		int key = 5;
		boolean secondPart = false;
		while (true) {
			position++;
			String chunk = packed.substring(position, Math.min(position + chunkLength, packed.length()));
			char[] chars = chunk.toCharArray();
			for (int k = 0; k < chars.length; k++) {
				int mask;
				switch (k % 7) {
				case 0:
					mask = 61;
					break;
				case 1:
					mask = 31;
					break;
				case 2:
					mask = 64;
					break;
				case 3:
					mask = 15;
					break;
				case 4:
					mask = 101;
					break;
				case 5:
					mask = 77;
					break;
				default:
					mask = 89;
					break;
				}
				chars[k] = (char) (chars[k] ^ (key ^ mask));
			}
			decoded[count++] = new String(chars).intern();
			position += chunkLength;
			if (position < packedLength) {
				chunkLength = packed.charAt(position);
				continue;
			}
			if (secondPart) {
				break;
			}
			packed = "";
			packedLength = packed.length();
			chunkLength = '\u0007';
			position = -1;
			key = 11;
			secondPart = true;
		}
		strings = decoded;
	}
}
