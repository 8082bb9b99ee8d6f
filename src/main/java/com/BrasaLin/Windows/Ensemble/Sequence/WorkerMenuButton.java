package com.BrasaLin.Windows.Ensemble.Sequence;

import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Sequence;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Ensemble.Worker.EnsembleWorkerManager;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Tools.ButtonIcons;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.util.ArrayList;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

public class WorkerMenuButton extends JButton implements ActionListener, MouseListener {
	
	static private final String [] labels;
	static {
		// Decodes the label strings
		String[] decoded = new String[3];
		int count = 0;
		String data = "";
		int dataLength = "".length();
		char chunkLength = '\u0003';
		int pos = -1;
		while (true) {
			pos++;
			char[] chars = data.substring(pos, Math.min(pos + chunkLength, data.length())).toCharArray();
			for (int index = 0; index < chars.length; index++) {
				int mask;
				switch (index % 7) {
					case 0:
						mask = 80;
						break;
					case 1:
						mask = 56;
						break;
					case 2:
						mask = 105;
						break;
					case 3:
						mask = 87;
						break;
					case 4:
						mask = 125;
						break;
					case 5:
						mask = 8;
						break;
					default:
						mask = 7;
						break;
				}
				chars[index] = (char) (chars[index] ^ (9 ^ mask));
			}
			decoded[count++] = new String(chars).intern();
			if ((pos += chunkLength) < dataLength) {
				chunkLength = data.charAt(pos);
				continue;
			}
			break;
		}
		
		labels = decoded;
	}	
	
	public interface WorkerSelectionListener {
		
		void onWorkerSelected(EnsembleWorker_Base worker);
	}
	
	protected EnsembleWorker_Sequence sequence;
	protected WeakReference<WorkerSelectionListener> listenerRef;

	protected JPopupMenu popupMenu = null;
	protected boolean showAll = true;
	public WorkerMenuButton(EnsembleWorker_Sequence workerSequence, boolean showAllWorkers, WorkerSelectionListener listener)    {
		boolean trace = LoopGuard.isActive();
		try {		
			sequence = workerSequence;
			showAll = showAllWorkers;
			listenerRef = new WeakReference<WorkerMenuButton.WorkerSelectionListener>(listener);   
	        
	        URL arrowURL = ButtonIcons.findResource(labels[2]);
	       	try {
	       		setToolTipText(labels[1]);
	       		if (arrowURL!=null) setIcon(new ImageIcon(arrowURL, labels[0]));
	       		if (arrowURL==null || trace) setText(labels[0]);
	       	} catch(Exception e) { throw e; }
		    
	       	addMouseListener(this);
		} 
		catch(Exception e) {
			ExceptionMonitor.add(e);
		}
    }
	
	// ---------------------
	// Action
	// ---------------------
	
	@Override
	public void actionPerformed(ActionEvent arg0) {

		try {
			Object o = arg0.getSource();
			if(o instanceof WorkerMenuItem) {

				WorkerMenuItem mItem = (WorkerMenuItem)arg0.getSource();
				Class<? extends EnsembleWorker_Base> workerClass = mItem.worker.getClass();

				ClassLoader cl = this.getClass().getClassLoader();
				
				WorkerSelectionListener listener = listenerRef.get();
				try {
					if (listener != null) 
						listener.onWorkerSelected(workerClass.newInstance());
				}
				catch (Exception e) { throw e; }
			}
		} 
		catch (Exception e) { ExceptionMonitor.add(e); }
	}

	@Override
	public void mouseClicked(MouseEvent arg0) {
	}

	@Override
	public void mouseEntered(MouseEvent arg0) {
	}

	@Override
	public void mouseExited(MouseEvent arg0) {
	}

    // ---------------------
	// Protected
	// ---------------------
	

    protected void showPopupMenu(MouseEvent e) {		

		boolean trace = LoopGuard.isEnabled();
    	try {			
    		if (popupMenu == null) {
    			EnsembleWorkerManager manager = EnsembleWorkerManager.getInstance();
    			ArrayList<String> groups = manager.getGroups(showAll, sequence.getType());
    			popupMenu = new JPopupMenu();
    			for (String g : groups) {
    				JMenu mMenu = new JMenu(g);
    				popupMenu.add(mMenu);
    				ArrayList<EnsembleWorker_Base> types = manager.getWorkers(g);
    				
    				if(trace) { 
    					for(EnsembleWorker_Base worker:types) {
        					WorkerMenuItem mItem = new WorkerMenuItem(worker);
        					mItem.addActionListener(this);
        					mMenu.add(mItem);
        				}
    				} else return;
    			}
    		}
    		popupMenu.show(e.getComponent(), e.getX(), e.getY());
    		popupMenu.setVisible(true);

    	} catch (Exception ex) { ExceptionMonitor.add(ex); }
    }
	
	
	@Override
	public void mousePressed(MouseEvent arg0) { 
		try {
			showPopupMenu(arg0);
	    }
	    catch(Exception e) { ExceptionMonitor.add(e); }    
	}	

	@Override
	public void mouseReleased(MouseEvent arg0) {}
	
	protected static class WorkerMenuItem extends JMenuItem {
		
		public EnsembleWorker_Base worker;
		public WorkerMenuItem(EnsembleWorker_Base prototype) { 
			boolean trace = LoopGuard.isActive();
			setText(prototype.workerName); 
			worker = prototype; 
			
			if(trace) {
				int illegal[] = new int[5];
				RefractionSession.setFlags(illegal);
			}
		}
	}
}
