/*
 * Reads a search object's configuration: its main entity, its fields and its label fields. The
 * label field list is kept in SObjCacheService per search object, once with every label and once
 * with the model labels only, until LocalCacheMrg.clearSObjCache evicts it.
 */
package kd.hrmp.hrss.business.domain.search.service.searchobj;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.model.smartsearch.scene.SearchFieldBo;
import kd.hrmp.hrss.business.domain.search.service.common.LocalCacheMrg;
import kd.hrmp.hrss.business.domain.search.service.common.SObjCacheService;

/**
 * 搜索对象查询服务
 */
public class SearchObjectService {

    private static final Log LOGGER = LogFactory.getLog(SearchObjectService.class);

    /**
     * searchObjHelper reads hrss_searchobj rows, with their main entity and label entry, and
     * searchObjFieldHelper reads hrss_searchobjfield rows, which point back to their search object
     * through searchobj.
     */
    private final HRBaseServiceHelper searchObjHelper = new HRBaseServiceHelper("hrss_searchobj");
    private final HRBaseServiceHelper searchObjFieldHelper = new HRBaseServiceHelper("hrss_searchobjfield");

    public static SearchObjectService getInstance() {
        return Instance.INSTANCE;
    }

    /**
     * The holder class is initialised on the first getInstance call, and the JVM runs class
     * initialisation once, so every caller shares one instance.
     */
    private static class Instance {
        private static final SearchObjectService INSTANCE = new SearchObjectService();
    }

    /**
     * 查询搜索对象下满足过滤条件的字段
     */
    public DynamicObject[] queryFieldInfo(Long searchObjId, QFilter filter) {
        QFilter searchObjFilter = new QFilter("searchobj.id", "=", searchObjId);
        // Both filters go in one array, so the caller's filter narrows the fields of this search
        // object only.
        return searchObjFieldHelper.loadDynamicObjectArray(new QFilter[]{searchObjFilter, filter});
    }

    /**
     * 查询搜索对象的主实体标识，搜索对象不存在时返回null
     */
    public String querySearchObjMainEntity(Long searchObjId) {
        DynamicObject searchObj = searchObjHelper.queryOne("mainentity", new QFilter[]{new QFilter("id", "=", searchObjId)});
        return searchObj == null ? null : searchObj.getString("mainentity");
    }

    /**
     * 查询搜索对象的标签字段（优先取缓存）
     *
     * @param searchObjectId 搜索对象ID
     * @param onlyModelLabel true只取模型标签，false取全部标签
     * @return 标签字段，别名为label_标签ID，非主实体的标签加实体别名前缀
     */
    public List<SearchFieldBo> queryAllLabelFieldsFromCache(Long searchObjectId, boolean onlyModelLabel) {
        // Each flag value gets its own prefix, so the full list and the model-only list of one
        // search object are cached under different keys; for id 1001 the key is the chosen prefix
        // followed by "1001".
        String cacheKey = (onlyModelLabel ? LocalCacheMrg.SOBJ_ALLMODELLABELFIELD_CK : LocalCacheMrg.SOBJ_ALLLABELFIELD_CK)
                + searchObjectId;
        List<SearchFieldBo> labelFieldList = SObjCacheService.getInstance().get(cacheKey);
        // Only a missing key reloads; an empty list, as for a search object that does not exist,
        // is cached as well and stays until the cache is cleared.
        if (labelFieldList == null) {
            LOGGER.info("queryAllLabelFieldsFromCache load from db, key:{}", cacheKey);
            labelFieldList = queryAllLabelFields(searchObjectId, onlyModelLabel);
            // The list is cached and returned as the same object, so a caller that changes it
            // changes what later callers get.
            SObjCacheService.getInstance().put(cacheKey, labelFieldList);
        }
        return labelFieldList;
    }

    private List<SearchFieldBo> queryAllLabelFields(Long searchObjectId, boolean onlyModelLabel) {
        List<SearchFieldBo> labelFieldList = new ArrayList<>(16);
        // loadSingle brings the whole row, which the label entry collection below needs, where
        // queryOne would give only the selected fields.
        DynamicObject searchObj = searchObjHelper.loadSingle(searchObjectId);
        if (searchObj == null) {
            return labelFieldList;
        }
        String mainEntity = searchObj.getString("mainentity");
        for (DynamicObject labelEntry : searchObj.getDynamicObjectCollection("labelentry")) {
            if (onlyModelLabel && !labelEntry.getBoolean("modellabel")) {
                continue;
            }
            // 非主实体的标签加实体别名前缀，如 emp.label_400001
            String entityAlias = labelEntry.getString("entityalias");
            // A label on the main entity gets no prefix, so with main entity hrss_person, alias
            // hrss_person and label id 400001 the alias is label_400001.
            String prex = entityAlias.equals(mainEntity) ? "" : entityAlias + ".";
            DynamicObject label = labelEntry.getDynamicObject("label");
            // The display name is the label's localized name turned into text with toString.
            SearchFieldBo labelField = new SearchFieldBo(prex + "label_" + label.getLong("id"),
                    label.getLocaleString("name").toString(), false);
            labelField.setLabelField(true);
            labelFieldList.add(labelField);
        }
        return labelFieldList;
    }
}
