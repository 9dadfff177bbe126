/*
 * Stand-in for the host platform's completion context: its name, its Elasticsearch context type
 * (e.g. "category") and the document field the context value is read from.
 */
package kd.hr.hbp.business.service.query.es;

public class EsContext {
    private final String name;
    private final String type;
    private final String path;

    public EsContext(String name, String type, String path) {
        this.name = name;
        this.type = type;
        this.path = path;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public String getPath() {
        return path;
    }
}
