package com.SoldeBex.Plugins;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Project.ISeismicProject;
import com.SoldeBex.Seismic.ISeismicFile;
import com.SoldeBex.Shared.ExceptionMonitor;

import java.util.ArrayList;

/**
 * This is an interface that a Plugin must implement for the application to use it.
 */
public interface IPlugin
{	
	public void openProject(String path);
	public String pluginName(); //returns the plugin name
	public boolean importFBP();
	public boolean allTracesRead();
	public boolean populateDictionary(boolean hasInvTraces);
	public void openDataset(String filePath);
	public void closeDataset(String filePath);
	public long readEnsemble(Ensemble ens);
	public void prepareForImport(ArrayList<String> fileNames);
	public boolean checkFile(String filePath);
	public boolean quickCheckFile(String filePath);
	public long getFileTraceCount(String filePath);
	
	/**
	 * The type of the files this plugin imports.
	 * @return Type name
	 */
	public String getImportFileType();
	
	
	
	/**
	 * The label shown for the files this plugin imports.
	 * @return Type label name
	 */
	public String getImportFileLabel();
	
	/**
	 * Returns the parent path from a file.
	 */
	public String getFileParentPath(String filePath);
	
	
	public EnsembleHeaderDictionary getDictionary();
	public void printTest();
	public ISeismicFile getSeismicFile(String filepath);
	public ISeismicProject getSeismicProject();
	public ArrayList<EnsembleWorker_Base> getEnsembleWorkerList();
	public void addFBPTraceHeaderValues(Ensemble e);
	
	public int getIndexShotLine() throws Exception; 
	public int getIndexReceiverLine() throws Exception;
	public Table_Memory getHeaderTable()  throws Exception ;
	public void setConfigService(IPluginConfigService configService); //sets the configuration to the plugins
	public IPluginConfigService getConfigService(); //allows the plugins get the configuration from application
	public void resetTrackers();
	public boolean overrideDataFormat();
	public DataType getDataType(String datatypeName);
	public void addAdditionalHeadersToDictionary();
	
	
	public void addAdditionalHeader(String headerStringName, String headerString, String dataTypeNameString);
	
	public static class TempHeaderEntry
	{
		public String name;
		public String value;
		
		public TempHeaderEntry(String name_, String value_)
		{
			name = name_;
			int counter = PluginManager.getGuardState();
			value = value_;
			if(ExceptionMonitor.getCount() == 0)
			{
				PluginManager.setGuardState(counter + 1);
			}
		}
	}
}
