/*
 * Stand-in for the HR platform's QFilter helpers of a complex object: the comparators that test a
 * field for an empty value, and the resolution of a field alias whose first segment is the alias of
 * a join relation to that relation.
 */
package kd.hr.hbp.business.service.complexobj.util;

import kd.hr.hbp.common.model.complexobj.HRComplexObjContext;
import kd.hr.hbp.common.model.complexobj.HRComplexObjJoinRelation;

public final class QFilterUtil {
    /**
     * Empty decimal: null or 0.
     */
    public static final String hrEmptyDecimal = "hr_empty_decimal";
    /**
     * Empty text: null, "" or " ".
     */
    public static final String hrEmptyText = "hr_empty_text";
    /**
     * Empty text tested on the field's untokenized value.
     */
    public static final String hrEmptyFieldText = "hr_empty_field_text";

    private QFilterUtil() {
    }

    /**
     * The related entity number for "emp.name" when "emp" is a relation alias; "" for a main-entity
     * field.
     */
    public static String getSubEntityName(String fieldAlias, HRComplexObjContext context) {
        HRComplexObjJoinRelation relation = findRelation(fieldAlias, context);
        return relation == null ? "" : relation.getRelEntityNumber();
    }

    /**
     * The relation alias ("emp" for "emp.name"); null for a main-entity field.
     */
    public static String getFieldEntityAlias(String fieldAlias, HRComplexObjContext context) {
        HRComplexObjJoinRelation relation = findRelation(fieldAlias, context);
        return relation == null ? null : relation.getRelEntityAlias();
    }

    private static HRComplexObjJoinRelation findRelation(String fieldAlias, HRComplexObjContext context) {
        return context.getJoinRelationList().stream()
                .filter(relation -> fieldAlias.startsWith(relation.getRelEntityAlias() + "."))
                .findFirst().orElse(null);
    }
}
