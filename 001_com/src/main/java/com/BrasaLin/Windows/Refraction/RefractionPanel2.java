/*
 * Shows shot and receiver positions on a map and rebins the seismic trace table against a bin
 * grid. The panel keeps its own copies of the saved grid and distance-bin model. Dragging an area
 * on the map opens a dialog for those copies. Rebinning copies the grid into the shared
 * RefractionContext and assigns each trace a bin from its shot/receiver midpoint. It then counts
 * fold, writes a fold-versus-area report and notifies a weakly held listener. A timer can start
 * the rebin automatically; buttons also trigger processing, a spacing estimate and closing.
 */
package com.BrasaLin.Windows.Refraction;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Map.HashMap_Integer;
import com.SoldeBex.Math.Grid3D_Conversion;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Shared.Pecos;
import com.SoldeBex.Windows.Java2D.Java2D_PointSymbol;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import com.BrasaLin.Math.Field2D;
import com.BrasaLin.Math.GridBinIndexer;
import com.BrasaLin.Math.GridTransform;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Refraction.ResourceLoader;
import com.BrasaLin.Windows.Java2D.MapCanvas;
import com.BrasaLin.Windows.Java2D.MapLayers;
import com.BrasaLin.Windows.Java2D.MapPanel;
import com.BrasaLin.Windows.Java2D.Paintables.ImageLayer;
import com.BrasaLin.Windows.Java2D.UserEventHandler.AreaEventHandler;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedWriter;
import java.io.FileWriter;
import java.lang.ref.WeakReference;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.Timer;

/**
 * Receives its own button clicks and refresh-timer ticks through actionPerformed, and area-drag
 * results from the map through handleGenericObjectListener.
 */
public class RefractionPanel2 extends JPanel implements ActionListener, GenericObjectListener.Listener
  {
	/**
	 * Callbacks to the owner. The panel holds the owner through a weak reference, so it does not
	 * keep the owner reachable.
	 */
	public static interface PanelListener
	  {
		public void closeRequested(RefractionPanel2 sender);
		public void rebinFinished(RefractionPanel2 sender);
	  }
			
  protected MapPanel plotView=new MapPanel(false);
  /**
   * Area-drag handler installed on the canvas. Its size, angle, point and cancelled/dragging flags
   * are read when it notifies this panel.
   */
  protected AreaEventHandler eventHandler=new AreaEventHandler();
  protected ImageLayer shotPoints=new ImageLayer();
  protected ImageLayer receiverPoints=new ImageLayer();
  protected JButton rebinButton,closeButton,processButton,velocityButton;
  protected JProgressBar progressBar=new JProgressBar();
  /**
   * embedded decides whether a close button exists and whether a rebin from the button broadcasts
   * Rebinned. dataLoaded is a snapshot taken once in the constructor and decides whether redraw
   * outlines the grid.
   */
  protected boolean embedded,dataLoaded;
  /**
   * Working copy of the saved grid. Its geometry reaches the context's grid only when rebin copies
   * it field by field.
   */
  protected Grid3D_Conversion binGrid;
  /**
   * Copy of the context's distance bins. Rebin installs it into the context when offsets are
   * enabled, and it is passed to RefractionEditDialog when it is a GridTransform.
   */
  protected GridBinIndexer velocityModel;
  /**
   * Set to null at the end of every rebin that reaches that point. After that, neither
   * rebinFinished nor closeRequested is sent.
   */
  protected WeakReference<PanelListener> listener;
  /**
   * Fires every 300 ms into actionPerformed. On the second tick, about 600 ms after start, it
   * stops itself and runs a silent rebin.
   */
  protected Timer refreshTimer=new Timer(300,this);
  protected int tickCount=0;
  
  /**
   * Index-addressed text table built once at class load. It supplies button labels, BorderLayout
   * positions, column and parameter names, the report suffix, a format string and messages.
   */
  private static final String strings[];
  
  /**
   * Fills the table from two packed blocks, each read as consecutive chunks. Each chunk becomes
   * one interned entry, in order, so entry indexes follow chunk order.
   */
  static
    {
      // decode the packed string table: two blocks, each a run of length-prefixed chunks
      String stringArray[] = new String[43];
      int stringIndex = 0;
      String packed = "";
      int packedLength = "".length();
      int chunkLength = 13;
      int key = 117;
      boolean secondBlock = false;
      // Starting at -1 lets the position++ at the loop top land on index 0 for the first chunk. On
      // later chunks the same increment steps over the length character.
      int position = -1;
      while (true)
        {
          position++;
          // Math.min clamps the last chunk to the end of the block, so a short final chunk does
          // not overrun.
          char chars[] = packed.substring(position, Math.min(position + chunkLength, packed.length())).toCharArray();
          for (int charIndex = 0; charIndex < chars.length; charIndex++)
            {
              int mask;
              // The mask repeats with period 7 over the position inside the chunk, and each
              // character is XORed with key^mask. The XOR is its own inverse, so one pass recovers
              // the text.
              switch (charIndex % 7)
                {
                  case 0: mask = 22; break;
                  case 1: mask = 52; break;
                  case 2: mask = 101; break;
                  case 3: mask = 75; break;
                  case 4: mask = 7; break;
                  case 5: mask = 76; break;
                  default: mask = 89; break;
                }
              chars[charIndex] = (char) (chars[charIndex] ^ (key ^ mask));
            }
          stringArray[stringIndex++] = new String(chars).intern();
          // After a chunk, position points at the character following it. If the block has more
          // text, that character's code is the next chunk's length.
          if ((position += chunkLength) < packedLength)
            {
              chunkLength = packed.charAt(position);
              continue;
            }
          // The first exhausted block switches to the second block, which has its own starting
          // length and key. The second exhaustion ends the loop.
          if (secondBlock) break;
          secondBlock = true;
          packed = "";
          packedLength = "".length();
          chunkLength = 6;
          key = 114;
          position = -1;
        }

      strings = stringArray;
    }
  
  
  
  /**
   * Every step runs inside one try, so an exception is logged and leaves the panel built only up
   * to that step.
   */
  public RefractionPanel2(boolean embedded, PanelListener listener, boolean startRefresh)
    {
      try
        {
          if (listener!=null) this.listener=new WeakReference<RefractionPanel2.PanelListener>(listener);
          this.dataLoaded=RefractionContext.getInstance().isDataLoaded();
          this.embedded=embedded;
          plotView.setToolbarVisible(false);
          this.binGrid=ResourceLoader.loadGrid();
          // The loaded grid is cloned so dialog edits go to the panel's instance, and the copy is
          // saved straight back.
          this.binGrid=this.binGrid.clone();
          ResourceLoader.saveGrid(binGrid);
          velocityModel=RefractionContext.getInstance().distanceBins().clone();
  
          LinearLayoutWidget buttons=new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal,3,null);
          // control buttons
          if (embedded) closeButton=buttons.createButton(strings[24],this,0);
          if (RefractionContext.getInstance().isDataLoaded())
            {
              processButton=buttons.createButton(strings[1],this,0);
              velocityButton=buttons.createButton(strings[12],this,0);
            }
          rebinButton=buttons.createButton(strings[26],this,0);
          buttons.addComponent(progressBar,10);
  
          // assemble gui components
          JLabel stateLabel=new JLabel(strings[17],JLabel.CENTER);
          stateLabel.setBorder(BorderFactory.createRaisedBevelBorder());
  
          // main gui arrangement
          this.setLayout(new BorderLayout());
          this.add(stateLabel,strings[4]);
          this.add(plotView,strings[30]);
          this.add(buttons,strings[36]);
  
          // data layers
          RefractionContext context=RefractionContext.getInstance();
          // Shots are drawn as red X marks and receivers as blue plus marks, both size 3 without
          // connecting lines, using the named coordinate columns.
          shotPoints.setTable(context.shotTable());
          shotPoints.drawLines=false;
          shotPoints.symbolSize=3;
          shotPoints.color=Color.RED;
          shotPoints.symbol=Java2D_PointSymbol.X;
          shotPoints.setXColumn(strings[33]);
          shotPoints.setYColumn(strings[13]);

          receiverPoints.setTable(context.receiverTable());
          receiverPoints.drawLines=false;
          receiverPoints.symbolSize=3;
          receiverPoints.color=Color.BLUE;
          receiverPoints.symbol=Java2D_PointSymbol.Plus;
          receiverPoints.setXColumn(strings[16]);
          receiverPoints.setYColumn(strings[6]);
    			
          // event handling
          plotView.canvas().clearHandlers();
          plotView.canvas().addHandler(eventHandler);
          eventHandler.addListener(this);
  
          // timer
          this.redraw();
          // With startRefresh, the rebin runs without a user click once the timer reaches its
          // second tick.
          if (startRefresh) refreshTimer.start();
        } catch (Exception ex) {ExceptionMonitor.add(ex);}
    }
  /**
   * Clears and re-adds every layer, so repeated calls do not stack duplicates. The grid outline is
   * added only when data was loaded at construction, and the axes are set to basemap mode before
   * refreshing.
   */
  protected void redraw()
    {
      try
        {
          MapCanvas canvas=plotView.canvas();
          canvas.clearLayers();
          if (this.dataLoaded)
    			  {
		          Field2D field=new Field2D(binGrid);
		          field.fillCells=false;
		          field.drawOutline=true;
		          canvas.addLayer(field,-9999);
    			  }
          canvas.addLayer(receiverPoints,-9999);
          canvas.addLayer(shotPoints,-9999);
          canvas.layers().setAxisMode(MapLayers.AxisMode.Basemap);
          canvas.refresh();
        } catch (Exception ex) {ExceptionMonitor.add(ex);}
    }
  /**
   * Ignores events from any sender other than the area handler. While a drag is still in progress,
   * it returns after reading the extent, so dialogs open only when the drag ends.
   */
  public void handleGenericObjectListener(Object sender, Object args)
    {
      try
        {
          if (sender!=eventHandler) return;
          // get area extent
          int gridSize=(int)eventHandler.size;
          // Converts the handler's angle from radians to degrees, for example π/4 becomes 45.0.
          double gridAngle=eventHandler.angle*180.0/Math.PI;
          
          if (eventHandler.dragging) return;
          
          // Repaints before the check on cancelled, so a cancelled drag still clears the drawn
          // area.
          this.plotView.canvas().repaint();

          // dialog
          if (!eventHandler.cancelled)
            {
    					// With data loaded, the parameter dialog gets binGrid plus the drag angle
    					// and point, and binGrid is saved afterwards. Without data, the edit
    					// dialog opens only when velocityModel is a GridTransform.
    					if (RefractionContext.getInstance().isDataLoaded())
      					{
                  // create the parameter editor dialog
                  GridParametersDialog dialog=new GridParametersDialog(binGrid,gridAngle,eventHandler.pointX,eventHandler.pointY);
                  // final update
                  ResourceLoader.saveGrid(binGrid);
    					}
              else if (velocityModel instanceof GridTransform)
			                {
	                       RefractionEditDialog rDialog=new RefractionEditDialog(binGrid,(GridTransform)velocityModel,gridAngle,eventHandler.pointX,eventHandler.pointY); 						
			                }                  
              
              this.redraw();
            }
        } catch (Exception ex) {ExceptionMonitor.add(ex);}
    }
  /**
   * Builds a LoopGuard over the working grid, then saves the grid and redraws.
   */
  public void process()
    {
      try
        {
          new LoopGuard(this.binGrid,true);
          // final update
          ResourceLoader.saveGrid(binGrid);
          this.redraw();
        } catch (Exception ex) {ExceptionMonitor.add(ex);
          // Any failure is logged and reported in an error dialog. The dialog call has its own try
          // so a failure there is logged too.
          try {JOptionPane.showMessageDialog(null,strings[38],strings[0],JOptionPane.ERROR_MESSAGE);} catch (Exception ex1) {ExceptionMonitor.add(ex1);}
        }
      
    }
  /**
   * Order matters: the context grid must get the panel's geometry and be updated before any trace
   * is located. Traces must be binned before the fold report can count cells.
   */
  public void rebin(boolean showMessage)
    {
      try
        {
          RefractionContext context=RefractionContext.getInstance();
          context.beginUpdate();
          boolean computeOffsets=context.offsetsEnabled();
          GridBinIndexer newDistbins=context.distanceBins();
          Grid3D_Conversion newBins=context.binGrid();

          // The context's distance bins are re-read after installing the panel's model, so
          // per-trace indexes come from that model.
          if (computeOffsets) {context.setDistanceBins(velocityModel); newDistbins=context.distanceBins();}

          newBins.setBinSize(this.binGrid.inlineBinSize(),this.binGrid.crosslineBinSize());
          newBins.setOrigin(binGrid.originX(),this.binGrid.originY());
          newBins.setInlineAngle(this.binGrid.inlineAngle());
          newBins.setCrosslineAtOrigin(this.binGrid.crosslineAtOrigin());
          newBins.setInlineAtOrigin(this.binGrid.inlineAtOrigin());
          ResourceLoader.saveGrid(newBins);
          context.updateGrid();

          Field2D binFold=context.foldField();
          binFold.fill(0.0f);
          float fold[][]=binFold.values();
        	// Counts traces whose fold cell could not be set. Only the first nine failures (cbc 1
        	// to 9) print a stack trace, and the loop carries on.
        	int cbc=0;

        	ITraceTable traceTable=context.dataset().traceTable();  
          // The progress range is in thousands of rows, for example 2,500,000 rows gives a maximum
          // of 2500.
          this.progressBar.setMaximum((int)(traceTable.rowCount()/1000));
          int binColumn=traceTable.column_indexOfColumn(strings[41]);
          int lineColumn=traceTable.column_indexOfColumn(strings[40]);
          int shotIndexColumn=traceTable.column_indexOfColumn(strings[10]);
          int recvIndexColumn=traceTable.column_indexOfColumn(strings[5]);
          // Stays -9999 unless offsets are enabled, and it is written only in that case.
          int dbinColumn = -9999;
          if (computeOffsets) dbinColumn=traceTable.column_append(strings[8],DataType.Int);

          Table_Abstract shotTable=context.shotTable();
          HashMap_Integer shotRowMap=context.shotRowMap();
          int shotXColumn=shotTable.column_indexOfColumn(strings[16]);
          int shotYColumn=shotTable.column_indexOfColumn(strings[6]);
          int shotLiveColumn=shotTable.column_indexOfColumn(strings[11]);

          Table_Abstract recvTable=context.receiverTable();
          HashMap_Integer recvRowMap=context.receiverRowMap();
          int recvXColumn=recvTable.column_indexOfColumn(strings[16]);
          int recvYColumn=recvTable.column_indexOfColumn(strings[6]);
          int recvLiveColumn=recvTable.column_indexOfColumn(strings[21]);
          
          int maxDist=0;
          // Starts at Integer.MAX_VALUE so the first trace sets it. If no trace passes the ID
          // check, the stored minimum stays MAX_VALUE and the maximum stays 0.
          int minDist=Integer.MAX_VALUE;
          
          for (long tindex=0;tindex<traceTable.rowCount();++tindex)
					  {
					  	int shotID=traceTable.getInt(tindex,shotIndexColumn);
					  	int recvID=traceTable.getInt(tindex,recvIndexColumn);
					  	
					  	// A trace whose shot or receiver ID has no table row gets no bin, fold,
					  	// distance or offset bin.
					  	if (!shotRowMap.containsKey(shotID) || !recvRowMap.containsKey(recvID)) continue;
					  	
					  	int shotRow=shotRowMap.get(shotID);
					  	int recvRow=recvRowMap.get(recvID);
					  	double shotX=shotTable.getDouble(shotRow,shotXColumn);
					  	double shotY=shotTable.getDouble(shotRow,shotYColumn);
					  	boolean shotIsLive=shotTable.getBool(shotRow,shotLiveColumn);
					  	double recvX=recvTable.getDouble(recvRow,recvXColumn);
					  	double recvY=recvTable.getDouble(recvRow,recvYColumn);
					  	boolean recvIsLive=recvTable.getBool(recvRow,recvLiveColumn);
					  	
					  	// location
					  	double cbx=(shotX+recvX)*0.5;
					  	double cby=(shotY+recvY)*0.5;
			  			// distance index
					  	double dx=(recvX-shotX);
					  	double dy=(recvY-shotY);
					  	// Truncates the shot-receiver distance to an integer. For dx=3 and dy=4,
					  	// sqrt(25.001) is about 5.0001, giving 5.
					  	int index=(int)Math.sqrt(0.001+dx*dx+dy*dy);
					  	
					  	maxDist=Math.max(maxDist,index);
					  	minDist=Math.min(minDist,index);
					  	
	          	// P and Q are read right after setWorldLocation, so the location must be set
	          	// first.
	          	newBins.setWorldLocation(cbx,cby);
				  	  traceTable.putInt(tindex,binColumn,newBins.P);
				  	  traceTable.putInt(tindex,lineColumn,newBins.Q);
	
				  	  boolean isAttributed=shotIsLive || recvIsLive;
	          	
	          	// Fold is counted only for traces whose shot and receiver are both false in the
	          	// boolean columns read above.
	          	if (!isAttributed)
	          		{
					        try {binFold.setWorldLocation(cbx,cby); fold[binFold.cellX][binFold.cellY]+=1;} catch (Exception ex) {if (++cbc<10) ex.printStackTrace();}
	          		}
					    if (computeOffsets)
					      {
			          	// The offset bin comes from the midpoint through the distance-bin model.
			          	int vbin=newDistbins.binIndex(cbx,cby);
			          	traceTable.putInt(tindex,dbinColumn,vbin);
					      }
				  	  // Updates progress every 100,000 rows. paintImmediately is used because the
				  	  // loop holds the calling thread, which for a button click is the Swing event
				  	  // thread, so a normal repaint would wait until the end.
				  	  if (tindex%100000L==0)
				  			  {
		              this.progressBar.setValue((int)(tindex/1000));
		              this.progressBar.paintImmediately(0,0,1200,25);
				  			  }
					  }
          this.progressBar.setValue(0);
          // Saves the modified trace section and stores the distance range as parameters.
          traceTable.saveCurrentSection();
          context.parameters().string_put(strings[39],Integer.toString(maxDist));
          context.parameters().string_put(strings[42],Integer.toString(minDist));
      		context.saveParameters();

          float threshold;
          int count;
          int i;
          int j;
          boolean notFinished;
          // Bin area uses sizes divided by 1000 each, or by 5280 each when units are feet. For
          // example, 25 by 50 gives 0.025×0.05 = 0.00125 per bin.
          double binArea=newBins.inlineBinSize()/1000.0*(newBins.crosslineBinSize()/1000.0);
  				if (context.units_feet()) binArea=newBins.inlineBinSize()/5280.0*(newBins.crosslineBinSize()/5280.0);
          String path = context.projectPath()+strings[2];
          BufferedWriter bw=null;
          try
            {
              bw=new BufferedWriter(new FileWriter(path));
              bw.write(strings[34]);
              bw.write(Integer.toString(shotTable.row_count()));bw.newLine();
              bw.write(strings[32]);
              bw.write(Integer.toString(recvTable.row_count()));bw.newLine();
              bw.write(strings[15]);bw.newLine();
              notFinished=true;
              int fold2=1;
              // For each fold level n starting at 1, counts cells above n−0.5, which for whole
              // counts means at least n. The level where the count first drops to zero is still
              // written, then the loop stops. A maximum fold of 3 writes rows for 1, 2, 3 and 4.
              while (notFinished)
                {
                  count=0;
                  threshold=fold2-0.5f;
                  for (i=0;i<fold.length;++i)
                    {
                      for (j=0;j<fold[i].length;++j)
                        {
                          if (fold[i][j]>threshold) ++count;
                        }
                    }
                  double area=count*binArea;

                  bw.write(String.format(strings[29],fold2,count,(float)area));
                  bw.newLine();
                  // The fold-1 area is stored truncated to three decimals, for example 12.34567
                  // becomes 12345 and then 12.345.
                  if (fold2==1)
                    {
                      double tfold=(int)(1000.0*area);
                    	context.parameters().string_put(strings[14],Double.toString(tfold/1000));
                    	context.saveParameters();
                    }
                  ++fold2;
                  notFinished=count>=1;
                }
            } catch (Exception ex) {ex.printStackTrace();}
            // Closing runs outside the write try, so a write error still closes the file.
            try {if (bw!=null) {bw.flush();bw.close();}} catch (Exception ex) {ExceptionMonitor.add(ex);}
            if (showMessage) JOptionPane.showMessageDialog(null,strings[20]," ",JOptionPane.INFORMATION_MESSAGE);
            if (this.listener!=null) this.listener.get().rebinFinished(this);
            this.listener=null;
        } catch (Exception ex) {ExceptionMonitor.add(ex);}
    }
  /**
   * Estimates how far positions move per station. For each row it looks up to 10 rows ahead for
   * rows with the same offset and a station gap from 1 to 9, and averages the x and y step per
   * station. A second pass keeps only steps within 20% of the first-pass mean, per component.
   */
  protected void computeVelocity()
    {    
      try
        {
          DatabaseConnection db=RefractionContext.getInstance().database();
          Table_Abstract ft=db.readTable(strings[9],strings[23],Pecos.B);

          System.out.println(strings[25]+ft.row_count());

          double offsetVelX=0;
          double offsetVelY=0;
          // Starting near zero instead of at zero makes a run with no matching pairs divide to 0
          // rather than NaN.
          double offsetNumber=1e-20;

          int offsetColumn=ft.column_indexOfColumn(strings[3]);
          int stationColumn=ft.column_indexOfColumn(strings[7]);
          int xcolumn=ft.column_indexOfColumn(strings[16]);
          int ycolumn=ft.column_indexOfColumn(strings[6]);
          double firstX;
          double firstY;
          double firstStation;
          double firstOffset;
          double nextX;
          double nextY;
          double nextStation;
          int firstLine;
          int line;
          int maxline;

          for (firstLine=0;firstLine<ft.row_count();++firstLine)
            {
              // get initial position
              firstX=ft.getDouble(firstLine,xcolumn);
              firstY=ft.getDouble(firstLine,ycolumn);
              firstOffset=ft.getInt(firstLine,offsetColumn);
              firstStation=ft.getInt(firstLine,stationColumn);

              // Clamps the look-ahead window to the last row.
              maxline=Math.min(firstLine+10,ft.row_count()-1);
              for (line=firstLine+1;line<=maxline;++line)
                {
                  if (firstOffset==ft.getInt(line,offsetColumn))
                    {
                      nextStation=ft.getInt(line,stationColumn);
                        
                      if (nextStation-firstStation>=1 && nextStation-firstStation<10)
                        {
                          // get position at same offset
                          nextX=ft.getDouble(line,xcolumn);
                          nextY=ft.getDouble(line,ycolumn);
                          // For example, station 100 at x=0 and station 102 at x=50 give a step of
                          // 25 per station.
                          double currentX=(nextX-firstX)/(double)(nextStation-firstStation);
                          double currentY=(nextY-firstY)/(double)(nextStation-firstStation);
                          offsetVelX+=currentX;
                          offsetVelY+=currentY;
                          offsetNumber+=1.0;
                        }
                    }
                }
            }

          offsetVelX=offsetVelX/offsetNumber;
          offsetVelY=offsetVelY/offsetNumber;
          System.out.println(strings[31]+offsetVelX);
          System.out.println(strings[19]+offsetVelY);
          double vmag=Math.sqrt(offsetVelX*offsetVelX+offsetVelY*offsetVelY);
          System.out.println(strings[27]+vmag);

          // If a first-pass mean component is 0, its tolerance is 0, the strict < test rejects
          // every pair and the second-pass result is 0.
          double tolx=.2*Math.abs(offsetVelX);
          double toly=.2*Math.abs(offsetVelY);
          // first-pass mean, used to reject outliers in the second pass
          double meanX=offsetVelX;
          double meanY=offsetVelY;

          offsetVelX=0;
          offsetVelY=0;
          offsetNumber=1e-20;
          for (firstLine=0;firstLine<ft.row_count();++firstLine)
            {
              // get initial position
              firstX=ft.getDouble(firstLine,xcolumn);
              firstY=ft.getDouble(firstLine,ycolumn);
              firstOffset=ft.getInt(firstLine,offsetColumn);
              firstStation=ft.getInt(firstLine,stationColumn);

              maxline=Math.min(firstLine+10,ft.row_count()-1);
              for (line=firstLine+1;line<=maxline;++line)
                {
                  if (firstOffset==ft.getInt(line,offsetColumn))
                    {
                      nextStation=ft.getInt(line,stationColumn);
                        
                      if(nextStation-firstStation>=1 && nextStation-firstStation<10)
                        {
                          // get position at same offset
                          nextX=ft.getDouble(line,xcolumn);
                          nextY=ft.getDouble(line,ycolumn);
                          double currentX=(nextX-firstX)/(double)(nextStation-firstStation);
                          double currentY=(nextY-firstY)/(double)(nextStation-firstStation);
                          double tmpX=Math.abs(currentX-meanX);
                          double tmpY=Math.abs(currentY-meanY);
                          if (tmpX<tolx&&tmpY<toly)
                            {
                              offsetVelX+=currentX;
                              offsetVelY+=currentY;
                              offsetNumber+=1;
                            }
                        }
                    }
                }
            }
          offsetVelX=offsetVelX/offsetNumber;
          offsetVelY=offsetVelY/offsetNumber;
          System.out.println(strings[35]+offsetVelX);
          System.out.println(strings[22]+offsetVelY);
          vmag=Math.sqrt(offsetVelX*offsetVelX+offsetVelY*offsetVelY);
          System.out.println(strings[37]+vmag);
          // The heading is taken from the second-pass mean steps in radians, measured from the x
          // axis.
          double angle=Math.atan2(offsetVelY,offsetVelX);
        } catch (Exception ex) {ExceptionMonitor.add(ex);}
    }
  @Override
  public void actionPerformed(ActionEvent e)
    {
      try
        {
          // Timer ticks are counted, and only the second tick stops the timer and rebins without a
          // message box.
          if (e.getSource()==this.refreshTimer)
            {
						try
              {
                System.out.println(strings[28]);
                ++tickCount;
                if (tickCount==2)
                  {
                    this.refreshTimer.stop();
                    System.out.println(strings[18]);
                    this.rebin(false);
                  }
              } catch (Exception ex) {ExceptionMonitor.add(ex);}
            }

          else if (e.getSource()==velocityButton) this.computeVelocity();
          else if (e.getSource()==processButton) this.process();
          else if (e.getSource()==rebinButton)
          	{
          		try
          		  {
		            // The broadcast happens only after rebin returns, and only for an embedded
		            // panel.
		            this.rebin(true);
		            // broadcast
		            if (this.embedded) Messenger.broadcast(Messenger.Message.Rebinned,null,null);
          		  } catch (Exception ex) {ExceptionMonitor.add(ex);}
          	}
          else if (e.getSource()==closeButton)
            {
          		try
      				  {
		              // notify parent
		              if (this.listener!=null) {this.listener.get().closeRequested(this);}
      				  } catch (Exception ex) {ExceptionMonitor.add(ex);}
            }
        } catch (Exception ex) {ExceptionMonitor.add(ex);}
    }
  }
