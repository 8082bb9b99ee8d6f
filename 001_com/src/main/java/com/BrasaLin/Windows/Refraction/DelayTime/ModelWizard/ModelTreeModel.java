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
  
  public ModelTreeModel(DelayModel paramDelayModel) {
    try { 
    this.source = paramDelayModel;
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
  public Object getChild(Object paramObject, int paramInt)
  {
    if ((paramObject instanceof DelayModel)) {
      if (paramInt == 0) return this.resultNode;
      DelayModel localDelayModel1 = (DelayModel)paramObject;
      Layer localLayerItem1 = localDelayModel1.getElementAt(paramInt - 1);
      return localLayerItem1;
    }
    if ((paramObject instanceof Layer)) {
      Layer localLayerItem2 = (Layer)paramObject;
      NodeType[] arrayOfModelSource = localLayerItem2.getSources();
      NodeType localModelSource = arrayOfModelSource[paramInt];
      TraceLabel localTraceLabel = localLayerItem2.getTraceModel(localModelSource).getLabel();
      return localTraceLabel;
    }
    if ((paramObject instanceof TraceModel)) {
      return null;
    }
    
    return null;
  }
  
  @Override
  public int getChildCount(Object paramObject)
  {
    if ((paramObject instanceof DelayModel)) {
      DelayModel localDelayModel = (DelayModel)paramObject;
      return localDelayModel.getSize() + 1;
    }
    if ((paramObject instanceof Layer)) {
      Layer localLayerItem = (Layer)paramObject;
      NodeType[] arrayOfModelSource = localLayerItem.getSources();
      return arrayOfModelSource.length;
    }
    if ((paramObject instanceof TraceModel)) {
      return 0;
    }
    if ((paramObject instanceof TraceLabel)) {
      return 0;
    }
    
    return 0;
  }
  
  @Override
  public boolean isLeaf(Object paramObject)
  {
    if ((paramObject instanceof ResultNode)) return true;
    if ((paramObject instanceof DelayModel))
    {
      DelayModel localDelayModel = (DelayModel)paramObject;
      int i = localDelayModel.getSize();
      if (i == 0) { return true;
      }
      return false;
    }
    if ((paramObject instanceof Layer))
    {
      return false;
    }
    if ((paramObject instanceof TraceModel))
    {
      return true; }
    if ((paramObject instanceof TraceLabel)) {
      return true;
    }
    
    return true;
  }
  
  @Override
  public void valueForPathChanged(TreePath paramTreePath, Object paramObject)
  {
  }
  
  @Override
  public int getIndexOfChild(Object paramObject1, Object paramObject2)
  {
    int i = DelayModel.getGuardB();
    if ((paramObject2 instanceof ResultNode)) return 0;
    if ((paramObject1 instanceof DelayModel))
    {
      DelayModel localDelayModel = (DelayModel)paramObject1;
      int j = localDelayModel.getSize();
      for (int m = 0; m < j; m++) {
        Layer localLayerItem = localDelayModel.getElementAt(m);
        if (paramObject2 == localLayerItem) return m;
        if (i != 0)
          break; }
      return -1;
    }
    if ((paramObject1 instanceof Layer))
    {
      Layer localLayerItem1 = (Layer)paramObject1;
      NodeType[] arrayOfModelSource = localLayerItem1.getSources();
      int k = arrayOfModelSource.length;
      for (int n = 0; n < k; n++) {
        NodeType localModelSource = arrayOfModelSource[n];
        if (localLayerItem1.getTraceModel(localModelSource) == paramObject2) return n;
        if (localLayerItem1.getTraceModel(localModelSource).getLabel() == paramObject2) return n;
        if (i != 0)
          break; }
      return -1;
    }
    if ((paramObject1 instanceof TraceModel)) {
      return -1;
    }
    
    return -1;
  }
  
  @Override
  public void addTreeModelListener(TreeModelListener paramTreeModelListener)
  {
    this.listeners.add(paramTreeModelListener);
  }
  
  @Override
  public void removeTreeModelListener(TreeModelListener paramTreeModelListener) {
    this.listeners.remove(paramTreeModelListener);
  }
}
