/*
 * Text field plus a label for naming a new directory under the session's project path. Each edit
 * of the field puts the full path in the label and broadcasts the trimmed name. isPathValid
 * accepts a non-blank name whose path does not exist yet, and applyAndRecord creates the directory
 * only in that case.
 */
package com.BrasaLin.Windows.Refraction;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionSession;

import java.io.File;

import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/** Names a new result (geometry or statics) of the project: a name not taken yet in the project's directory. */
public class ProjectPathChooser extends LinearLayoutWidget implements DocumentListener
{
  /** What the named result is. */
  public enum PathScope
  {
    Geometry, Statics;

    /**
     * The constant names in declaration order, built once. getNames returns this same array on
     * every call, so all callers share it.
     */
    private static final String[] names = { Geometry.name(), Statics.name() };

    public static String[] getNames() { return names; }
  }

  /**
   * Public and mutable; the chooser itself only assigns it, in the constructor.
   */
  public PathScope scope;
  protected JTextField nameField = new JTextField();
  protected JLabel pathLabel = new JLabel();
  protected GenericObjectListener listener = new GenericObjectListener();

  public ProjectPathChooser(int spacing, PathScope scope)
  {
    super(LinearLayoutWidget.Direction.Vertical, spacing, null);
    this.scope = scope;
    addComponent(nameField, 0);
    addComponent(pathLabel, 0);
    nameField.getDocument().addDocumentListener(this);
  }

  public GenericObjectListener getListener() { return listener; }

  public String getValue() { return nameField.getText().trim(); }

  public String getPath()
  {
    // The name is trimmed first, so " a " and "a" give the same path. The parts are joined with
    // the platform separator.
    return RefractionSession.getInstance().projectPath() + File.separator + getValue();
  }

  public String getPathPrefix() { return getValue(); }

  public boolean isPathValid()
  {
    // Blank names are rejected before the file system is checked.
    return getValue().length() > 0 && !Tools_FileSystem.exists_path(getPath());
  }

  /** Makes the result's directory when the name is valid. */
  public boolean applyAndRecord()
  {
    if (!isPathValid()) return false;
    // mkdirs returns false when it created nothing, so false means either an invalid name or a
    // failed create.
    return new File(getPath()).mkdirs();
  }

  protected void changed()
  {
    try
    {
      pathLabel.setText(getPath());
      // Runs on each of the three document events. Listeners get this chooser and the trimmed
      // name.
      listener.broadcast(this, getValue());
    }
    catch (Exception e) { ExceptionMonitor.add(e); }
  }

  public void insertUpdate(DocumentEvent e) { changed(); }

  public void removeUpdate(DocumentEvent e) { changed(); }

  public void changedUpdate(DocumentEvent e) { changed(); }
}
