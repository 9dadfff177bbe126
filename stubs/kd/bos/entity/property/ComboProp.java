/*
 * Stand-in for the host platform's combo (drop-down) field property with its items.
 */
package kd.bos.entity.property;

import java.util.List;

import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.entity.ValueMapItem;

public class ComboProp extends FieldProp {
    private final List<ValueMapItem> comboItems;

    public ComboProp(String name, IDataEntityType parent, boolean encrypt, List<ValueMapItem> comboItems) {
        super(name, parent, String.class, encrypt);
        this.comboItems = comboItems;
    }

    public List<ValueMapItem> getComboItems() {
        return comboItems;
    }
}
