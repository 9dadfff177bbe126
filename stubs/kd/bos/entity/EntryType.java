/*
 * Stand-in for the host platform's entry type: the parent of an entry's fields.
 */
package kd.bos.entity;

import kd.bos.dataentity.metadata.IDataEntityType;

public class EntryType implements IDataEntityType {
    private final String name;

    public EntryType(String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }
}
