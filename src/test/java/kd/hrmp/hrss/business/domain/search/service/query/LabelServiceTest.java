/*
 * Checks LabelService's counts, paged and filtered results, and label value names against the
 * entity store's fixed data. It also checks that a value name follows the kd.lang system property,
 * using the LocaleString fallback from the current language to GLang to zh_CN. The second test
 * changes shared state and restores it in a finally block.
 */
package kd.hrmp.hrss.business.domain.search.service.query;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.Test;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.stub.EntityStore;

/** Tests of LabelService against the label service stand-in and its data set. */
public class LabelServiceTest {

    @Test
    public void countsPagesAndResolvesLabelValues() {
        // No filter gives three results; filtering on labelvalue 410001 leaves two.
        assertEquals(3, LabelService.getLabelResultCount(430001L, 400001L, null));
        assertEquals(2, LabelService.getLabelResultCount(430001L, 400001L,
                Collections.<String, Object>singletonMap("labelvalue", 410001L)));
        // Arguments 1 and 2 give the second and third rows, 440002 and 440003.
        assertEquals(Arrays.asList(440002L, 440003L), ids(LabelService.getLabelResult(430001L, 400001L, null, 1, 2)));
        // Passing 440001 in the array leaves only 440002 with the same 1.
        assertEquals(Collections.singletonList(440002L),
                ids(LabelService.getLabelResult(430001L, 400001L, null, 1, new Object[]{440001L})));
        // The value map prints in the order the service builds it.
        assertEquals("{410005=核心岗位, 410006=一般岗位}", LabelService.queryModelLabelValues(400003L, 20).toString());
        assertEquals("{410001=高潜人才, 410002=骨干员工}",
                LabelService.queryModelLabelValues(Arrays.asList(400001L, 400002L), 1).toString());
    }

    @Test
    public void valueNamesFollowTheLanguage() {
        // This is the store's live LocaleString, so a put on it changes what later queries read.
        LocaleString name = EntityStore.get("hrcs_label", 400003L).getDynamicObjectCollection("labelvalues").get(0)
                .getLocaleString("name");
        String lang = System.getProperty("kd.lang");
        try {
            System.setProperty("kd.lang", "en_US");
            assertEquals("Core post", LabelService.queryModelLabelValues(400003L, 20).get(410005L));
            // zh_TW has no entry, so the name falls back to the zh_CN text.
            System.setProperty("kd.lang", "zh_TW");
            assertEquals("核心岗位", LabelService.queryModelLabelValues(400003L, 20).get(410005L));
            // Once a GLang entry exists, zh_TW reads it ahead of zh_CN.
            name.put("GLang", "Core");
            assertEquals("Core", LabelService.queryModelLabelValues(400003L, 20).get(410005L));
        } finally {
            name.remove("GLang");
            if (lang == null) {
                System.clearProperty("kd.lang");
            } else {
                System.setProperty("kd.lang", lang);
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static List<Object> ids(Map<String, Object> result) {
        return ((List<Map<String, Object>>) result.get("resultList")).stream().map(row -> row.get("id"))
                .collect(Collectors.toList());
    }
}
