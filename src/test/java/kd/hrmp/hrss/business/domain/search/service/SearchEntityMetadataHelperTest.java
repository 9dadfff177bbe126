/*
 * Checks getListOrderBy on four forms: one whose list layout has sortable columns gives them as
 * one order clause, column and direction joined by commas, while the others give an empty string
 * or "number".
 */
package kd.hrmp.hrss.business.domain.search.service;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Tests of the list order of base-data forms. */
public class SearchEntityMetadataHelperTest {

    @Test
    public void getListOrderByTakesSortableColumnsOfTheListLayout() {
        // The hbss_diploma layout yields two sortable columns, in the order shown.
        assertEquals("sortnum ASC,name DESC", SearchEntityMetadataHelper.getListOrderBy("hbss_diploma"));
    }

    @Test
    public void getListOrderByFallsBack() {
        assertEquals("", SearchEntityMetadataHelper.getListOrderBy("hrss_person"));
        assertEquals("", SearchEntityMetadataHelper.getListOrderBy("haos_adminorghrf7"));
        assertEquals("number", SearchEntityMetadataHelper.getListOrderBy("hbpm_positionhrf7"));
    }
}
