/*
 * Checks SearchQueryHelper's lookups of scenes, AI weights and weight grades against the entity
 * rows the test data holds. The first test follows the rows that match; the second covers ids
 * without a match, where most lookups give null or an empty array.
 */
package kd.hrmp.hrss.business.domain.search.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Arrays;
import java.util.Collections;
import java.util.Map;
import java.util.TreeMap;

import kd.bos.dataentity.entity.DynamicObject;

import org.apache.commons.lang3.tuple.Pair;
import org.junit.Test;

/** Tests of the scene, weight and grade lookups. */
public class SearchQueryHelperTest {
    /**
     * getInstance gives a shared instance, so both tests use the same helper.
     */
    private final SearchQueryHelper helper = SearchQueryHelper.getInstance();

    @Test
    public void looksUpScenesWeightsAndGrades() {
        assertEquals("hrss_scene_person", helper.querySceneById(100001L).getString("number"));
        assertEquals("[100001]", ids(helper.queryAllScene()));
        assertEquals("高", helper.getWeightGradeDyn(830001L).getString("name"));
        assertEquals("[800001]", ids(helper.getSearchAIWeightDyn(100001L, 5001L)));
        Map<Object, Object> byScene = new TreeMap<>();
        // The result maps scene rows to weight rows; both sides are reduced to primary keys in a
        // TreeMap, so the printed order does not depend on the returned map.
        helper.getSearchWeightByAi(820001L).forEach((scene, entry) -> byScene.put(scene.getPkValue(), entry.getPkValue()));
        assertEquals("{100001=810001, 100002=810003}", byScene.toString());
        // A quoted weight gives true and the grade names, each in double quotes, joined by "、".
        assertEquals(Pair.of(true, "\"高\"、\"中\""), helper.isWeightQuoted(Arrays.asList(830001L, 830002L)));
        assertEquals(Long.valueOf(830001L), helper.getWeightGradeIdOfScene(100001L));
    }

    @Test
    public void lookupsWithoutMatch() {
        assertEquals("[]", ids(helper.getSearchAIWeightDyn(100001L, 5002L)));
        // An AI id without weight rows gives null here, not an empty map.
        assertNull(helper.getSearchWeightByAi(999L));
        // When no given grade id is quoted, the pair holds false and no names.
        assertEquals(Pair.of(false, null), helper.isWeightQuoted(Collections.singletonList(999L)));
        assertEquals(Pair.of(true, "\"高\""), helper.isWeightQuoted(Collections.singletonList(830001L)));
        // Scene 100002 has no weight grade of its own, so its grade id is null.
        assertNull(helper.getWeightGradeIdOfScene(100002L));
    }

    private static String ids(DynamicObject[] rows) {
        return Arrays.toString(Arrays.stream(rows).map(DynamicObject::getPkValue).toArray());
    }
}
