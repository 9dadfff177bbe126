/*
 * Checks the F7 filter list BaseDataFilterUtil builds per base-data entity. Timeline entities get
 * status, enable, current-data and deleted conditions, positions get enable, current-version and
 * data-status conditions, diplomas only enable, and hrss_person none.
 */
package kd.hrmp.hrss.business.domain.search.service.common;

import static org.junit.Assert.assertEquals;

import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.stub.EntityStore;

import org.junit.Test;

/** Tests of the F7 filters of base data. */
public class BaseDataFilterUtilTest {

    @Test
    public void timelineFiltersKeepCurrentUsableRows() {
        // Running the filters over the admin org rows leaves four rows, so the list reaches the
        // data as expected and not only as text.
        assertEquals("[1010001, 1010002, 1010003, 1010004]", usableIds("haos_adminorghrf7"));
        // The list order is status, enable, current data, not deleted.
        assertEquals("[status = 'C', enable = '1', iscurrentdata = true, isdeleted = false]", filters("haos_adminorghrf7"));
    }

    @Test
    public void filtersFollowTheEntityTemplates() {
        assertEquals("[enable = '1', iscurrentversion = true, datastatus = '1']", filters("hbpm_positionhrf7"));
        assertEquals("[enable = '1']", filters("hbss_diploma"));
        assertEquals("[]", filters("hrss_person"));
    }

    private static String filters(String entity) {
        return BaseDataFilterUtil.getF7FilterList(entity).toString();
    }

    private static String usableIds(String entity) {
        List<QFilter> filters = BaseDataFilterUtil.getF7FilterList(entity);
        // The filter list goes to EntityStore.query as an array of QFilter.
        return EntityStore.query(entity, filters.toArray(new QFilter[0])).stream()
                .map(DynamicObject::getPkValue).collect(Collectors.toList()).toString();
    }
}
