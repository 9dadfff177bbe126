/*
 * Stand-in for the host platform's data-set row: values by the field names as selected.
 */
package kd.bos.algo;

import java.util.Map;

public class Row {
    private final Map<String, Object> values;

    public Row(Map<String, Object> values) {
        this.values = values;
    }

    public Object get(String field) {
        return values.get(field);
    }

    @Override
    public String toString() {
        return values.toString();
    }
}
