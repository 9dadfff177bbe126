/*
 * Stand-in for the host platform's analyzer types: Elasticsearch's built-in analyzers, whose
 * toString gives the analyzer name as the mapping writes it.
 */
package kd.hr.hbp.business.service.query.es;

public enum EsTokenizerType {
    STANDARD("standard"),
    SIMPLE("simple"),
    WHITESPACE("whitespace"),
    STOP("stop"),
    KEYWORD("keyword");

    private final String esName;

    EsTokenizerType(String esName) {
        this.esName = esName;
    }

    /**
     * The type whose analyzer name is name, or null when no type has that name.
     */
    public static EsTokenizerType getValueOf(String name) {
        for (EsTokenizerType type : values()) {
            if (type.esName.equals(name)) {
                return type;
            }
        }
        return null;
    }

    @Override
    public String toString() {
        return esName;
    }
}
