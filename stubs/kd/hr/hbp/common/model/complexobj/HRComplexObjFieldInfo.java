/*
 * Stand-in for the HR platform's query field of a complex object: the field's name, its type
 * ("1" for a selected field), its alias in the result, its data type and its display name.
 */
package kd.hr.hbp.common.model.complexobj;

public class HRComplexObjFieldInfo {
    private final String name;
    private final String fieldType;
    private final String alias;
    private final DataTypeEnum dataType;
    private final String displayName;

    public HRComplexObjFieldInfo(String name, String fieldType, String alias, DataTypeEnum dataType, String displayName) {
        this.name = name;
        this.fieldType = fieldType;
        this.alias = alias;
        this.dataType = dataType;
        this.displayName = displayName;
    }

    public String getFieldType() {
        return fieldType;
    }

    public String getAlias() {
        return alias;
    }

    @Override
    public String toString() {
        return "HRComplexObjFieldInfo{name=" + name + ", fieldType=" + fieldType + ", alias=" + alias
                + ", dataType=" + dataType + ", displayName=" + displayName + "}";
    }
}
