/*
 * Stub-only support: the one H2 in-memory database behind every DBRoute of the stand-in. When it is
 * first opened it runs, from the class path, the platform's DDL (stubdata/dts.sql), the product's
 * own DDL (sql/hrss.sql) and the data set's rows (stubdata/dataset.sql).
 */
package kd.bos.stub;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;

import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;

public final class SqlStore {
    private static final String URL = "jdbc:h2:mem:hrss;DB_CLOSE_DELAY=-1";
    private static final String[] SCRIPTS = {"stubdata/dts.sql", "sql/hrss.sql", "stubdata/dataset.sql"};
    private static final ErrorCode SQL_FAILED = new ErrorCode("db.sql", "SQL failed: {0}");
    private static boolean created;

    private SqlStore() {
    }

    /**
     * Opens a connection to the database, creating its tables and rows on first use.
     */
    public static synchronized Connection connect() throws SQLException {
        Connection conn = DriverManager.getConnection(URL);
        if (!created) {
            try (Statement stmt = conn.createStatement()) {
                for (String script : SCRIPTS) {
                    stmt.execute("RUNSCRIPT FROM 'classpath:" + script + "'");
                }
            }
            created = true;
        }
        return conn;
    }

    /**
     * Prepares the statement with the parameters bound in order.
     */
    public static PreparedStatement prepare(Connection conn, String sql, Object[] params) throws SQLException {
        PreparedStatement stmt = conn.prepareStatement(sql);
        for (int i = 0; i < params.length; i++) {
            stmt.setObject(i + 1, params[i]);
        }
        return stmt;
    }

    public static KDException fail(SQLException e, String sql) {
        return new KDException(e, SQL_FAILED, sql);
    }
}
