/*
 * Checks DataSyncCheckUtil's prerequisites for data sync against an in-process Elasticsearch node
 * and the analyzer rows of search parameter 910001. The node starts once for the class; after each
 * test the dts property, the node address property and the analyzer config cache are reset, since
 * the tests change all three.
 */
package kd.hrmp.hrss.business.domain.search.service.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.stub.EntityStore;
import kd.bos.stub.EsTestNode;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/** Data-sync prerequisites against the in-process node and the data set's analyzer rows. */
public class DataSyncCheckUtilTest {
    private static final String DTS = "dts.account.enable";

    /**
     * The dts property's value before the test, restored after it, where null means the property
     * was absent.
     */
    private final String dts = System.getProperty(DTS);

    @BeforeClass
    public static void startNode() throws Exception {
        EsTestNode.start();
    }

    @After
    public void restore() throws Exception {
        setProperty(DTS, dts);
        System.setProperty(EsTestNode.SERVER_PROPERTY, EsTestNode.start());
        // The analyzer config is cached, so it is cleared for the next test to read the rows
        // again.
        SystemParamUtil.clearAnalyzerConfigCache();
    }

    @Test
    public void checkEsAnalyzerNamesTheConfiguredAnalyzersTheNodeLacks() {
        SystemParamUtil.clearAnalyzerConfigCache();
        // ik_max_word and ik_smart are configured but missing on the node, so both are reported.
        assertEquals(new HashSet<>(Arrays.asList("ik_max_word", "ik_smart")), DataSyncCheckUtil.checkEsAnalyzer());
    }

    @Test
    public void checkEsAnalyzerKeepsOnlyTheNamesTheNodeLacks() {
        // Row 2 of the analyzer entry is the one whose index analyzer is ik_max_word; finally
        // restores it even when the assertion fails.
        DynamicObject zhTw = EntityStore.get("hrss_searchparam", 910001L).getDynamicObjectCollection("esanalyzer").get(2);
        try {
            zhTw.set("idxanalyzer", "classic");
            SystemParamUtil.clearAnalyzerConfigCache();
            // After the cache is cleared the row's new value, classic, is read and not reported,
            // which leaves ik_smart alone.
            assertEquals(Collections.singleton("ik_smart"), DataSyncCheckUtil.checkEsAnalyzer());
        } finally {
            zhTw.set("idxanalyzer", "ik_max_word");
        }
    }

    @Test
    public void dtsEnableAndEsServiceConfigFollowTheirSettings() {
        setProperty(DTS, "true");
        // dtsEnable is true for "true" and false when the property is absent.
        assertTrue(DataSyncCheckUtil.dtsEnable());
        setProperty(DTS, null);
        assertFalse(DataSyncCheckUtil.dtsEnable());
        // esServiceConfig is true while the node address is set, false for an empty value and
        // false with the property cleared.
        assertTrue(DataSyncCheckUtil.esServiceConfig());
        System.setProperty(EsTestNode.SERVER_PROPERTY, "");
        assertFalse(DataSyncCheckUtil.esServiceConfig());
        System.clearProperty(EsTestNode.SERVER_PROPERTY);
        assertFalse(DataSyncCheckUtil.esServiceConfig());
    }

    private static void setProperty(String key, String value) {
        if (value == null) {
            System.clearProperty(key);
        } else {
            System.setProperty(key, value);
        }
    }
}
