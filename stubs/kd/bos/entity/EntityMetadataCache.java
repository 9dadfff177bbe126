/*
 * Stand-in for the host platform's entity metadata cache. Entity types are built once from the
 * class-path JSON stubdata/metadata.json:
 * { "<entity>": { "fields": { "<name>": "<kind>" | {"t": "<kind>", ...} }, "base": "<number
 * property>" (a base data entity), "pk": "string" (else Long), "list": { BillList layout },
 * "his": true, "timeline": true, "logicdelete": true } }, where a kind is text, decimal, date,
 * boolean, combo ("items": {value: name}), basedata ("ref": entity) or entry ("fields"), and
 * "encrypt": true marks a field the privacy center encrypts.
 */
package kd.bos.entity;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.BooleanProp;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.DateProp;
import kd.bos.entity.property.DecimalProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.FieldProp;
import kd.bos.entity.property.TextProp;

public final class EntityMetadataCache {
    private static final JsonNode META;
    private static final Map<String, MainEntityType> CACHE = new ConcurrentHashMap<>();

    static {
        try (InputStream in = EntityMetadataCache.class.getClassLoader().getResourceAsStream("stubdata/metadata.json")) {
            META = new ObjectMapper().readTree(in);
        } catch (IOException e) {
            throw new IllegalStateException("cannot read stubdata/metadata.json", e);
        }
    }

    private EntityMetadataCache() {
    }

    /**
     * The entity type, or null for an entity the metadata does not hold.
     */
    public static MainEntityType getDataEntityType(String number) {
        JsonNode node = META.get(number);
        return node == null ? null : CACHE.computeIfAbsent(number, key -> build(key, node));
    }

    /**
     * Stub extra: a true flag of the entity's metadata ("his", "timeline", "logicdelete").
     */
    public static boolean hasFlag(String number, String flag) {
        return META.path(number).path(flag).asBoolean();
    }

    /**
     * Stub extra: the entity's list layout as JSON text, or null when it has none.
     */
    public static String getListLayout(String number) {
        JsonNode list = META.path(number).get("list");
        return list == null ? null : list.toString();
    }

    private static MainEntityType build(String number, JsonNode node) {
        MainEntityType type = node.has("base") ? new BasedataEntityType(number, node.get("base").textValue())
                : new MainEntityType(number);
        type.primaryKey = new FieldProp("id", type, "string".equals(node.path("pk").asText()) ? String.class : Long.class, false);
        type.fields.put("id", type.primaryKey);
        addFields(type, type, node.path("fields"));
        return type;
    }

    private static void addFields(MainEntityType type, IDataEntityType parent, JsonNode fields) {
        fields.fields().forEachRemaining(field -> {
            String name = field.getKey();
            JsonNode def = field.getValue();
            boolean encrypt = def.path("encrypt").asBoolean();
            IDataEntityProperty prop;
            switch (def.isTextual() ? def.textValue() : def.path("t").asText()) {
                case "entry":
                    EntryType entryType = new EntryType(name);
                    type.fields.put(name, new EntryProp(parent, entryType));
                    addFields(type, entryType, def.path("fields"));
                    return;
                case "combo":
                    List<ValueMapItem> items = new ArrayList<>();
                    def.path("items").fields().forEachRemaining(item -> items.add(new ValueMapItem(item.getKey(), new LocaleString(item.getValue().textValue()))));
                    prop = new ComboProp(name, parent, encrypt, items);
                    break;
                case "basedata":
                    prop = new BasedataProp(name, parent, encrypt, def.path("ref").textValue());
                    break;
                case "decimal":
                    prop = new DecimalProp(name, parent, encrypt);
                    break;
                case "date":
                    prop = new DateProp(name, parent, encrypt);
                    break;
                case "boolean":
                    prop = new BooleanProp(name, parent, encrypt);
                    break;
                default:
                    prop = new TextProp(name, parent, encrypt);
            }
            type.fields.put(name, prop);
        });
    }
}
