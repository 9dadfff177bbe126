/*
 * Runs the queries for search scenes, search weights and weight grades through three
 * HRBaseServiceHelper instances, each bound to one entity. A single instance is shared through a
 * lazy holder class, and the helpers are its only state. Each method is a self-contained query, so
 * there is no required call order.
 */
package kd.hrmp.hrss.business.domain.search.service;

import com.google.common.collect.Maps;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.tuple.Pair;

public class SearchQueryHelper {

    /**
     * These are instance fields, but getInstance only ever hands out the one holder-created
     * instance, so in practice they are shared.
     */
    private final HRBaseServiceHelper SEARCHSCENE_HELPER = new HRBaseServiceHelper("hrss_searchscene");
    private final HRBaseServiceHelper SEARCHWEIGHT_HELPER = new HRBaseServiceHelper("hrss_searchweight");
    private final HRBaseServiceHelper SEARCHWTGRADE_HELPER = new HRBaseServiceHelper("hrss_searchwtgrade");


    public static SearchQueryHelper getInstance() {
        return Instance.INSTANCE;
    }

    /**
     * The JVM initialises this holder on the first getInstance call, which creates INSTANCE lazily
     * and exactly once.
     */
    private static class Instance {
        private static SearchQueryHelper INSTANCE = new SearchQueryHelper();
    }

    /**
     * 查询权级下的权重信息
     * @param gradeId 权级id
     * @return 权重信息
     */
    public DynamicObject getWeightGradeDyn(Long gradeId) {
        return SEARCHWTGRADE_HELPER.queryOne(gradeId);
    }

    /**
     * 查询基于AI词条关联权重
     * @param aiWordId 词条id
     * @return 查询结果
     */
    public HashMap<DynamicObject, DynamicObject> getSearchWeightByAi(Long aiWordId) {
        // The filter selects weights that have any entry with this category, but each loaded
        // weight carries all of its entries, so the loop below filters them again.
        QFilter qFilter = new QFilter("entryentity.aiwordcategory.id", "=", aiWordId);
        final DynamicObject[] searchWeights = SEARCHWEIGHT_HELPER.loadDynamicObjectArray(qFilter.toArray());
        HashMap<DynamicObject, DynamicObject> result = Maps.newHashMapWithExpectedSize(16);
        for (DynamicObject searchWeight : searchWeights) {
            DynamicObjectCollection dynamicObjectCollection = searchWeight.getDynamicObjectCollection("entryentity");
            DynamicObject useScene = searchWeight.getDynamicObject("usescene");
            for (DynamicObject dynamicObject : dynamicObjectCollection) {
                DynamicObject aiWordCategory = dynamicObject.getDynamicObject("aiwordcategory");
                // aiWordId is a boxed Long, so equals matches only when the primary key value is
                // also a Long with the same value.
                if (aiWordCategory == null || !aiWordId.equals(aiWordCategory.getPkValue())) {
                    continue;
                }
                // The map is keyed by scene, so when one weight has several matching entries, the
                // later entry replaces the earlier one.
                result.put(useScene, dynamicObject);
            }
        }
        // An empty result comes back as null rather than an empty map, so callers must check for
        // null.
        if (CollectionUtils.isEmpty(result)) {
            return null;
        }
        return result;
    }

    /**
     * 根据场景id查询场景
     * @param sceneId 场景id
     * @return 场景
     */
    public DynamicObject querySceneById(Long sceneId) {
        return SEARCHSCENE_HELPER.loadSingle(sceneId);
    }

    /**
     * 查询所有场景
     * @return 场景
     */
    public DynamicObject[] queryAllScene() {
        // Only scenes whose enable flag is "1" are loaded.
        QFilter appFilter = new QFilter("enable", "=", "1");
        return SEARCHSCENE_HELPER.loadDynamicObjectArray(new QFilter[]{appFilter});
    }

    /**
     * Both conditions must hold: the scene equals sceneId and aiwordnumber equals the given value.
     * When nothing matches, the loaded array is returned as is.
     */
    public DynamicObject[] getSearchAIWeightDyn(Long sceneId, Long aiwordnumber) {
        QFilter qFilter = new QFilter("usescene", "=", sceneId);
        qFilter.and("aiwordnumber", "=", aiwordnumber);
        return SEARCHWEIGHT_HELPER.loadDynamicObjectArray(qFilter.toArray());
    }

    /**
     * Returns (false, null) when no weight uses any of the grade ids, and otherwise (true, the
     * quoted grade names). Example: grades named A and B give "\"A\"、\"B\"".
     */
    public Pair<Boolean, String> isWeightQuoted(List<Long> weightIdList) {
        QFilter qFilter = new QFilter("entryentity.subentryentity.grade", "in", weightIdList);

        DynamicObject[] searchWeightList = SEARCHWEIGHT_HELPER.loadDynamicObjectArray(qFilter.toArray());
        if (ArrayUtils.isEmpty(searchWeightList)) {
            return Pair.of(Boolean.FALSE, null);
        }

        List<DynamicObject> entryentity = Arrays.stream(searchWeightList).map(searchWeight -> searchWeight.getDynamicObjectCollection("entryentity")).flatMap(Collection::stream)
                .collect(Collectors.toList());

        // The loaded sub-entries also include grades outside the list, so they are filtered by
        // grade.id, after distinct has dropped repeated rows.
        List<DynamicObject> searchResultList = entryentity.stream()
                .map(searchWeight -> searchWeight.getDynamicObjectCollection("subentryentity")).flatMap(Collection::stream)
                .distinct()
                .filter(searchResult -> weightIdList.contains(searchResult.getLong("grade.id")))
                .collect(Collectors.toList());

        // The second distinct collapses a name that appears once for every weight or entry that
        // references the same grade.
        String gradeNameStr = searchResultList.stream().map(searchResult -> "\"".concat(searchResult.getString("grade.name").concat("\""))).distinct().collect(Collectors.joining("、"));
        return Pair.of(Boolean.TRUE, gradeNameStr);
    }

    /**
     * Only enabled grades of the scene are considered, and the first loaded row is returned; no
     * ordering is requested, so with several matches the pick depends on load order. Returns null
     * when there is none.
     */
    public Long getWeightGradeIdOfScene(Long sceneId) {
        QFilter qFilter = new QFilter("usescene.id", "=", sceneId);
        qFilter.and("enable", "=", "1");

        DynamicObject[] searchWtGrade = SEARCHWTGRADE_HELPER.loadDynamicObjectArray(qFilter.toArray());
        if (searchWtGrade.length == 0) {
            return null;
        }
        return searchWtGrade[0].getLong("id");
    }
}
