/*
 * Stand-in for the HR platform's search range field: a field alias searched with a search mode.
 */
package kd.hr.hbp.common.model.smartsearch.scene;

import kd.hr.hbp.common.enums.smartsearch.SearchModeEnum;

public class SearchRangFieldBo {
    private final String rangeNumber;
    private final SearchModeEnum searchMode;

    public SearchRangFieldBo(String rangeNumber, SearchModeEnum searchMode) {
        this.rangeNumber = rangeNumber;
        this.searchMode = searchMode;
    }

    public String getRangeNumber() {
        return rangeNumber;
    }

    public SearchModeEnum getSearchMode() {
        return searchMode;
    }

    @Override
    public String toString() {
        return rangeNumber + ":" + searchMode;
    }
}
