/*
 * Stand-in for the HR platform's join relation of a complex object: the related entity under its
 * alias, its long number (the "!"-joined path from the main entity) and the join condition rows.
 */
package kd.hr.hbp.common.model.complexobj;

import java.util.List;

public class HRComplexObjJoinRelation {
    private final String relEntityAlias;
    private final String relEntityNumber;
    private final String relEntityLongNumber;
    private final List<HRComplexObjConditionRow> condition;

    public HRComplexObjJoinRelation(String relEntityAlias, String relEntityNumber, String relEntityLongNumber,
                                    List<HRComplexObjConditionRow> condition) {
        this.relEntityAlias = relEntityAlias;
        this.relEntityNumber = relEntityNumber;
        this.relEntityLongNumber = relEntityLongNumber;
        this.condition = condition;
    }

    public String getRelEntityAlias() {
        return relEntityAlias;
    }

    public String getRelEntityNumber() {
        return relEntityNumber;
    }

    public String getRelEntityLongNumber() {
        return relEntityLongNumber;
    }

    public List<HRComplexObjConditionRow> getCondition() {
        return condition;
    }

    @Override
    public String toString() {
        return "HRComplexObjJoinRelation{relEntityAlias=" + relEntityAlias + ", relEntityNumber=" + relEntityNumber
                + ", relEntityLongNumber=" + relEntityLongNumber + ", condition=" + condition + "}";
    }
}
