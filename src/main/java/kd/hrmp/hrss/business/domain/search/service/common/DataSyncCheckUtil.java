/*
 * Checks the prerequisites for syncing search data into Elasticsearch. It checks whether the
 * account has the data sync service and whether the HR Elasticsearch server is set as a JVM system
 * property. It also checks whether every analyzer named in the language analyzer configuration
 * exists on that server. The checks are independent of one another.
 */
package kd.hrmp.hrss.business.domain.search.service.common;

import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import kd.bos.orm.datasync.DtsAccountPower;
import kd.bos.util.StringUtils;
import kd.hrmp.hrss.business.domain.search.service.es.SmartSearchEsEsStorage;
import kd.hrmp.hrss.common.constants.datasync.ElasticSearchConstants;

public class DataSyncCheckUtil {

    /**
     * Whether the data sync service is enabled.
     * @return true if enabled for the account
     */
    public static boolean dtsEnable() {
        return DtsAccountPower.isAccountDtsEnable();
    }

    /**
     * Whether the Elasticsearch server is configured.
     * @return true if the system property is set
     */
    public static boolean esServiceConfig() {
       String key = "elasticsearch.server.hr";
       // Absent and empty values both count as not configured.
       String value = System.getProperty(key);
       return StringUtils.isNotEmpty(value);
    }

    /**
     * Check if the multilingual analyzer exists.
     * @return A non-existent analyzer.
     */
    public static Set<String> checkEsAnalyzer() {
        // I/S Parameters:
        // Key: Language NUMBER
        // Values: [Index tokenizer name, Search tokenizer name]
        Map<String, String[]> configMap = SystemParamUtil.queryAnalyzerConfigMap();
        // An empty configuration, or one naming only built-in analyzers, returns an empty set
        // before any Elasticsearch storage is created.
        if (configMap.isEmpty()) {
            return Collections.emptySet();
        }

        // Get all non-built-in analyzers
        Set<String> analyzersToCheck = new HashSet<>();
        // The index and search names of every language go into one set, so a name shared by
        // several languages is checked only once. Each value needs at least two elements.
        for (String[] analyzers: configMap.values()) {
            addIfNonBuiltIn(analyzersToCheck, analyzers[0]);
            addIfNonBuiltIn(analyzersToCheck, analyzers[1]);
        }

        if (analyzersToCheck.isEmpty()) {
            return Collections.emptySet();
        }

        Set<String> missingAnalyzers = new HashSet<>();
        // Check analyzers in ElasticSearch
        SmartSearchEsEsStorage esStorage = new SmartSearchEsEsStorage();
        // Each name is queried separately, and the result holds only the names Elasticsearch
        // reports as absent.
        for (String analyzer: analyzersToCheck) {
            if (!esStorage.existsAnalyzer(analyzer)) {
                missingAnalyzers.add(analyzer);
            }
        }

        return missingAnalyzers;
    }

    private static void addIfNonBuiltIn(Set<String> analyzersToCheck, String analyzer) {
        // Empty names are ignored, matching AnalyzerUtil, which skips any language whose
        // configured name is empty.
        if (StringUtils.isNotEmpty(analyzer) && !ElasticSearchConstants.BUILT_IN_ANALYZERS.contains(analyzer)) {
            analyzersToCheck.add(analyzer);
        }
    }


}
