/*
 * Static lookups over analyzer data cached by EsAnalyzerServiceHelper: plugin code to analyzer
 * names, and analyzer name to description. Every call goes through the helper, so the first use
 * triggers its lazy database load.
 */
package kd.hrmp.hrss.business.domain.search.service.es;

import java.util.Map;

/**
 * ES分词器注册表门面（运行期静态访问API）
 *
 * 数据来自数据库（hrss_esanalyzer 业务实体），缓存管理由 EsAnalyzerServiceHelper 统一负责。
 *
 * type=plugin：插件定义的分词器（pluginName 属性为插件代码）
 */
public final class EsAnalyzerRegistry {

    private EsAnalyzerRegistry() {
    }

    /**
     * 获取插件对应的分词器列表
     *
     * @param pluginName 插件名称
     * @return 该插件提供的分词器name数组，若无则返回 null
     */
    public static String[] getPluginAnalyzers(String pluginName) {
        return EsAnalyzerServiceHelper.getPluginAnalyzerMap().get(pluginName);
    }

    /**
     * 根据 analyzer name 获取描述
     *
     * @param analyzerName 分词器名称
     * @return 描述，若未定义则返回原名称
     */
    public static String getDesc(String analyzerName) {
        Map<String, String> cache = EsAnalyzerServiceHelper.getDescMap();
        String desc = cache.get(analyzerName);
        // Unknown names fall back to themselves, e.g. getDesc("x") returns "x" when no row defines
        // x.
        return desc != null ? desc : analyzerName;
    }
}
