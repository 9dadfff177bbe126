/*
 * Stand-in for the HR platform's search category of a scene (how the keyword is matched as a
 * whole). Each constant carries the string code that the scene records store; of(code) gives the
 * constant for a code, null for an unknown one.
 */
package kd.hr.hbp.common.enums.smartsearch;

public enum SearchCategoryEnum {
    KEYWORD_SEARCH("1"),
    PHRASE_SEARCH("2");

    private final String code;

    SearchCategoryEnum(String code) {
        this.code = code;
    }

    public static SearchCategoryEnum of(String code) {
        for (SearchCategoryEnum value : values()) {
            if (value.code.equals(code)) {
                return value;
            }
        }
        return null;
    }
}
