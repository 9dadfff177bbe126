/*
 * Stand-in for the HR platform's search filter business object: one filter item of a scene with
 * its field, display name, common-filter flag, group, the entity field it reads, its types, its
 * candidate values (stored value to display text) and its custom filters.
 */
package kd.hr.hbp.common.model.smartsearch.scene;

import java.util.List;
import java.util.Map;

import kd.hr.hbp.common.enums.smartsearch.FilterFieldTypeEnum;

public class SearchFilterBo {
    private final FilterFieldTypeEnum filterFieldType;
    private final String fieldAlias;
    private String displayName;
    private final boolean commonFilter;
    private long primaryKey;
    private String groupName;
    private FilterGroupBo filterGroupBo;
    private String realEntityField;
    private String realEntityNumber;
    private String complexType;
    private String valueType;
    private String controlType;
    private Map<Object, Object> partFilterValMap;
    private List<SearchCustomFilterBo> searchCustomFilterList;

    public SearchFilterBo(FilterFieldTypeEnum filterFieldType, String fieldAlias, String displayName, boolean commonFilter) {
        this.filterFieldType = filterFieldType;
        this.fieldAlias = fieldAlias;
        this.displayName = displayName;
        this.commonFilter = commonFilter;
    }

    public FilterFieldTypeEnum getFilterFieldType() {
        return filterFieldType;
    }

    public String getFieldAlias() {
        return fieldAlias;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setPrimaryKey(long primaryKey) {
        this.primaryKey = primaryKey;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public void setFilterGroupBo(FilterGroupBo filterGroupBo) {
        this.filterGroupBo = filterGroupBo;
    }

    public void setRealEntityField(String realEntityField) {
        this.realEntityField = realEntityField;
    }

    public void setRealEntityNumber(String realEntityNumber) {
        this.realEntityNumber = realEntityNumber;
    }

    public void setComplexType(String complexType) {
        this.complexType = complexType;
    }

    public void setValueType(String valueType) {
        this.valueType = valueType;
    }

    public void setControlType(String controlType) {
        this.controlType = controlType;
    }

    public Map<Object, Object> getPartFilterValMap() {
        return partFilterValMap;
    }

    public void setPartFilterValMap(Map<Object, Object> partFilterValMap) {
        this.partFilterValMap = partFilterValMap;
    }

    public void setSearchCustomFilterList(List<SearchCustomFilterBo> searchCustomFilterList) {
        this.searchCustomFilterList = searchCustomFilterList;
    }

    @Override
    public String toString() {
        return "SearchFilterBo{primaryKey=" + primaryKey + ", filterFieldType=" + filterFieldType + ", fieldAlias=" + fieldAlias
                + ", displayName=" + displayName + ", commonFilter=" + commonFilter + ", groupName=" + groupName
                + ", filterGroupBo=" + filterGroupBo + ", realEntityField=" + realEntityField
                + ", realEntityNumber=" + realEntityNumber + ", complexType=" + complexType + ", valueType=" + valueType
                + ", controlType=" + controlType + ", partFilterValMap=" + partFilterValMap
                + ", searchCustomFilterList=" + searchCustomFilterList + "}";
    }
}
