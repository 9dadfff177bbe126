/*
 * Constants of the full-text data sync on Elasticsearch. BUILT_IN_ANALYZERS names the analyzers
 * the Elasticsearch server provides by itself, without a module or plugin; DataSyncCheckUtil does
 * not ask the cluster about them, and SmartSearchEsAccess.getAvailableAnalyzers lists them first,
 * in this order.
 */
package kd.hrmp.hrss.common.constants.datasync;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public final class ElasticSearchConstants {

    /**
     * Built-in analyzer names, in a fixed order.
     */
    public static final List<String> BUILT_IN_ANALYZERS = Collections.unmodifiableList(
            Arrays.asList("standard", "simple", "whitespace", "stop", "keyword"));

    private ElasticSearchConstants() {
    }
}
