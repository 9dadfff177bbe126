/*
 * Stand-in for the host platform's entity storage: rows (DynamicObject) per entity number, loaded
 * once from the class-path JSON data set stubdata/dataset.json and, when present,
 * stubdata/services.json, then held in memory. It evaluates QFilter trees on the rows and selects
 * named fields the way the platform's queries return them.
 *
 * Data-set JSON: { "<entity>": [ row, ... ] }. In a row, integers are Long; {"@ref":"<entity>",
 * "id":N} is a reference to another row, resolved when read; an array of objects is an entry
 * (DynamicObjectCollection); {"@mulbd":"<entity>","ids":[..]} is a multi-select base data value;
 * {"@date":"2026-01-05T09:30:00"} is a Date; any other object is a LocaleString; an array of
 * scalars stays a List.
 */
package kd.bos.stub;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.MulBasedataDynamicObjectCollection;
import kd.bos.orm.query.QFilter;

public final class EntityStore {
    private static final Map<String, List<DynamicObject>> DATA = new ConcurrentHashMap<>();

    static {
        load("stubdata/dataset.json");
        load("stubdata/services.json");
    }

    private EntityStore() {
    }

    /**
     * The live row list of an entity, empty when it has none.
     */
    public static List<DynamicObject> rows(String entityNumber) {
        return DATA.computeIfAbsent(entityNumber, key -> new ArrayList<>());
    }

    public static DynamicObject get(String entityNumber, Object pk) {
        for (DynamicObject row : rows(entityNumber)) {
            if (compare(row.getPkValue(), pk) == 0) {
                return row;
            }
        }
        return null;
    }

    /**
     * The rows that match every filter; null or empty filters give all rows.
     */
    public static List<DynamicObject> query(String entityNumber, QFilter... filters) {
        List<DynamicObject> result = new ArrayList<>();
        for (DynamicObject row : rows(entityNumber)) {
            boolean ok = true;
            for (int i = 0; filters != null && ok && i < filters.length; i++) {
                ok = filters[i] == null || matches(row, filters[i]);
            }
            if (ok) {
                result.add(row);
            }
        }
        return result;
    }

    /**
     * Adds the row, or replaces the row with the same id.
     */
    public static void put(String entityNumber, DynamicObject row) {
        List<DynamicObject> rows = rows(entityNumber);
        DynamicObject old = get(entityNumber, row.getPkValue());
        if (old == null) {
            rows.add(row);
        } else {
            rows.set(rows.indexOf(old), row);
        }
    }

    /**
     * The root condition, then each nest joined to the result so far, left to right.
     */
    public static boolean matches(DynamicObject row, QFilter filter) {
        boolean result = false;
        String property = filter.getProperty();
        List<Object> left = Pattern.matches("-?\\d+", property)
                ? Collections.singletonList(Long.valueOf(property)) : values(row, property);
        for (Object value : left) {
            result = result || test(value, filter.getCP().trim().toLowerCase(), filter.getValue());
        }
        for (QFilter.QFilterNest nest : filter.getNests(false)) {
            result = nest.isAnd() ? result && matches(row, nest.getFilter()) : result || matches(row, nest.getFilter());
        }
        return result;
    }

    /**
     * Selects the named fields of the matching rows, sorted by orderBy ("f asc, g desc"). A name
     * that walks into an entry gives one result row per entry row, keyed by the names as given.
     * Plain rows hold ids for references and text for multi-language values, as query results do.
     */
    public static List<DynamicObject> select(String entityNumber, String fields, QFilter[] filters, String orderBy, boolean plain) {
        List<DynamicObject> rows = query(entityNumber, filters);
        if (orderBy != null && !orderBy.trim().isEmpty()) {
            Comparator<DynamicObject> comparator = null;
            for (String item : orderBy.split(",")) {
                String[] parts = item.trim().split("\\s+");
                Comparator<DynamicObject> one = (a, b) -> compare(values(a, parts[0]).get(0), values(b, parts[0]).get(0));
                one = parts.length > 1 && "desc".equalsIgnoreCase(parts[1]) ? one.reversed() : one;
                comparator = comparator == null ? one : comparator.thenComparing(one);
            }
            rows.sort(comparator);
        }
        List<String> names = new ArrayList<>();
        for (String name : fields.split(",")) {
            names.add(name.trim());
        }
        List<DynamicObject> result = new ArrayList<>();
        for (DynamicObject row : rows) {
            result.addAll(project(entityNumber, row, names, plain));
        }
        return result;
    }

    private static List<DynamicObject> project(String entityNumber, DynamicObject row, List<String> names, boolean plain) {
        String prefix = null;
        DynamicObjectCollection entry = null;
        for (Iterator<String> it = names.iterator(); entry == null && it.hasNext(); ) {
            String[] parts = it.next().split("\\.");
            Object cur = row;
            for (int i = 0; i < parts.length - 1 && cur instanceof DynamicObject; i++) {
                cur = ((DynamicObject) cur).get(parts[i]);
                if (cur instanceof DynamicObjectCollection) {
                    prefix = String.join(".", Arrays.copyOf(parts, i + 1)) + ".";
                    entry = (DynamicObjectCollection) cur;
                    break;
                }
            }
        }
        List<DynamicObject> result = new ArrayList<>();
        if (entry == null) {
            DynamicObject out = new DynamicObject(entityNumber);
            for (String name : names) {
                Object value = row.get(name);
                out.set(name, plain && value instanceof DynamicObject ? ((DynamicObject) value).getPkValue()
                        : plain && value instanceof LocaleString ? value.toString() : value);
            }
            result.add(out);
            return result;
        }
        List<String> inner = new ArrayList<>();
        for (String name : names) {
            if (name.startsWith(prefix)) {
                inner.add(name.substring(prefix.length()));
            }
        }
        // An empty entry still gives one row, with nulls for its fields, as a left join does.
        List<DynamicObject> entryRows = entry.isEmpty() ? Collections.singletonList(new DynamicObject(entityNumber)) : entry;
        for (DynamicObject entryRow : entryRows) {
            for (DynamicObject sub : project(entityNumber, entryRow, inner, plain)) {
                DynamicObject out = new DynamicObject(entityNumber);
                for (String name : names) {
                    out.set(name, name.startsWith(prefix) ? sub.get(name.substring(prefix.length()))
                            : project(entityNumber, row, Collections.singletonList(name), plain).get(0).get(name));
                }
                result.add(out);
            }
        }
        return result;
    }

    /**
     * The values a path reaches: references are walked, a collection on the way gives a value for
     * each of its rows, and a reference at the end gives its id. Never empty: nothing gives null.
     */
    private static List<Object> values(DynamicObject row, String path) {
        List<Object> out = new ArrayList<>();
        collect(row, path, out);
        if (out.isEmpty()) {
            out.add(null);
        }
        return out;
    }

    private static void collect(Object cur, String path, List<Object> out) {
        if (cur instanceof Collection) {
            for (Object item : (Collection<?>) cur) {
                collect(item, path, out);
            }
        } else if (path == null) {
            if (cur instanceof DynamicObject) {
                DynamicObject obj = (DynamicObject) cur;
                cur = obj.get("fbasedataid_id") != null ? obj.get("fbasedataid_id") : obj.getPkValue();
            }
            out.add(cur);
        } else if (cur instanceof DynamicObject) {
            int dot = path.indexOf('.');
            collect(((DynamicObject) cur).get(dot < 0 ? path : path.substring(0, dot)), dot < 0 ? null : path.substring(dot + 1), out);
        } else {
            out.add(null);
        }
    }

    private static boolean test(Object left, String cp, Object right) {
        switch (cp) {
            case "=":
                return compare(left, right) == 0;
            case "<>":
            case "!=":
                return compare(left, right) != 0;
            case ">":
                return left != null && right != null && compare(left, right) > 0;
            case ">=":
                return left != null && right != null && compare(left, right) >= 0;
            case "<":
                return left != null && right != null && compare(left, right) < 0;
            case "<=":
                return left != null && right != null && compare(left, right) <= 0;
            case "in":
                return in(left, right);
            case "not in":
                return !in(left, right);
            case "like":
                return left != null && like(left, right);
            case "not like":
                return left == null || !like(left, right);
            case "is null":
                return left == null || "".equals(left);
            case "is not null":
                return left != null && !"".equals(left);
            default:
                throw new IllegalArgumentException("comparator not supported by the entity store: " + cp);
        }
    }

    private static boolean in(Object left, Object right) {
        Collection<?> items = right instanceof Collection ? (Collection<?>) right
                : right instanceof Object[] ? Arrays.asList((Object[]) right) : Collections.singletonList(right);
        for (Object item : items) {
            if (compare(left, item) == 0) {
                return true;
            }
        }
        return false;
    }

    private static boolean like(Object left, Object pattern) {
        StringBuilder regex = new StringBuilder();
        for (char ch : String.valueOf(pattern).toCharArray()) {
            regex.append(ch == '%' ? ".*" : ch == '_' ? "." : Pattern.quote(String.valueOf(ch)));
        }
        return Pattern.matches(regex.toString(), normalize(left).toString());
    }

    /**
     * Orders two values with nulls first. Numbers compare by value, booleans as 1 and 0, a
     * number and a numeric text as numbers, a reference by its id, a multi-language text by its
     * current text.
     */
    @SuppressWarnings("unchecked")
    public static int compare(Object a, Object b) {
        Object x = normalize(a);
        Object y = normalize(b);
        if (x == null || y == null) {
            return x == y ? 0 : x == null ? -1 : 1;
        }
        if (x instanceof BigDecimal != y instanceof BigDecimal) {
            String text = (x instanceof BigDecimal ? y : x).toString().trim();
            if (!text.matches("-?\\d+(\\.\\d+)?")) {
                return x.toString().compareTo(y.toString());
            }
            x = new BigDecimal(x.toString().trim());
            y = new BigDecimal(y.toString().trim());
        }
        if (x instanceof Comparable && x.getClass() == y.getClass()) {
            return ((Comparable<Object>) x).compareTo(y);
        }
        return x.toString().compareTo(y.toString());
    }

    private static Object normalize(Object value) {
        if (value instanceof DynamicObject) {
            value = ((DynamicObject) value).getPkValue();
        }
        if (value instanceof Boolean) {
            return (Boolean) value ? BigDecimal.ONE : BigDecimal.ZERO;
        }
        if (value instanceof Number) {
            return new BigDecimal(value.toString());
        }
        return value instanceof Character || value instanceof LocaleString ? value.toString() : value;
    }

    private static void load(String resource) {
        try (InputStream in = EntityStore.class.getClassLoader().getResourceAsStream(resource)) {
            if (in == null) {
                return;
            }
            JsonNode root = new ObjectMapper().readTree(in);
            for (Iterator<Map.Entry<String, JsonNode>> it = root.fields(); it.hasNext(); ) {
                Map.Entry<String, JsonNode> entity = it.next();
                for (JsonNode row : entity.getValue()) {
                    rows(entity.getKey()).add(toRow(entity.getKey(), row));
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException("cannot read " + resource, e);
        }
    }

    private static DynamicObject toRow(String entityNumber, JsonNode node) {
        DynamicObject row = new DynamicObject(entityNumber);
        for (Iterator<Map.Entry<String, JsonNode>> it = node.fields(); it.hasNext(); ) {
            Map.Entry<String, JsonNode> field = it.next();
            row.set(field.getKey(), toValue(field.getKey(), field.getValue()));
        }
        return row;
    }

    private static Object toValue(String name, JsonNode node) {
        if (node.isIntegralNumber()) {
            return node.longValue();
        }
        if (node.isNumber()) {
            return node.decimalValue();
        }
        if (node.isTextual()) {
            return node.textValue();
        }
        if (node.isBoolean()) {
            return node.booleanValue();
        }
        if (node.isArray()) {
            if (node.size() > 0 && !node.get(0).isObject()) {
                List<Object> list = new ArrayList<>();
                node.forEach(item -> list.add(toValue(name, item)));
                return list;
            }
            DynamicObjectCollection entry = new DynamicObjectCollection();
            node.forEach(item -> entry.add(toRow(name, item)));
            return entry;
        }
        if (node.has("@ref")) {
            return new Ref(node.get("@ref").textValue(), node.get("id").longValue());
        }
        if (node.has("@mulbd")) {
            MulBasedataDynamicObjectCollection coll = new MulBasedataDynamicObjectCollection();
            for (JsonNode id : node.get("ids")) {
                DynamicObject item = new DynamicObject(node.get("@mulbd").textValue());
                item.set("fbasedataid", new Ref(node.get("@mulbd").textValue(), id.longValue()));
                item.set("fbasedataid_id", id.longValue());
                coll.add(item);
            }
            return coll;
        }
        if (node.has("@date")) {
            try {
                return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").parse(node.get("@date").textValue());
            } catch (ParseException e) {
                throw new IllegalArgumentException(e);
            }
        }
        if (node.isObject()) {
            LocaleString text = new LocaleString();
            node.fields().forEachRemaining(lang -> text.put(lang.getKey(), lang.getValue().textValue()));
            return text;
        }
        return null;
    }

    /**
     * A reference held in a row: the referenced entity and id, resolved against the store when
     * the row is read.
     */
    public static final class Ref {
        private final String entityNumber;
        private final Object id;

        public Ref(String entityNumber, Object id) {
            this.entityNumber = entityNumber;
            this.id = id;
        }

        public DynamicObject resolve() {
            return get(entityNumber, id);
        }

        @Override
        public String toString() {
            return entityNumber + '#' + id;
        }
    }
}
