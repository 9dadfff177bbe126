/*
 * Stand-in for the host platform's SQL access: runs the statement with its parameters on the
 * stand-in's H2 database, whatever the route.
 */
package kd.bos.db;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import kd.bos.stub.SqlStore;

public final class DB {
    private DB() {
    }

    /**
     * Runs an insert, update or delete and returns the number of rows it touched.
     */
    public static int update(DBRoute route, String sql, Object[] params) {
        try (Connection conn = SqlStore.connect(); PreparedStatement stmt = SqlStore.prepare(conn, sql, params)) {
            return stmt.executeUpdate();
        } catch (SQLException e) {
            throw SqlStore.fail(e, sql);
        }
    }

    /**
     * Runs any statement.
     */
    public static boolean execute(DBRoute route, String sql, Object[] params) {
        try (Connection conn = SqlStore.connect(); PreparedStatement stmt = SqlStore.prepare(conn, sql, params)) {
            return stmt.execute();
        } catch (SQLException e) {
            throw SqlStore.fail(e, sql);
        }
    }
}
