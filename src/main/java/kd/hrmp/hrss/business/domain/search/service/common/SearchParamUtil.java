/*
 * Reads values out of a SearchParam for the query builders.
 */
package kd.hrmp.hrss.business.domain.search.service.common;

import kd.hr.hbp.common.model.smartsearch.search.SearchParam;

public class SearchParamUtil {

    /**
     * 获取用户输入的搜索内容
     */
    public static String getSearchContent(SearchParam searchParam) {
        return searchParam.getSearchContent();
    }
}
