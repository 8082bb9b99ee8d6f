package com.BrasaLin.Windows.Synthetic;

import com.SoldeBex.Shared.ExceptionMonitor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;

public class SettingsMenu implements ActionListener
{
    protected JMenu mainMenu;
    protected JMenu subMenu;
    protected JMenuItem openItem;

    public SettingsMenu(JMenuBar targetMenu)
    {
        mainMenu = new JMenu(strings[0]);
        subMenu = new JMenu(strings[2]);
        try
        {
            targetMenu.add(mainMenu);
            openItem = addMenuItem(mainMenu, strings[3]);
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    protected JMenuItem addMenuItem(JMenu parent, String label)
    {
        JMenuItem ret = null;
        try
        {
            ret = new JMenuItem(label);
            parent.add(ret);
            ret.addActionListener(this);
            return ret;
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
        return null;
    }

    protected void raiseError() throws Exception
    {
        try
        {
            Exception ex = new Exception(strings[1]);
            throw ex;
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        try
        {
            if (e.getSource() == openItem)
            {
                new SyntheticExportDialog();
                return;
            }

        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

    private static final String[] strings;
    static
    {
        // Strings are stored encoded and decoded once at class load.
        String[] result = new String[4];
        int count = 0;
        String encoded = "";
        int encodedLength = "".length();
        char chunkLength = '\t';
        int index = -1;
        int key = 39;
        boolean secondPass = false;
        while (true)
        {
            index++;
            String chunk = encoded.substring(index, Math.min(index + chunkLength, encoded.length()));
            char[] chars = chunk.toCharArray();
            for (int j = 0; j < chars.length; j++)
            {
                int mask;
                switch (j % 7)
                {
                    case 0:
                        mask = 76;
                        break;
                    case 1:
                        mask = 91;
                        break;
                    case 2:
                        mask = 37;
                        break;
                    case 3:
                        mask = 31;
                        break;
                    case 4:
                        mask = 95;
                        break;
                    case 5:
                        mask = 25;
                        break;
                    default:
                        mask = 113;
                        break;
                }
                chars[j] = (char) (chars[j] ^ (key ^ mask));
            }
            result[count++] = new String(chars).intern();
            index += chunkLength;
            if (index < encodedLength)
            {
                chunkLength = encoded.charAt(index);
                continue;
            }
            if (secondPass)
            {
                break;
            }
            secondPass = true;
            encoded = "";
            encodedLength = "".length();
            chunkLength = '\u0004';
            index = -1;
            key = 43;
        }
        strings = result;
    }
}
