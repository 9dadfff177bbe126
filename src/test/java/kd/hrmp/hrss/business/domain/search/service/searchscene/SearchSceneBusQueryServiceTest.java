/*
 * Loads the person scene 100001 and turns it into a SearchSceneBo for a search page. It checks the
 * result fields, search ranges, filters with candidate values, the page for permission control and
 * the permission filter. Other tests cover the same scene on a page without a data rule, a scene
 * with no result fields, a range whose field count disagrees with its rangenumber, and the
 * refusals and nulls of getPermQFilters. One test edits the shared scene row and restores it in
 * finally.
 */
package kd.hrmp.hrss.business.domain.search.service.searchscene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.hr.hbp.common.model.smartsearch.scene.SearchFieldBo;
import kd.hr.hbp.common.model.smartsearch.scene.SearchFilterBo;
import kd.hr.hbp.common.model.smartsearch.scene.SearchSceneBo;

/** Tests of SearchSceneBusQueryService on the data set's person scene. */
public class SearchSceneBusQueryServiceTest {
    /**
     * The page bound to scene 100001; its data rule narrows candidate values.
     */
    private static final String PAGE = "hrss_personsearch";
    /**
     * The page returned for scene 100002; with it, candidate values are not narrowed.
     */
    private static final String TEST_PAGE = "hrss_searchscenetest";

    @Test
    public void buildsThePersonScene() {
        DynamicObject scene = SearchSceneBusQueryService.loadSceneConfBySearchPage(PAGE);
        // Loading by page and by id give the very same instance, not an equal copy, so edits to
        // one show in the other.
        assertSame(SearchSceneBusQueryService.loadSceneConf(100001L), scene);
        SearchSceneBo bo = SearchSceneBusQueryService.genSearchSceneBo(scene, PAGE, "hrss");
        assertEquals("name,adminorg.name,label_400001,job.label_400003,number,gender,iskeyperson,eduentry.school,"
                + "diploma.name,job.position.name,job.jobdesc,phone",
                bo.getSearchFieldList().stream().map(SearchFieldBo::getFieldAlias).collect(Collectors.joining(",")));
        assertEquals("[姓名, 所属组织, 人才类型, 岗位标签]", bo.getSearchFieldList().stream().limit(4)
                .map(SearchFieldBo::getDisplayName).collect(Collectors.toList()).toString());
        // Two ranges: name and number in the first, job.jobdesc in the second, each with its
        // search mode.
        assertEquals("[[name:WORD_OR_PHRASE_SEARCH, number:EXACT_SEARCH], [job.jobdesc:FUZZY_SEARCH]]",
                bo.getSearchRangeList().stream().map(r -> r.getSearchRangFieldList().toString())
                        .collect(Collectors.toList()).toString());
        List<SearchFilterBo> filters = bo.getSearchFilterList();
        assertEquals("adminorg.name,gender,multiple_label_300003,iskeyperson,eduentry.school,job.position.name,"
                + "job.label_400003,diploma.name",
                filters.stream().map(SearchFilterBo::getFieldAlias).collect(Collectors.joining(",")));
        assertEquals("{1010001=集团总部, 1010003=人力资源部}", filters.get(0).getPartFilterValMap().toString());
        assertEquals("{410001=高潜人才, 410002=骨干员工, 410003=优秀, 410004=良好}",
                filters.get(2).getPartFilterValMap().toString());
        assertEquals("{410005=核心岗位, 410006=一般岗位}", filters.get(6).getPartFilterValMap().toString());
        // Candidates keep the order the service builds, here descending ids, not ascending.
        assertEquals("{1030003=本科, 1030002=硕士, 1030001=博士}", filters.get(7).getPartFilterValMap().toString());
        String jobFilter = filters.get(5).toString();
        // The job filter carries a group name and custom filters, one of them a date range with a
        // fixed rule.
        assertTrue(jobFilter, jobFilter.contains("groupName=任职与教育") && jobFilter.contains("key=leaderpost")
                && jobFilter.contains("key=recentjob, name=近一年任职, filterRule=job.startdate >= '2025-01-01', "
                + "customFilterType=DATE_RANGE"));
        assertEquals(TEST_PAGE, SearchSceneBusQueryService.queryUniqueSearchPermCtrlPage(100002L));
        // The permission filter for the organisation field under PAGE limits numbers to two codes.
        assertEquals("number IN ('ORG001', 'ORG003')",
                SearchSceneBusQueryService.getPermQFilters(100001L, "adminorg.name", PAGE, null, null, "hrss").toString());
    }

    @Test
    public void candidateValuesWithoutDataRule() {
        DynamicObject scene = SearchSceneBusQueryService.loadSceneConf(100001L);
        List<SearchFilterBo> filters = SearchSceneBusQueryService.genSearchSceneBo(scene, TEST_PAGE, "hrss")
                .getSearchFilterList();
        assertEquals("{1010001=集团总部, 1010003=人力资源部, 1010002=研发中心}", filters.get(0).getPartFilterValMap().toString());
        assertEquals("{1=男, 2=女}", filters.get(1).getPartFilterValMap().toString());
        Map<Object, Object> bool = filters.get(3).getPartFilterValMap();
        // The boolean filter's keys are the Characters '1' and '0', in that order, not Strings.
        assertEquals(Arrays.asList('1', '0'), Arrays.asList(bool.keySet().toArray()));
    }

    @Test
    public void noConfiguredResultFieldsGiveNoFields() {
        DynamicObject testScene = SearchSceneBusQueryService.loadSceneConf(100002L);
        // Scene 100002 with 200001 configures no result fields, so the list is empty rather than
        // null.
        assertTrue(SearchSceneBusQueryService.genSearchFieldList(testScene, 200001L).isEmpty());
    }

    @Test
    public void rangeCountMismatchFailsTheScene() {
        DynamicObject scene = SearchSceneBusQueryService.loadSceneConf(100001L);
        DynamicObject range = scene.getDynamicObjectCollection("searchentryentity").get(0);
        // Leaves "name" in rangenumber while the range still holds two fields, so the counts
        // differ and scene building fails.
        range.set("rangenumber", "name");
        try {
            KDBizException e = assertThrows(KDBizException.class,
                    () -> SearchSceneBusQueryService.genSearchSceneBo(scene, PAGE, "hrss"));
            assertEquals("场景配置信息获取失败。", e.getMessage());
        } finally {
            // The scene row is the shared instance, so it must be restored or later tests would
            // fail.
            range.set("rangenumber", "name,number");
        }
    }

    @Test
    public void permFilterRefusalsAndNulls() {
        // A null or zero scene id, an empty field alias or an empty page is refused.
        assertThrows(KDBizException.class, () -> perm(null, "adminorg.name", PAGE));
        assertThrows(KDBizException.class, () -> perm(0L, "adminorg.name", PAGE));
        assertThrows(KDBizException.class, () -> perm(100001L, "", PAGE));
        assertThrows(KDBizException.class, () -> perm(100001L, "adminorg.name", ""));
        // With no scene and no field, TEST_PAGE gives null rather than an exception.
        assertNull(perm(null, null, TEST_PAGE));
        // The name field under PAGE has no permission filter, so the result is null.
        assertNull(perm(100001L, "name", PAGE));
    }

    private static Object perm(Long sceneId, String fieldAlias, String page) {
        return SearchSceneBusQueryService.getPermQFilters(sceneId, fieldAlias, page, null, null, "hrss");
    }
}
