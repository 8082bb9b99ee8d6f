/*
 * Applies travel-time shifts from an eikonal model to each trace of a shot ensemble, as a worker
 * with its own editor panel. The editor lists shot directories in a combo box and stores the
 * chosen name in the parameters; loadModel builds the EikonalModel from that stored name. work
 * places the model's source at the shot coordinates read from the first trace header. It then
 * moves each trace's first-sample coordinate back by the modeled travel time at that trace's
 * receiver. The same ensemble, modified in place, is exposed as the worker's single output.
 */
package com.BrasaLin.Ensemble.Worker.ModelTimeShifts;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Refraction.Eikonal2D.EikonalModel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;

/**
 * Registered as listener for the combo box (GenericObjectListener), the refresh button
 * (ActionListener) and the Messenger singleton; the Messenger handler does nothing.
 */
public class ModelTimeShiftWorker extends EnsembleWorker_Base implements IParameterWidgetListener, ActionListener, GenericObjectListener.Listener, Messenger.Listener
{
    //Protected Variables
    protected Ensemble ensemble = null;
    protected float []shiftValues = null;
    
    /**
     * Created lazily by editorWidget; while it is null, getParametersFromWidget does nothing.
     */
    protected LinearLayoutWidget editorLayout; 

    protected ComboStringListWrapper fileCombo;
    protected JButton actionButton;

    /**
     * Null whenever no model name is stored or the model failed to load; work and refreshShotList
     * both use null as the signal to call loadModel.
     */
    protected EikonalModel eikonal;
    /**
     * Starts true so combo events fired before the first list refresh are ignored; refreshShotList
     * sets it back to true while it repopulates the combo box.
     */
    protected boolean suppressEvents = true;
    /**
     * Reset to -9999 by loadModel and set to the shot gather index in work once the source is
     * placed.
     */
    protected int shotIndex = -9999;

    /**
     * Filled once by the static initializer and indexed by position throughout the class for
     * parameter keys, header names, labels and messages.
     */
    private static final String[] TEXTS;

    // decodes the string table used by this worker
    static
    {
        // Holds up to 27 decoded entries; count advances once per decoded chunk across both
        // passes.
        String[] decoded = new String[27];
        int count = 0;
        String packed = "";
        int packedLength = ""
                .length();
        // The first chunk length comes from this char's numeric value; each later length is read
        // from the packed text itself at the position just past the previous chunk.
        char chunkLength = '\t';
        int position = -1;
        outer:
        while ( true )
        {
            // First pass uses this key with stage -1; the second pass switches to key 20 and stage
            // 0.
            int key = 115;
            position++;
            // The chunk is clipped with Math.min, so a final short chunk never reads past the end
            // of the packed text.
            String chunk = packed.substring( position, Math.min(position + chunkLength, packed.length()) );
            int stage = -1;
            while ( true )
            {
                char[] chars = chunk.toCharArray();
                int index = 0;
                while ( true )
                {
                    // Reached once every char of the current chunk has been transformed; the
                    // decoded chunk is then interned and stored.
                    if ( chars.length <= index )
                    {
                        String value = new String( chars ).intern();
                        switch ( stage )
                        {
                            case 0:
                                // Stage 0 is the second pass; when its text runs out, the
                                // collected array is published to TEXTS and the whole loop ends.
                                decoded[count++] = value;
                                if ( (position += chunkLength) < packedLength ) {
                                    chunkLength = packed.charAt( position );
                                    break;
                                }
                                TEXTS = decoded;
                                break outer;
                            default:
                                // Stage -1 is the first pass; while text remains it restarts the
                                // outer loop, which resets the key to 115 and reads the next
                                // chunk.
                                decoded[count++] = value;
                                if ( (position += chunkLength) < packedLength ) {
                                    chunkLength = packed.charAt( position );
                                    continue outer;
                                }
                                // First-pass text is exhausted, so the second text source is
                                // loaded with a starting chunk length of 10 and the position reset
                                // before the switch to key 20.
                                packed = "";
                                packedLength = ""
                                        .length();
                                chunkLength = '\n';
                                position = -1;
                                break;
                        }
                        key = 20;
                        position++;
                        chunk = packed.substring( position, Math.min(position + chunkLength, packed.length()) );
                        stage = 0;
                        break;
                    }
                    int mask;
                    // The mask cycles through seven values by char position within the chunk, for
                    // example index 9 gives 9 % 7 = 2, so mask 116.
                    switch ( index % 7 )
                    {
                        case 0:
                            mask = 62;
                            break;
                        case 1:
                            mask = 127;
                            break;
                        case 2:
                            mask = 116;
                            break;
                        case 3:
                            mask = 6;
                            break;
                        case 4:
                            mask = 6;
                            break;
                        case 5:
                            mask = 87;
                            break;
                        default:
                            mask = 90;
                            break;
                    }
                    // Each char is XORed with the stage key combined with the position mask.
                    chars[index] = (char) (chars[index] ^ (key ^ mask));
                    index++;
                }
            }
        }
    }

    //-----------------------------
    // life cycle
    //-----------------------------
    public ModelTimeShiftWorker()
    {
        try
        {
            // These inherited fields describe the worker to its host; any failure is only logged,
            // leaving the object partly initialized.
            enabled = true;
            displayName = TEXTS[19];
            category = TEXTS[4];
            description = TEXTS[20];
            visible = true;
            interactive = true;
        }
        catch ( Exception e )
        {
            ExceptionMonitor.add(e);
        }
    }

    //-----------------------------------------------
    // handles Messenger change signals
    //-----------------------------------------------
    @Override
    public void handleMessenger( Messenger.Message type, Object parameter_1, Object parameter_2 )
    {
    }

    
    //-----------------------------------------------
    // handles file combo selection changes
    //-----------------------------------------------
    @Override
    public void handleGenericObjectListener( Object source, Object object )
    {
        try
        {
            // Only the shot combo box is handled; events from any other source are ignored.
            if ( source == fileCombo )
            {
                // Programmatic changes made during refreshShotList arrive here with suppressEvents
                // true and are skipped, so only user selections reload the model.
                if ( !suppressEvents ) {
                    String name = fileCombo.getSelectedString();
                    // Stores the selection before loadModel, because loadModel reads the model
                    // name back from the parameters rather than from the combo box.
                    parameters.string_put( TEXTS[15], name );

                    // new shot selected
                    loadModel();
                    // Notifies listeners after the model has been rebuilt, even if loading left
                    // eikonal null.
                    broadcast( this, TEXTS[2] );
                }
                return;
            }
            
            return;
        }
        catch ( Exception e )
        {
            ExceptionMonitor.add(e);
        }
    }

    

    
    //----------------------------------------
    // Returns the unique identifier.
    //----------------------------------------
    @Override
    public String uniqueID()
    {
        return TEXTS[8];
    }
    
    //----------------------------------------------------------------------------------------------
    // This method refreshes the combo list of shot directories available and loads the model
    // if none is loaded yet.
    //----------------------------------------------------------------------------------------------
    protected void refreshShotList()
    {
        try
        {        
            suppressEvents = true;
            
            // get shot directories
            String directory = RefractionContext.instance().directoryFor( TEXTS[23] );
            // Each subdirectory name of the project's shot directory becomes a combo entry; these
            // names are what EikonalModel is later constructed with.
            ArrayList<String> fileArray = Tools_FileSystem.subdirectories( directory, false );
            fileCombo.setStringArray( fileArray );
            
            // get desired item to be selected
            String preferredSelected = C_parametersString();
            
            // select the preferred item if there is one
            if ( preferredSelected.length() > 1 )
                fileCombo.setPreferredSelected(preferredSelected);

            // if no model is loaded use the selected item
            if ( fileCombo.getItemCount() >= 1 ) {
                // An already loaded model is kept; only a missing one is replaced by the model for
                // the current selection.
                if ( eikonal == null ) {
                    String name = fileCombo.getSelectedString();
                    parameters.string_put( TEXTS[15], name );
                    loadModel();
                    broadcast( this, TEXTS[9] );
                }
            }

            // Skipped if an exception is thrown above, which leaves combo selections ignored until
            // a later refresh completes.
            suppressEvents = false;
            
            return;
        }
        catch ( Exception e )
        {
            ExceptionMonitor.add(e);
        }
    }

    // returns the stored model name, or an empty string
    private String C_parametersString()
    {
        // An empty default lets callers test length instead of null.
        return parameters.string_get( TEXTS[15], "" );
    }
    
    //--------------------------------------
    // this method loads an eikonal model
    //--------------------------------------
    protected void loadModel()
    {
        try
        {
            // Clearing state first means any early return or failure below leaves no model and no
            // recorded shot.
            eikonal = null;
            shotIndex = -9999;
            String name = parameters.string_get( TEXTS[15], "" );
            // No stored name means no model; work then reports failure.
            if (name.length()<1)
                return;
            eikonal = new EikonalModel( name );
            // A model object that reports it did not load is discarded, so eikonal is either null
            // or loaded.
            if ( !eikonal.isLoaded() )
                eikonal = null;
        }
        catch ( Exception e )
        {
            ExceptionMonitor.add(e);
        }
    }

    @Override
    public void actionPerformed( ActionEvent e )
    {
        try
        {
            // The refresh button is the only action source registered, so every action rescans the
            // shot directories.
            refreshShotList();
        }
        catch ( Exception e1 )
        {
            ExceptionMonitor.add(e1);
        }
    }

    @Override
    public void handleParameterWidgetChanged( Object parameter ) {
        // nothing to save up to this point
    }

    //------------------------------
    // This method puts widget info to the parameters
    //------------------------------
    @Override
    public void getParametersFromWidget()
    {
        try
        {            
            if ( editorLayout == null )
                return;
            
            // With an empty combo box, the stored parameter is left untouched rather than
            // overwritten.
            if ( fileCombo.getItemCount() < 1 )
                return;
            
            String name = fileCombo.getSelectedString();
            // Records the current combo selection in the parameters.
            parameters.string_put( TEXTS[17], name );
            
            return;
        }
        catch ( Exception e )
        {
            ExceptionMonitor.add(e);
        }
    }

    //----------------------------------------------------------------------------------------
    // This method returns true if this worker has an editor widget.
    //----------------------------------------------------------------------------------------    
    @Override
    public boolean hasEditorWidget()
    {
        return true;
    }
   
    //-----------------------------------------------------------------------
    // The method creates the layout with the shot directory combo box
    // and the refresh button.
    //-----------------------------------------------------------------------
    @Override
    public JComponent editorWidget() throws Exception
    {
        try
        {
            // manage the layout
            if ( editorLayout == null ) {
                // Built only on the first call; later calls return the same layout and do not
                // register listeners again.
                editorLayout = new LinearLayoutWidget( LinearLayoutWidget.Direction.Vertical, 0, null );
                
                // shot file combo
                fileCombo = new ComboStringListWrapper();
                // Registration happens before refreshShotList fills the combo box; suppressEvents
                // keeps that fill from triggering reloads.
                fileCombo.listener().addListener(this);
                
                JLabel label = new JLabel( TEXTS[26] );
                editorLayout.addComponent(label,0);
                editorLayout.createGapLabel(15);
                editorLayout.addComponent(fileCombo,0);

                // refresh button
                actionButton = editorLayout.createButton( TEXTS[14], this, 0);
               
                editorLayout.addStretch( 10 );
                
                // refresh list of shot directories
                refreshShotList();
                // Runs even if refreshShotList has just loaded a model, rebuilding it again from
                // the stored name.
                loadModel();
                
                // register us as a listener of messenger events
                Messenger.singleton().addListener(this);
            }
            
            // Exceptions are logged and then rethrown so the caller also sees the failure.
            return editorLayout;
        }
        catch ( Exception e )
        {
            ExceptionMonitor.add(e);
            throw e;
        }
    }
 
    //---------------------------------------------------------
    // reloads the editor widget from the parameters
    //---------------------------------------------------------
    @Override
    public void reloadEditorWidgetFromParams()
    {
        // nothing to do yet.
    }
   
    //--------------------------------------
    // get eikonal model and time-shift data
    //--------------------------------------
    protected void work( Ensemble _ensemble ) throws Exception
    {   
        // a non-null reason stops the trace processing
        String blockReason = ProcessingGate.blockReason();
        // blockReason is read once here, so every check inside the trace loop tests that same
        // value; a non-null reason stops at the first trace before any shift is applied.
        processing_esc:
        try
        {
            // keep a handle to the ensemble
            ensemble = _ensemble;
            
            // no ensemble - can't do anything
            if ( ensemble.traceCount() < 1 )
                return;

            // leave if we are not in our project
            RefractionContext rcontext = RefractionContext.instance();
            // These early returns leave workSucceeded and errorMessage as they were, unlike the
            // failures below that break out of the try.
            if ( !rcontext.isProjectActive() )
                return;
            
            // load current model if we don't have one already
            if ( eikonal == null )
               loadModel();    
            // Breaking out of the labeled try skips all processing but keeps the failure flag and
            // message just set.
            if ( eikonal == null ) {
                workSucceeded = false;
                errorMessage = TEXTS[6]; 
                break processing_esc;
            }
            
            // don't process unless ensemble is a shot gather and correct type
            int ishot = Tools_Ensemble.isShotEnsemble(_ensemble);
            // A negative result from isShotEnsemble marks the ensemble as not a shot gather.
            if( ishot < 0) {
                workSucceeded = false;
                errorMessage = TEXTS[3];
                break processing_esc;                
            }

            int hxa = ensemble.dictionary().getEntryIndex( TEXTS[22], TEXTS[5]);

            // set shot coordinate
            int shotXIndex = ensemble.dictionary().getEntryIndex(TEXTS[13], TEXTS[10]);
            int shotYIndex = ensemble.dictionary().getEntryIndex(TEXTS[13], TEXTS[0]);
            int shotZIndex = -9999;
            if ( ensemble.dictionary().containsEntry(TEXTS[13], TEXTS[25]) )
                shotZIndex = ensemble.dictionary().getEntryIndex(TEXTS[13], TEXTS[21]);
       
            // get receiver coordinate
            int recX = ensemble.dictionary().getEntryIndex( TEXTS[24], TEXTS[7]);
            int recY = ensemble.dictionary().getEntryIndex( TEXTS[11], TEXTS[12]);
            int recZ = ensemble.dictionary().getEntryIndex( TEXTS[11], TEXTS[18]);
            
            // set shot and reset eikonal model if necessary - just use first trace
            double hxaValue = ensemble.trace(0).header().getDouble(hxa);
            // The shot position is taken from the first trace only, so all traces in the gather
            // are assumed to share one source.
            double shotX = ensemble.trace(0).header().getDouble(shotXIndex);
            double shotY = ensemble.trace(0).header().getDouble(shotYIndex);
            double shotZ = 0.0d; // this is because we might not have a Z map
            if ( shotZIndex >= 0 ) // unless we really do
                shotZ = ensemble.trace(0).header().getDouble(shotZIndex);
            // The maximum offset of the gather is passed to setSource together with the header
            // value read from hxa and the shot coordinates.
            double maxOffset = Tools_Ensemble.maximumOffset(ensemble);
            try {
                // Any exception from setSource is rethrown to the outer catch, which logs it and
                // marks the work as failed.
                eikonal.setSource( -9999, hxaValue, shotX, shotY, shotZ, maxOffset );
                if ( ishot != shotIndex )
                    shotIndex = ishot;
            }
            catch ( Exception e ) {
                throw e;
            }
            
            // loop traces processing correctly
            esc:
            for ( int iteri=0; iteri < ensemble.traceCount(); iteri++ )
            {                                
                // get receiver values
                EnsembleTrace trace = ensemble.trace( iteri );
                // Receiver coordinates come from each trace's own header, unlike the shot
                // coordinates taken from trace 0.
                double recXValue = trace.header().getDouble(recX);
                double recYValue = trace.header().getDouble(recY);
                double recZValue = trace.header().getDouble(recZ);
                // Travel time from the source placed above to this receiver.
                float value = eikonal.travelTime( -9999, recXValue, recYValue, recZValue );
                if ( blockReason != null )
                    break esc;
                // Only travel times below 20000 are applied; for example, a travel time of 120
                // moves the first-sample coordinate by -120, while larger values leave the trace
                // unchanged.
                if ( value < 20000 )
                    trace.data().addShiftToFirstSampleCoord(-value);
                if ( blockReason != null )
                    break esc;
            }

        }
        catch ( Exception e )
        {
            // Exceptions are not propagated; the worker records the message and reports failure
            // instead.
            ExceptionMonitor.add(e);
            workSucceeded = false;
            errorMessage = e.getMessage();
        }
    }
    
    
    //---------------------------
    // Return number of outputs.
    //---------------------------
    @Override
    public int outputCount()
    {
        return 1;
    }
    
    //-------------------------------------------------------------------------------------------------
    // This method asks if the output is ready for viewing by the layer controller after process is run
    //-------------------------------------------------------------------------------------------------
    @Override
    public boolean outputValid( int idx ) throws Exception
    {
        try
        {
            // Only one output exists, so any other index is invalid.
            if ( idx != 0 )
                return false;
           
            // True after any work call that received a non-null ensemble, even one that then
            // failed, because the ensemble is stored before any checks run.
            return ensemble != null;
        }
        catch ( Exception e )
        {
            throw e;
        }
    }
    
    //-----------------------
    // Return an output name.
    //-----------------------
    @Override
    public String outputName( int idx ) throws Exception
    {
        try
        {
            if ( idx==0 )
                return TEXTS[1];

            // Any index other than 0 gets this fallback name.
            return TEXTS[16];
        }
        catch ( Exception e )
        {
            throw e;
        }
    }
    
    //--------------------
    // Return output data.
    //--------------------
    @Override
    public Ensemble output( int idx ) throws Exception
    {
        try
        {
            if ( idx == 0 )
                return ensemble;
            
            // Other indices have no data.
            return null;
        }
        catch ( Exception e )
        {
            throw e;
        }
    }
}
