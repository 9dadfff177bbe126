/*
 * Stand-in for the host platform's query filter: a root condition (property, comparator, value)
 * followed by and/or nests, each nest a whole filter. A filter reads left to right: the root,
 * then each nest joined to everything before it, so "a OR b AND c" means "(a OR b) AND c", and
 * toString adds the brackets that say so. of() parses a filter text into the same shape; trans()
 * rebuilds a filter through a function. The entity store stand-in evaluates filters on its rows.
 */
package kd.bos.orm.query;

import java.lang.reflect.Array;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class QFilter {
    private static final Pattern TOKEN = Pattern.compile("\\s*('(?:[^']|'')*'|<>|!=|>=|<=|[=<>(),?]|[^\\s=<>!(),']+)");

    private final String property;
    private final String cp;
    private final Object value;
    private final List<QFilterNest> nests = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp;
        this.value = value;
    }

    public String getProperty() {
        return property;
    }

    public String getCP() {
        return cp;
    }

    public Object getValue() {
        return value;
    }

    public QFilter and(String property, String cp, Object value) {
        return and(new QFilter(property, cp, value));
    }

    public QFilter and(QFilter filter) {
        nests.add(new QFilterNest(true, filter));
        return this;
    }

    public QFilter or(QFilter filter) {
        nests.add(new QFilterNest(false, filter));
        return this;
    }

    public QFilter[] toArray() {
        return new QFilter[]{this};
    }

    /**
     * The nests of this filter, and with recursive also the nests of those nests, depth first.
     */
    public List<QFilterNest> getNests(boolean recursive) {
        List<QFilterNest> result = new ArrayList<>();
        for (QFilterNest nest : nests) {
            result.add(nest);
            if (recursive) {
                result.addAll(nest.filter.getNests(true));
            }
        }
        return result;
    }

    /**
     * Each nest's filter is transformed first, a nest that comes back null is dropped, then the
     * function is applied to a copy of this node holding the transformed nests.
     */
    public QFilter trans(Function<QFilter, QFilter> function) {
        QFilter copy = new QFilter(property, cp, value);
        for (QFilterNest nest : nests) {
            QFilter filter = nest.filter.trans(function);
            if (filter != null) {
                copy.nests.add(new QFilterNest(nest.and, filter));
            }
        }
        return function.apply(copy);
    }

    /**
     * Parses conditions (=, <>, !=, >, >=, <, <=, like, not like, in, not in, is null, is not
     * null) joined by and/or with brackets; and binds tighter than or. A ? takes the next param.
     */
    public static QFilter of(String text, Object... params) {
        List<String> tokens = new ArrayList<>();
        Matcher matcher = TOKEN.matcher(text);
        int end = 0;
        while (matcher.find(end) && matcher.start() == end) {
            tokens.add(matcher.group(1));
            end = matcher.end();
        }
        Parser parser = new Parser(tokens, params);
        QFilter filter = parser.orExpr();
        if (parser.pos != tokens.size() || !text.substring(end).trim().isEmpty()) {
            throw new IllegalArgumentException("cannot parse filter: " + text);
        }
        return filter;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(property).append(' ').append(cp.toUpperCase(Locale.ROOT));
        if (!cp.toLowerCase(Locale.ROOT).startsWith("is ")) {
            sb.append(' ').append(format(value));
        }
        boolean hasOr = false;
        for (QFilterNest nest : nests) {
            if (nest.and && hasOr) {
                sb.insert(0, '(').append(')');
            }
            hasOr = !nest.and;
            String text = nest.filter.toString();
            sb.append(nest.and ? " AND " : " OR ").append(nest.filter.nests.isEmpty() ? text : "(" + text + ")");
        }
        return sb.toString();
    }

    private static String format(Object value) {
        if (value instanceof String || value instanceof Character) {
            return "'" + value.toString().replace("'", "''") + "'";
        }
        if (value instanceof Date) {
            return "'" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(value) + "'";
        }
        if (value != null && value.getClass().isArray()) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < Array.getLength(value); i++) {
                list.add(Array.get(value, i));
            }
            value = list;
        }
        if (value instanceof Collection) {
            StringBuilder sb = new StringBuilder("(");
            for (Object item : (Collection<?>) value) {
                sb.append(sb.length() > 1 ? ", " : "").append(format(item));
            }
            return sb.append(')').toString();
        }
        return String.valueOf(value);
    }

    /**
     * One nest: a filter joined by and or or.
     */
    public static class QFilterNest {
        private final boolean and;
        private final QFilter filter;

        QFilterNest(boolean and, QFilter filter) {
            this.and = and;
            this.filter = filter;
        }

        public boolean isAnd() {
            return and;
        }

        public QFilter getFilter() {
            return filter;
        }

        @Override
        public String toString() {
            return (and ? "AND " : "OR ") + filter;
        }
    }

    private static final class Parser {
        private final List<String> tokens;
        private final Object[] params;
        private int pos;
        private int paramIdx;

        private Parser(List<String> tokens, Object[] params) {
            this.tokens = tokens;
            this.params = params;
        }

        private QFilter orExpr() {
            QFilter filter = andExpr();
            while (accept("or")) {
                filter.or(andExpr());
            }
            return filter;
        }

        private QFilter andExpr() {
            QFilter filter = primary();
            while (accept("and")) {
                filter.and(primary());
            }
            return filter;
        }

        private QFilter primary() {
            if (accept("(")) {
                QFilter filter = orExpr();
                expect(")");
                return filter;
            }
            String prop = next();
            if (accept("is")) {
                boolean not = accept("not");
                expect("null");
                return new QFilter(prop, not ? "is not null" : "is null", null);
            }
            boolean not = accept("not");
            String op = next().toLowerCase(Locale.ROOT);
            if ("in".equals(op)) {
                expect("(");
                List<Object> list = new ArrayList<>();
                do {
                    list.add(literal());
                } while (accept(","));
                expect(")");
                return new QFilter(prop, not ? "not in" : "in", list.toArray());
            }
            return new QFilter(prop, not ? "not " + op : op, literal());
        }

        private Object literal() {
            String token = next();
            if ("?".equals(token)) {
                return params[paramIdx++];
            }
            if (token.startsWith("'")) {
                return token.substring(1, token.length() - 1).replace("''", "'");
            }
            if (token.equalsIgnoreCase("true") || token.equalsIgnoreCase("false")) {
                return Boolean.valueOf(token);
            }
            if (token.equalsIgnoreCase("null")) {
                return null;
            }
            BigDecimal number = new BigDecimal(token);
            return number.scale() <= 0 ? (Object) number.longValueExact() : number;
        }

        private String next() {
            if (pos >= tokens.size()) {
                throw new IllegalArgumentException("filter text ends too early");
            }
            return tokens.get(pos++);
        }

        private boolean accept(String token) {
            if (pos < tokens.size() && tokens.get(pos).equalsIgnoreCase(token)) {
                pos++;
                return true;
            }
            return false;
        }

        private void expect(String token) {
            if (!accept(token)) {
                throw new IllegalArgumentException("expected '" + token + "' at token " + pos);
            }
        }
    }
}
