package com.BrasaLin.JDBC;

/**
 * The project database at a path, committing after each update.
 */
public class RawTableSource extends DriverTableSource {

    public RawTableSource(String path) throws Exception {
        super(false, path);
    }
}
