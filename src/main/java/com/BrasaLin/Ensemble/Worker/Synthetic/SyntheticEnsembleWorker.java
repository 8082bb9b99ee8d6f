package com.BrasaLin.Ensemble.Worker.Synthetic;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Data.Synthetic.SyntheticCreator;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionSession;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

// Source worker that builds synthetic shot ensembles from the parameter tree.
public class SyntheticEnsembleWorker extends EnsembleWorker_Base implements ItemListener, ActionListener, DocumentListener{
	private static final String[] stringTable;
	// Class members
	protected JTabbedPane	tabbedPane=null;
	protected Ensemble		outputEnsemble=null;
	protected Ensemble		ensemble=new Ensemble();
	protected JLabel		traceCountLabel=new JLabel(SyntheticEnsembleWorker.stringTable[48]);
	protected JLabel		sampleCountLabel=new JLabel(SyntheticEnsembleWorker.stringTable[54]);
	protected JLabel		sampleIntervalLabel=new JLabel(SyntheticEnsembleWorker.stringTable[42]);
	protected JLabel		minFrequencyLabel=new JLabel(SyntheticEnsembleWorker.stringTable[57]);
	protected JLabel		maxFrequencyLabel=new JLabel(SyntheticEnsembleWorker.stringTable[5]);
	protected JLabel		taperStartLabel=new JLabel(SyntheticEnsembleWorker.stringTable[63]);
	protected JLabel		taperEndLabel=new JLabel(SyntheticEnsembleWorker.stringTable[11]);
	protected JLabel		maxOffsetLabel=new JLabel(SyntheticEnsembleWorker.stringTable[16]);
	protected JLabel		depthLabel=new JLabel(SyntheticEnsembleWorker.stringTable[40]);
	protected JLabel		gridSpacingXLabel=new JLabel(SyntheticEnsembleWorker.stringTable[9]);
	protected JLabel		gridSpacingYLabel=new JLabel(SyntheticEnsembleWorker.stringTable[34]);
	protected JLabel		gridSpacingZLabel=new JLabel(SyntheticEnsembleWorker.stringTable[18]);
	protected JLabel		recordTimeLabel=new JLabel(SyntheticEnsembleWorker.stringTable[29]);
	protected JLabel		recordTimeStepLabel=new JLabel(SyntheticEnsembleWorker.stringTable[8]);
	protected JLabel		recordTimeStartLabel=new JLabel(SyntheticEnsembleWorker.stringTable[4]);
	protected JLabel		recordTimeEndLabel=new JLabel(SyntheticEnsembleWorker.stringTable[3]);
	protected JLabel		spacerLabel=new JLabel(" ");
	protected JTextField	traceCountField=new JTextField(Integer.toString(1000));
	protected JTextField	sampleCountField=new JTextField(Integer.toString(2000));
	protected JTextField	sampleIntervalField=new JTextField(Integer.toString(500));
	protected JTextField	minFrequencyField=new JTextField(Double.toString(100.0));
	protected JTextField	maxFrequencyField=new JTextField(Double.toString(800.0));
	protected JTextField	taperStartField=new JTextField(Double.toString(100.0));
	protected JTextField	taperEndField=new JTextField(Double.toString(800.0));
	protected JTextField	maxOffsetField=new JTextField(Double.toString(100000.0));
	protected JTextField	depthField=new JTextField(Double.toString(100000.0));
	protected JTextField	gridSpacingXField=new JTextField(Double.toString(300.0));
	protected JTextField	gridSpacingYField=new JTextField(Double.toString(300.0));
	protected JTextField	gridSpacingZField=new JTextField(Double.toString(300.0));
	protected JTextField	recordTimeField=new JTextField(Double.toString(3000.0));
	protected JTextField	recordTimeStepField=new JTextField(Double.toString(5000.0));
	protected JTextField	recordTimeStartField=new JTextField(Double.toString(7000.0));
	protected JTextField	recordTimeEndField=new JTextField(Double.toString(9000.0));
	protected JTextField	maxTimeField;
	protected long			shotIndexLong;
	protected int			shotIndex=0;
	protected JCheckBox		applyCheckBox=new JCheckBox();
	protected SyntheticCreator	creator;
	
	
	public SyntheticEnsembleWorker(){
		try{			
			workerName=SyntheticEnsembleWorker.stringTable[47];
			category=SyntheticEnsembleWorker.stringTable[58];
			description=SyntheticEnsembleWorker.stringTable[60];
			acceptsInput=false;
			isSink=false;
			isSource=true;
		}catch(Exception e){
			ExceptionMonitor.add(e);
		}}


	@Override
	public String uniqueID(){
		return SyntheticEnsembleWorker.stringTable[51];
	}


	@Override
	public boolean prepareSource(){
		try{
			shotIndex=0;
			return true;
		}catch(Exception e){
			ExceptionMonitor.add(e);
		}
		return false;
	}


	@Override
	public boolean hasMoreEnsembles(){
		try{
			try{
				if(creator==null){
					creator=new SyntheticCreator();
				}}catch(Exception e){throw wrapException(e);}
			try{
				if(shotIndex==0){
					creator.createGeometry(parameters);
					creator.setVelocityModel(parameters);
				}}catch(Exception e){throw wrapException(e);}
			if(shotIndex>=creator.shotCount()){
				return false;
			}
			int			sampleCount;
			int			traceCount=1000;
			sampleCount=shotIndex+traceCount;
			ensemble.clearTraces(false);
			storeWidgetValues(false);
			creator.createEnsemble(ensemble,sampleCount,this.applyCheckBox.isSelected());
			shotIndex+=1;
			return true;
		}catch(Exception e){
			ExceptionMonitor.add(e);
		}
		return false;
	}


	@Override
	public Ensemble nextEnsemble(){
		try{
			return ensemble;
		}catch(Exception e){
			ExceptionMonitor.add(e);
		}
		return null;
	}


	@Override
	public void itemStateChanged(ItemEvent e){
		try{
			getParametersFromWidget();
		}catch(Exception ee){
			ExceptionMonitor.add(ee);
		}
	}

	
	@Override
	public boolean hasEditorWidget(){
		return true;
	}
	@Override
	public JComponent editorWidget() throws Exception{
		RefractionSession[] sessions=RefractionCache.getSessions();
		JTabbedPane	pane;
		try{
			parameters.int_get(traceCountField,SyntheticEnsembleWorker.stringTable[33],1000);
			parameters.int_get(sampleCountField,SyntheticEnsembleWorker.stringTable[36],2000);
			parameters.int_get(sampleIntervalField,SyntheticEnsembleWorker.stringTable[55],500);
			parameters.double_get(minFrequencyField,SyntheticEnsembleWorker.stringTable[1],100.0);
			parameters.double_get(maxFrequencyField,SyntheticEnsembleWorker.stringTable[7],800.0);
			parameters.double_get(taperStartField,SyntheticEnsembleWorker.stringTable[21],100.0);
			parameters.double_get(taperEndField,SyntheticEnsembleWorker.stringTable[26],800.0);
			parameters.double_get(maxOffsetField,SyntheticEnsembleWorker.stringTable[50],100000.0);
			parameters.double_get(depthField,SyntheticEnsembleWorker.stringTable[37],100000.0);
			parameters.double_get(this.gridSpacingXField,SyntheticEnsembleWorker.stringTable[46],300.0);
			parameters.double_get(this.gridSpacingYField,SyntheticEnsembleWorker.stringTable[13],300.0);
			parameters.double_get(this.gridSpacingZField,SyntheticEnsembleWorker.stringTable[28],300.0);
			parameters.double_get(this.recordTimeField,SyntheticEnsembleWorker.stringTable[52],3000.0);
			parameters.double_get(this.recordTimeStepField,SyntheticEnsembleWorker.stringTable[10],5000.0);
			parameters.double_get(this.recordTimeStartField,SyntheticEnsembleWorker.stringTable[2],7000.0);
			parameters.double_get(this.recordTimeEndField,SyntheticEnsembleWorker.stringTable[22],9000.0);
			tabbedPane=new JTabbedPane();
			GridLayoutWidget	configureEstimator=new GridLayoutWidget(3,null);
			int	row=0;
			configureEstimator.addSimple(row++,traceCountLabel,traceCountField);
			configureEstimator.addSimple(row++,sampleCountLabel,sampleCountField);
			configureEstimator.addSimple(row++,sampleIntervalLabel,sampleIntervalField);
			configureEstimator.addSimple(row++,minFrequencyLabel,minFrequencyField);
			configureEstimator.addSimple(row++,maxFrequencyLabel,maxFrequencyField);
			configureEstimator.addSimple(row++,taperStartLabel,taperStartField);
			configureEstimator.addSimple(row++,taperEndLabel,taperEndField);
			configureEstimator.addSimple(row++,this.spacerLabel,this.spacerLabel);
			configureEstimator.addSimple(row++,maxOffsetLabel,maxOffsetField);
			configureEstimator.addSimple(row++,depthLabel,depthField);
			tabbedPane.add(configureEstimator,SyntheticEnsembleWorker.stringTable[45]);
			LinearLayoutWidget	locationGroup=LinearLayoutWidget.vert(3,null);
			applyCheckBox.setSelected(parameters.bool_get(SyntheticEnsembleWorker.stringTable[12]));
			double	maxTime=parameters.double_get(SyntheticEnsembleWorker.stringTable[56],2000.0);
			maxTimeField=new JTextField(Double.toString(maxTime));
			maxTimeField.addActionListener(this);
			locationGroup.addHorzPair(applyCheckBox,0,new JLabel(SyntheticEnsembleWorker.stringTable[14]),10);
			locationGroup.addHorzPair(new JLabel(SyntheticEnsembleWorker.stringTable[32]),0,maxTimeField,10);
			GridLayoutWidget	layout=locationGroup.createGridLayoutWidget(0,null,0);
			row=0;
			layout.addSimple(row++,gridSpacingXLabel,gridSpacingXField);
			layout.addSimple(row++,gridSpacingYLabel,gridSpacingYField);
			layout.addSimple(row++,gridSpacingZLabel,gridSpacingZField);
			layout.addSimple(row++,spacerLabel,spacerLabel);
			layout.addSimple(row++,recordTimeLabel,recordTimeField);
			layout.addSimple(row++,recordTimeStepLabel,recordTimeStepField);
			layout.addSimple(row++,recordTimeStartLabel,recordTimeStartField);
			layout.addSimple(row++,recordTimeEndLabel,recordTimeEndField);
			tabbedPane.add(locationGroup,SyntheticEnsembleWorker.stringTable[0]);
			pane=tabbedPane;
		}catch(Exception e){
			ExceptionMonitor.add(e);
			throw e;
		}
		if(sessions!=null){
			RefractionSession.setFlags(new int[5]);
		}
		return pane;
	}


	@Override
	public void getParametersFromWidget(){
		try{
			storeWidgetValues(false);
		}catch(Exception e){
			ExceptionMonitor.add(e);
		}}


	@Override
	public double percentDone(){
		if(creator!=null){
			return 100.0*shotIndex/(0.01+creator.shotCount());
		}
		return 0.0;
	}


	protected void work(Ensemble s) throws Exception{
		try{
			outputEnsemble=s;
		}catch(Exception e){
			ExceptionMonitor.add(e);
			workSucceeded=false;
			errorMessage=e.getMessage();
		}}


	public int outputCount(){
		return 1;
	}


	public boolean outputValid(int outputIndex) throws Exception{
		try{
			if(outputIndex!=0){
				return false;
			}
			return outputEnsemble!=null;
		}catch(Exception e){
			throw wrapException(e);
		}}


	public String outputName(int index) throws Exception{
		try{
			if(index==0){
				return SyntheticEnsembleWorker.stringTable[53];
			}}catch(Exception e){
			throw wrapException(e);
		}
		return SyntheticEnsembleWorker.stringTable[25];
	}


	@Override
	public Ensemble output(int index) throws Exception{
		try{
			if(index==0){
				return outputEnsemble;
			}
			return null;
		}catch(Exception e){
			throw wrapException(e);
		}}


	public void reloadEditorWidgetFromParams(){
	}


	@Override
	public void actionPerformed(ActionEvent arg0){
		try{
			getParametersFromWidget();
			broadcast(this,SyntheticEnsembleWorker.stringTable[6]);
		}catch(Exception e){
			ExceptionMonitor.add(e);
		}}


	@Override
	public void insertUpdate(DocumentEvent e){
		try{
			this.storeWidgetValues(false);
		}catch(Exception ee){
			ExceptionMonitor.add(ee);
		}}


	@Override
	public void removeUpdate(DocumentEvent e){
		try{
			this.storeWidgetValues(false);
		}catch(Exception ee){
			ExceptionMonitor.add(ee);
		}}


	@Override
	public void changedUpdate(DocumentEvent e){
		try{
			this.storeWidgetValues(false);
		}catch(Exception ee){
			ExceptionMonitor.add(ee);
		}}


	public void storeWidgetValues(boolean	broadcastChange){
		try{
			if(tabbedPane==null){
				// Can be called before the GUI is created.
				return;
			}
			int		traceCount=Tools_Widget.extractInteger(traceCountField,1000,1,1000000);
			int		sampleCount=Tools_Widget.extractInteger(sampleCountField,2000,1,3000000);
			int		sampleInterval=Tools_Widget.extractInteger(sampleIntervalField,500,1,10000000);
			double	minFrequency=Tools_Widget.extractDouble(minFrequencyField,100.0,1.0,1000.0);
			double	maxFrequency=Tools_Widget.extractDouble(maxFrequencyField,800.0,1.0,10000.0);
			double	taperStart=Tools_Widget.extractDouble(taperStartField,100.0,1.0,1000.0);
			double	taperEnd=Tools_Widget.extractDouble(taperEndField,800.0,1.0,10000.0);
			double	maxOffset=Tools_Widget.extractDouble(maxOffsetField,100000.0,0.0,Double.MAX_VALUE);
			double	depth=Tools_Widget.extractDouble(depthField,100000.0,0.0,Double.MAX_VALUE);
			double	gridXSpacing=Tools_Widget.extractDouble(this.gridSpacingXField,300.0,1.0,100000000.0);
			double	gridYSpacing=Tools_Widget.extractDouble(this.gridSpacingYField,300.0,1.0,100000000.0);
			double	gridZSpacing=Tools_Widget.extractDouble(this.gridSpacingZField,300.0,1.0,100000000.0);
			double	recordTimeWidth=Tools_Widget.extractDouble(this.recordTimeField,3000.0,50.0,1000000.0);
			double	recordTimeStep=Tools_Widget.extractDouble(this.recordTimeStepField,5000.0,recordTimeWidth+1.0,1000000.0);
			double	recordTimeStart=Tools_Widget.extractDouble(this.recordTimeStartField,7000.0,recordTimeStep+1.0,1000000.0);
			double	recordTimeEnd=Tools_Widget.extractDouble(this.recordTimeEndField,9000.0,recordTimeStart+1.0,1000000.0);
			ParameterTree	tree=parameters;
			tree.int_put(SyntheticEnsembleWorker.stringTable[59],traceCount);
			parameters.int_put(SyntheticEnsembleWorker.stringTable[17],sampleCount);
			parameters.int_put(SyntheticEnsembleWorker.stringTable[38],sampleInterval);
			parameters.double_put(SyntheticEnsembleWorker.stringTable[44],minFrequency);
			parameters.double_put(SyntheticEnsembleWorker.stringTable[31],maxFrequency);
			parameters.double_put(SyntheticEnsembleWorker.stringTable[62],taperStart);
			parameters.double_put(SyntheticEnsembleWorker.stringTable[15],taperEnd);
			parameters.double_put(SyntheticEnsembleWorker.stringTable[27],maxOffset);
			parameters.double_put(SyntheticEnsembleWorker.stringTable[41],depth);
			boolean	applyNoise=applyCheckBox.isSelected();
			parameters.bool_put(SyntheticEnsembleWorker.stringTable[39],applyNoise);
			double	maxTime;
			maxTime=Tools_Widget.extractDouble(maxTimeField,2000.0,0.0,20000.0);
			try{
				parameters.double_put(SyntheticEnsembleWorker.stringTable[35],maxTime);
				parameters.double_put(SyntheticEnsembleWorker.stringTable[49],gridXSpacing);
				parameters.double_put(SyntheticEnsembleWorker.stringTable[23],gridYSpacing);
				parameters.double_put(SyntheticEnsembleWorker.stringTable[30],gridZSpacing);
				parameters.double_put(SyntheticEnsembleWorker.stringTable[61],recordTimeWidth);
				parameters.double_put(SyntheticEnsembleWorker.stringTable[19],recordTimeStep);
				parameters.double_put(SyntheticEnsembleWorker.stringTable[24],recordTimeStart);
				parameters.double_put(SyntheticEnsembleWorker.stringTable[20],recordTimeEnd);
				if(broadcastChange){
					broadcast(this,SyntheticEnsembleWorker.stringTable[43]);
				}}catch(Exception e){throw wrapException(e);}
		}catch(Exception e){
			ExceptionMonitor.add(e);
		}}
	private static Exception wrapException(Exception e){return e;}
	static{
		// Decodes the string table.
		String[]	table=new String[64];
		int			count=0;
		String		encoded="";
		int			encodedLength=encoded.length();
		char		chunkLength='\u0005';
		int			position=-1;
		int			seed=32;
		boolean		secondBlock=false;
		for(;;){
			position+=1;
			char[]	chars=encoded.substring(position,Math.min(position+chunkLength, encoded.length())).toCharArray();
			for(int	index=0;index<chars.length;index+=1){
				int	mask;
				switch(index%7){
					case 0:
						mask=24;
						break;
					case 1:
						mask=36;
						break;
					case 2:
						mask=19;
						break;
					case 3:
						mask=66;
						break;
					case 4:
						mask=116;
						break;
					case 5:
						mask=75;
						break;
					default:
						mask=97;
						break;
				}
				chars[index]=(char)(chars[index]^(seed^mask));
			}
			table[count++]=new String(chars).intern();
			position+=chunkLength;
			if(position<encodedLength){
				chunkLength=encoded.charAt(position);
				continue;
			}
			if(secondBlock){
				break;
			}
			encoded="";
			encodedLength=encoded.length();
			chunkLength='\u000f';
			position=-1;
			seed=94;
			secondBlock=true;
		}
		stringTable=table;
	}}
