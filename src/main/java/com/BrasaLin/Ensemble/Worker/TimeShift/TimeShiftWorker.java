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
import com.BrasaLin.Refraction.RefractionSession;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;

public class TimeShiftWorker extends EnsembleWorker_Base implements GenericObjectListener.Listener, ActionListener, Messenger.Listener, IParameterWidgetListener {

	protected Ensemble currentEnsemble = null;
	protected LinearLayoutWidget layoutWidget;

    public TimeShiftWorker() {
        try {
            category = obf(6); workerName = obf(10); category = obf(5);
            enabled = true;
        }
        catch(Exception e) { ExceptionMonitor.add(e); }
    }

    @Override
    public String uniqueID() { return obf(9); }

    //------------------------------------------------------------------
    // IParameterWidgetListener
    public void handleParameterWidgetChanged(Object tag) {
        try { getParametersFromWidget(); broadcast(this, obf(11)); }
        catch(Exception e) { ExceptionMonitor.add(e); }
    }

    //------------------------------------------------------------------
    // Messenger.Listener
    public void handleMessenger(Messenger.Message msg, Object sender, Object args) {

    }

    //------------------------------------------------------------------
    // GenericObjectListener
    public void handleGenericObjectListener(Object sender, Object tag) {
        try { getParametersFromWidget(); broadcast(this, obf(1)); }
        catch(Exception e) { ExceptionMonitor.add(e); }
    }

    //------------------------------------------------------------------
    // ActionListener
    public void actionPerformed(ActionEvent e) {
        try { broadcast(this, obf(1)); }
        catch(Exception ex) { ExceptionMonitor.add(ex); }
    }

    //------------------------------------------------------------------
    @Override
    public void getParametersFromWidget() {
        try {
            if( layoutWidget == null ) return;

        }
        catch(Exception e) { ExceptionMonitor.add(e); }
    }

    //------------------------------------------------------------------
    public void reloadEditorWidgetFromParams() {

    }

	//------------------------------------------------------------------
	public boolean hasEditorWidget() { return true; }
	public JComponent editorWidget() throws Exception {
        try {
            try {
                if(layoutWidget == null) {
                    layoutWidget = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
                    layoutWidget.addStretch(10);
                }
            } catch (Exception ex) {
                throw passThrough(ex);
            }
            return layoutWidget;
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            throw e;
        }
	}

    //------------------------------------------------------------------
    public boolean requiresTraceTableColumns() { return false; };

    //------------------------------------------------------------------
    protected void work(Ensemble ensemble) throws Exception {

        RefractionSession[] refractionSessions = SliderTimeShiftWorker.getCachedItems();

        try {

            currentEnsemble = ensemble;

            if( !currentEnsemble.dictionary().containsEntry(obf(13), obf(2)) ) return;
            if( !currentEnsemble.dictionary().containsEntry(obf(3), obf(0)) ) return;
            int xDicIndex = currentEnsemble.dictionary().getEntryIndex(obf(8), obf(0));
            int yDicIndex = currentEnsemble.dictionary().getEntryIndex(obf(7), obf(0));

            for( int traceIndex = 0; traceIndex < ensemble.traceCount(); ++traceIndex ) {

                EnsembleTrace trace = ensemble.trace(traceIndex);

                float xLoc = trace.header().getFloat(xDicIndex);
                float yLoc = trace.header().getFloat(yDicIndex);

                float shift = 0.0f;

                try {
                    if( refractionSessions == null ) return;
                    if( Math.abs(yLoc) < 2000.0f ) {
                        shift += -yLoc;
                    }
                }
                catch(Exception e) { throw passThrough(e); }
                if( Math.abs(xLoc) < 2000.0f ) {
                    shift += -xLoc;
                }

                if( trace.hasData() ) {
                    FloatArrayWrapper data = trace.data();
                    data.addShiftToFirstSampleCoord(shift);
                }

                if( refractionSessions == null ) break;

            }

        } catch (Exception ex) { ExceptionMonitor.add(ex); workSucceeded = false; errorMessage = ex.getMessage(); }
    }

    public int outputCount() {
        return 1;
    }
    public boolean outputValid(int outputIndex) throws Exception {
        try {
            switch( outputIndex ) {
                case 0: return currentEnsemble != null;
            }
        }
        catch(Exception e) { throw passThrough(e); }
        return false;
    }
    public String outputName(int outputIndex) throws Exception {
        try {
            switch( outputIndex ) {
                case 0: return obf(4);
            }
        }
        catch(Exception e) { throw passThrough(e); }
        return obf(12);
    }
    public Ensemble output(int outputIndex) throws Exception {
        try {
            switch( outputIndex ) {
                case 0: return currentEnsemble;
            }
        }
        catch(Exception e) { throw passThrough(e); }
        return null;
    }


//#############################################################################
// OBFUSCATION
//#############################################################################

	//-----------------------------------------------------------------
	private	static final String[] lookupStrings;
	private static Exception passThrough(Exception ex) { return ex; }

	// Decodes the XOR-encoded string table: each chunk is prefixed by its length.
	static {
		String[] decoded = new String[14];
		int count = 0;
		String encoded = "";
		int encodedLength = "".length();
		char chunkLength = '\u000e';
		int position = -1;
		int key = 26;
		boolean secondBlock = false;
		while (true) {
			position++;
			char[] chars = encoded.substring(position, Math.min(position + chunkLength, encoded.length())).toCharArray();
			for (int index = 0; index < chars.length; index++) {
				int mask;
				switch (index % 7) {
					case 0:
						mask = 56;
						break;
					case 1:
						mask = 5;
						break;
					case 2:
						mask = 118;
						break;
					case 3:
						mask = 39;
						break;
					case 4:
						mask = 91;
						break;
					case 5:
						mask = 40;
						break;
					default:
						mask = 52;
						break;
				}
				chars[index] = (char) (chars[index] ^ (key ^ mask));
			}
			decoded[count++] = new String(chars).intern();
			if ((position += chunkLength) < encodedLength) {
				chunkLength = encoded.charAt(position);
				continue;
			}
			if (secondBlock) {
				break;
			}
			encoded = "";
			encodedLength = "".length();
			chunkLength = '\u0005';
			position = -1;
			key = 25;
			secondBlock = true;
		}
		lookupStrings = decoded;
	}

	private String obf(int index){	return lookupStrings[index]; }


}
