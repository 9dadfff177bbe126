/*
 * Stand-in for the host platform's query service on the in-memory entity store: rows holding the
 * selected names, with ids for references and text for multi-language values. A name that walks
 * into an entry ("esanalyzer.language") gives one row per entry row.
 */
package kd.bos.servicehelper;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.stub.EntityStore;

public final class QueryServiceHelper {
    private QueryServiceHelper() {
    }

    public static DynamicObjectCollection query(String entityName, String selectFields, QFilter[] filters) {
        DynamicObjectCollection result = new DynamicObjectCollection();
        result.addAll(EntityStore.select(entityName, selectFields, filters, null, true));
        return result;
    }

    /**
     * The first row of query, or null.
     */
    public static DynamicObject queryOne(String entityName, String selectFields, QFilter[] filters) {
        List<DynamicObject> rows = EntityStore.select(entityName, selectFields, filters, null, true);
        return rows.isEmpty() ? null : rows.get(0);
    }
}
