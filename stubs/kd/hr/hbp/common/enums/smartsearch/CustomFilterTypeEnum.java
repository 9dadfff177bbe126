/*
 * Stand-in for the HR platform's type of a custom filter rule. Each constant carries the string
 * code that the scene records store; of(code) gives the constant for a code, null for an unknown
 * one.
 */
package kd.hr.hbp.common.enums.smartsearch;

public enum CustomFilterTypeEnum {
    CONDITION("1"),
    DATE_RANGE("2");

    private final String code;

    CustomFilterTypeEnum(String code) {
        this.code = code;
    }

    public static CustomFilterTypeEnum of(String code) {
        for (CustomFilterTypeEnum value : values()) {
            if (value.code.equals(code)) {
                return value;
            }
        }
        return null;
    }
}
