/*
 * Builds a horizontal split pane whose left column holds an action button, two CheckField
 * selectors and three grids of check rows, each row tied to one of three AsciiFile objects taken
 * from a GeometryLoader. Each CheckRow puts its name, status and result labels into a grid and
 * adds itself to the shared rows list, which findRow searches by section and item name.
 * validatePrimary and validateSecondary read their selector's state to decide which rows get
 * checked, then tell each row to refresh its labels. Both validations run once at construction and
 * again on every selector notification or button press; label texts are looked up by index in
 * static arrays filled by decoding routines at class load.
 */
package com.BrasaLin.Windows.Geometry;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Geometry.GeometryLoader;
import com.BrasaLin.Windows.ASCII.AsciiFile;
import com.BrasaLin.Windows.Shared.CheckField;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JSplitPane;

/**
 * Split pane that checks whether the expected items are present in the loaded files and shows the result of each check.
 */
public class ValidationPane extends JSplitPane implements GenericObjectListener.Listener, ActionListener
{
    /**
     * One checked item: an item name looked up in one AsciiFile, shown as a grid row of name,
     * status and result labels. As a non-static inner class it reads the outer pane's colour
     * fields on every update, so changing okColor, errorColor or idleColor takes effect at the
     * next update.
     */
    protected class CheckRow
    {
        //##########################################################################################################################################################
        /* DATA - CHECKROW */

        public AsciiFile value;

        /**
         * Status text always comes from statusMessages; the result label shows a message only
         * while the row is actually checked.
         */
        public JLabel statusLabel;
        public JLabel resultLabel;

        /**
         * sectionName is used only for matching in findRow; hasItem is called with itemName alone.
         */
        public String sectionName;
        public String itemName;

        //##########################################################################################################################################################
        /* CONSTRUCTORS */

        public CheckRow(AsciiFile value, String section, String item, GridLayoutWidget grid, int row, ArrayList<CheckRow> rows)
        {
            this.value = value;
            this.sectionName = section;
            this.itemName = item;
            this.statusLabel = new JLabel("",JLabel.CENTER);
            this.resultLabel = new JLabel("",JLabel.CENTER);
            // A JLabel is not opaque by default, so without this the background colours set in
            // update would not be painted.
            this.resultLabel.setOpaque(true);
            JLabel name = new JLabel(this.itemName,JLabel.RIGHT);
            // The grid places the name, status and result labels in the given row index, so
            // callers must pass consecutive indices to avoid overlapping rows.
            grid.addSimple(row,name,this.statusLabel,this.resultLabel);

            // Adding itself to the caller's list is what makes the row reachable through findRow;
            // a row missing from that list would never be refreshed by either validation.
            rows.add(this);
        }

        //##########################################################################################################################################################
        /* UPDATE */

        public boolean update(boolean screen)
        {
            try
            {
                // When screen is true the item is checked: the status shows message 3, and the
                // result gets message 2 with okColor if the file has the item, or message 1 with
                // errorColor if not, and the return value reports that outcome.
                if (screen)
                {
                    this.statusLabel.setText(CheckRow.statusMessages[3]);
                    if (this.value.hasItem(this.itemName))
                    {
                        this.resultLabel.setText(CheckRow.statusMessages[2]);
                        this.resultLabel.setBackground(ValidationPane.this.okColor);
                        return true;
                    }
                    else
                    {
                        this.resultLabel.setText(CheckRow.statusMessages[1]);
                        this.resultLabel.setBackground(ValidationPane.this.errorColor);
                        return false;
                    }
                }

                // When screen is false the row is reset to the idle look with message 0 and an
                // empty result, and it returns true so an unchecked row never counts as an error
                // in the validations' tallies.
                this.statusLabel.setText(CheckRow.statusMessages[0]);
                this.resultLabel.setText("");
                this.resultLabel.setBackground(ValidationPane.this.idleColor);
                return true;
            }
            catch (Exception e)
            {
                // Any exception, such as one thrown by hasItem, goes to ExceptionMonitor and
                // counts as a failed check.
                ExceptionMonitor.add(e);
                return false;
            }
        }

        //##########################################################################################################################################################
        /* DATA */

        private static final String[] statusMessages;

        /**
         * The first call's returned count is the index where the second block's parts start, so
         * the two calls must run in this order to fill all four slots.
         */
        static
        {
            String[] values = new String[4];
            int count = decodeStatusMessages("",2,85,values,0);
            decodeStatusMessages("",2,54,values,count);
            statusMessages = values;
        }

        // Decodes the length-prefixed parts of one encoded block into the target array, starting at count
        private static int decodeStatusMessages(String data, int firstLength, int key, String[] target, int count)
        {
            // position starts at -1 so the first increment lands on index 0; the first part uses
            // firstLength, and every later part's length is read from the char just before it.
            int length = data.length();
            int partLength = firstLength;
            int position = -1;
            while (true)
            {
                position++;
                // Math.min clips the last part at the end of data, so a stored length that runs
                // past the end gives a shorter part instead of throwing.
                char[] chars = data.substring(position,Math.min(position + partLength, data.length())).toCharArray();
                for (int index = 0; index < chars.length; index++)
                {
                    int mask;
                    // The mask cycles through seven values by the char's index within its part and
                    // restarts at case 0 for each part; each char is XORed with key ^ mask.
                    switch (index % 7)
                    {
                        case 0:
                            mask = 68;
                            break;
                        case 1:
                            mask = 40;
                            break;
                        case 2:
                            mask = 77;
                            break;
                        case 3:
                            mask = 60;
                            break;
                        case 4:
                            mask = 57;
                            break;
                        case 5:
                            mask = 94;
                            break;
                        default:
                            mask = 37;
                            break;
                    }
                    chars[index] = (char) (chars[index] ^ (key ^ mask));
                }
                target[count++] = new String(chars).intern();
                // After a part, position sits on the char holding the next length; for example
                // with firstLength 2 and a 6-char data, chars 0 and 1 form the first part, char 2
                // gives the next length and reading resumes at index 3. Reaching the end returns
                // the next free slot index.
                position += partLength;
                if (position >= length)
                    return count;
                // The length is the char's numeric code, so one part can hold up to 65535 chars.
                partLength = data.charAt(position);
            }
        }
    }

    //##########################################################################################################################################################
    /* DATA */

    protected GeometryLoader context;

    protected JButton actionButton;
    protected LinearLayoutWidget leftColumn;
    protected LinearLayoutWidget rightColumn;

    /**
     * Selectors whose state decides which rows are checked; they stay null until buildLayout has
     * run, and the validations dereference them directly.
     */
    protected CheckField primaryCheck;
    protected CheckField secondaryCheck;

    /**
     * Background colours for a found item, a missing item and an unchecked row, read by
     * CheckRow.update.
     */
    protected Color okColor = new Color(200,255,200);
    protected Color errorColor = new Color(255,200,200);
    protected Color idleColor = Color.LIGHT_GRAY;

    /**
     * Every CheckRow in creation order; findRow returns the first match, so an earlier row with
     * the same section and item names hides a later one.
     */
    protected ArrayList<CheckRow> rows = new ArrayList<CheckRow>();

    //##########################################################################################################################################################
    /* CONSTRUCTORS */

    public ValidationPane(GeometryLoader context)
    {
        // buildLayout must run before the validations, since they read the selectors and the rows
        // it creates; the first validation then paints every row according to the selectors'
        // initial states.
        super(JSplitPane.HORIZONTAL_SPLIT);
        try
        {
            this.context = context;
            this.leftColumn = LinearLayoutWidget.vert(3,null);
            this.rightColumn = LinearLayoutWidget.vert(3,null);
            this.buildLayout();

            this.setLeftComponent(this.leftColumn);
            this.setRightComponent(this.rightColumn);
            this.validatePrimary();
            this.validateSecondary();
        }
        catch (Exception e)
        {
            // If any step throws, the pane stays partly built and the exception only goes to
            // ExceptionMonitor.
            ExceptionMonitor.add(e);
        }
    }

    //##########################################################################################################################################################
    /* CREATE SPACER */

    protected JComponent createSpacer(LinearLayoutWidget column)
    {
        // Returns a new vertical layout holding only a stretch of 10, or null after logging if
        // creation throws.
        try
        {
            LinearLayoutWidget result = LinearLayoutWidget.vert(0,null);
            result.addStretch(10);
            return result;
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
            return null;
        }
    }

    //##########################################################################################################################################################
    /* FIND ROW */

    protected CheckRow findRow(String section, String item)
    {
        try
        {
            // Case-insensitive linear search on both names, returning null when none match; the
            // validations call update on the result directly, so a null result throws, ends that
            // validation through its catch and makes it return false.
            for (CheckRow row : this.rows)
            {
                if ((row.sectionName.equalsIgnoreCase(section)) && (row.itemName.equalsIgnoreCase(item)))
                {
                    return row;
                }
            }
            return null;
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
            return null;
        }
    }

    //##########################################################################################################################################################
    /* BUILD PRIMARY SECTION */

    protected void buildPrimarySection()
    {
        try
        {
            // Registering this pane on the selector's notifier makes any change of selection rerun
            // both validations through handleGenericObjectListener.
            this.primaryCheck = new CheckField(LinearLayoutWidget.Direction.Vertical,ValidationPane.strings[47],ValidationPane.strings[33],ValidationPane.strings[22],ValidationPane.strings[16]);
            this.primaryCheck.getNotifier().addListener(this);

            this.leftColumn.addComponent(this.primaryCheck,0);
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    //##########################################################################################################################################################
    /* BUILD SECONDARY SECTION */

    protected void buildSecondarySection()
    {
        try
        {
            this.secondaryCheck = new CheckField(LinearLayoutWidget.Direction.Vertical,ValidationPane.strings[31],ValidationPane.strings[2],ValidationPane.strings[3],ValidationPane.strings[14]);
            // Same wiring as the primary selector, so a change in either selector revalidates both
            // sections.
            this.secondaryCheck.getNotifier().addListener(this);

            this.leftColumn.addComponent(this.secondaryCheck,0);
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    //##########################################################################################################################################################
    /* BUILD ROWS */

    protected void buildRows()
    {
        try
        {
            // Each of the three grids below is tied to a single one of these files.
            AsciiFile fileOne = this.context.getFile(GeometryLoader.FILE_ONE);
            AsciiFile fileTwo = this.context.getFile(GeometryLoader.FILE_TWO);
            AsciiFile fileThree = this.context.getFile(GeometryLoader.FILE_THREE);

            GridLayoutWidget grid;
            int row;

            // Each grid opens with a header row at index 0 holding a blank cell and two column
            // titles, so check rows start at index 1 and row++ keeps their indices consecutive.
            grid = this.leftColumn.createGridLayoutWidget(0,strings[26],0);
            row = 0;
            grid.addSimple(row++,new JLabel(" "),new JLabel(strings[9],JLabel.CENTER),new JLabel(strings[35],JLabel.CENTER));
            CheckRow item = new CheckRow(fileTwo,strings[36],strings[13],grid,row++,this.rows);
            // The same item name can appear under different section names in different grids;
            // findRow tells such rows apart only by section.
            item = new CheckRow(fileTwo,strings[21],strings[14],grid,row++,this.rows);
            item = new CheckRow(fileTwo,strings[21],strings[25],grid,row++,this.rows);

            grid = this.leftColumn.createGridLayoutWidget(0,strings[17],0);
            row = 0;
            grid.addSimple(row++,new JLabel(" "),new JLabel(strings[41],JLabel.CENTER),new JLabel(strings[1],JLabel.CENTER));
            item = new CheckRow(fileThree,strings[4],strings[5],grid,row++,this.rows);
            item = new CheckRow(fileThree,strings[34],strings[14],grid,row++,this.rows);
            item = new CheckRow(fileThree,strings[34],strings[11],grid,row++,this.rows);

            grid = this.leftColumn.createGridLayoutWidget(0,strings[12],0);
            row = 0;
            grid.addSimple(row++,new JLabel(" "),new JLabel(strings[41],JLabel.CENTER),new JLabel(strings[1],JLabel.CENTER));
            // The third grid holds one row under one section and ten under another, all checked
            // against the first file.
            item = new CheckRow(fileOne,strings[27],strings[28],grid,row++,this.rows);
            item = new CheckRow(fileOne,strings[23],strings[30],grid,row++,this.rows);
            item = new CheckRow(fileOne,strings[23],strings[15],grid,row++,this.rows);
            item = new CheckRow(fileOne,strings[23],strings[19],grid,row++,this.rows);
            item = new CheckRow(fileOne,strings[23],strings[45],grid,row++,this.rows);
            item = new CheckRow(fileOne,strings[23],strings[44],grid,row++,this.rows);
            item = new CheckRow(fileOne,strings[23],strings[24],grid,row++,this.rows);
            item = new CheckRow(fileOne,strings[23],strings[8],grid,row++,this.rows);
            item = new CheckRow(fileOne,strings[23],strings[39],grid,row++,this.rows);
            item = new CheckRow(fileOne,strings[23],strings[42],grid,row++,this.rows);
            item = new CheckRow(fileOne,strings[23],strings[7],grid,row++,this.rows);
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    //##########################################################################################################################################################
    /* VALIDATE SECONDARY */

    protected boolean validateSecondary()
    {
        int errorCount = 0;
        try
        {
            // State 0 sets both flags, so every row here is checked; state 1 checks all but the
            // rows passed nothing; any other state checks only rows passed true. For example at
            // state 2 both flags are false and those rows fall back to idle.
            boolean nothing = this.secondaryCheck.getState() == 0;
            boolean secondary = this.secondaryCheck.getState() == 0 || this.secondaryCheck.getState() == 1;

            // Each update returning false adds one error; rows passed false reset to idle and
            // return true, so they never add to the count.
            if (!this.findRow(strings[34],strings[14]).update(true))
                errorCount++;

            if (!this.findRow(strings[34],strings[5]).update(secondary))
                errorCount++;

            if (!this.findRow(strings[34],strings[11]).update(nothing))
                errorCount++;

            if (!this.findRow(strings[23],strings[32]).update(secondary))
                errorCount++;

            if (!this.findRow(strings[23],strings[6]).update(nothing))
                errorCount++;

            if (!this.findRow(strings[23],strings[43]).update(true))
                errorCount++;


            if (!this.findRow(strings[23],strings[0]).update(true))
                errorCount++;

            if (!this.findRow(strings[23],strings[20]).update(true))
                errorCount++;

            if (!this.findRow(strings[23],strings[29]).update(true))
                errorCount++;

            if (!this.findRow(strings[23],strings[40]).update(true))
                errorCount++;
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
            return false;
        }
        // True only when every listed row was either found or left unchecked.
        return errorCount == 0;
    }

    //##########################################################################################################################################################
    /* VALIDATE PRIMARY */

    protected boolean validatePrimary()
    {
        int errorCount = 0;
        try
        {
            // Same scheme as validateSecondary, driven by primaryCheck: state 0 checks all rows
            // here, state 1 skips the rows passed nothing, other states check only the rows passed
            // true.
            boolean nothing = this.primaryCheck.getState() == 0;
            boolean primary = this.primaryCheck.getState() == 0 || this.primaryCheck.getState() == 1;

            if (!this.findRow(strings[21],strings[14]).update(true))
                errorCount++;

            if (!this.findRow(strings[21],strings[5]).update(primary))
                errorCount++;

            if (!this.findRow(strings[21],strings[11]).update(nothing))
                errorCount++;

            if (!this.findRow(strings[23],strings[38]).update(true))
                errorCount++;

            if (!this.findRow(strings[23],strings[18]).update(true))
                errorCount++;

            if (!this.findRow(strings[23],strings[10]).update(primary))
                errorCount++;

            if (!this.findRow(strings[23],strings[37]).update(nothing))
                errorCount++;
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
            return false;
        }
        // True only when no checked row was missing its item and no exception was thrown.
        return errorCount == 0;
    }

    //##########################################################################################################################################################
    /* BUILD LAYOUT */

    protected void buildLayout()
    {
        try
        {
            // The button is created with this pane as its listener, so pressing it runs
            // actionPerformed.
            this.actionButton = this.leftColumn.createButton(strings[46],this,0);
            // The selectors must be built here because the constructor's validations read them
            // right after buildLayout returns.
            this.buildPrimarySection();
            this.buildSecondarySection();
            this.buildRows();
            // The stretch is added after the grids.
            this.leftColumn.addStretch(11);
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    //##########################################################################################################################################################
    /* CREATE SPLIT PANE */

    protected JComponent createSplitPane()
    {
        try
        {
            // Returns a new vertical split pane with no components, or null after logging if
            // creation throws.
            JSplitPane result = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
            return result;
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
            return null;
        }
    }

    //##########################################################################################################################################################
    /* LISTENER EVENT */

    @Override
    public void handleGenericObjectListener(Object source, Object parameter)
    {
        try
        {
            // Source and parameter are not read; any notification revalidates both sections,
            // primary first, and the boolean results are discarded, so the outcome shows only in
            // the row labels.
            this.validatePrimary();
            this.validateSecondary();
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }

    }

    //##########################################################################################################################################################
    /* ACTION PERFORMED */

    @Override
    public void actionPerformed(ActionEvent event)
    {
        try
        {
            // A button press performs the same full revalidation as a selector change.
            this.validatePrimary();
            this.validateSecondary();
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    private static final String[] strings;
    static
    {
        // The 48 slots are filled from two blocks; decodeStrings returns the next free index, so
        // the second block continues where the first ended and the calls must run in this order.
        String[] values = new String[48];
        int count = decodeStrings("",21,17,values,0);
        decodeStrings("",15,115,values,count);
        strings = values;
    }

    // Decodes the length-prefixed parts of one encoded block into the target array, starting at count
    private static int decodeStrings(String data, int firstLength, int key, String[] target, int count)
    {
        // Same part layout as decodeStatusMessages, with its own seven-value mask cycle; position
        // starts at -1 so the first part begins at index 0 with firstLength chars.
        int length = data.length();
        int partLength = firstLength;
        int position = -1;
        while (true)
        {
            position++;
            char[] chars = data.substring(position,Math.min(position + partLength, data.length())).toCharArray();
            for (int index = 0; index < chars.length; index++)
            {
                int mask;
                switch (index % 7)
                {
                    case 0:
                        mask = 113;
                        break;
                    case 1:
                        mask = 127;
                        break;
                    case 2:
                        mask = 57;
                        break;
                    case 3:
                        mask = 80;
                        break;
                    case 4:
                        mask = 30;
                        break;
                    case 5:
                        mask = 25;
                        break;
                    default:
                        mask = 72;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
            }
            target[count++] = new String(chars).intern();
            // position now sits on the next part's length char; at or past the end of data the
            // loop stops and returns the next free slot.
            position += partLength;
            if (position >= length)
                return count;
            // The char's numeric code is the next part's length, and the loop's increment then
            // skips past it to the part's first char.
            partLength = data.charAt(position);
        }
    }
}
