/*
 * Shows a modal dialog for choosing an output directory and editing a set of numeric generation
 * settings, and stores the edited values in a ParameterTree that callers read after the dialog
 * closes. The constructor creates every widget with its default text, lets the parameter tree act
 * on each field, and then lays out a directory row, a label and field grid, and an OK and Cancel
 * row. actionPerformed drives the buttons. OK runs saveParameters, which reads each field back
 * with fixed bounds and writes it into the tree, then closes the dialog only if a directory has
 * been chosen. Callers use showDialog, then check accepted, getDirectory and getParameters. All
 * labels and tree keys come from a table decoded once at class load.
 */
package com.BrasaLin.Windows.Synthetic;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_Chooser;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;

// this class is used to show the synthetic parameters dialog on the screen

public class SyntheticParametersDialog extends JDialog implements ActionListener,
  GenericObjectListener.Listener
{
  // configuration variables
  protected JButton okButton;
  /**
   * The widgets are created in the constructor before its try block, so they exist even when later
   * layout steps fail and saveParameters still has fields to read.
   */
  protected JButton cancelButton;
  protected JButton browseButton;
  protected JLabel sampleCountLimitLabel;
  protected JLabel sampleCountMaxLabel;
  protected JLabel batchCountLabel;
  protected JLabel minimumWidthLabel;
  protected JLabel maximumWidthLabel;
  protected JLabel minimumHeightLabel;
  protected JLabel maximumHeightLabel;
  protected JLabel minimumAreaLabel;
  protected JLabel maximumAreaLabel;
  protected JLabel minimumDistanceLabel;
  protected JLabel targetDistanceLabel;
  protected JLabel maxDistanceLabel;
  protected JLabel pageSizeLabel;
  protected JLabel pageSizeLargeLabel;
  protected JLabel pageSizeXlLabel;
  protected JLabel pageSizeMaxLabel;
  protected JLabel spacerLabel;
  protected JTextField sampleCountLimitField;
  protected JTextField sampleCountMaxField;
  protected JTextField batchCountField;
  protected JTextField minimumWidthField;
  protected JTextField maximumWidthField;
  protected JTextField minimumHeightField;
  protected JTextField maximumHeightField;
  protected JTextField minimumAreaField;
  protected JTextField maximumAreaField;
  protected JTextField minimumDistanceField;
  protected JTextField targetDistanceField;
  protected JTextField maxDistanceField;
  protected JTextField pageSizeField;
  protected JTextField pageSizeLargeField;
  protected JTextField pageSizeXlField;
  protected JTextField pageSizeMaxField;
  protected JTextField scaleFactorField;
  protected JLabel directoryLabel;

  // processing variables
  protected String directory;
  protected ParameterTree parameters;
  /**
   * True only after OK is pressed while a directory is set. Cancel, closing the window and OK
   * without a directory all leave it false.
   */
  public boolean accepted;

  public SyntheticParametersDialog ()
  {
    okButton = new JButton (labels [32]);
    cancelButton = new JButton (labels [9]);
    browseButton = new JButton (labels [11]);
    sampleCountLimitLabel = new JLabel (labels [29]);
    sampleCountMaxLabel = new JLabel (labels [37]);
    batchCountLabel = new JLabel (labels [48]);
    minimumWidthLabel = new JLabel (labels [18]);
    maximumWidthLabel = new JLabel (labels [55]);
    minimumHeightLabel = new JLabel (labels [54]);
    maximumHeightLabel = new JLabel (labels [5]);
    minimumAreaLabel = new JLabel (labels [0]);
    maximumAreaLabel = new JLabel (labels [1]);
    minimumDistanceLabel = new JLabel (labels [38]);
    targetDistanceLabel = new JLabel (labels [10]);
    maxDistanceLabel = new JLabel (labels [50]);
    pageSizeLabel = new JLabel (labels [23]);
    pageSizeLargeLabel = new JLabel (labels [24]);
    pageSizeXlLabel = new JLabel (labels [49]);
    pageSizeMaxLabel = new JLabel (labels [30]);
    spacerLabel = new JLabel (" ");
    // Each field's initial text repeats the default that is later passed to the parameter tree and
    // to Tools_Widget, so changing a default means changing it in all three places.
    sampleCountLimitField = new JTextField (Integer.toString (1000));
    sampleCountMaxField = new JTextField (Integer.toString (2000));
    batchCountField = new JTextField (Integer.toString (500));
    minimumWidthField = new JTextField (Double.toString (100d));
    maximumWidthField = new JTextField (Double.toString (800d));
    minimumHeightField = new JTextField (Double.toString (100d));
    maximumHeightField = new JTextField (Double.toString (800d));
    minimumAreaField = new JTextField (Double.toString (100000d));
    maximumAreaField = new JTextField (Double.toString (100000d));
    minimumDistanceField = new JTextField (Double.toString (300));
    targetDistanceField = new JTextField (Double.toString (300));
    maxDistanceField = new JTextField (Double.toString (300));
    pageSizeField = new JTextField (Double.toString (3000));
    pageSizeLargeField = new JTextField (Double.toString (5000));
    pageSizeXlField = new JTextField (Double.toString (7000));
    pageSizeMaxField = new JTextField (Double.toString (9000));
    scaleFactorField = new JTextField (Double.toString (2000));
    directoryLabel = new JLabel ("");

    // directory starts out null, so OK does nothing beyond saving until Browse has chosen a
    // directory.
    directory = null;
    parameters = new ParameterTree ();
    accepted = false;

    try
      {
      LinearLayoutWidget fileLayout;
      LinearLayoutWidget buttonLayout;
      GridLayoutWidget layout;
      int i;

      getContentPane ().setLayout (new BorderLayout ());

      // create layout for selecting the directory
      fileLayout = new LinearLayoutWidget (LinearLayoutWidget.Direction.Vertical,
        3, null);
      fileLayout.addComponent (directoryLabel, 30);
      directoryLabel.setBorder (BorderFactory.createRaisedBevelBorder ());
      // With directory still null here, the label starts without a path until Browse succeeds.
      directoryLabel.setText (directory);
      // This replaces the button created earlier with the one made by the layout, and
      // actionPerformed compares event sources with this new instance.
      browseButton = fileLayout.createButton (labels [52], this, 0);

      // extract configuration parameters
      parameters.int_get (sampleCountLimitField, labels [53], 1000);
      // These calls run after the fields exist and before the grid is built, and they pass the
      // same defaults the fields were created with.
      parameters.int_get (sampleCountMaxField, labels [56], 2000);
      parameters.int_get (batchCountField, labels [2], 500);
      parameters.double_get (minimumWidthField, labels [22], 100);
      parameters.double_get (maximumWidthField, labels [4], 800);
      parameters.double_get (minimumHeightField, labels [35], 100);
      parameters.double_get (maximumHeightField, labels [27], 800);
      parameters.double_get (minimumAreaField, labels [57], 100000);
      parameters.double_get (maximumAreaField, labels [47], 100000);
      parameters.double_get (minimumDistanceField, labels [6], 300);
      parameters.double_get (targetDistanceField, labels [46], 300);
      parameters.double_get (maxDistanceField, labels [17], 300);
      parameters.double_get (pageSizeField, labels [14], 3000);
      parameters.double_get (pageSizeLargeField, labels [21], 5000);
      parameters.double_get (pageSizeXlField, labels [43], 7000);
      parameters.double_get (pageSizeMaxField, labels [12], 9000);

      // create panel for editing configuration parameters
      layout = new GridLayoutWidget (3, null);
      // i is the grid row, incremented once per call, so rows follow the call order. The spacer
      // rows separate the size, area, distance and page size groups.
      i = 0;
      layout.addSimple (i++, sampleCountLimitLabel, sampleCountLimitField);
      layout.addSimple (i++, sampleCountMaxLabel, sampleCountMaxField);
      layout.addSimple (i++, batchCountLabel, batchCountField);
      layout.addSimple (i++, minimumWidthLabel, minimumWidthField);
      layout.addSimple (i++, maximumWidthLabel, maximumWidthField);
      layout.addSimple (i++, minimumHeightLabel, minimumHeightField);
      layout.addSimple (i++, maximumHeightLabel, maximumHeightField);
      layout.addSimple (i++, spacerLabel, spacerLabel);
      layout.addSimple (i++, minimumAreaLabel, minimumAreaField);
      layout.addSimple (i++, maximumAreaLabel, maximumAreaField);
      layout.addSimple (i++, spacerLabel, spacerLabel);
      layout.addSimple (i++, minimumDistanceLabel, minimumDistanceField);
      layout.addSimple (i++, targetDistanceLabel, targetDistanceField);
      layout.addSimple (i++, maxDistanceLabel, maxDistanceField);
      layout.addSimple (i++, spacerLabel, spacerLabel);
      layout.addSimple (i++, pageSizeLabel, pageSizeField);
      layout.addSimple (i++, pageSizeLargeLabel, pageSizeLargeField);
      layout.addSimple (i++, pageSizeXlLabel, pageSizeXlField);
      layout.addSimple (i++, pageSizeMaxLabel, pageSizeMaxField);

      // create panel for buttons at the bottom
      buttonLayout = new LinearLayoutWidget (LinearLayoutWidget
        .Direction.Horizontal, 3, null);
      // The stretch added after the two buttons pushes them to one end of the row.
      buttonLayout.addComponent (okButton, 0);
      buttonLayout.addComponent (cancelButton, 0);
      buttonLayout.addStretch (10);

      // add listeners
      okButton.addActionListener (this);
      cancelButton.addActionListener (this);

      // initialize components and location of the dialog
      getContentPane ().add (fileLayout, labels [31]);
      getContentPane ().add (layout, labels [39]);
      getContentPane ().add (buttonLayout, labels [42]);
      // Application modality makes setVisible(true) in showDialog block until the dialog is
      // disposed or hidden. HIDE_ON_CLOSE hides it without setting accepted.
      setModalityType (Dialog.ModalityType.APPLICATION_MODAL);
      setDefaultCloseOperation (JDialog.HIDE_ON_CLOSE);
      pack ();
      // The fixed size set after pack replaces the packed size, so the dialog always opens at 350
      // by 600.
      setSize (new Dimension (350, 600));
      setTitle (labels [3]);
      setLocationRelativeTo (null);
      }
    catch (Exception e) { ExceptionMonitor.add (e); };
  }

  /**
   * accepted is reset before every showing, so a result from an earlier showing cannot carry over.
   * Because the dialog is modal, the caller can read accepted as soon as this method returns.
   */
  public void showDialog ()
  {
    try
      {
      accepted = false;
      setVisible (true);
      requestFocus ();
      }
    catch (Exception e) { ExceptionMonitor.add (e); }
  }

  /**
   * Reads every field through Tools_Widget with a fallback value and two bounds, then writes the
   * results into the parameter tree under keys taken from the label table. It runs on every OK
   * press, even when no directory is set, and whenever a generic object event arrives. An
   * exception part way through stops the writes, so keys after the failing step keep their earlier
   * values.
   */
  public void saveParameters ()
  {
    try
      {
      int sampleCountLimit;
      int sampleCountMax;
      int batchCount;
      double pageSize;
      double pageSizeLarge;
      double pageSizeXl;
      double pageSizeMax;
      double minimumWidth;
      double maximumWidth;
      double minimumHeight;
      double maximumHeight;
      double minimumArea;
      double maximumArea;
      double minimumDistance;
      double targetDistance;
      double maxDistance;
      double scaleFactor;

      // get edited parameters from panel
      sampleCountLimit = Tools_Widget.extractInteger (sampleCountLimitField, 1000, 1, 1000000);
      sampleCountMax = Tools_Widget.extractInteger (sampleCountMaxField, 2000, 1, 3000000);
      batchCount = Tools_Widget.extractInteger (batchCountField, 500, 1, 10000000);
      minimumWidth = Tools_Widget.extractDouble (minimumWidthField, 100, 1, 1e3);
      maximumWidth = Tools_Widget.extractDouble (maximumWidthField, 800, 1, 1e4);
      minimumHeight = Tools_Widget.extractDouble (minimumHeightField, 100, 1, 1e3);
      maximumHeight = Tools_Widget.extractDouble (maximumHeightField, 800, 1, 1e4);
      minimumArea = Tools_Widget.extractDouble (minimumAreaField, 100000, 0, Double.MAX_VALUE);
      maximumArea = Tools_Widget.extractDouble (maximumAreaField, 100000, 0, Double.MAX_VALUE);
      minimumDistance = Tools_Widget.extractDouble (minimumDistanceField, 300, 1, 1e8);
      targetDistance = Tools_Widget.extractDouble (targetDistanceField, 300, 1, 1e8);
      maxDistance = Tools_Widget.extractDouble (maxDistanceField, 300, 1, 1e8);
      pageSize = Tools_Widget.extractDouble (pageSizeField, 3000, 50, 1e6);
      // Each larger page size uses the previous value plus one as its lower bound. For example,
      // pageSize 3000 gives 3001 for pageSizeLarge, and a pageSizeLarge of 5000 gives 5001 for
      // pageSizeXl. These four reads must therefore stay in this order.
      pageSizeLarge = Tools_Widget.extractDouble (pageSizeLargeField, 5000, pageSize + 1, 1e6);
      pageSizeXl = Tools_Widget.extractDouble (pageSizeXlField, 7000, pageSizeLarge + 1, 1e6);
      pageSizeMax = Tools_Widget.extractDouble (pageSizeMaxField, 9000, pageSizeXl + 1, 1e6);

      // save parameters into parameter tree
      parameters.int_put (labels [28], sampleCountLimit);
      parameters.int_put (labels [15], sampleCountMax);
      parameters.int_put (labels [19], batchCount);
      parameters.double_put (labels [13], minimumWidth);
      parameters.double_put (labels [45], maximumWidth);
      parameters.double_put (labels [26], minimumHeight);
      parameters.double_put (labels [34], maximumHeight);
      parameters.double_put (labels [51], minimumArea);
      parameters.double_put (labels [40], maximumArea);
      parameters.double_put (labels [41], minimumDistance);
      parameters.double_put (labels [16], targetDistance);
      parameters.double_put (labels [25], maxDistance);
      parameters.double_put (labels [8], pageSize);
      parameters.double_put (labels [36], pageSizeLarge);
      parameters.double_put (labels [20], pageSizeXl);
      parameters.double_put (labels [33], pageSizeMax);

      // scaleFactorField is never placed in the grid, so this read always sees the field's initial
      // text unless other code changes it.
      scaleFactor = Tools_Widget.extractDouble (scaleFactorField, 2000, 0, 20000);
      parameters.double_put (labels [7], scaleFactor);
      }
    catch (Exception e) { ExceptionMonitor.add (e); };
  }
    
  @Override
  public void actionPerformed (ActionEvent event)
  {
    try
      {
      // Sources are compared by identity with the three stored buttons, so an event from any other
      // component falls through all the branches and does nothing.
      if (event.getSource () == okButton)
        {
        saveParameters ();

        // proceed only if a directory is set
        if (directory == null) accepted = false;
        else { accepted = true; dispose (); };
        }
      else if (event.getSource () == cancelButton) dispose ();
      else if (event.getSource () == browseButton) 
        {
        try
          {
          // directory takes whatever the chooser returns, while the label below changes only when
          // Tools_FileSystem reports that the path exists.
          directory = Tools_Chooser.getDirectory (labels [44]);
          if (Tools_FileSystem.exists_path (directory))
            directoryLabel.setText (directory);
          }
        catch (Exception e) { throw wrapException (e); }
        };
      }
    catch (Exception e) { ExceptionMonitor.add (e); };
  }

  /**
   * Called through GenericObjectListener.Listener. It ignores both arguments and only saves the
   * current field values into the tree.
   */
  @Override
  public void handleGenericObjectListener (Object source, Object data)
  {
    try
      {
      saveParameters ();
      }
    catch (Exception e) { ExceptionMonitor.add (e); }
  }

  public String getDirectory () { return directory; }

  /**
   * Returns the dialog's own tree instance, so later saves change what an earlier caller already
   * holds.
   */
  public ParameterTree getParameters () { return parameters; }

  private static Exception wrapException (Exception e) { return e; }

  private static final String[] labels;

  // the labels are stored as encoded segments, each preceded by its length, and decoded on class load
  static
    {
    // The array size fixes how many segments can be decoded. Decoding one more would throw
    // ArrayIndexOutOfBoundsException during class initialization, which Java reports as
    // ExceptionInInitializerError, and then neither class can be used.
    String[] decoded = new String[58];
    int count = 0;
    String packed = "";
    int packedLength = packed.length ();
    // The first segment length is this constant, and each later length is read from the character
    // just past the previous segment. Each character is XORed with key ^ mask, where the mask
    // cycles through seven values by position within the segment.
    int segmentLength = '\u0011';
    int position = -1;
    int key = 107;
    boolean lastPacked = false;

    while (true)
      {
      position++;
      char[] chars = packed.substring (position, Math.min(position + segmentLength, packed.length())).toCharArray ();

      for (int index = 0; index < chars.length; index++)
        {
        int mask;

        switch (index % 7)
          {
          case 0: mask = 30; break;
          case 1: mask = 60; break;
          case 2: mask = 88; break;
          case 3: mask = 99; break;
          case 4: mask = 22; break;
          case 5: mask = 31; break;
          default: mask = 118; break;
          }
        chars [index] = (char) (chars [index] ^ (key ^ mask));
        }

      decoded [count++] = new String (chars).intern ();
      position += segmentLength;

      // At the end of the first packed string the loop resets once to a second string with its own
      // key and first length, and lastPacked ends the loop at that string's end.
      if (position < packedLength)
        segmentLength = packed.charAt (position);
      else if (lastPacked)
        break;
      else
        {
        packed = "";
        packedLength = packed.length ();
        segmentLength = '\r';
        position = -1;
        key = 66;
        lastPacked = true;
        }
      }

    // labels is assigned only after every segment is decoded, so the constructor and all handlers
    // see the complete table.
    labels = decoded;
    }
}
