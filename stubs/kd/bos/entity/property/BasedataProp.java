/*
 * Stand-in for the host platform's base data field property, naming the referenced entity.
 */
package kd.bos.entity.property;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityType;

public class BasedataProp extends FieldProp {
    private final String baseEntityId;

    public BasedataProp(String name, IDataEntityType parent, boolean encrypt, String baseEntityId) {
        super(name, parent, DynamicObject.class, encrypt);
        this.baseEntityId = baseEntityId;
    }

    public String getBaseEntityId() {
        return baseEntityId;
    }
}
