/*
 * Resolves a dotted field path to the property it names on an entity type. The first segment is
 * looked up among the entity's fields; a base-data field continues the path on the referenced
 * entity's type, and an entry field ends it, since the entry is what the path selects.
 */
package kd.hrmp.hrss.business.domain.search.service.common;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.EntryProp;
import kd.hr.hbp.business.service.complexobj.util.MainEntityTypeUtil;

public class FieldParseUtil {

    /**
     * 获取字段路径对应的属性。For example "name" gives the field name, "adminorg.name" the name field
     * of the admin org entity, and "entry.sub.name" the entry property "entry"; null when no
     * property matches.
     */
    public static IDataEntityProperty getFieldProperty(MainEntityType entityType, String fieldPath,
                                                       MainEntityTypeUtil entityTypeUtil) {
        String[] split = fieldPath.split("\\.", 2);
        IDataEntityProperty property = entityType.getAllFields().get(split[0]);
        if (split.length == 1 || property == null || property instanceof EntryProp) {
            return property;
        }
        if (property instanceof BasedataProp) {
            MainEntityType baseEntityType = entityTypeUtil.getMainEntityType(((BasedataProp) property).getBaseEntityId());
            return getFieldProperty(baseEntityType, split[1], entityTypeUtil);
        }
        // A simple field has no sub fields.
        return null;
    }
}
