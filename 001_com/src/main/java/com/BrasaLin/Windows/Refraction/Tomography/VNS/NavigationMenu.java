/*
 * Builds a menu with three items on the given menu bar and opens application components when they
 * are clicked. The constructor adds the menu and then its items through createItem, which
 * registers this object as each item's listener. actionPerformed compares the event source with
 * the stored item fields and asks the shared component manager to show the matching component by
 * class name and label strings. Failures are passed to ExceptionMonitor instead of being thrown.
 */
package com.BrasaLin.Windows.Refraction.Tomography.VNS;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Windows.Shared.IComponentManager;
import com.BrasaLin.Windows.Refraction.Tomography.TomographyPanel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;

public class NavigationMenu implements ActionListener{
    protected JMenu menu;
    protected JMenuItem dialogItem;
    protected JMenuItem configItem;
    protected JMenuItem summaryItem;
    /**
     * Filled once by the static block; the constructor and actionPerformed read it at fixed
     * positions, so the decoded order must match those indices.
     */
    private static final String[] labels;

    // Decodes the packed label strings chunk by chunk.
    static{
        String[] decoded=new String[9];
        int count=0;
        String packed="";
        int packedLength=packed.length();
        int chunkLength=8;
        int offset=-1;
        int key=71;
        boolean secondPart=false;
        int[] mask={41,47,24,53,15,125,108};
        // Each pass XORs one chunk with key combined with a seven-entry mask, and the character
        // right after a chunk gives the next chunk's length; when the first string runs out, a
        // second string is read with its own key and starting length, and the loop stops once that
        // one is exhausted too.
        while(true){
            offset++;
            char[] chars=packed.substring(offset,Math.min(offset+chunkLength, packed.length())).toCharArray();
            for(int j=0;j<chars.length;j++){
                chars[j]=(char)(chars[j]^(key^mask[j%7]));
            }
            decoded[count++]=new String(chars).intern();
            offset+=chunkLength;
            if(offset<packedLength){
                chunkLength=packed.charAt(offset);
            }else if(secondPart){
                break;
            }else{
                packed="";
                packedLength=packed.length();
                chunkLength=20;
                offset=-1;
                key=14;
                secondPart=true;
            }
        }
        labels=decoded;
    }

    public NavigationMenu(JMenuBar pixBar){
        // The menu is built before the try, so it exists even if adding it or an item fails; any
        // item after the failing step stays null.
        menu = new JMenu(labels[2]);
        try{
            pixBar.add(menu);
            dialogItem = createItem(menu, labels[6]);
            summaryItem = createItem(menu, labels[4]);
            // The separator sits between the first two items and the last one.
            menu.addSeparator();
            configItem = createItem(menu, labels[5]);
        }catch(Exception e){ExceptionMonitor.add(e);}
    }

    /**
     * Returns null if adding fails, which leaves the matching field null so that item never
     * matches in actionPerformed.
     */
    protected JMenuItem createItem(JMenu menu, String name){
        try{
            JMenuItem top=new JMenuItem(name);
            menu.add(top);
            top.addActionListener(this);
            return top;
        }catch(Exception e){ExceptionMonitor.add(e);}
        return null;
    }

    @Override
    public void actionPerformed(ActionEvent e){
        try{
            IComponentManager manager=
                SharedApplicationData.singleton().getComponentManager();
            // Sources are compared by reference; an event from none of the three items falls
            // through to the final check and does nothing.
            if(e.getSource()==dialogItem){
                manager.showComponent(
                    TraceDisplay.class.getName(),labels[3],labels[3],true);
                return;
            }
            if(e.getSource()==configItem){
                manager.showComponent(TomographyPanel.class.getName(),
                    labels[1],labels[0],true);
                return;
            }
            if(e.getSource()!=summaryItem){return;}
            manager.showComponent(VnsSolver.class.getName(),
                labels[8],labels[7],true);
        }catch(Exception ee){ExceptionMonitor.add(ee);}
    }
}
