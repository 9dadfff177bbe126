/*
 * Stand-in for the host platform's index filter: a comparison of one field (name, comparator cp
 * and keyword values), the nested path it sits under (null on the main document) and the fields
 * chained to it with and/or, in the order they were added.
 */
package kd.hr.hbp.business.service.query.es.storage;

import java.util.ArrayList;
import java.util.List;

public class EsFilterField {
    private final String path;
    private final String name;
    private final String cp;
    private final Object[] keywords;
    private final List<Nest> nests = new ArrayList<>();

    public EsFilterField(String path, String name, String cp, Object[] keywords) {
        this.path = path;
        this.name = name;
        this.cp = cp;
        this.keywords = keywords;
    }

    public EsFilterField and(EsFilterField field) {
        nests.add(new Nest(true, field));
        return this;
    }

    public EsFilterField or(EsFilterField field) {
        nests.add(new Nest(false, field));
        return this;
    }

    public String getPath() {
        return path;
    }

    public String getName() {
        return name;
    }

    public String getCp() {
        return cp;
    }

    public Object[] getKeywords() {
        return keywords;
    }

    /**
     * The chained fields; each one joins everything before it, e.g. a.or(b).and(c) reads
     * (a OR b) AND c.
     */
    public List<Nest> getNests() {
        return nests;
    }

    public static class Nest {
        private final boolean and;
        private final EsFilterField field;

        Nest(boolean and, EsFilterField field) {
            this.and = and;
            this.field = field;
        }

        public boolean isAnd() {
            return and;
        }

        public EsFilterField getField() {
            return field;
        }
    }
}
