/*
 * Stand-in for the host platform's data row: field values by name, in insertion order. A
 * reference read from the data set is resolved against the entity store when it is read, so it
 * always gives the store's current row. A dotted name walks references ("searchobj.id"), unless
 * the row holds that dotted name itself, as query rows do ("esanalyzer.language").
 */
package kd.bos.dataentity.entity;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.stub.EntityStore;

public class DynamicObject {
    private final String entityNumber;
    private final Map<String, Object> values = new LinkedHashMap<>();

    public DynamicObject(String entityNumber) {
        this.entityNumber = entityNumber;
    }

    public String getEntityNumber() {
        return entityNumber;
    }

    public Object get(String name) {
        if (values.containsKey(name)) {
            Object value = values.get(name);
            return value instanceof EntityStore.Ref ? ((EntityStore.Ref) value).resolve() : value;
        }
        int dot = name.indexOf('.');
        if (dot < 0) {
            return null;
        }
        Object head = get(name.substring(0, dot));
        return head instanceof DynamicObject ? ((DynamicObject) head).get(name.substring(dot + 1)) : null;
    }

    public void set(String name, Object value) {
        values.put(name, value);
    }

    public Object getPkValue() {
        return get("id");
    }

    public String getString(String name) {
        Object value = get(name);
        if (value instanceof DynamicObject) {
            value = ((DynamicObject) value).getPkValue();
        }
        return value == null ? null : value.toString();
    }

    public long getLong(String name) {
        return toNumber(get(name)).longValue();
    }

    public int getInt(String name) {
        return toNumber(get(name)).intValue();
    }

    public boolean getBoolean(String name) {
        Object value = get(name);
        return Boolean.TRUE.equals(value) || "1".equals(value) || "true".equals(value);
    }

    public Date getDate(String name) {
        return (Date) get(name);
    }

    public DynamicObject getDynamicObject(String name) {
        return (DynamicObject) get(name);
    }

    /**
     * An entry that the row does not hold yet is created empty, as the platform does.
     */
    public DynamicObjectCollection getDynamicObjectCollection(String name) {
        Object value = get(name);
        if (value == null) {
            value = new DynamicObjectCollection();
            values.put(name, value);
        }
        return (DynamicObjectCollection) value;
    }

    public LocaleString getLocaleString(String name) {
        Object value = get(name);
        return value == null || value instanceof LocaleString ? (LocaleString) value : new LocaleString(value.toString());
    }

    private static Number toNumber(Object value) {
        if (value instanceof DynamicObject) {
            value = ((DynamicObject) value).getPkValue();
        }
        if (value instanceof Number) {
            return (Number) value;
        }
        if (value instanceof Boolean) {
            return (Boolean) value ? 1 : 0;
        }
        return value == null || value.toString().isEmpty() ? 0L : Long.valueOf(value.toString());
    }

    /**
     * The entity number and the fields; a referenced row shows as entity#id.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(entityNumber).append('{');
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            Object value = entry.getValue();
            if (value instanceof DynamicObject) {
                value = ((DynamicObject) value).entityNumber + '#' + ((DynamicObject) value).getPkValue();
            }
            sb.append(sb.charAt(sb.length() - 1) == '{' ? "" : ", ").append(entry.getKey()).append('=').append(value);
        }
        return sb.append('}').toString();
    }
}
