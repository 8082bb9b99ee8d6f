package com.BrasaLin.JDBC;

import java.io.File;

/**
 * A database kept in an Access file, read and written through UCanAccess; the file is made when missing.
 */
public class AccessTableSource extends DriverTableSource {

    public AccessTableSource(boolean autoCommit, String path) throws Exception {
        super(autoCommit, path, "jdbc:ucanaccess://" + new File(path).getAbsolutePath() + ";newdatabaseversion=V2010");
    }
}
