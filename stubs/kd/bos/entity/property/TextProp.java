/*
 * Stand-in for the host platform's text field property.
 */
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.IDataEntityType;

public class TextProp extends FieldProp {
    public TextProp(String name, IDataEntityType parent, boolean encrypt) {
        super(name, parent, String.class, encrypt);
    }
}
