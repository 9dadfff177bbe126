/*
 * Stand-in for the host platform's base of simple field properties: name, the entity or entry
 * type that holds it, its value type, and whether the privacy center encrypts it.
 */
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.ISimpleProperty;

public class FieldProp implements ISimpleProperty {
    private final String name;
    private final IDataEntityType parent;
    private final Class<?> propertyType;
    private final boolean encrypt;

    public FieldProp(String name, IDataEntityType parent, Class<?> propertyType, boolean encrypt) {
        this.name = name;
        this.parent = parent;
        this.propertyType = propertyType;
        this.encrypt = encrypt;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public IDataEntityType getParent() {
        return parent;
    }

    @Override
    public Class<?> getPropertyType() {
        return propertyType;
    }

    public boolean isEncrypt() {
        return encrypt;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + ":" + name;
    }
}
