package com.BrasaLin.JDBC;

/**
 * The project database at a path, committing each statement as it runs.
 */
public class TextTableSource extends DriverTableSource {

    public TextTableSource(String path) throws Exception {
        super(true, path);
    }
}
