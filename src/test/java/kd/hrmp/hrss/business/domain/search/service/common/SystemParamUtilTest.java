/*
 * Checks how SystemParamUtil reads parameter row 910001: batch size, GPT switches and the
 * per-language analyzer pairs. Tests edit that shared row in place, so restore runs after each one
 * to undo the edits, drop the extra analyzer entry, put the row back into the store and clear the
 * analyzer cache, so the next test reads fresh values.
 */
package kd.hrmp.hrss.business.domain.search.service.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Map;
import java.util.TreeMap;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.stub.EntityStore;

import org.junit.After;
import org.junit.Test;

/** Tests of the smart-search parameters. */
public class SystemParamUtilTest {
    private final DynamicObject param = EntityStore.get("hrss_searchparam", 910001L);
    /**
     * Captured at construction so restore can put the original GPT type back after a test
     * overwrites it.
     */
    private final Object gptType = param.get("gpttype");

    @After
    public void restore() {
        // Removing the property brings the batch size back to the 1000 the first test expects.
        System.clearProperty("dts.fulltext.init.batchsize");
        param.set("enablegpt", true);
        param.set("gpttype", gptType);
        DynamicObjectCollection analyzers = param.getDynamicObjectCollection("esanalyzer");
        analyzers.get(1).set("schanalyzer", "simple");
        analyzers.removeIf(entry -> entry.getLong("id") == 911009L);
        // Needed because gptSwitchesAndBatchSize clears every hrss_searchparam row from the store.
        EntityStore.put("hrss_searchparam", param);
        SystemParamUtil.clearAnalyzerConfigCache();
    }

    @Test
    public void readsTheSearchParameters() {
        SystemParamUtil.clearAnalyzerConfigCache();
        assertEquals(1000, SystemParamUtil.getBatchSize());
        assertTrue(SystemParamUtil.gptEnable());
        assertEquals(gptType, SystemParamUtil.getGptType());
        // With the stored GPT type, the platform GPT is in use rather than a customer one.
        assertTrue(SystemParamUtil.useBosGpt());
        assertFalse(SystemParamUtil.useCustomerGpt());
        assertEquals("{en_US=standard/simple, zh_CN=standard/standard, zh_TW=ik_max_word/ik_smart}",
                analyzers(SystemParamUtil.queryAnalyzerConfigMap()));
    }

    @Test
    public void gptSwitchesAndBatchSize() {
        // A system property overrides the stored batch size.
        System.setProperty("dts.fulltext.init.batchsize", "200");
        assertEquals(200, SystemParamUtil.getBatchSize());
        // custom_gpt switches to the customer GPT. Disabling GPT turns useCustomerGpt off as well.
        // With no parameter row at all, the type is null and neither switch holds.
        param.set("gpttype", "custom_gpt");
        assertTrue(SystemParamUtil.useCustomerGpt());
        assertFalse(SystemParamUtil.useBosGpt());
        param.set("enablegpt", false);
        assertFalse(SystemParamUtil.gptEnable());
        assertFalse(SystemParamUtil.useCustomerGpt());
        EntityStore.rows("hrss_searchparam").clear();
        assertFalse(SystemParamUtil.gptEnable());
        assertNull(SystemParamUtil.getGptType());
        assertFalse(SystemParamUtil.useBosGpt() || SystemParamUtil.useCustomerGpt());
    }

    @Test
    public void analyzerConfigIsReusedUntilCleared() {
        SystemParamUtil.clearAnalyzerConfigCache();
        // The map is cached, so edits to the row leave the same instance in place until
        // clearAnalyzerConfigCache runs.
        Map<String, String[]> first = SystemParamUtil.queryAnalyzerConfigMap();
        DynamicObjectCollection analyzers = param.getDynamicObjectCollection("esanalyzer");
        analyzers.get(1).set("schanalyzer", "whitespace");
        // An entry with no language adds no key to the rebuilt map. Its id lets restore remove it
        // afterwards.
        DynamicObject noLanguage = new DynamicObject("hrss_searchparam.esanalyzer");
        noLanguage.set("id", 911009L);
        noLanguage.set("idxanalyzer", "simple");
        analyzers.add(noLanguage);
        assertSame(first, SystemParamUtil.queryAnalyzerConfigMap());
        SystemParamUtil.clearAnalyzerConfigCache();
        assertEquals("{en_US=standard/whitespace, zh_CN=standard/standard, zh_TW=ik_max_word/ik_smart}",
                analyzers(SystemParamUtil.queryAnalyzerConfigMap()));
    }

    /**
     * Renders each language's pair as first/second element in key order, so the expected string
     * does not depend on map order. The second element is the one that follows schanalyzer.
     */
    private static String analyzers(Map<String, String[]> config) {
        Map<String, String> text = new TreeMap<>();
        config.forEach((lang, pair) -> text.put(lang, pair[0] + "/" + pair[1]));
        return text.toString();
    }
}
