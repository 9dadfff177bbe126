/*
 * Stand-in for the host platform's date field property.
 */
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.IDataEntityType;

public class DateProp extends FieldProp {
    public DateProp(String name, IDataEntityType parent, boolean encrypt) {
        super(name, parent, java.util.Date.class, encrypt);
    }
}
