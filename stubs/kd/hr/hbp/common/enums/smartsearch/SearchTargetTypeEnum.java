/*
 * Stand-in for the HR platform's target type of a search range. Each constant carries the string
 * code that the scene records store; of(code) gives the constant for a code, null for an unknown
 * one.
 */
package kd.hr.hbp.common.enums.smartsearch;

public enum SearchTargetTypeEnum {
    FIELD("1"),
    LABEL("2");

    private final String code;

    SearchTargetTypeEnum(String code) {
        this.code = code;
    }

    public static SearchTargetTypeEnum of(String code) {
        for (SearchTargetTypeEnum value : values()) {
            if (value.code.equals(code)) {
                return value;
            }
        }
        return null;
    }
}
