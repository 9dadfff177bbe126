/*
 * Fronts the remote label service: each method forwards its arguments to IHRCSLabelService in the
 * "hrcs" application and casts the untyped result. Results can be counted, fetched by offset page
 * or by sort-value cursor, and label value names resolved. The value lookup flattens the returned
 * label list into a map of value id to a name in the current language.
 */
package kd.hrmp.hrss.business.domain.search.service.query;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.lang.Lang;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;

/**
 * 标签服务
 **/
public class LabelService {
    private static final Log LOGGER = LogFactory.getLog(LabelService.class);
    /**
     * 标签查询数量
     */
    public static int getLabelResultCount(Long labelObjectId, Long labelId, Map<String, Object> filters) {
        // The remote result is cast to int, so the service must return a numeric count.
        return (int) HRMServiceHelper.invokeBizService("hrmp","hrcs",
                "IHRCSLabelService","getLabelResultCount",new Object[]{labelObjectId,labelId,filters});
    }

    /**
     * 返回标签结果
     */
    public static Map<String, Object> getLabelResult(Long labelObjectId, Long labelId, Map<String, Object> filters, int start, int pageSize) {
        return (Map<String, Object>) HRMServiceHelper.invokeBizService("hrmp","hrcs",
                "IHRCSLabelService","getLabelResult",new Object[]{labelObjectId,labelId,filters,start,pageSize});
    }

    /**
     * 标签result
     */
    public static Map<String, Object> getLabelResult(Long labelObjectId, Long labelId, Map<String, Object> filters, int pageSize, Object[] objSortValues) {
        // The cursor variant fixes start at 0 and appends objSortValues, so the position comes
        // from the sort values, not an offset.
        return (Map<String, Object>) HRMServiceHelper.invokeBizService("hrmp","hrcs",
                "IHRCSLabelService","getLabelResult",new Object[]{labelObjectId,labelId,filters,0,pageSize, objSortValues});
    }

    /**
     * 查询标签值
     */
    public static Map<Object, Object> queryModelLabelValues(Long labelId, int topN) {
        List<Long> labelIds = new ArrayList<>(1);
        labelIds.add(labelId);
        return queryModelLabelValues(labelIds, topN);
    }

    /**
     * 查询模型标签值
     */
    public static Map<Object, Object> queryModelLabelValues(List<Long> labelIds, int topN) {
        Map<String, Object> filters = new HashMap<>(1);
        // The remote getLabels call reads the ids under the "labelIds" key; topN is passed as the
        // page size with start 0.
        filters.put("labelIds", labelIds);
        LOGGER.info("queryModelLabelValues labelIds:{}", labelIds);
        // 查询标签
        Map<String, Object> labelRespMap = (Map<String, Object>) HRMServiceHelper.invokeHRMPService("hrcs",
                "IHRCSLabelService", "getLabels", new Object[]{"1", "C", filters, 0, topN});
        // A null or empty response, or a missing or empty "resultList", gives an immutable empty
        // map.
        if (labelRespMap == null || labelRespMap.isEmpty()) {
            return Collections.emptyMap();
        }
        // 解析标签结果
        List<Map<String, Object>> resultList = (List<Map<String, Object>>) labelRespMap.get("resultList");
        if (resultList == null || resultList.isEmpty()) {
            return Collections.emptyMap();
        }
        // 收集标签值
        Map<Object, Object> labelValueMap = new LinkedHashMap<>(1);
        for (Map<String, Object> labelInfo : resultList) {
            try {
                List<Map<String, Object>> labelValueList = (List<Map<String, Object>>) labelInfo.get("labelValues");
                for (Map<String, Object> labelValueInfo : labelValueList) {
                    Long labelValueId = (Long) labelValueInfo.get("labelValueId");
                    Map<String, String> labelValueName = (Map<String, String>) labelValueInfo.get("labelValueName");
                    labelValueMap.put(labelValueId, getLocalString(labelValueName));
                }
            } catch (Exception e) {
                LOGGER.warn("queryModelLabelValues exception, labelInfo:{}", labelInfo);
            }
        }
        return labelValueMap;
    }

    /**
     * Resolves a localized name: current language first, then the "GLang" entry, then zh_CN; null
     * if none are present.
     */
    private static String getLocalString(Map<String,  String> localVal){
        String currentLanguage = Lang.get().toString();
        String val = localVal.get(currentLanguage);
        if(val == null){
            val = localVal.get("GLang");
            if(val == null){
                val = localVal.get(Lang.zh_CN.toString());
            }
        }
        return val;
    }
}
