/*
 * Checks EsAnalyzerRegistry, which answers analyzer descriptions and plugin analyzer lists from
 * hrss_esanalyzer rows, and how SmartSearchEsEsStorage sees analyzers on the in-process node that
 * startNode brings up once for the class. The registry caches what it loads, so row edits show
 * only after EsAnalyzerServiceHelper.refreshCache. A load that throws is not kept, so the next
 * call loads again. Tests that edit shared rows restore them and refresh in finally.
 */
package kd.hrmp.hrss.business.domain.search.service.es;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.stub.EntityStore;
import kd.bos.stub.EsTestNode;

import org.junit.BeforeClass;
import org.junit.Test;

/** Analyzer registry over hrss_esanalyzer and the analyzers of the in-process node. */
public class EsAnalyzerRegistryTest {

    @BeforeClass
    public static void startNode() throws Exception {
        EsTestNode.start();
    }

    @Test
    public void registryAndClusterListTheAnalyzers() {
        assertArrayEquals(new String[]{"ik_max_word", "ik_smart"}, EsAnalyzerRegistry.getPluginAnalyzers("analysis-ik"));
        assertEquals("IK智能分词器", EsAnalyzerRegistry.getDesc("ik_smart"));
        // An unknown name falls back to the name itself as its description.
        assertEquals("nope", EsAnalyzerRegistry.getDesc("nope"));

        SmartSearchEsEsStorage storage = new SmartSearchEsEsStorage();
        // simple exists on the node, while ik_smart, though listed by the registry for
        // analysis-ik, does not.
        assertTrue(storage.existsAnalyzer("simple"));
        assertFalse(storage.existsAnalyzer("ik_smart"));
        Map<String, String> available = storage.getAvailableAnalyzers();
        // The available map keeps the node's order. Each value is the registry description, or the
        // name itself as for stop.
        assertEquals(Arrays.asList("standard", "simple", "whitespace", "stop", "keyword", "lowercase_keyword"),
                Arrays.asList(available.keySet().toArray()));
        assertEquals("标准分词器", available.get("standard"));
        assertEquals("stop", available.get("stop"));
        assertEquals("小写关键字分词器", available.get("lowercase_keyword"));
    }

    @Test
    public void changedRowsAreSeenOnlyAfterRefresh() {
        DynamicObject row = EntityStore.get("hrss_esanalyzer", 920006L);
        // Both lookups run before the edit, so the cache is filled from the old rows.
        EsAnalyzerRegistry.getDesc("lowercase_keyword");
        EsAnalyzerRegistry.getPluginAnalyzers("other");
        try {
            row.set("description", "changed");
            row.set("pluginname", "other");
            assertEquals("小写关键字分词器", EsAnalyzerRegistry.getDesc("lowercase_keyword"));
            // The cached values still answer until refreshCache reloads the rows.
            assertNull(EsAnalyzerRegistry.getPluginAnalyzers("other"));
            EsAnalyzerServiceHelper.refreshCache();
            assertEquals("changed", EsAnalyzerRegistry.getDesc("lowercase_keyword"));
            assertArrayEquals(new String[]{"lowercase_keyword"}, EsAnalyzerRegistry.getPluginAnalyzers("other"));
        } finally {
            row.set("description", "小写关键字分词器");
            row.set("pluginname", "org.elasticsearch.transport.Netty4Plugin");
            EsAnalyzerServiceHelper.refreshCache();
        }
    }

    @Test
    public void aFailedLoadIsNotCached() {
        List<DynamicObject> rows = EntityStore.rows("hrss_esanalyzer");
        // A row that can't be read makes both queries throw, as a failing database would.
        DynamicObject unreadable = new DynamicObject("hrss_esanalyzer") {
            @Override
            public Object get(String name) {
                throw new IllegalStateException("database unavailable");
            }
        };
        // Refreshing first leaves nothing cached, so the next lookups must load and meet the
        // unreadable row.
        EsAnalyzerServiceHelper.refreshCache();
        rows.add(unreadable);
        try {
            // While loading fails, getDesc falls back to the name and getPluginAnalyzers gives
            // null.
            assertEquals("ik_smart", EsAnalyzerRegistry.getDesc("ik_smart"));
            assertNull(EsAnalyzerRegistry.getPluginAnalyzers("analysis-ik"));
        } finally {
            rows.remove(unreadable);
        }
        // Once the row is gone, the next calls load successfully, which shows the failed load left
        // nothing cached.
        assertEquals("IK智能分词器", EsAnalyzerRegistry.getDesc("ik_smart"));
        assertArrayEquals(new String[]{"ik_max_word", "ik_smart"}, EsAnalyzerRegistry.getPluginAnalyzers("analysis-ik"));
    }
}
