/*
 * Reads smart-search settings from the hrss_searchparam form. It covers the GPT switch and type,
 * plus per-language Elasticsearch analyzer pairs, and also the full-text init batch size from a
 * JVM system property. GPT checks query the form on every call. The analyzer map is cached per
 * thread for five minutes, using two ThreadLocals that are always set and cleared together.
 */
package kd.hrmp.hrss.business.domain.search.service.common;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.util.StringUtils;

/**
 * 系统参数工具类
 */
public class SystemParamUtil {

    /**
     * 默认同步批量大小
     */
    private static final int DEF_SYNC_BATCH_SIZE = 1000;

    /**
     * 智能搜索参数单据编码
     */
    private static final String FORM_SEARCHPARAM = "hrss_searchparam";

    /**
     * 启用GPT
     */
    private static final String FIELD_ENABLEGPT = "enablegpt";

    /**
     * gpt类型
     */
    private static final String FIELD_GPTTYPE = "gpttype";

    /**
     * ES分词配置-语言单据体字段
     */
    private static final String FIELD_ENTRY_LANGUAGE = "esanalyzer.language";

    /**
     * ES分词器配置-索引分词器单据体字段
     */
    private static final String FIELD_ENTRY_IDX_ANALYZER = "esanalyzer.idxanalyzer";

    /**
     * ES分词器配置-查询分词器单据体字段
     */
    private static final String FIELD_ENTRY_SCH_ANALYZER = "esanalyzer.schanalyzer";

    /**
     * 分词器配置缓存（按线程，带过期时间）
     */
    private static final ThreadLocal<Map<String, String[]>> ANALYZER_CONFIG_CACHE = new ThreadLocal<>();

    /**
     * 分词器配置缓存创建时间
     */
    private static final ThreadLocal<Long> ANALYZER_CONFIG_CACHE_TIME = new ThreadLocal<>();

    /**
     * 分词器配置缓存过期时间（5分钟）
     */
    private static final long CACHE_TTL_MS = 5 * 60 * 1000L;

    /**
     * 获取批量大小，默认1000
     */
    public static int getBatchSize() {
        // Integer.getInteger returns 1000 when the property is absent or not a valid integer.
        return Integer.getInteger("dts.fulltext.init.batchsize", DEF_SYNC_BATCH_SIZE);
    }

    /**
     * 是否启用GPT
     */
    public static Boolean gptEnable() {
        DynamicObject data = querySearchParam();
        if (data == null) {
            // No parameter record means GPT counts as disabled.
            return Boolean.FALSE;
        }

        return data.getBoolean(FIELD_ENABLEGPT);
    }

    /**
     * 获取 GPT 类型配置
     */
    public static String getGptType() {
        DynamicObject data = querySearchParam();
        if (data == null) {
            return null;
        }

        return data.getString(FIELD_GPTTYPE);
    }

    /**
     * 查询搜索参数单据数据
     */
    public static DynamicObject querySearchParam() {
        // Queries with no filter, so it reads the form's single parameter record and returns null
        // when none exists.
        return QueryServiceHelper.queryOne(FORM_SEARCHPARAM, FIELD_ENABLEGPT + "," + FIELD_GPTTYPE, null);
    }

    /**
     * 是否使用星瀚GPT
     */
    public static boolean useBosGpt() {
        DynamicObject data = querySearchParam();
        if (data == null) {
            return false;
        }

        // True only when GPT is enabled and the type is exactly "cosmic_gpt"; any other type,
        // including null, gives false.
        if (data.getBoolean(FIELD_ENABLEGPT)) {
            String gptType = data.getString(FIELD_GPTTYPE);
            return "cosmic_gpt".equals(gptType);
        }

        return false;
    }

    /**
     * 是否使用自定义GPT
     */
    public static boolean useCustomerGpt() {
        DynamicObject data = querySearchParam();
        if (data == null) {
            return false;
        }

        // Same rule as useBosGpt but matching "custom_gpt", so at most one of the two can be true
        // for one record.
        if (data.getBoolean(FIELD_ENABLEGPT)) {
            String gptType = data.getString(FIELD_GPTTYPE);
            return "custom_gpt".equals(gptType);
        }

        return false;
    }

    /**
     * 查询ES分词器配置
     * 基于ThreadLocal缓存，避免每次字段构建都查询数据库
     *
     * @return 语言 -> [索引分词器, 查询分词器] 的映射
     */
    public static Map<String, String[]> queryAnalyzerConfigMap() {
        // 检查缓存是否过期
        Long cacheTime = ANALYZER_CONFIG_CACHE_TIME.get();
        // The cache is reused only within the TTL and only on the same thread: stored at time t, a
        // call at t+299999 ms reuses it, while one at t+300000 ms reloads.
        if (cacheTime != null && System.currentTimeMillis() - cacheTime < CACHE_TTL_MS) {
            Map<String, String[]> cached = ANALYZER_CONFIG_CACHE.get();
            if (cached != null) {
                return cached;
            }
        }

        Map<String, String[]> configMap = new HashMap<>();
        DynamicObjectCollection entries = QueryServiceHelper.query(FORM_SEARCHPARAM, FIELD_ENTRY_LANGUAGE + "," + FIELD_ENTRY_IDX_ANALYZER + "," + FIELD_ENTRY_SCH_ANALYZER, null);
        if (entries != null) {
            for (DynamicObject entry : entries) {
                String language = entry.getString(FIELD_ENTRY_LANGUAGE);
                String idxAnalyzer = entry.getString(FIELD_ENTRY_IDX_ANALYZER);
                String schAnalyzer = entry.getString(FIELD_ENTRY_SCH_ANALYZER);
                // Rows with an empty language are skipped; if a language repeats, the later row
                // overwrites the earlier one.
                if (StringUtils.isNotEmpty(language)) {
                    // Array index 0 is the index analyzer, index 1 the search analyzer; either may
                    // be null.
                    configMap.put(language, new String[]{idxAnalyzer, schAnalyzer});
                }
            }
        }

        // 缓存到ThreadLocal
        ANALYZER_CONFIG_CACHE.set(configMap);
        // The time is stored after the map, and both are always written together, so the freshness
        // check above stays consistent.
        ANALYZER_CONFIG_CACHE_TIME.set(System.currentTimeMillis());
        return configMap;
    }

    /**
     * 清除ES分词器配置缓存
     */
    public static void clearAnalyzerConfigCache() {
        // Removes both values so the next call on this thread queries the form again regardless of
        // age.
        ANALYZER_CONFIG_CACHE.remove();
        ANALYZER_CONFIG_CACHE_TIME.remove();
    }
}
