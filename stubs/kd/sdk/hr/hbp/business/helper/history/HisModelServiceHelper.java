/*
 * Stand-in for the host platform's history model helper: an entity inherits the history model
 * template when the metadata data set flags it "his".
 */
package kd.sdk.hr.hbp.business.helper.history;

import kd.bos.entity.EntityMetadataCache;

public final class HisModelServiceHelper {
    private HisModelServiceHelper() {
    }

    public static boolean isInheritHisModelTemplate(String entityNumber) {
        return EntityMetadataCache.hasFlag(entityNumber, "his");
    }
}
