/*
 * Stand-in for the host platform's boolean field property.
 */
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.IDataEntityType;

public class BooleanProp extends FieldProp {
    public BooleanProp(String name, IDataEntityType parent, boolean encrypt) {
        super(name, parent, Boolean.class, encrypt);
    }
}
