/*
 * Stand-in for the HR platform's complex object context: a main entity and its table, the join
 * relations to related entities and the fields to query. The lists start empty, so a copy whose
 * relations were never set joins nothing.
 */
package kd.hr.hbp.common.model.complexobj;

import java.util.ArrayList;
import java.util.List;

public class HRComplexObjContext {
    private String entityNumber;
    private String entityTable;
    private List<HRComplexObjJoinRelation> joinRelationList = new ArrayList<>();
    private List<HRComplexObjFieldInfo> complexObjFieldInfoList = new ArrayList<>();

    public String getEntityNumber() {
        return entityNumber;
    }

    public void setEntityNumber(String entityNumber) {
        this.entityNumber = entityNumber;
    }

    public String getEntityTable() {
        return entityTable;
    }

    public void setEntityTable(String entityTable) {
        this.entityTable = entityTable;
    }

    public List<HRComplexObjJoinRelation> getJoinRelationList() {
        return joinRelationList;
    }

    public void setJoinRelationList(List<HRComplexObjJoinRelation> joinRelationList) {
        this.joinRelationList = joinRelationList;
    }

    public List<HRComplexObjFieldInfo> getComplexObjFieldInfoList() {
        return complexObjFieldInfoList;
    }

    public void setComplexObjFieldInfoList(List<HRComplexObjFieldInfo> complexObjFieldInfoList) {
        this.complexObjFieldInfoList = complexObjFieldInfoList;
    }

    @Override
    public String toString() {
        return "HRComplexObjContext{entityNumber=" + entityNumber + ", entityTable=" + entityTable
                + ", joinRelationList=" + joinRelationList + ", complexObjFieldInfoList=" + complexObjFieldInfoList + "}";
    }
}
