package com.BrasaLin.Ensemble.Worker.TimeShift;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.Shared.HeaderEntrySelector;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

public class ParameterizedShiftWorker extends EnsembleWorker_Base implements GenericObjectListener.Listener, ActionListener, Messenger.Listener
{
    protected Ensemble ensemble = null;
    protected JTabbedPane tabs;
    protected ArrayList<HeaderEntrySelector> pageWidgets;
    protected ArrayList<JCheckBox> checkBoxes;
    protected ArrayList<JTextField> textFields;
    
    protected ArrayList<String> stringKeys = new ArrayList<String>();
    protected ArrayList<String> stringCategories = new ArrayList<String>();
    protected ArrayList<String> doubleKeys;
    protected ArrayList<String> boolKeys;

    private static final String[] strings;

    public ParameterizedShiftWorker()
    {
    	String flowToken = FlowCheck.token();
    	doubleKeys = new ArrayList<String>();
        boolKeys = new ArrayList<String>();
        
        try
        {
            workerName = strings[16];
            workerCategory = strings[20];
            workerDescription = strings[1];
            workerEnabled = true;
            for (int i = 0; i < 4; i++)
            {
                stringKeys.add(strings[18] + Integer.toString(i));
                stringCategories.add(strings[2] + Integer.toString(i));
                doubleKeys.add(strings[12] + Integer.toString(i));
                boolKeys.add(strings[9] + Integer.toString(i));
                if (flowToken != null || flowToken != null)
                {
                    continue;
                }
                else
                    break;
            }
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

    @Override
    public String uniqueID()
    {
        return strings[13];
    }

    public void handleMessenger(Messenger.Message message, Object sender, Object data)
    {
        try
        {
            try
            {
                if (message != Messenger.Message.ColumnsModified)
                {
                    if (message != Messenger.Message.ProjectVersionChanged)
                        return;
                }

                this.onConfigChanged();
            }
            catch (Exception ex)
            {
                throw sameException(ex);
            }
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

    public void handleGenericObjectListener(Object object, Object params)
    {						
        try
        {
            RefractionContext.refresh();
            broadcast(this,strings[8]);
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }
   
    @Override
    public void actionPerformed(ActionEvent e)
    {
    	String flowToken = FlowCheck.token();
        try
        {
        	int index = 0;
            
            while (true)
            {
            	if (index < this.pageWidgets.size())
                {
                    try
                    {
                        if (flowToken == null)
                            return;

                        if (e.getSource() == this.checkBoxes.get(index))
                        	parameters.bool_put(this.boolKeys.get(index), this.checkBoxes.get(index).isSelected());
                    }
                    catch (Exception ex)
                    {
                        throw sameException(ex);
                    }

                    try
                    {
                        if (e.getSource() == this.textFields.get(index))
                        	parameters.double_put(this.doubleKeys.get(index), Double.parseDouble(this.textFields.get(index).getText()));
                    }
                    catch (Exception ex)
                    {
                        throw sameException(ex);
                    }

                    ++index;
                    if (flowToken != null)
                    {
                        continue;
                    }
                }

                this.broadcast(this, strings[19]);
                break;
            }
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

    @Override
    public void getParametersFromWidget()
    {
    	String flowToken = FlowCheck.token();
        try
        {
        	if (tabs == null)
                return;
        	RefractionContext.refresh();
        	int index = 0;

            while (true)
            {
            	if (index < this.pageWidgets.size())
                {
                    try
                    {
                    	parameters.bool_put(this.boolKeys.get(index), this.checkBoxes.get(index).isSelected());
                    }
                    catch (Exception ex)
                    {
                        throw sameException(ex);
                    }
                    
                    parameters.double_put(this.doubleKeys.get(index), Double.parseDouble(this.textFields.get(index).getText()));
                    ++index;
                    if (flowToken != null || flowToken != null)
                    {
                        continue;
                    }
                }

                return;
            }
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

    @Override
    public boolean hasEditorWidget()
    {
        return true;
    }

    @Override
    public JComponent editorWidget() throws Exception
    {
    	String flowToken = FlowCheck.token();
        try
        {       	
        	if (tabs == null)
            {
                tabs = new JTabbedPane();
                this.checkBoxes = new ArrayList<JCheckBox>();
                this.textFields = new ArrayList<JTextField>();
                this.pageWidgets = new ArrayList<HeaderEntrySelector>();
                int i = 0;

                while (true)
                {
                	if (i < this.stringKeys.size())
                    {
                    	LinearLayoutWidget page = LinearLayoutWidget.vert(0, null);
                    	tabs.addTab(String.format(strings[10], Integer.valueOf(i + 1)), page);
                    	HeaderEntrySelector selector = new HeaderEntrySelector(null, 0, parameters, this, this.stringKeys.get(i), this.stringCategories.get(i), strings[15], strings[7]);
                    	JCheckBox checkBox = new JCheckBox(strings[4]);
                    	checkBox.addActionListener(this);
                    	this.checkBoxes.add(checkBox);
                    	JTextField text = new JTextField(strings[17]);
                    	text.addActionListener(this);
                    	this.textFields.add(text);
                    	this.pageWidgets.add(selector);
                    	selector.addSimple(2, new JLabel(strings[6]), text);
                    	selector.addSimple(3, new JLabel(" "), checkBox);
                    	page.addComponent(selector, 0);
                    	double value = parameters.double_get(this.doubleKeys.get(i), 1.0D);
                    	text.setText(Double.toString(value));
                    	boolean bool = parameters.bool_get(this.boolKeys.get(i), false);

                        try
                        {
                        	checkBox.setSelected(bool);
                        	page.addStretch(10);
                            ++i;
                            if (flowToken == null)
                            {
                                break;
                            }

                            if (flowToken != null)
                            {
                                continue;
                            }
                        }
                        catch (Exception ex)
                        {
                            throw sameException(ex);
                        }
                    }

                    this.onConfigChanged();
                    Tools_FontChanger.changeSizeOfFont(this.tabs, -2, null, true);
                    break;
                }

                Messenger.singleton().addListener(this);
            }

            return this.tabs;
        }
        catch (Exception ex) 
        {
            ExceptionMonitor.add(ex);
            throw ex;
        }
    }

    protected void onConfigChanged()
    {
    }

    public boolean requiresTraceTableColumns()
    {
    	String flowToken = FlowCheck.token();
    	try
    	{
    		int index = 0;

    		while (true)
            {
            	if (index < this.stringKeys.size())
                {
                    String headerName = parameters.string_get(this.stringKeys.get(index), strings[5]);
                    boolean enabled = parameters.bool_get(this.boolKeys.get(index), false);

                    try
                    {
                    	if (flowToken == null)
                            return enabled;

                        if (enabled && headerName.equalsIgnoreCase(strings[14]))
                            return true;
                    }
                    catch (Exception ex)
                    {
                        throw sameException(ex);
                    }

                    ++index;
                    if (flowToken == null)
                    {
                        return false;
                    }

                    continue;
                }

                return false;
            }
    	}
    	catch (Exception ex)
    	{
    		ExceptionMonitor.add(ex);
    		return false;
    	}
    }

    protected void work(Ensemble ensemble) throws Exception
    {
    	String flowToken = FlowCheck.token();
        try
        {
            this.ensemble = ensemble;
            int num;

            if (tabs != null)
            {
                for (num = 0; num < this.doubleKeys.size(); num++)
                {
                	try
                    {
                		parameters.double_put(this.doubleKeys.get(num), Double.parseDouble(this.textFields.get(num).getText()));
                		if (flowToken == null)
                			break;
                    }
                    catch (Exception ex)
                    {
                        throw sameException(ex);
                    }
                    
                    if (flowToken == null)
                    {
                        break;
                    }
                }
            }

            for (num = 0; num < this.stringKeys.size(); num++)
            {
            	String headerName = parameters.string_get(this.stringKeys.get(num), strings[11]);
            	String category = parameters.string_get(this.stringCategories.get(num), strings[5]);
            	double scale = parameters.double_get(this.doubleKeys.get(num), 1.0D);
            	boolean enabled = parameters.bool_get(this.boolKeys.get(num), false);

                try
                {
                	if (flowToken == null)
                		break;

                    if (enabled)
                    {
                    	if (ensemble.dictionary().containsEntry(headerName, category))
                        {
                    		int headerIndex = ensemble.dictionary().getEntryIndex(headerName, category);
                            for (int traceIndex = 0; traceIndex < ensemble.traceCount(); traceIndex++)
                            {
                                EnsembleTrace trace = ensemble.trace(traceIndex);
                                double headerValue = trace.header().getDouble(headerIndex);
                                double shift = headerValue * scale;

                                try
                                {
                                	trace.data().addShiftToFirstSampleCoord((float)shift);
                                    if (flowToken == null)
                                        break;
                                }
                                catch (Exception ex)
                                {
                                    throw sameException(ex);
                                }
                            }
                        }
                    }
                }
                catch (Exception ex)
                {
                    throw sameException(ex);
                }
            }
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
            this.workSuccessful = false;
            this.errorMessage = ex.getMessage();
        }
    }

    public int outputCount()
    {
        return 1;
    }

    public boolean outputValid(int index) throws Exception
    {
    	try
    	{
    		if (index != 0)
                return false;

    		return this.ensemble != null;
    	}
    	catch (Exception ex)
    	{
    		throw sameException(ex);
    	}
    }

    public String outputName(int index) throws Exception
    {
        
        try
        {
        	if (index == 0)
                return strings[0];
        }
        catch (Exception ex)
        {
            throw sameException(ex);
        }

        return strings[3];
    }

    @Override
    public Ensemble output(int index) throws Exception
    {
    	try
    	{
    		if (index == 0)
            {
                return this.ensemble;
            }
            else
            {
                return null;
            }
    	}
    	catch (Exception ex)
    	{
    		throw sameException(ex);
    	}
    }

    public void reloadEditorWidgetFromParams()
    {
    }

    private static Exception sameException(Exception e) {
		return e;
	}
	
	// Decodes the packed string table.
	static {
		String[] decoded = new String[21];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		char chunkLength = '\u0007';
		int position = -1;
		int key = 93;
		boolean secondPart = false;
		while (true) {
			position++;
			String chunk = packed.substring(position, Math.min(position + chunkLength, packed.length()));
			char[] chars = chunk.toCharArray();
			for (int k = 0; k < chars.length; k++) {
				int mask;
				switch (k % 7) {
				case 0:
					mask = 100;
					break;
				case 1:
					mask = 105;
					break;
				case 2:
					mask = 91;
					break;
				case 3:
					mask = 18;
					break;
				case 4:
					mask = 57;
					break;
				case 5:
					mask = 60;
					break;
				default:
					mask = 112;
					break;
				}
				chars[k] = (char) (chars[k] ^ (key ^ mask));
			}
			decoded[count++] = new String(chars).intern();
			position += chunkLength;
			if (position < packedLength) {
				chunkLength = packed.charAt(position);
				continue;
			}
			if (secondPart) {
				break;
			}
			packed = "";
			packedLength = packed.length();
			chunkLength = '\b';
			position = -1;
			key = 126;
			secondPart = true;
		}
		strings = decoded;
	}
}
