/*
 * Stand-in for the host platform's per-instance cache of main entity types.
 */
package kd.hr.hbp.business.service.complexobj.util;

import java.util.HashMap;
import java.util.Map;

import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;

public class MainEntityTypeUtil {
    private final Map<String, MainEntityType> cache = new HashMap<>(16);

    public MainEntityType getMainEntityType(String entityNumber) {
        return cache.computeIfAbsent(entityNumber, EntityMetadataCache::getDataEntityType);
    }
}
