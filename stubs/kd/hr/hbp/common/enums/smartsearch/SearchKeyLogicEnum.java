/*
 * Stand-in for the HR platform's logic that joins several search keywords. Each constant carries
 * the string code that the scene records store; of(code) gives the constant for a code, null for
 * an unknown one.
 */
package kd.hr.hbp.common.enums.smartsearch;

public enum SearchKeyLogicEnum {
    AND("1"),
    OR("2");

    private final String code;

    SearchKeyLogicEnum(String code) {
        this.code = code;
    }

    public static SearchKeyLogicEnum of(String code) {
        for (SearchKeyLogicEnum value : values()) {
            if (value.code.equals(code)) {
                return value;
            }
        }
        return null;
    }
}
