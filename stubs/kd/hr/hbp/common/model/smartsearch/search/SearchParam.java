/*
 * Stand-in for the HR platform's search parameter: what the user searched for, the search category
 * and the range fields to search.
 */
package kd.hr.hbp.common.model.smartsearch.search;

import java.util.List;

import kd.hr.hbp.common.enums.smartsearch.SearchCategoryEnum;
import kd.hr.hbp.common.model.smartsearch.scene.SearchRangFieldBo;

public class SearchParam {
    private String searchContent;
    private SearchCategoryEnum category;
    private List<SearchRangFieldBo> searchRangFieldList;

    public String getSearchContent() {
        return searchContent;
    }

    public void setSearchContent(String searchContent) {
        this.searchContent = searchContent;
    }

    public SearchCategoryEnum getCategory() {
        return category;
    }

    public void setCategory(SearchCategoryEnum category) {
        this.category = category;
    }

    public List<SearchRangFieldBo> getSearchRangFieldList() {
        return searchRangFieldList;
    }

    public void setSearchRangFieldList(List<SearchRangFieldBo> searchRangFieldList) {
        this.searchRangFieldList = searchRangFieldList;
    }
}
