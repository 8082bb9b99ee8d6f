package com.BrasaLin.JDBC;

import java.io.File;
import java.sql.DriverManager;

/**
 * The project database as an embedded H2 database file in the project folder.
 */
public class DriverTableSource extends JdbcDatabase {

    public DriverTableSource(boolean autoCommit, String path) throws Exception {
        this(autoCommit, path, "jdbc:h2:" + new File(path).getAbsolutePath());
    }

    protected DriverTableSource(boolean autoCommit, String path, String url) throws Exception {
        this.autoCommit = autoCommit;
        this.dbPath = path;
        this.name = new File(path).getName();
        this.url = url;
        this.connection = DriverManager.getConnection(url);
        this.open = true;
    }
}
