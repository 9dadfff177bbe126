/*
 * Chooses the index-time and search-time tokenizers of an Elasticsearch text field from an
 * analyzer configuration keyed by language number. fitAnalyzer reads the default language and the
 * configuration on every call. fitAnalyzerByLang takes both from the caller, so one configuration
 * map can be reused across many fields. Both leave non-text properties alone and share
 * applyAnalyzerConfig.
 */
package kd.hrmp.hrss.business.domain.search.service.common;

import java.util.Map;

import kd.bos.util.StringUtils;
import kd.hr.hbp.business.service.query.es.EsDataType;
import kd.hr.hbp.business.service.query.es.EsMappingProperty;
import kd.hr.hbp.business.service.query.es.EsTokenizerType;

public class AnalyzerUtil {
    public static void fitAnalyzer(EsMappingProperty esMappingProperty) {
        if (EsDataType.TEXT == esMappingProperty.getDataType()) {
            // Different languages correspond to different tokenizers.
            String defaultLangNum = LangUtil.getDefaultLangNum();
            // I/S Parameters:
            // Key: Language NUMBER
            // Values: [Index tokenizer name, Search tokenizer name]
            Map<String, String[]> configMap = SystemParamUtil.queryAnalyzerConfigMap();
            applyAnalyzerConfig(esMappingProperty, defaultLangNum, configMap);
        }
    }

    public static void fitAnalyzerByLang(EsMappingProperty esMappingProperty, String langNum, Map<String, String[]>
            configMap) {
        if (EsDataType.TEXT == esMappingProperty.getDataType()) {
            applyAnalyzerConfig(esMappingProperty, langNum, configMap);
        }
    }

    private static void applyAnalyzerConfig(EsMappingProperty esMappingProperty, String langNum, Map<String,
            String[]> configMap) {
        // Each value must hold at least two names: the index tokenizer, then the search tokenizer.
        // A missing language or any empty name leaves the property's current tokenizers untouched.
        // A name that getValueOf does not recognise falls back to STANDARD for that slot only.
        String[] analyzers = configMap.get(langNum);
        if (analyzers != null && StringUtils.isNotEmpty(analyzers[0]) && StringUtils.isNotEmpty(analyzers[1])) {
            EsTokenizerType idxType = EsTokenizerType.getValueOf(analyzers[0]);
            EsTokenizerType schType = EsTokenizerType.getValueOf(analyzers[1]);
            // If the configured name has no matching tokenizer type,
            // use the standard tokenizer.
            esMappingProperty.setTokenizerType(idxType != null ? idxType : EsTokenizerType.STANDARD);
            esMappingProperty.setSearchTokenizerType(schType != null ? schType : EsTokenizerType.STANDARD);
        }
    }
}
