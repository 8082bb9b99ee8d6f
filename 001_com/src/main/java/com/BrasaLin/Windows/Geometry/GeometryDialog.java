/*
 * Modal dialog that collects an ensemble choice plus an input and an output file path, and
 * creates, saves and runs a GeometryActivity when OK is pressed. Selector changes, edits in either
 * file row and button presses all lead to refreshState, which enables OK only when an ensemble is
 * selected and both paths name existing files. FileInputRow is an inner helper that colours its
 * text field by file existence and broadcasts each edit to the dialog through a
 * GenericObjectListener. The public fields accepted and ensembleName are set when a button closes
 * the dialog.
 */
package com.BrasaLin.Windows.Geometry;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Pecos;
import com.SoldeBex.Tools.Tools_Chooser;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Geometry.GeometryActivity;
import com.BrasaLin.Geometry.ProjectSettings;
import com.BrasaLin.Windows.Refraction.DialogRegistry;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class GeometryDialog extends JDialog implements ActionListener, GenericObjectListener.Listener
{
    protected DialogRegistry ensembleSelector = new DialogRegistry( 3, DialogRegistry.SourceType.Geometry );

    protected JButton okButton = null;

    protected JButton cancelButton = null;

    protected FileInputRow inputRow = null;

    protected FileInputRow outputRow = null;

    /**
     * Starts with text from the string table; refreshState overwrites it with the first unmet
     * requirement or a ready message.
     */
    protected JLabel statusLabel = new JLabel( strings[9 ], SwingConstants.CENTER );

    /**
     * Set to true only after OK has run the process; Cancel sets it to false.
     */
    public boolean accepted = false;

    /**
     * Filled from the selector in runProcess, so it stays null until OK has been pressed once.
     */
    public String ensembleName = null;


    /**
     * The third argument true makes the dialog modal, so setVisible in showDialog blocks until the
     * dialog is hidden or disposed.
     */
    public GeometryDialog( Frame frame )
    {
        super( frame, strings[2 ], true );

        try
        {
            // Make the base layout
            LinearLayoutWidget vert = LinearLayoutWidget.vert( 0, null );

            // Add the ensemble selector
            vert.addComponent( ensembleSelector, 0 );
            ensembleSelector.sourceType = DialogRegistry.SourceType.Geometry;
            // Registering the dialog here routes selector changes to handleGenericObjectListener,
            // which rechecks the state.
            ensembleSelector.getListener().addListener( this );

            /////////////////////////////
            // Add the file source
            /////////////////////////////
            GridLayoutWidget gridLayout = vert.createGridLayoutWidget( 3, strings[1 ], 0 );

            // Passing this routes each row's edits to handleGenericObjectListener. Rows 0 and 1 of
            // the three-column grid hold the input and the output path.
            inputRow = new FileInputRow( gridLayout, 0, strings[0 ], this );
            outputRow = new FileInputRow( gridLayout, 1, strings[12 ], this );

            // Add the OK and Cancel buttons
            LinearLayoutWidget horizLayout = vert.createHorizontal( 0, null, 0 );
            // Both buttons report to actionPerformed below, which tells them apart by event
            // source.
            okButton = horizLayout.createButton( strings[4 ], this, 0 );
            cancelButton = horizLayout.createButton( strings[11 ], this, 0 );

            // Add the status label
            horizLayout.addComponent( statusLabel, 10 );

            // Put the layout into the content pane
            this.getContentPane().setLayout( new BorderLayout() );
            this.getContentPane().add( vert, strings[3 ] );

            // Hide rather than dispose when closed
            this.setDefaultCloseOperation( JFrame.HIDE_ON_CLOSE );

            // Compute the size
            pack();

            // Widen the packed size
            setSize( getSize().width + 200, getSize().height );

            // Center on the screen
            setLocationRelativeTo( null );
        }
        catch ( Exception exception )
        {
            ExceptionMonitor.add( exception );
        }
    }


    /**
     * Checks the requirements in order (ensemble selected, input file exists, output file exists)
     * and shows the first failure in red. For example, with an ensemble chosen but an empty input
     * path, the input message shows and the output path is not checked; only when all three pass
     * does the text turn blue and OK become enabled.
     */
    protected void refreshState()
    {
        try
        {
            // Starting from the failing look means every early return below leaves OK disabled.
            statusLabel.setForeground( Color.red );
            okButton.setEnabled( false );

            if ( !ensembleSelector.hasSelection() )
            {
                statusLabel.setText( strings[6 ] );
                return;
            }

            if ( !inputRow.fileExists() )
            {
                statusLabel.setText( strings[8 ] );
                return;
            }

            if ( !outputRow.fileExists() )
            {
                statusLabel.setText( strings[13 ] );
                return;
            }

            statusLabel.setText( strings[5 ] );
            statusLabel.setForeground( Color.blue );
            okButton.setEnabled( true );

        }
        catch ( Exception exception )
        {
            ExceptionMonitor.add( exception );
        }
    }


    /**
     * refreshState must run before setVisible, because the modal call blocks there and the label
     * and OK button have to be right when the dialog appears. requestFocus runs only after that
     * call returns.
     */
    public void showDialog()
    {
        try
        {
            // Display state information
            refreshState();

            // Show the dialog, and take user input
            this.setVisible( true );
            this.requestFocus();
        }
        catch ( Exception exception )
        {
            ExceptionMonitor.add( exception );
        }
    }


    /**
     * Serves selector changes and file-row edits alike; src and userInfo are ignored because the
     * whole state is rechecked.
     */
    @Override
    public void handleGenericObjectListener( Object src, Object userInfo )
    {
        try
        {
            refreshState();
        }
        catch ( Exception exception )
        {
            ExceptionMonitor.add( exception );
        }
    }


    /**
     * Item changes go through the same full recheck as the other events.
     */
    public void onItemChanged( ItemEvent event )
    {
        try
        {
            refreshState();
        }
        catch ( Exception exception )
        {
            ExceptionMonitor.add( exception );
        }
    }


    /**
     * Builds the activity from the current selection and both paths. The file names are set under
     * the two ProjectSettings keys before getFile reads them back to mark one as input and one as
     * output, and the activity is saved before it runs.
     */
    protected void runProcess()
    {
        try
        {
            // Get the ensemble we selected
            ensembleName = ensembleSelector.getSelectedName();
            GeometryActivity activity = new GeometryActivity( ensembleName );

            // Records two parameters: one taken from Pecos.E, and one holding the current date and
            // time as text.
            activity.getParameters().string_put( strings[10 ], Pecos.E );
            activity.getParameters().string_put( strings[7 ], ( new Date() ).toString() );
            activity.setFileName( ProjectSettings.pathKey, inputRow.pathField.getText() );
            activity.setFileName( ProjectSettings.rootKey, outputRow.pathField.getText() );

            // Mark the input and output files
            activity.getFile( ProjectSettings.pathKey ).markAsInput();
            activity.getFile( ProjectSettings.rootKey ).markAsOutput();

            activity.save();
            activity.run();

        }
        catch ( Exception exception )
        {
            ExceptionMonitor.add( exception );
        }
    }


    @Override
    public void actionPerformed( ActionEvent event )
    {
        try
        {
            // The state is rechecked on every action. runProcess catches its own exceptions, so
            // after OK the dialog always sets accepted and disposes itself.
            refreshState();

            if ( event.getSource() == okButton )
            {
                runProcess();

                accepted = true;

                dispose();
            }
            else if ( event.getSource() == cancelButton )
            {
                accepted = false;
                dispose();
            }
        }
        catch ( Exception exception )
        {
            ExceptionMonitor.add( exception );
        }
    }


    /**
     * Couples one label, path field and browse button on a grid row. It watches its own text so
     * that the background colour and the owning dialog update on every edit.
     */
    protected class FileInputRow implements DocumentListener, ActionListener
    {
        protected GenericObjectListener listener = new GenericObjectListener();

        public JTextField pathField = new JTextField();

        public JLabel label = new JLabel();

        /**
         * Browse button text, built once at class load by XORing each character with key ^ mask,
         * with the mask chosen by position modulo 7.
         */
        private final static String emptyText;

        static
        {
            char[] chars = "".toCharArray();
            int key = 3;

            for ( int i = 0; i < chars.length; ++i )
            {
                int mask;
                switch ( i % 7 )
                {
                    case 0:
                        mask = 117;
                        break;
                    case 1:
                        mask = 114;
                        break;
                    case 2:
                        mask = 30;
                        break;
                    case 3:
                        mask = 108;
                        break;
                    case 4:
                        mask = 8;
                        break;
                    case 5:
                        mask = 110;
                        break;
                    default:
                        mask = 65;
                        break;
                }
                chars[i] = (char) ( chars[i] ^ ( key ^ mask ) );
            }

            emptyText = new String( chars ).intern();
        }

        public JButton browseButton = new JButton( emptyText );

        public boolean checkExists = true;

        /**
         * Light red background for a path that names no existing file.
         */
        protected Color invalidColor = new Color( 255, 200, 200 );


        /**
         * Puts the row's widgets on the given grid row, hooks the document and button events,
         * registers the listener for broadcasts and sets the starting background.
         */
        public FileInputRow( GridLayoutWidget grid, int row, String labelString, GenericObjectListener.Listener listener )
        {
            try
            {
                label.setText( labelString );
                grid.addSimple( row, label, pathField, browseButton, 0, 10, 0 );
                pathField.getDocument().addDocumentListener( this );
                browseButton.addActionListener( this );
                this.listener.addListener( listener );
                updateBackground();
            }
            catch ( Exception exception )
            {
                ExceptionMonitor.add( exception );
            }

        }


        public GenericObjectListener getListener()
        {
            return listener;
        }


        /**
         * Returns false after logging when the check throws, so a path that cannot be checked
         * counts as missing.
         */
        public boolean fileExists()
        {
            try
            {
                return Tools_FileSystem.exists_file( pathField.getText() );
            }
            catch ( Exception exception )
            {
                ExceptionMonitor.add( exception );
            }
            return false;
        }


        @Override
        // Note: This method is called when user clicks 'browse' and picks a file
        public void actionPerformed( ActionEvent event )
        {
            try
            {
                if ( event.getSource() == browseButton )
                {
                    // Only a non-null choice replaces the text. Setting it fires the document
                    // listener, which recolours the field and notifies the dialog.
                    String input = Tools_Chooser.getFileName();

                    try
                    {
                        if ( input != null )
                        {
                            pathField.setText( input );
                        }
                    }
                    catch ( Exception f )
                    {
                        throw f;
                    }
                }
            }
            catch ( Exception exception )
            {
                ExceptionMonitor.add( exception );
            }
        }


        /**
         * Uses white when existence is not checked or the file exists, and invalidColor otherwise;
         * checkExists is true by default.
         */
        protected void updateBackground()
        {
            try
            {
                // Just set it to white if it doesn't matter
                if ( !checkExists )
                    pathField.setBackground( Color.white );
                else if ( !fileExists() )
                    pathField.setBackground( invalidColor );
                else
                    pathField.setBackground( Color.white );
            }
            catch ( Exception exception )
            {
                ExceptionMonitor.add( exception );
            }
        }


        /**
         * Each document callback recolours first and then broadcasts this row, so the dialog sees
         * the field already updated.
         */
        @Override
        public void insertUpdate( DocumentEvent arg0 )
        {
            try
            {
                updateBackground();
                listener.broadcast( this, null );
            }
            catch ( Exception exception )
            {
                ExceptionMonitor.add( exception );
            }
        }


        /**
         * Deletions take the same path as insertions, so clearing the field disables OK again
         * through refreshState.
         */
        @Override
        public void removeUpdate( DocumentEvent arg0 )
        {
            try
            {
                updateBackground();
                listener.broadcast( this, null );
            }
            catch ( Exception exception )
            {
                ExceptionMonitor.add( exception );
            }
        }


        /**
         * Attribute changes are handled the same way as text edits.
         */
        @Override
        public void changedUpdate( DocumentEvent arg0 )
        {
            try
            {
                updateBackground();
                listener.broadcast( this, null );
            }
            catch ( Exception exception )
            {
                ExceptionMonitor.add( exception );
            }
        }

    } // end class


    /** Strings contained in this class. */
    private static final String[] strings;


    /**
     * Builds the 14-entry table at class load, walking each of two sources as chunks, each with
     * its own starting chunk length and key. The chunks of both parts must number 14, or the array
     * write throws.
     */
    static
    {
        String[] decoded = new String[14];
        int count = 0;
        String source = "";
        int sourceLength = source.length();
        int chunkLength = 9;
        int position = -1;
        int key = 81;
        boolean lastPart = false;

        // Each chunk is preceded by its length; a second encoded part follows the first
        while ( true )
        {
            // position starts at -1, so this step lands on index 0 for the first chunk and skips
            // each later chunk's length character.
            position++;
            decoded[count++] = decode( source.substring( position, Math.min(position + chunkLength, source.length()) ), key );
            position += chunkLength;

            if ( position < sourceLength )
            {
                // The character after a chunk gives the next chunk's length.
                chunkLength = source.charAt( position );
                continue;
            }

            if ( lastPart )
                break;

            // Switches to the second part with its own first chunk length and key; lastPart ends
            // the loop when that part runs out.
            source = "";
            sourceLength = source.length();
            chunkLength = 13;
            position = -1;
            key = 86;
            lastPart = true;
        }

        strings = decoded;
    }


    /**
     * Follows the same scheme as the row's static block but with its own mask cycle: each
     * character is XORed with key ^ mask for the mask at position i mod 7, and equal results are
     * shared through intern.
     */
    private static String decode( String chunk, int key )
    {
        char[] chars = chunk.toCharArray();

        for ( int i = 0; i < chars.length; ++i )
        {
            int mask;
            switch ( i % 7 )
            {
                case 0:
                    mask = 1;
                    break;
                case 1:
                    mask = 15;
                    break;
                case 2:
                    mask = 127;
                    break;
                case 3:
                    mask = 74;
                    break;
                case 4:
                    mask = 94;
                    break;
                case 5:
                    mask = 78;
                    break;
                default:
                    mask = 44;
                    break;
            }
            chars[i] = (char) ( chars[i] ^ ( key ^ mask ) );
        }

        return new String( chars ).intern();
    }
}
