package com.BrasaLin.Windows.Refraction.Import.WizardSegy;

import com.SoldeBex.Seismic.Segy.Segy;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.Shared.FileListPanel;
import com.BrasaLin.Windows.Wizard.WizardPage;

import java.awt.Color;
import java.util.ArrayList;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

public class FileListPage extends LinearLayoutWidget
	implements WizardPage, GenericObjectListener.Listener
{
	// configuration settings
	protected ImportSettings settings;
	
	// file list
	protected FileListPanel fileList =
		new FileListPanel($(3));
		
	// status
	protected JLabel statusLabel = new JLabel(" ");

	// total file size
	protected double totalBytes = 0;

	// construction
	public FileListPage(ImportSettings settings)
	{
		super(Direction.Vertical, 3, null);
		
		try
		{
			// save settings
			this.settings = settings;

			// add components
			addComponent(fileList, 10);
			addComponent(statusLabel, 0);
			
			// listen for file list changes
			fileList.getFileListener().addListener(this);
		}
		catch (Exception e) {ExceptionMonitor.add(e);}
	}

	// listener
	@Override
	public void reset() {}
	public void handleGenericObjectListener(Object object, Object o)
	{
		try {validate();}
		catch (Exception e) {ExceptionMonitor.add(e);}
	}
	@Override
	public GenericObjectListener getChangeListener()
	{
		return null;
	}

	// scan files to ensure they exist and are valid segy files
	// and to sum their size in bytes
	protected void scanFiles()
	{
		RefractionContext[] refractionTable = 
			ImportSettings.getRefractionTable();
				
		try
		{
			// for each file
			totalBytes = 0;
			ArrayList<String> okFileList = new ArrayList<String>();
			for (String fileName : fileList.getFileNames())
			{
				// process header
				Segy segy = new Segy();
				
				// read file header
				segy.setFileName(fileName);
				
				// abort if a refraction table is present
				if (refractionTable != null)
					return;
					
				// if file is valid
				if (segy.isFileOK())
				{
					okFileList.add(fileName);
					totalBytes += segy.fileByteCount();
					continue;
				}
						
				// warn user that file is invalid
				JOptionPane.showMessageDialog(null, 
					fileName + $(1), " ",
					JOptionPane.ERROR_MESSAGE);
			}
			
			// update file list
			fileList.setFileNames(okFileList, false);
		}
		catch (Exception e) {ExceptionMonitor.add(e);}
	}
	
	// validate inputs
	@Override
	public boolean validate()
	{
		try
		{
			// scan and clean up files, if any
			scanFiles();

			// must select at least one file
			boolean ok = true;
			if (fileList.getFileNames().size() < 1)
			{
				statusLabel.setForeground(Color.red);
				statusLabel.setText($(0));
				ok = false;
			}
			else
			{
				// show status
				statusLabel.setForeground(Color.blue);
				statusLabel.setText($(2));
			}
			
			// result
			return ok;
		}
		catch (Exception e) {ExceptionMonitor.add(e);}
		return false;
	}
	
	// transfer results to configuration
	@Override
	public void applySettings()
	{
		try
		{
			// selected file names
			settings.headerNames = fileList.getFileNames();
		}
		catch (Exception e) {ExceptionMonitor.add(e);}
	}
	
	// notify user interface that page is being shown
	@Override
	public void onPageShown()
	{
		try
		{
			// validate current state
			validate();
		}
		catch (Exception e) {ExceptionMonitor.add(e);}
	}
	
	// decode string table
	private static final String [] messages;
	static
	{
		String [] decoded = new String [4];
		int count = decode(decoded, 0, "", '%', 109);
		decode(decoded, count, "", '\u0002', 38);
		messages = decoded;
	}
	
	// decode a block of length-prefixed strings into the table
	private static int decode(String [] target, int count, String block, int length, int key)
	{
		int position = 0;
		while (true)
		{
			char [] chars = block.substring(position, Math.min(position + length, block.length())).toCharArray();
			for (int index = 0; index < chars.length; index++)
				chars[index] = (char)(chars[index] ^ (key ^ mask(index % 7)));
			target[count++] = new String(chars).intern();
			position += length;
			if (position >= block.length())
				return count;
			length = block.charAt(position);
			position++;
		}
	}
	
	// per-position mask value
	private static int mask(int index)
	{
		switch (index)
		{
			case 0: return 5;
			case 1: return 31;
			case 2: return 123;
			case 3: return 14;
			case 4: return 3;
			case 5: return 22;
			default: return 111;
		}
	}
	
	private static String $(int index) {return messages[index];}		
}
