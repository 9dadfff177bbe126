/*
 * Stand-in for the HR platform's label service. Labels and their values are the hrcs_label rows of
 * the data set; the label results (which object has which value of a label) are its
 * hrcs_labelresult rows, in id order, paged by offset or after the sort values of a previous page
 * (the last row's id). A label object is the kind of object labelled: in the data set 430001 for
 * persons and 430002 for person jobs.
 */
package kd.bos.stub.service;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.stub.EntityStore;

public class HRCSLabelService {

    /**
     * The labels whose ids filters holds under "labelIds", from start, at most limit of them, each
     * with its values. enable and status select enabled, audited labels, which all data-set labels
     * are.
     */
    public Map<String, Object> getLabels(String enable, String status, Map<String, Object> filters, int start, int limit) {
        List<Map<String, Object>> resultList = new ArrayList<>(limit);
        for (DynamicObject label : EntityStore.query("hrcs_label", new QFilter("id", "in", filters.get("labelIds")))
                .stream().skip(start).limit(limit).collect(Collectors.toList())) {
            List<Map<String, Object>> labelValues = new ArrayList<>(8);
            for (DynamicObject value : label.getDynamicObjectCollection("labelvalues")) {
                Map<String, Object> labelValue = new HashMap<>(2);
                labelValue.put("labelValueId", value.getLong("id"));
                labelValue.put("labelValueName", new HashMap<>(value.getLocaleString("name")));
                labelValues.add(labelValue);
            }
            Map<String, Object> labelInfo = new HashMap<>(4);
            labelInfo.put("labelId", label.getLong("id"));
            labelInfo.put("labelNumber", label.getString("number"));
            labelInfo.put("labelValues", labelValues);
            resultList.add(labelInfo);
        }
        Map<String, Object> response = new HashMap<>(2);
        response.put("resultList", resultList);
        return response;
    }

    public int getLabelResultCount(Long labelObjectId, Long labelId, Map<String, Object> filters) {
        return queryResults(labelObjectId, labelId, filters).size();
    }

    public Map<String, Object> getLabelResult(Long labelObjectId, Long labelId, Map<String, Object> filters, int start,
                                              int pageSize) {
        return getLabelResult(labelObjectId, labelId, filters, start, pageSize, null);
    }

    /**
     * Gives "totalCount" (all matching results), "resultList" (the page's rows with id, objectId,
     * name and labelValueId) and "sortValues" (the last row's, to ask for the next page; absent
     * for an empty page). Without sort values the page starts at the first result.
     */
    public Map<String, Object> getLabelResult(Long labelObjectId, Long labelId, Map<String, Object> filters, int start,
                                              int pageSize, Object[] sortValues) {
        List<DynamicObject> results = queryResults(labelObjectId, labelId, filters);
        long afterId = sortValues == null || sortValues.length == 0 ? Long.MIN_VALUE : ((Number) sortValues[0]).longValue();
        List<Map<String, Object>> resultList = new ArrayList<>(pageSize);
        for (DynamicObject row : results.stream().filter(row -> row.getLong("id") > afterId).skip(start).limit(pageSize)
                .collect(Collectors.toList())) {
            Map<String, Object> result = new HashMap<>(4);
            result.put("id", row.getLong("id"));
            result.put("objectId", row.get("objectid"));
            result.put("name", row.getString("name"));
            result.put("labelValueId", row.getLong("labelvalue"));
            resultList.add(result);
        }
        Map<String, Object> response = new HashMap<>(4);
        response.put("totalCount", results.size());
        response.put("resultList", resultList);
        if (!resultList.isEmpty()) {
            response.put("sortValues", new Object[]{resultList.get(resultList.size() - 1).get("id")});
        }
        return response;
    }

    /**
     * The results of the label on the label object, in id order. Each filters entry narrows them by
     * a result column: a collection value as "in", any other as "=".
     */
    private List<DynamicObject> queryResults(Long labelObjectId, Long labelId, Map<String, Object> filters) {
        QFilter qFilter = new QFilter("labelobject", "=", labelObjectId).and("label", "=", labelId);
        if (filters != null) {
            filters.forEach((key, value) -> qFilter.and(key, value instanceof Collection ? "in" : "=", value));
        }
        List<DynamicObject> results = new ArrayList<>(EntityStore.query("hrcs_labelresult", qFilter));
        results.sort(Comparator.comparingLong(row -> row.getLong("id")));
        return results;
    }
}
