/*
 * Stand-in for the HR platform's custom filter business object: a named filter rule of a type.
 */
package kd.hr.hbp.common.model.smartsearch.scene;

import kd.hr.hbp.common.enums.smartsearch.CustomFilterTypeEnum;

public class SearchCustomFilterBo {
    private String key;
    private String name;
    private String filterRule;
    private CustomFilterTypeEnum customFilterType;

    public void setKey(String key) {
        this.key = key;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setFilterRule(String filterRule) {
        this.filterRule = filterRule;
    }

    public void setCustomFilterType(CustomFilterTypeEnum customFilterType) {
        this.customFilterType = customFilterType;
    }

    @Override
    public String toString() {
        return "SearchCustomFilterBo{key=" + key + ", name=" + name + ", filterRule=" + filterRule
                + ", customFilterType=" + customFilterType + "}";
    }
}
