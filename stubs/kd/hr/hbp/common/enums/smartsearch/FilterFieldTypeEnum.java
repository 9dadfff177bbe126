/*
 * Stand-in for the HR platform's type of a scene's filter item. Each constant carries the string
 * code that the scene records store; of(code) gives the constant for a code, null for an unknown
 * one.
 */
package kd.hr.hbp.common.enums.smartsearch;

public enum FilterFieldTypeEnum {
    FIELD("1"),
    LABEL("2");

    private final String code;

    FilterFieldTypeEnum(String code) {
        this.code = code;
    }

    public static FilterFieldTypeEnum of(String code) {
        for (FilterFieldTypeEnum value : values()) {
            if (value.code.equals(code)) {
                return value;
            }
        }
        return null;
    }
}
