/*
 * Checks that a search object's label fields are served from a cache until
 * LocalCacheMrg.clearSObjCache drops the entry for that id. The test swaps the stored row for a
 * reduced copy, shows the old labels still come back, clears the cache and then sees the new row.
 * The finally block puts the original back and clears again so the cache and the store agree for
 * later tests.
 */
package kd.hrmp.hrss.business.domain.search.service.common;

import static org.junit.Assert.assertEquals;

import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.stub.EntityStore;
import kd.hr.hbp.common.model.smartsearch.scene.SearchFieldBo;
import kd.hrmp.hrss.business.domain.search.service.searchobj.SearchObjectService;

import org.junit.Test;

/** Tests of clearing the search-object cache. */
public class LocalCacheMrgTest {

    @Test
    public void clearSObjCacheMakesTheNextReadComeFromTheStore() {
        DynamicObject original = EntityStore.get("hrss_searchobj", 200001L);
        DynamicObject changed = new DynamicObject("hrss_searchobj");
        changed.set("id", 200001L);
        changed.set("mainentity", "hrss_person");
        DynamicObjectCollection entries = new DynamicObjectCollection();
        // The copy keeps only the third label entry, job.label_400003, which is not a model label,
        // so the model-only list later becomes empty.
        entries.add(original.getDynamicObjectCollection("labelentry").get(2));
        changed.set("labelentry", entries);
        try {
            assertEquals("[label_400001, label_400002, job.label_400003]", labels(false));
            // onlyModel true leaves out the job-scoped label.
            assertEquals("[label_400001, label_400002]", labels(true));
            EntityStore.put("hrss_searchobj", changed);
            // The store now holds the changed row, but the cached fields still answer.
            assertEquals("[label_400001, label_400002]", labels(true));
            LocalCacheMrg.clearSObjCache(200001L);
            assertEquals("[job.label_400003]", labels(false));
            assertEquals("[]", labels(true));
        } finally {
            EntityStore.put("hrss_searchobj", original);
            LocalCacheMrg.clearSObjCache(200001L);
        }
    }

    private static String labels(boolean onlyModel) {
        return SearchObjectService.getInstance().queryAllLabelFieldsFromCache(200001L, onlyModel).stream()
                .map(SearchFieldBo::getFieldAlias).collect(Collectors.toList()).toString();
    }
}
