/*
 * Stand-in for the host platform's main entity type, built by EntityMetadataCache from the
 * metadata data set. getAllFields holds the primary key "id", the header fields, each entry as
 * its EntryProp and the entry's own fields, by name.
 */
package kd.bos.entity;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;

public class MainEntityType implements IDataEntityType {
    final Map<String, IDataEntityProperty> fields = new LinkedHashMap<>();
    IDataEntityProperty primaryKey;
    private final String name;

    public MainEntityType(String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    public Map<String, IDataEntityProperty> getAllFields() {
        return fields;
    }

    public IDataEntityProperty getPrimaryKey() {
        return primaryKey;
    }

    @Override
    public String toString() {
        return name;
    }
}
