/*
 * Evicts the per-search-object entries held in SObjCacheService. Each key is a shared prefix
 * followed by the search object id. Callers use it after a search object changes so the next read
 * reloads.
 */
package kd.hrmp.hrss.business.domain.search.service.common;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

/**
 * 本地缓存管理
 */
public class LocalCacheMrg {
    // 日志
    private final static Log LOGGER = LogFactory.getLog(LocalCacheMrg.class);

    /**
     * 缓存键前缀，后接搜索对象ID
     */
    public static final String REL_ENTITYALIAS_CK = "REL_ENTITY_ALIASMAP_";
    /**
     * For object 42 the keys are "REL_ENTITY_ALIASMAP_42", "SOBJ_ALLLABELFIELD_42" and
     * "SOBJ_ALLMODELLABELFIELD_42".
     */
    public static final String SOBJ_ALLLABELFIELD_CK = "SOBJ_ALLLABELFIELD_";
    public static final String SOBJ_ALLMODELLABELFIELD_CK = "SOBJ_ALLMODELLABELFIELD_";


    /**
     * 清理搜索对象缓存
     */
    public static void clearSObjCache(Long searchObjectId) {
        // Any failure is logged and swallowed, so the caller continues even if some keys were not
        // removed.
        try {
            LOGGER.info("clearSObjCache searchObjId：{}", searchObjectId);
            SObjCacheService sObjCacheService = SObjCacheService.getInstance();
            sObjCacheService.remove(REL_ENTITYALIAS_CK + searchObjectId);
            sObjCacheService.remove(SOBJ_ALLLABELFIELD_CK + searchObjectId);
            sObjCacheService.remove(SOBJ_ALLMODELLABELFIELD_CK + searchObjectId);
        }catch (Exception e){
            LOGGER.error("clearSObjCache error:" + searchObjectId, e);
        }
    }
}
