/*
 * Loads hrss_esanalyzer rows into two in-memory maps and serves them to EsAnalyzerRegistry:
 * analyzer number to description, and plugin name to analyzer numbers. Each getter builds its map
 * on the first call, using double-checked locking on the class lock, so concurrent first callers
 * run the query only once. refreshCache drops both maps, and the next getter call reloads from the
 * database. A loader that fails logs the error and caches nothing: the getter returns an empty map
 * and the next call queries the database again.
 */
package kd.hrmp.hrss.business.domain.search.service.es;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * ES分词器业务实体 ServiceHelper
 * 基于数据库 + 内存缓存，为 EsAnalyzerRegistry 提供数据服务
 */
public class EsAnalyzerServiceHelper {

    private static final Log LOGGER = LogFactory.getLog(EsAnalyzerServiceHelper.class);

    private static final String ENTITY_NUMBER = "hrss_esanalyzer";

    /**
     * volatile lets threads that read without the lock see a map assigned inside the lock only
     * after it is fully built.
     */
    private static volatile Map<String, String> descCache;
    private static volatile Map<String, String[]> pluginAnalyzerCache;

    private EsAnalyzerServiceHelper() {
    }

    /**
     * 获取分词器描述Map (懒加载)
     */
    public static Map<String, String> getDescMap() {
        if (descCache == null) {
            synchronized (EsAnalyzerServiceHelper.class) {
                if (descCache == null) {
                    descCache = loadDescFromDb();
                }
            }
        }
        return descCache != null ? descCache : new HashMap<>();
    }

    /**
     * 获取插件-分词器映射Map (懒加载)
     */
    public static Map<String, String[]> getPluginAnalyzerMap() {
        if (pluginAnalyzerCache == null) {
            synchronized (EsAnalyzerServiceHelper.class) {
                if (pluginAnalyzerCache == null) {
                    pluginAnalyzerCache = loadPluginAnalyzerFromDb();
                }
            }
        }
        return pluginAnalyzerCache != null ? pluginAnalyzerCache : new HashMap<>();
    }

    /**
     * 数据变更后手动刷新缓存
     */
    public static void refreshCache() {
        // Only nulls the references; the reload happens lazily on the next getDescMap or
        // getPluginAnalyzerMap call, not here.
        descCache = null;
        pluginAnalyzerCache = null;
    }

    /**
     * 从数据库加载描述Map
     */
    private static Map<String, String> loadDescFromDb() {
        Map<String, String> map = new HashMap<>();
        try {
            HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper(ENTITY_NUMBER);
            DynamicObject[] objs = serviceHelper.queryOriginalArray(
                    "number,description", new QFilter[0]
            );
            if (objs != null) {
                for (DynamicObject obj : objs) {
                    String number = obj.getString("number");
                    String desc = obj.getString("description");
                    // Rows with a blank number are skipped, and a null description falls back to
                    // the number, e.g. a row (a1, null) maps a1 to a1.
                    if (number != null && !number.isEmpty()) {
                        map.put(number, desc != null ? desc : number);
                    }
                }
            }
        } catch (Exception e) {
            // 加载失败，不缓存，下次调用重新加载
            LOGGER.error("loadDescFromDb error:", e);
            return null;
        }
        return map;
    }

    /**
     * 从数据库加载插件-分词器映射Map
     * 只查询 type=plugin 的记录
     */
    private static Map<String, String[]> loadPluginAnalyzerFromDb() {
        Map<String, List<String>> temp = new HashMap<>();
        try {
            HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper(ENTITY_NUMBER);
            QFilter typeFilter = new QFilter("type", "=", "plugin");
            DynamicObject[] objs = serviceHelper.queryOriginalArray(
                    "number,pluginname", new QFilter[]{typeFilter}
            );
            if (objs != null) {
                for (DynamicObject obj : objs) {
                    String pluginName = obj.getString("pluginname");
                    String number = obj.getString("number");
                    if (pluginName != null && !pluginName.isEmpty() && number != null && !number.isEmpty()) {
                        // Rows sharing a plugin name are collected in query order, e.g. two rows
                        // with pluginname p give key p a two-element list.
                        temp.computeIfAbsent(pluginName, k -> new ArrayList<>()).add(number);
                    }
                }
            }
        } catch (Exception e) {
            // 加载失败，不缓存，下次调用重新加载
            LOGGER.error("loadPluginAnalyzerFromDb error:", e);
            return null;
        }
        // 转换为数组形式
        Map<String, String[]> result = new HashMap<>(temp.size());
        // Lists become arrays so the cached values match the String[] that
        // EsAnalyzerRegistry.getPluginAnalyzers returns.
        for (Map.Entry<String, List<String>> entry : temp.entrySet()) {
            result.put(entry.getKey(), entry.getValue().toArray(new String[0]));
        }
        return result;
    }
}
