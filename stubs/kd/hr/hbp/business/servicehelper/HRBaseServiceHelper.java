/*
 * Stand-in for the host platform's HR data service bound to one entity, reading the in-memory
 * entity store. Loaded rows are the store's rows; field queries give new rows holding the
 * selected names.
 */
package kd.hr.hbp.business.servicehelper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.stub.EntityStore;

public class HRBaseServiceHelper {
    private final String entityName;

    public HRBaseServiceHelper(String entityName) {
        this.entityName = entityName;
    }

    /**
     * The row with this id, or null.
     */
    public DynamicObject loadSingle(Object pk) {
        return EntityStore.get(entityName, pk);
    }

    public DynamicObject queryOne(Object pk) {
        return EntityStore.get(entityName, pk);
    }

    /**
     * The first matching row, or null.
     */
    public DynamicObject loadDynamicObject(QFilter filter) {
        return loadDynamicObject(new QFilter[]{filter});
    }

    public DynamicObject loadDynamicObject(QFilter[] filters) {
        List<DynamicObject> rows = EntityStore.query(entityName, filters);
        return rows.isEmpty() ? null : rows.get(0);
    }

    public DynamicObject[] loadDynamicObjectArray(QFilter[] filters) {
        return EntityStore.query(entityName, filters).toArray(new DynamicObject[0]);
    }

    /**
     * The selected fields of the first matching row as loaded values (references stay rows), or
     * null.
     */
    public DynamicObject queryOne(String fields, QFilter[] filters) {
        List<DynamicObject> rows = EntityStore.select(entityName, fields, filters, null, false);
        return rows.isEmpty() ? null : rows.get(0);
    }

    public DynamicObject[] queryOriginalArray(String fields, QFilter[] filters) {
        return EntityStore.select(entityName, fields, filters, null, true).toArray(new DynamicObject[0]);
    }

    /**
     * The selected fields of the matching rows, ordered by orderBy ("f asc, g desc") and cut to
     * the first top rows.
     */
    public DataSet queryDataSet(String algoKey, String fields, QFilter[] filters, String orderBy, int top) {
        List<Row> rows = new ArrayList<>();
        for (DynamicObject obj : EntityStore.select(entityName, fields, filters, orderBy, true)) {
            if (rows.size() == top) {
                break;
            }
            Map<String, Object> values = new LinkedHashMap<>();
            for (String name : fields.split(",")) {
                values.put(name.trim(), obj.get(name.trim()));
            }
            rows.add(new Row(values));
        }
        return new DataSet(rows);
    }
}
