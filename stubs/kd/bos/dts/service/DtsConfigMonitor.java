/*
 * Stand-in for the host platform's data-sync configuration monitor. queryAndSend reads the
 * configuration's current rows from t_dts_datasyncconfig and sends them to the sync side; the
 * stand-in's sync side is the list getSent(), which keeps every notification in order (no rows
 * means the configuration was deleted).
 */
package kd.bos.dts.service;

import java.sql.ResultSetMetaData;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.db.DBRoute;
import kd.hr.hbp.common.util.HRDBUtil;

public final class DtsConfigMonitor {
    private static final DtsConfigMonitor INSTANCE = new DtsConfigMonitor();

    private final List<Map<String, Object>> sent = Collections.synchronizedList(new ArrayList<>());

    private DtsConfigMonitor() {
    }

    public static DtsConfigMonitor get() {
        return INSTANCE;
    }

    /**
     * Sends the configuration's rows; a notification holds entity, destType, region, mappingRule
     * and rows (each row a map of lower-case column name to value).
     */
    public void queryAndSend(String entity, String destType, String region, String mappingRule) {
        // Saving stores an empty mapping rule as a single space.
        String storedRule = mappingRule == null || mappingRule.trim().isEmpty() ? " " : mappingRule;
        String sql = "select * from t_dts_datasyncconfig where fentitynumber = ? and fdestinationtype = ? and fregion = ? and fmappingrule = ? order by fid";
        List<Map<String, Object>> rows = HRDBUtil.query(DBRoute.basedata, sql, new Object[]{entity, destType, region, storedRule}, rs -> {
            List<Map<String, Object>> list = new ArrayList<>();
            ResultSetMetaData meta = rs.getMetaData();
            while (rs.next()) {
                Map<String, Object> row = new LinkedHashMap<>();
                for (int i = 1; i <= meta.getColumnCount(); i++) {
                    row.put(meta.getColumnLabel(i).toLowerCase(), rs.getObject(i));
                }
                list.add(row);
            }
            return list;
        });
        Map<String, Object> notification = new LinkedHashMap<>();
        notification.put("entity", entity);
        notification.put("destType", destType);
        notification.put("region", region);
        notification.put("mappingRule", mappingRule);
        notification.put("rows", rows);
        sent.add(notification);
    }

    /**
     * Stub extra: the notifications sent so far, oldest first (a live list; a caller may clear it).
     */
    public List<Map<String, Object>> getSent() {
        return sent;
    }
}
