/*
 * Stand-in for the HR platform's data-permission service. The data rules are the hrcs_datarule rows
 * of the data set: one filter text per permission page and base-data property.
 */
package kd.bos.stub.service;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.stub.EntityStore;

public class HRCSDataPermissionService {
    /**
     * The data rule on the base data that property refers to, for the page, parsed by QFilter.of;
     * null when no rule applies.
     */
    public QFilter getDataRuleForBdProp(Long userId, String appId, String permPage, String property, String permItemId,
                                        Map<String, Object> params) {
        List<DynamicObject> rules = EntityStore.query("hrcs_datarule",
                new QFilter("searchpage", "=", permPage).and("property", "=", property));
        return rules.isEmpty() ? null : QFilter.of(rules.get(0).getString("rule"));
    }
}
