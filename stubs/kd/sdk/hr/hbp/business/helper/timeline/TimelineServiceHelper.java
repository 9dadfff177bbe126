/*
 * Stand-in for the host platform's timeline helper: an entity inherits the timeline template
 * when the metadata data set flags it "timeline", and its configuration uses logical deletion
 * when flagged "logicdelete".
 */
package kd.sdk.hr.hbp.business.helper.timeline;

import kd.bos.entity.EntityMetadataCache;
import kd.hr.hbp.business.service.timeline.dao.TimelineEntityConf;

public final class TimelineServiceHelper {
    private TimelineServiceHelper() {
    }

    public static Boolean isInheritTpl(String entityNumber) {
        return EntityMetadataCache.hasFlag(entityNumber, "timeline");
    }

    public static TimelineEntityConf queryTimelineEntityConf(String entityNumber) {
        return new TimelineEntityConf(EntityMetadataCache.hasFlag(entityNumber, "logicdelete"));
    }
}
