/*
 * Detects and resolves label-style field aliases used by smart search. isLabelField is a pure
 * string check on aliases of the form label_<digits>, optionally with a prefix ending in a dot.
 * getAllFieldByMultipleLabel takes the number after multiple_label_ as a second-filter entry id
 * and looks up the owning scene's search object id in the hr database. It then returns that
 * object's label fields through SearchObjectService's cache.
 */
package kd.hrmp.hrss.business.domain.search.service.common;

import java.util.List;

import kd.bos.db.DBRoute;
import kd.hr.hbp.common.model.smartsearch.scene.SearchFieldBo;
import kd.hr.hbp.common.util.HRDBUtil;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hrmp.hrss.business.domain.search.service.searchobj.SearchObjectService;

import org.apache.commons.lang3.StringUtils;

/**
 * Label Field 标签字段工具类
 */
public class LabelFieldUtil {

    /**
     * 传入字段名，判断是否是标签字段（label_数字，可带以"."结尾的前缀）
     */
    public static boolean isLabelField(String fieldAlias) {
        // Split is regex-based and drops trailing empty parts, so "emp.label_" yields one part and
        // fails here; "emp.label_12" gives ["emp.", "12"] and "label_12" gives ["", "12"].
        if (!fieldAlias.contains("label_")) return false;
        String[] split = fieldAlias.split("label_");
        if (split.length != 2 ) return false;
        // The prefix must be empty or end with a dot; "multiple_label_5" leaves "multiple_", so it
        // is not treated as a single label field.
        if (!split[0].endsWith(".") && !HRStringUtils.isEmpty(split[0])) return false;

        return StringUtils.isNumeric(split[1]);
    }

    /**
     * 根据多选标签字段（multiple_label_数字）查询所属搜索对象的所有标签字段
     */
    public static List<SearchFieldBo> getAllFieldByMultipleLabel(String fieldAlias) {

        // Returns null, not an empty list, when the alias is not of the multiple_label_ form or
        // the suffix is not numeric.
        if (!fieldAlias.contains("multiple_label_")) return null;
        String[] split = fieldAlias.split("multiple_label_");
        if (split.length != 2 ) return null;

        //先查找搜索对象
        List<SearchFieldBo> result = null;
        if (StringUtils.isNumeric(split[1])) {
            String sql = "select fsearchobjid  from t_hrss_searchscenecfg  where fid = (select fid from t_hrss_secondfilter where fentryid = ?) ";
            // For "multiple_label_77", 77 is bound as fentryid; a missing row leaves
            // searchObjectId null, and it is still passed on to the cache lookup.
            Long searchObjectId = HRDBUtil.query(DBRoute.of("hr"), sql, new Object[]{Long.valueOf(split[1])}, rs -> {
                if (rs.next()) {
                    return rs.getLong("fsearchobjid");
                }
                return null;
            });
            result = SearchObjectService.getInstance().queryAllLabelFieldsFromCache(searchObjectId, true);
        }
        return result;
    }
}
