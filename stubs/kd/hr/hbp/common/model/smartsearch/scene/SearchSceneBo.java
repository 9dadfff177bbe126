/*
 * Stand-in for the HR platform's search scene business object: the scene's identity, category, key
 * logic and copywriting, with its result fields, search ranges and filter items.
 */
package kd.hr.hbp.common.model.smartsearch.scene;

import java.util.List;

import kd.hr.hbp.common.enums.smartsearch.SearchCategoryEnum;
import kd.hr.hbp.common.enums.smartsearch.SearchKeyLogicEnum;

public class SearchSceneBo {
    private final long id;
    private final String name;
    private final long searchObjId;
    private final SearchCategoryEnum category;
    private final SearchKeyLogicEnum keyLogic;
    private final String copywriting;
    private boolean filterGrpEnable;
    private List<SearchFieldBo> searchFieldList;
    private List<SearchRangeBo> searchRangeList;
    private List<SearchFilterBo> searchFilterList;
    private long sceneVersion;

    public SearchSceneBo(long id, String name, long searchObjId, SearchCategoryEnum category,
                         SearchKeyLogicEnum keyLogic, String copywriting) {
        this.id = id;
        this.name = name;
        this.searchObjId = searchObjId;
        this.category = category;
        this.keyLogic = keyLogic;
        this.copywriting = copywriting;
    }

    public void setFilterGrpEnable(boolean filterGrpEnable) {
        this.filterGrpEnable = filterGrpEnable;
    }

    public List<SearchFieldBo> getSearchFieldList() {
        return searchFieldList;
    }

    public void setSearchFieldList(List<SearchFieldBo> searchFieldList) {
        this.searchFieldList = searchFieldList;
    }

    public List<SearchRangeBo> getSearchRangeList() {
        return searchRangeList;
    }

    public void setSearchRangeList(List<SearchRangeBo> searchRangeList) {
        this.searchRangeList = searchRangeList;
    }

    public List<SearchFilterBo> getSearchFilterList() {
        return searchFilterList;
    }

    public void setSearchFilterList(List<SearchFilterBo> searchFilterList) {
        this.searchFilterList = searchFilterList;
    }

    public void setSceneVersion(long sceneVersion) {
        this.sceneVersion = sceneVersion;
    }

    @Override
    public String toString() {
        return "SearchSceneBo{id=" + id + ", name=" + name + ", searchObjId=" + searchObjId + ", category=" + category
                + ", keyLogic=" + keyLogic + ", copywriting=" + copywriting + ", filterGrpEnable=" + filterGrpEnable
                + ", sceneVersion=" + sceneVersion + ",\n  searchFieldList=" + searchFieldList
                + ",\n  searchRangeList=" + searchRangeList + ",\n  searchFilterList=" + searchFilterList + "}";
    }
}
