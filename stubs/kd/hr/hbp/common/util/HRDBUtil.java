/*
 * Stand-in for the HR platform's SQL query helper: runs the query on the stand-in's H2 database,
 * whatever the route, and returns what the handler reads from the result set.
 */
package kd.hr.hbp.common.util;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import kd.bos.db.DBRoute;
import kd.bos.db.ResultSetHandler;
import kd.bos.stub.SqlStore;

public final class HRDBUtil {
    private HRDBUtil() {
    }

    public static <T> T query(DBRoute route, String sql, Object[] params, ResultSetHandler<T> handler) {
        try (Connection conn = SqlStore.connect(); PreparedStatement stmt = SqlStore.prepare(conn, sql, params);
             ResultSet rs = stmt.executeQuery()) {
            return handler.handle(rs);
        } catch (SQLException e) {
            throw SqlStore.fail(e, sql);
        }
    }
}
