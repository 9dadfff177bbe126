/*
 * Stand-in for the host platform's index field types; toString gives the Elasticsearch type name,
 * so a mapping writer can put the constant itself in the mapping.
 */
package kd.hr.hbp.business.service.query.es;

public enum EsDataType {
    TEXT("text"),
    STRING("keyword"),
    DATE("date"),
    NESTED("nested"),
    OBJECT("object"),
    COMPLETION("completion");

    private final String esName;

    EsDataType(String esName) {
        this.esName = esName;
    }

    @Override
    public String toString() {
        return esName;
    }
}
