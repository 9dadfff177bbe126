/*
 * Builds the filters that limit an F7 base data lookup to usable records, choosing each filter
 * from the entity's own metadata rather than assuming the fields exist. A status or enable filter
 * is added only when the entity has that field. History model entities are narrowed to the current
 * effective version. Timeline entities are narrowed to current data, and also to non-deleted rows
 * when their timeline configuration uses logical deletion. An entity that matches none of these
 * yields an empty list.
 */
package kd.hrmp.hrss.business.domain.search.service.common;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.service.timeline.dao.TimelineEntityConf;
import kd.hr.hbp.common.constants.history.HisModelDataStatusEnum;
import kd.sdk.hr.hbp.business.helper.history.HisModelServiceHelper;
import kd.sdk.hr.hbp.business.helper.timeline.TimelineServiceHelper;

public class BaseDataFilterUtil {
    public static List<QFilter> getF7FilterList(String baseDataNumber) {
        Map<String, IDataEntityProperty> allFields = EntityMetadataCache.getDataEntityType(baseDataNumber).getAllFields();
        List<QFilter> qFilterList = new ArrayList<>(10);
        boolean isStatus =  allFields.containsKey("status");
        if (isStatus) {
            qFilterList.add(new QFilter("status", "=", "C"));
        }
        boolean isEnable =  allFields.containsKey("enable");
        if (isEnable) {
            qFilterList.add(new QFilter("enable", "=", "1"));
        }
        // The history model and timeline checks are independent, so an entity that inherits both
        // templates gets every filter from both blocks.
        boolean inheritHisModel = HisModelServiceHelper.isInheritHisModelTemplate(baseDataNumber);
        if (inheritHisModel) {
            qFilterList.add(new QFilter("iscurrentversion", "=", true));
            qFilterList.add(new QFilter("datastatus", "=", HisModelDataStatusEnum.EFFECTING.getStatus()));
        }
        Boolean inheritTpl = TimelineServiceHelper.isInheritTpl(baseDataNumber);
        if (inheritTpl) {
            qFilterList.add(new QFilter("iscurrentdata", "=", true));
            TimelineEntityConf timelineEntityConf = TimelineServiceHelper.queryTimelineEntityConf(baseDataNumber);
            if (timelineEntityConf.getLogicDelete()) {
                // Exclude logically deleted data.
                qFilterList.add(new QFilter("isdeleted", "=", false));
            }
        }
        return qFilterList;
    }
}
