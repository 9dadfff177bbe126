/*
 * Stand-in for the host platform's analyse-object helper: resolves a field alias of a search
 * object to the property it names and the base data it leads to, and classifies the stored
 * control and complex type codes of a field (control types "combo" and "mulcombo" are
 * enumerations; complex types "basedata" and "mulbasedata" are base data).
 */
package kd.hr.hbp.business.service.labelandreport;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.BasedataProp;
import kd.hr.hbp.business.service.complexobj.util.MainEntityTypeUtil;

public final class AnalyseObjectUtil {
    private AnalyseObjectUtil() {
    }

    /**
     * The property at the end of the alias, e.g. "adminorg.name" gives the base data's name
     * property and "entryentity.level" the entry's level property; null when nothing matches.
     */
    public static IDataEntityProperty parseFieldAliasGetProperty(String entityNumber, String fieldAlias, MainEntityTypeUtil util) {
        return (IDataEntityProperty) walk(entityNumber, fieldAlias, util)[0];
    }

    /**
     * The base data entity the alias leads to: the one whose field it ends on, or the one its
     * final base data field names; null for a field of the entity itself.
     */
    public static String parseFieldAliasGetBaseDataNum(String entityNumber, String fieldAlias, MainEntityTypeUtil util) {
        return (String) walk(entityNumber, fieldAlias, util)[1];
    }

    public static boolean isEnumType(String controlType) {
        return "combo".equals(controlType) || "mulcombo".equals(controlType);
    }

    public static boolean isBaseDataType(String complexType) {
        return "basedata".equals(complexType) || "mulbasedata".equals(complexType);
    }

    /**
     * A leading segment that is no field of the entity is a relation alias and is skipped. Base
     * data fields on the way continue on the referenced entity; an entry's fields sit in the
     * same field map, so an entry path goes on in the same type.
     */
    private static Object[] walk(String entityNumber, String fieldAlias, MainEntityTypeUtil util) {
        MainEntityType type = util.getMainEntityType(entityNumber);
        String[] parts = fieldAlias.split("\\.");
        int i = parts.length > 1 && !type.getAllFields().containsKey(parts[0]) ? 1 : 0;
        IDataEntityProperty prop = null;
        String baseDataNum = null;
        for (; i < parts.length && type != null; i++) {
            prop = type.getAllFields().get(parts[i]);
            if (prop == null) {
                break;
            }
            if (prop instanceof BasedataProp) {
                baseDataNum = ((BasedataProp) prop).getBaseEntityId();
                type = util.getMainEntityType(baseDataNum);
            }
        }
        return new Object[]{prop, baseDataNum};
    }
}
