/*
 * Keeps tables as the sheets of one in-memory .xls workbook: the sheet name is the table name and
 * row 0 holds the column names. The constructor loads the file or starts an empty workbook. query
 * reads a sheet into a Table_Memory, createTable adds a sheet with its header row, and exportTable
 * appends rows to that sheet. Nothing reaches disk until close writes the whole workbook over
 * dbPath.
 */
package com.BrasaLin.JDBC;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Shared.ExceptionMonitor;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;

/**
 * Tables kept as the sheets of an Excel workbook (first row: column names); the workbook is written on close.
 */
public class ExcelTableSource extends JdbcDatabase {

    /**
     * Holds every table; all reads and writes go through this object, not a SQL connection.
     */
    protected HSSFWorkbook workbook;

    public ExcelTableSource(boolean autoCommit, String path) throws Exception {
        this.autoCommit = autoCommit;
        this.dbPath = path;
        this.name = new File(path).getName();
        // A missing path, or one naming a directory, gives an empty workbook; the file is only
        // written by close.
        if (new File(path).isFile()) {
            try (FileInputStream in = new FileInputStream(path)) {
                workbook = new HSSFWorkbook(in);
            }
        } else {
            workbook = new HSSFWorkbook();
        }
        this.open = true;
    }

    @Override
    public ArrayList<String> getTableNames() throws Exception {
        ArrayList<String> names = new ArrayList<>();
        for (int i = 0; i < workbook.getNumberOfSheets(); i++) names.add(workbook.getSheetName(i));
        return names;
    }

    @Override
    public ArrayList<String> getColumnNames(String tableName) throws Exception {
        ArrayList<String> names = new ArrayList<>();
        Row header = workbook.getSheet(tableName).getRow(0);
        // getLastCellNum is one past the last cell index, so c covers every header cell.
        for (int c = 0; header != null && c < header.getLastCellNum(); c++) names.add(header.getCell(c).getStringCellValue());
        return names;
    }

    /** Reads the whole sheet targetTableName; the sql is not used. */
    @Override
    public Table_Abstract query(String targetTableName, String sql, int maxRows) throws Exception {
        Sheet sheet = workbook.getSheet(targetTableName);
        Table_Abstract t = new Table_Memory();
        t.setName(targetTableName);
        ArrayList<String> names = getColumnNames(targetTableName);
        Row first = sheet.getRow(1);
        // A column becomes Text if any data row holds a string cell in it, otherwise Double; the
        // loop stops at the first string. Example: cells 3.5, "n/a", 7 make the column Text.
        for (int c = 0; c < names.size(); c++) {
            boolean text = first != null && first.getCell(c) != null && first.getCell(c).getCellType() == CellType.STRING;
            for (int r = 2; r <= sheet.getLastRowNum() && !text; r++) {
                Row row = sheet.getRow(r);
                text = row != null && row.getCell(c) != null && row.getCell(c).getCellType() == CellType.STRING;
            }
            t.column_append(names.get(c), text ? DataType.Text : DataType.Double);
        }
        // maxRows of zero or less reads every row; r counts sheet rows from 1, so maxRows 10 reads
        // sheet rows 1 to 10.
        for (int r = 1; r <= sheet.getLastRowNum() && (maxRows <= 0 || r <= maxRows); r++) {
            Row row = sheet.getRow(r);
            // The table row is added before the null check, so a blank sheet row still yields an
            // empty table row and table rows stay aligned with sheet rows.
            int tr = t.row_increment();
            if (row == null) continue;
            for (int c = 0; c < names.size(); c++) {
                Cell cell = row.getCell(c);
                if (cell == null) continue;
                // Numeric cells in a Text column are turned into text by DataFormatter, so 7 in a
                // Text column arrives as "7".
                if (t.column_type(c) == DataType.Text) t.putString(tr, c, cell.getCellType() == CellType.NUMERIC ? new DataFormatter().formatCellValue(cell) : cell.getStringCellValue());
                else t.putDouble(tr, c, cell.getNumericCellValue());
            }
        }
        return t;
    }

    @Override
    public void createTable(Table_Abstract targetTable) throws Exception {
        // When tableExists reports the name, the existing sheet and its header are left unchanged.
        if (tableExists(targetTable.name())) return;
        Row header = workbook.createSheet(targetTable.name()).createRow(0);
        for (int c = 0; c < targetTable.column_count(); c++) header.createCell(c).setCellValue(targetTable.column_name(c));
    }

    @Override
    public void exportTable(Table_Abstract sourceTable, int minimumRowIndex) throws Exception {
        // The sheet must already exist, so createTable has to run before exportTable.
        Sheet sheet = workbook.getSheet(sourceTable.name());
        for (int r = minimumRowIndex; r < sourceTable.row_count(); r++) {
            // Each row goes after the current last row; on a sheet holding only the header, the
            // first exported row lands in row 1.
            Row row = sheet.createRow(sheet.getLastRowNum() + 1);
            for (int c = 0; c < sourceTable.column_count(); c++) {
                if (sourceTable.column_type(c) == DataType.Text) row.createCell(c).setCellValue(sourceTable.getString(r, c));
                else row.createCell(c).setCellValue(sourceTable.getDouble(r, c));
            }
        }
    }

    @Override
    public void close() {
        // Overwrites the whole file with the workbook; open turns false only after the write
        // succeeds, and on failure the error is logged and the source stays open.
        try (FileOutputStream out = new FileOutputStream(dbPath)) {
            workbook.write(out);
            open = false;
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }
}
