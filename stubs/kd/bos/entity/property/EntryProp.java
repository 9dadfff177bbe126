/*
 * Stand-in for the host platform's entry property: the field of an entity that holds an entry.
 */
package kd.bos.entity.property;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.entity.EntryType;

public class EntryProp implements IDataEntityProperty {
    private final IDataEntityType parent;
    private final EntryType itemType;

    public EntryProp(IDataEntityType parent, EntryType itemType) {
        this.parent = parent;
        this.itemType = itemType;
    }

    @Override
    public String getName() {
        return itemType.getName();
    }

    @Override
    public IDataEntityType getParent() {
        return parent;
    }

    @Override
    public Class<?> getPropertyType() {
        return DynamicObjectCollection.class;
    }

    public EntryType getItemType() {
        return itemType;
    }

    @Override
    public String toString() {
        return "EntryProp:" + getName();
    }
}
