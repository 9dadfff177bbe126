/*
 * Stand-in for the HR platform's search mode of one search-range field. Each constant carries the
 * string code that the scene records store; of(code) gives the constant for a code, null for an
 * unknown one.
 */
package kd.hr.hbp.common.enums.smartsearch;

public enum SearchModeEnum {
    EXACT_SEARCH("1"),
    FUZZY_SEARCH("2"),
    WORD_OR_PHRASE_SEARCH("3");

    private final String code;

    SearchModeEnum(String code) {
        this.code = code;
    }

    public static SearchModeEnum of(String code) {
        for (SearchModeEnum value : values()) {
            if (value.code.equals(code)) {
                return value;
            }
        }
        return null;
    }
}
