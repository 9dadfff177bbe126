/*
 * Stand-in for the HR platform's search field business object: a field alias of the search object
 * with its display name, whether the scene configured it as a result field, its control, complex
 * and value types, and whether it is a label column.
 */
package kd.hr.hbp.common.model.smartsearch.scene;

public class SearchFieldBo {
    private final String fieldAlias;
    private String displayName;
    private final boolean configured;
    private String complexType;
    private String valueType;
    private String controlType;
    private boolean labelField;

    public SearchFieldBo(String fieldAlias, String displayName, boolean configured) {
        this.fieldAlias = fieldAlias;
        this.displayName = displayName;
        this.configured = configured;
    }

    public String getFieldAlias() {
        return fieldAlias;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setComplexType(String complexType) {
        this.complexType = complexType;
    }

    public void setValueType(String valueType) {
        this.valueType = valueType;
    }

    public void setControlType(String controlType) {
        this.controlType = controlType;
    }

    public void setLabelField(boolean labelField) {
        this.labelField = labelField;
    }

    @Override
    public String toString() {
        return "SearchFieldBo{fieldAlias=" + fieldAlias + ", displayName=" + displayName + ", configured=" + configured
                + ", complexType=" + complexType + ", valueType=" + valueType + ", controlType=" + controlType
                + ", labelField=" + labelField + "}";
    }
}
