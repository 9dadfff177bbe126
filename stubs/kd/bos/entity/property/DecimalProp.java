/*
 * Stand-in for the host platform's decimal field property.
 */
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.IDataEntityType;

public class DecimalProp extends FieldProp {
    public DecimalProp(String name, IDataEntityType parent, boolean encrypt) {
        super(name, parent, java.math.BigDecimal.class, encrypt);
    }
}
