/*
 * Stand-in for the HR platform's search range business object: one search entry of a scene with
 * its target type, display name, input prompt and the fields it searches.
 */
package kd.hr.hbp.common.model.smartsearch.scene;

import java.util.List;

import kd.hr.hbp.common.enums.smartsearch.SearchTargetTypeEnum;

public class SearchRangeBo {
    private final long id;
    private final SearchTargetTypeEnum targetType;
    private final String displayName;
    private final List<SearchRangFieldBo> searchRangFieldList;
    private String defSearchPrompt;

    public SearchRangeBo(long id, SearchTargetTypeEnum targetType, String displayName,
                         List<SearchRangFieldBo> searchRangFieldList) {
        this.id = id;
        this.targetType = targetType;
        this.displayName = displayName;
        this.searchRangFieldList = searchRangFieldList;
    }

    public List<SearchRangFieldBo> getSearchRangFieldList() {
        return searchRangFieldList;
    }

    public void setDefSearchPrompt(String defSearchPrompt) {
        this.defSearchPrompt = defSearchPrompt;
    }

    @Override
    public String toString() {
        return "SearchRangeBo{id=" + id + ", targetType=" + targetType + ", displayName=" + displayName
                + ", defSearchPrompt=" + defSearchPrompt + ", searchRangFieldList=" + searchRangFieldList + "}";
    }
}
