/*
 * Checks how AnalyzerUtil sets the index and search tokenizers of an index field, from the default
 * language config or from a given language and config map. Each property starts with both
 * tokenizers set to KEYWORD, so any change the util makes shows in the "index/search" text.
 */
package kd.hrmp.hrss.business.domain.search.service.common;

import static org.junit.Assert.assertEquals;

import java.util.HashMap;
import java.util.Map;

import kd.hr.hbp.business.service.query.es.EsDataType;
import kd.hr.hbp.business.service.query.es.EsMappingProperty;
import kd.hr.hbp.business.service.query.es.EsTokenizerType;

import org.junit.Test;

/** Tests of choosing the tokenizers of an index field. */
public class AnalyzerUtilTest {

    @Test
    public void fitAnalyzerTakesTheDefaultLanguageConfig() {
        EsMappingProperty property = keywordTokenized(EsDataType.TEXT);
        AnalyzerUtil.fitAnalyzer(property);
        // The default language config sets both tokenizers to standard.
        assertEquals("standard/standard", tokenizers(property));
    }

    @Test
    public void fitAnalyzerByLangFallbacks() {
        Map<String, String[]> config = new HashMap<>();
        config.put("en_US", new String[]{"whitespace", "simple"});
        config.put("zh_TW", new String[]{"ik_max_word", "simple"});
        config.put("fr_FR", new String[]{"", "simple"});
        // en_US takes the index and search analyzers of its config entry as they are.
        assertEquals("whitespace/simple", fit(EsDataType.TEXT, "en_US", config));
        // For zh_TW the index analyzer ik_max_word becomes standard, while the search analyzer
        // simple is kept.
        assertEquals("standard/simple", fit(EsDataType.TEXT, "zh_TW", config));
        // An empty index analyzer for fr_FR, and no entry at all for de_DE, leave both tokenizers
        // at keyword.
        assertEquals("keyword/keyword", fit(EsDataType.TEXT, "fr_FR", config));
        assertEquals("keyword/keyword", fit(EsDataType.TEXT, "de_DE", config));
        // A STRING field stays keyword/keyword even with the en_US entry that changes a TEXT
        // field.
        assertEquals("keyword/keyword", fit(EsDataType.STRING, "en_US", config));
    }

    private static String fit(EsDataType type, String lang, Map<String, String[]> config) {
        EsMappingProperty property = keywordTokenized(type);
        AnalyzerUtil.fitAnalyzerByLang(property, lang, config);
        return tokenizers(property);
    }

    private static EsMappingProperty keywordTokenized(EsDataType type) {
        EsMappingProperty property = new EsMappingProperty("name", type);
        property.setTokenizerType(EsTokenizerType.KEYWORD);
        property.setSearchTokenizerType(EsTokenizerType.KEYWORD);
        return property;
    }

    private static String tokenizers(EsMappingProperty property) {
        return property.getTokenizerType() + "/" + property.getSearchTokenizerType();
    }
}
