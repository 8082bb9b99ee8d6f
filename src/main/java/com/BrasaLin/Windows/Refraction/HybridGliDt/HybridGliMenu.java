package com.BrasaLin.Windows.Refraction.HybridGliDt;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Tools.Tools_Strings;
import com.SoldeBex.Windows.Shared.IComponentManager;
import com.BrasaLin.Action.Refraction.HybridGliDt.HybridGliAction;
import com.BrasaLin.Refraction.RefractionSession;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;

public class HybridGliMenu implements ActionListener {
    private static final String[] labels;

    // decodes the encoded label table
    static {
        String[] decoded = new String[15];
        int count = 0;
        String data = "";
        int dataLength = "".length();
        char chunkLength = '\u001b';
        int pos = -1;
        outer:
        while (true) {
            int key = 64;
            pos++;
            String chunk = data.substring(pos, Math.min(pos + chunkLength, data.length()));
            int pass = -1;
            while (true) {
                char[] chars = chunk.toCharArray();
                int index = 0;
                while (true) {
                    if (chars.length <= index) {
                        String value = new String(chars).intern();
                        switch (pass) {
                            case 0:
                                decoded[count++] = value;
                                if ((pos += chunkLength) < dataLength) {
                                    chunkLength = data.charAt(pos);
                                    break;
                                }
                                labels = decoded;
                                break outer;
                            default:
                                decoded[count++] = value;
                                if ((pos += chunkLength) < dataLength) {
                                    chunkLength = data.charAt(pos);
                                    continue outer;
                                }
                                data = "";
                                dataLength = "".length();
                                chunkLength = '\u0006';
                                pos = -1;
                                break;
                        }
                        key = 123;
                        pos++;
                        chunk = data.substring(pos, Math.min(pos + chunkLength, data.length()));
                        pass = 0;
                        break;
                    }
                    int mask;
                    switch (index % 7) {
                        case 0:
                            mask = 10;
                            break;
                        case 1:
                            mask = 100;
                            break;
                        case 2:
                            mask = 8;
                            break;
                        case 3:
                            mask = 23;
                            break;
                        case 4:
                            mask = 119;
                            break;
                        case 5:
                            mask = 72;
                            break;
                        default:
                            mask = 75;
                            break;
                    }
                    chars[index] = (char) (chars[index] ^ (key ^ mask));
                    index++;
                }
            }
        }
    }

    /**
     * menu added to the menu bar
     */
    protected JMenu menu;
    /**
     * shows the about dialog
     */
    protected JMenuItem aboutItem;
    /**
     * creates a new model
     */
    protected JMenuItem newItem;
    /**
     * opens the model view
     */
    protected JMenuItem openItem;

    public HybridGliMenu(JMenuBar parent) {
        String caption = labels[9];
        menu = new JMenu(caption);

        try {
            parent.add(menu);

            caption = labels[10];
            openItem = createItem(menu, caption);
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    protected JMenuItem createItem(JMenu menu, String caption) {
        try {
            JMenuItem item = new JMenuItem(caption);
            menu.add(item);
            item.addActionListener(this);
            return item;
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }

        return null;
    }

    @Override
    public void actionPerformed(ActionEvent ev) {
        try {
            IComponentManager icm = SharedApplicationData.singleton().getComponentManager();
            String name, caption;

            if (ev.getSource() == openItem) {
                name = HybridGliPanel.class.getName();
                caption = labels[11];
                icm.showComponent(name, caption, labels[12], true);
            } else if (ev.getSource() == newItem) {
                createNewItem();
            } else if (ev.getSource() == aboutItem) {
                showAbout();
            }
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    /**
     * Asks for a model name and starts the action creating it
     */
    protected void createNewItem() {
        try {
            String message = labels[3];
            String title = labels[14];
            int option = -1;
            String name = JOptionPane.showInputDialog(null, message, title, option);
            if (name == null) return;
            if (name.length() < 1) return;
            name = Tools_Strings.removeSpace(name);
            if (name.length() < 1) return;
            RefractionSession session = RefractionSession.getInstance();
            String folder;
            folder = session.projectPath() + "" + name;
            if (Tools_FileSystem.exists_path(folder)) {
                message = labels[0];
                title = labels[8];
                option = JOptionPane.ERROR_MESSAGE;
                JOptionPane.showMessageDialog(null, message, title, option);
                return;
            }
            HybridGliAction action = new HybridGliAction();
            action.parameters.bool_put(labels[7], false);
            action.parameters.bool_put(labels[4], false);
            action.parameters.string_put(labels[5], name);
            action.modelName = name;
            session.runAction(action);
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    protected void showAbout() {
        try {
            String dialog = labels[13];
            dialog += labels[1];
            dialog += labels[2];

            JOptionPane jop = new JOptionPane();
            jop.setMessage(dialog);
            jop.setMessageType(JOptionPane.INFORMATION_MESSAGE);

            dialog = labels[6];
            jop.createDialog(null, dialog).setVisible(true);
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }
}
