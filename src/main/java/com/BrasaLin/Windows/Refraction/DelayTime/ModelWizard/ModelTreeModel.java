/*
 * Exposes a DelayModel as a Swing tree. The model is the root; its first child is a ResultNode
 * summarising the current selection, and the layers follow it. Each layer's children are the
 * labels of its trace models, one per source the layer reports. getChild, getChildCount and
 * getIndexOfChild must stay in step, with layers offset by one because of the result node.
 */
package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

import com.SoldeBex.Shared.ExceptionMonitor;

import java.util.ArrayList;

import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

public class ModelTreeModel
  implements TreeModel
{
  ArrayList<TreeModelListener> listeners = new ArrayList<>();
  
  DelayModel source;
  ResultNode resultNode;
  
  public ModelTreeModel(DelayModel model) {
    try { 
    this.source = model;
    this.resultNode = new ResultNode(this.source);
    } catch (Exception localException) {
      ExceptionMonitor.add(localException);
    }
  }
  
  public DelayModel getSource()
  {
    return this.source;
  }
  
  @Override
  public Object getRoot()
  {
    return this.source;
  }
  
  @Override
  public Object getChild(Object parent, int index)
  {
    if ((parent instanceof DelayModel)) {
      if (index == 0) return this.resultNode;
      // Index 1 maps to layer 0, since index 0 is taken by the result node.
      return ((DelayModel)parent).getElementAt(index - 1);
    }
    if ((parent instanceof Layer)) {
      Layer localLayerItem2 = (Layer)parent;
      NodeType[] arrayOfModelSource = localLayerItem2.getSources();
      // The child is the label object, not the TraceModel; getIndexOfChild accepts either.
      return localLayerItem2.getTraceModel(arrayOfModelSource[index]).getLabel();
    }
    if ((parent instanceof TraceModel)) {
      return null;
    }
    
    return null;
  }
  
  @Override
  public int getChildCount(Object node)
  {
    if ((node instanceof DelayModel)) {
      // One extra child is counted for the result node, so a model with 3 layers has 4 children.
      return ((DelayModel)node).getSize() + 1;
    }
    if ((node instanceof Layer)) {
      return ((Layer)node).getSources().length;
    }
    if ((node instanceof TraceModel)) {
      return 0;
    }
    if ((node instanceof TraceLabel)) {
      return 0;
    }
    
    return 0;
  }
  
  @Override
  public boolean isLeaf(Object node)
  {
    if ((node instanceof ResultNode)) return true;
    if ((node instanceof DelayModel))
    {
      // A model with no layers counts as a leaf, so the tree offers nothing to expand under it.
      DelayModel localDelayModel = (DelayModel)node;
      int i = localDelayModel.getSize();
      if (i == 0) { return true;
      }
      return false;
    }
    if ((node instanceof Layer))
    {
      return false;
    }
    if ((node instanceof TraceModel))
    {
      return true; }
    if ((node instanceof TraceLabel)) {
      return true;
    }
    
    return true;
  }
  
  /**
   * Edits made in the tree are ignored; nothing is written back to the model.
   */
  @Override
  public void valueForPathChanged(TreePath path, Object newValue)
  {
  }
  
  @Override
  public int getIndexOfChild(Object parent, Object child)
  {
    int i = DelayModel.getGuardB();
    // A ResultNode is index 0, whatever parent is passed.
    if ((child instanceof ResultNode)) return 0;
    if ((parent instanceof DelayModel))
    {
      DelayModel localDelayModel = (DelayModel)parent;
      int j = localDelayModel.getSize();
      for (int m = 0; m < j; m++) {
        Layer localLayerItem = localDelayModel.getElementAt(m);
        // Children are compared by identity, and the +1 matches the offset used in getChild.
        if (child == localLayerItem) return m + 1;
        // When getGuardB is nonzero, the search stops after the first layer.
        if (i != 0)
          break; }
      return -1;
    }
    if ((parent instanceof Layer))
    {
      Layer localLayerItem1 = (Layer)parent;
      NodeType[] arrayOfModelSource = localLayerItem1.getSources();
      int k = arrayOfModelSource.length;
      for (int n = 0; n < k; n++) {
        NodeType localModelSource = arrayOfModelSource[n];
        // Matches either the TraceModel or its label by identity and returns the source position;
        // -1 signals no match, as TreeModel requires.
        if (localLayerItem1.getTraceModel(localModelSource) == child) return n;
        if (localLayerItem1.getTraceModel(localModelSource).getLabel() == child) return n;
        if (i != 0)
          break; }
      return -1;
    }
    if ((parent instanceof TraceModel)) {
      return -1;
    }
    
    return -1;
  }
  
  @Override
  public void addTreeModelListener(TreeModelListener listener)
  {
    this.listeners.add(listener);
  }
  
  @Override
  public void removeTreeModelListener(TreeModelListener listener) {
    this.listeners.remove(listener);
  }
}
