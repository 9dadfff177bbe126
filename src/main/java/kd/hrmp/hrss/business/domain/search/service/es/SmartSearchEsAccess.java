/*
 * Wraps a high-level REST client with the search-side operations of smart search: checking that an
 * analyzer exists, listing the analyzers usable on the cluster, finding mapping fields that are
 * missing, counting distinct values through composite aggregations, completion suggestions, and
 * paged searches with highlighting. The cluster's main version is read once at construction and
 * chooses field names in distinctQuery and searchAfter. getAvailableAnalyzers combines the live
 * plugin list with EsAnalyzerRegistry. I/O failures in searches become KDException, while the
 * analyzer and mapping checks log and return false or null instead.
 */
package kd.hrmp.hrss.business.domain.search.service.es;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.business.service.query.es.ESUtil;
import kd.hr.hbp.business.service.query.es.client.HRMPRestHighLevelClient;
import kd.hr.hbp.common.model.query.BosEsErrorCode;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hrmp.hrss.common.constants.datasync.ElasticSearchConstants;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.apache.http.util.EntityUtils;
import org.elasticsearch.action.admin.indices.analyze.AnalyzeRequest;
import org.elasticsearch.action.admin.indices.analyze.AnalyzeResponse;
import org.elasticsearch.action.search.SearchRequest;
import org.elasticsearch.action.search.SearchResponse;
import org.elasticsearch.client.Request;
import org.elasticsearch.client.RequestOptions;
import org.elasticsearch.client.Response;
import org.elasticsearch.client.indices.GetMappingsRequest;
import org.elasticsearch.cluster.metadata.MappingMetaData;
import org.elasticsearch.common.xcontent.ToXContent;
import org.elasticsearch.index.query.QueryBuilder;
import org.elasticsearch.index.query.QueryBuilders;
import org.elasticsearch.search.aggregations.AggregationBuilders;
import org.elasticsearch.search.aggregations.Aggregations;
import org.elasticsearch.search.aggregations.bucket.composite.CompositeAggregationBuilder;
import org.elasticsearch.search.aggregations.bucket.composite.CompositeValuesSourceBuilder;
import org.elasticsearch.search.aggregations.bucket.composite.ParsedComposite;
import org.elasticsearch.search.aggregations.bucket.composite.TermsValuesSourceBuilder;
import org.elasticsearch.search.aggregations.bucket.nested.NestedAggregationBuilder;
import org.elasticsearch.search.aggregations.bucket.nested.ParsedNested;
import org.elasticsearch.search.builder.SearchSourceBuilder;
import org.elasticsearch.search.fetch.subphase.highlight.HighlightBuilder;
import org.elasticsearch.search.sort.SortOrder;
import org.elasticsearch.search.suggest.Suggest;
import org.elasticsearch.search.suggest.SuggestBuilder;
import org.elasticsearch.search.suggest.SuggestBuilders;
import org.elasticsearch.search.suggest.completion.CompletionSuggestion;
import org.elasticsearch.search.suggest.completion.CompletionSuggestionBuilder;
import org.elasticsearch.search.suggest.completion.context.CategoryQueryContext;

public class SmartSearchEsAccess {
    private static final Log LOGGER = LogFactory.getLog(SmartSearchEsAccess.class);
    private HRMPRestHighLevelClient client;
    /**
     * Main cluster version: 6 or lower selects the plain field and _id, and anything higher
     * selects the .keyword subfield and the id field.
     */
    private Integer version;

    public SmartSearchEsAccess(HRMPRestHighLevelClient client) {
        this.client = client;
        this.version = ESUtil.getESMainVersion(client);
    }

    /**
     * 判断分词器是否存在
     *
     * @param analyzer 分词器名称
     * @return 是否存在
     */
    public boolean existsAnalyzer(String analyzer) {
        // Runs the _analyze API on a fixed sample text with no index, so only analyzers known
        // cluster-wide are found; an unknown name makes the call throw and lands in the catch as
        // false.
        try {
            AnalyzeRequest analyzeRequest = new AnalyzeRequest();
            analyzeRequest.analyzer(analyzer);
            analyzeRequest.text("es analyzer test");
            AnalyzeResponse analyze = client.indices().analyze(analyzeRequest, RequestOptions.DEFAULT);
            List<AnalyzeResponse.AnalyzeToken> tokens = analyze.getTokens();
            // An analyzer that emits no tokens for the sample text is also reported as absent.
            return !tokens.isEmpty();
        } catch (Exception e) {
            LOGGER.error("existsAnalyzer Exception ", e);
            return false;
        }
    }

    /**
     * 获取当前ES集群实际可用的分词器列表（含代码和描述）
     * 通过查询 _cat/plugins 实时获取
     * <p>
     * 返回内容包括：
     * 1. ES内置分词器
     * 2. 实际安装了插件对应的分词器
     * <p>
     * 插件与分词器的映射关系通过 EsAnalyzerRegistry 维护
     * 如需扩展支持新的分词器，请在 hrss_esanalyzer 中添加记录
     *
     * @return Map<analyzerCode, description> LinkedHashMap 保持顺序
     */
    public Map<String, String> getAvailableAnalyzers() {
        // LinkedHashMap keeps the built-in analyzers first, then plugin analyzers in the order the
        // plugins are listed; putting an existing key again replaces its description but not its
        // position.
        Map<String, String> analyzers = new LinkedHashMap<>(16);

        // 1. 始终添加ES内置分词器
        for (String name : ElasticSearchConstants.BUILT_IN_ANALYZERS) {
            analyzers.put(name, EsAnalyzerRegistry.getDesc(name));
        }

        // 2. 查询ES集群中已安装插件的组件列表
        try {
            // h=component limits each row to the plugin component name, and format=json yields
            // rows like {"component":"x"}, which extractPluginComponents scans.
            Request request = new Request("GET", "/_cat/plugins");
            request.addParameter("format", "json");
            request.addParameter("h", "component");
            Response response = client.getRestClient().performRequest(request);
            String body = EntityUtils.toString(response.getEntity());
            // The same component appears once per node that has it installed, and repeats only
            // reinsert the same analyzers.
            List<String> plugins = extractPluginComponents(body);

            // 3. 根据已安装的插件，从注册表查找对应的分词器
            for (String plugin : plugins) {
                String[] knownAnalyzers = EsAnalyzerRegistry.getPluginAnalyzers(plugin);
                // Installed plugins with no type=plugin row in hrss_esanalyzer contribute nothing.
                if (knownAnalyzers != null) {
                    for (String analyzer : knownAnalyzers) {
                        analyzers.put(analyzer, EsAnalyzerRegistry.getDesc(analyzer));
                    }
                }
            }
        } catch (Exception e) {
            LOGGER.error("getAvailableAnalyzers: query _cat/plugins failed", e);
            // 查询插件失败不影响内置分词器的返回
        }

        // After a failure the map still holds every built-in analyzer, plus any plugin analyzers
        // added before the failure.
        return analyzers;
    }

    /**
     * 从 _cat/plugins JSON 响应中提取插件组件代码
     * 简单JSON解析
     *
     * @param body _cat/plugins 的JSON响应体
     * @return 插件组件名称列表
     */
    private List<String> extractPluginComponents(String body) {
        List<String> plugins = new ArrayList<>();
        if (body == null || body.isEmpty()) {
            return plugins;
        }

        // A plain text scan rather than a JSON parser: it finds each occurrence of the key
        // followed directly by an opening quote, so the response must have no spaces around the
        // colon.
        String componentKey = "\"component\":\"";
        int idx = 0;
        while ((idx = body.indexOf(componentKey, idx)) != -1) {
            idx += componentKey.length();
            // The value ends at the next quote, e.g. [{"component":"a"},{"component":"b"}] yields
            // [a, b]; an unterminated value stops the scan and keeps what was already found.
            int end = body.indexOf("\"", idx);
            if (end == -1) {
                break;
            }
            plugins.add(body.substring(idx, end));
        }
        return plugins;
    }

    /**
     * 查询索引中不存在的字段
     *
     * @param indexName    索引名称（可为别名/模式串）
     * @param pathFieldMap 需要校验的字段映射（key为嵌套path，value为需校验字段集合）
     * @return 不存在的字段映射，key为嵌套path（主字段多级名为空），value为不存在字段集合
     */
    public Map<String, Set<String>> findNotExistsField(String indexName, Map<String, Set<String>> pathFieldMap) {
        // index name may be alias or match pattern.
        GetMappingsRequest getMappingsRequest = new GetMappingsRequest();
        // An alias or pattern may resolve to several indices, but only the first mapping returned
        // is inspected.
        getMappingsRequest.indices(indexName);

        try {
            Map<String, MappingMetaData> mappings = client.indices().getMapping(getMappingsRequest, RequestOptions.DEFAULT).mappings();
            MappingMetaData mappingMetaData = mappings.values().stream().findFirst().orElse(null);
            if (mappingMetaData == null) {
                LOGGER.info("findNotExistsField mapping isnull,indexName:{}", indexName);
                // maybe is match pattern, can't find mapping through client.
                return null;
            }
            Map<String, Object> sourceAsMap = mappingMetaData.getSourceAsMap();
            // The mapping source is read as nested maps: properties holds the top-level fields,
            // and an object or nested field keeps its own properties map.
            Map<String, Object> propMap = (Map<String, Object>) sourceAsMap.get("properties");
            if (propMap == null) {
                LOGGER.info("findNotExistsField prop isnull,indename:{}", indexName);
                return null;
            }

            Map<String, Set<String>> notExistsFieldMap = new HashMap<>(16);
            pathFieldMap.forEach((path, fieldSet) -> {
                try {
                    Map<String, Object> tempProp;
                    // A non-empty path found among the top-level fields selects that field's own
                    // properties; an empty path, or one that is not present, falls back to the
                    // top-level fields, so an unknown path is checked against top-level names.
                    if (HRStringUtils.isNotEmpty(path) && propMap.containsKey(path)) {
                        Map<String, Object> tempPathMap = (Map<String, Object>) propMap.get(path);
                        // A path entry that is empty, or that has no properties of its own, is
                        // skipped, so none of its fields are reported as missing.
                        if (MapUtils.isEmpty(tempPathMap)) {
                            return;
                        }
                        tempProp = (Map<String, Object>) tempPathMap.get("properties");
                    } else {
                        tempProp = propMap;
                    }

                    if (MapUtils.isEmpty(tempProp)) {
                        return;
                    }
                    // Example: top-level {name, dept:{properties:{code}}} with input {"":[name,
                    // age], dept:[code, title]} returns {"":[age], dept:[title]}.
                    Set<String> notExistsField = fieldSet.stream().filter(field -> !tempProp.containsKey(field)).collect(Collectors.toSet());
                    // Paths whose fields all exist get no entry, so an empty map means everything
                    // was found, while null means the mapping could not be read.
                    if (CollectionUtils.isNotEmpty(notExistsField)) {
                        notExistsFieldMap.put(path, notExistsField);
                    }
                } catch (Exception exception) {
                    // A failure on one path, such as a field entry that is not a map, only skips
                    // that path; the other paths are still checked.
                    LOGGER.warn("findNotExistsField skip indexName:{}, path:{}:", indexName, path);
                }
            });
            return notExistsFieldMap;

        } catch (Exception e) {
            LOGGER.error("findNotExistsField error:", e);
        }
        // Reached when fetching or reading the mapping throws, giving the same null as a missing
        // mapping.
        return null;
    }

    /**
     * 按字段组合去重查询（composite 聚合），返回各组合及其文档数
     *
     * @param indexName         索引名称
     * @param nestedPath        嵌套路径，为空时不使用嵌套聚合
     * @param distinctFieldList 去重字段列表
     * @param missBucket        是否包含缺失值分桶
     * @return 去重结果，每项含各字段值和 count
     */
    public List<Map<String, Object>> distinctQuery(String indexName, String nestedPath, List<String> distinctFieldList, boolean missBucket) {
        String compName = "distinct_dim";
        String nestDataName = "nested_data";
        SearchRequest searchRequest = new SearchRequest(indexName);
        SearchSourceBuilder searchSourceBuilder = new SearchSourceBuilder();
        // No hits are fetched; only the aggregation result is used.
        searchSourceBuilder.size(0);
        if (HRStringUtils.isNotEmpty(nestedPath)) {
            // With a path, the composite runs inside a nested aggregation, so buckets group and
            // count the nested objects rather than the top-level documents.
            NestedAggregationBuilder nestedAggBuilder = AggregationBuilders.nested(nestDataName, nestedPath);
            List<CompositeValuesSourceBuilder<?>> sources = new ArrayList<>(3);
            for (String distinctField : distinctFieldList) {
                TermsValuesSourceBuilder terms;
                // Each source is named after its field, so bucket keys use the caller's field
                // names; above version 6 the value is read from the .keyword subfield, e.g. dept
                // becomes dept.keyword.
                if (version <= 6) {
                    // With missBucket, documents that lack the field form a bucket whose key value
                    // is null instead of being dropped.
                    terms = new TermsValuesSourceBuilder(distinctField).field(distinctField).missingBucket(missBucket);
                } else {
                    terms = new TermsValuesSourceBuilder(distinctField).field(distinctField + ".keyword").missingBucket(missBucket);
                }
                sources.add(terms);
            }
            CompositeAggregationBuilder composite = new CompositeAggregationBuilder(compName, sources);
            // A single request reads a single page: at most 10000 combinations are returned, and
            // the after key is not used to fetch more.
            composite.size(10000);
            nestedAggBuilder.subAggregation(composite);
            searchSourceBuilder.aggregation(nestedAggBuilder);
        } else {
            List<CompositeValuesSourceBuilder<?>> sources = new ArrayList<>(3);
            for (String distinctField : distinctFieldList) {
                TermsValuesSourceBuilder terms;
                if (version <= 6) {
                    terms = new TermsValuesSourceBuilder(distinctField).field(distinctField).missingBucket(missBucket);
                } else {
                    terms = new TermsValuesSourceBuilder(distinctField).field(distinctField + ".keyword").missingBucket(missBucket);
                }
                sources.add(terms);
            }
            CompositeAggregationBuilder composite = new CompositeAggregationBuilder(compName, sources);
            composite.size(10000);
            searchSourceBuilder.aggregation(composite);
        }
        LOGGER.info("Es distinctQuery indexName : {} ", indexName);
        LOGGER.info("Es distinctQuery DSL : {} ", searchSourceBuilder.toString());
        searchRequest.source(searchSourceBuilder);

        SearchResponse searchResponse;
        try {
            searchResponse = client.search(searchRequest, RequestOptions.DEFAULT);
        } catch (IOException e) {
            LOGGER.error("distinctQuery Exception: ", e);
            throw new KDException(BosEsErrorCode.esException, e);
        }

        Aggregations aggregations = searchResponse.getAggregations();
        ParsedComposite parsedComposite;
        if (HRStringUtils.isNotEmpty(nestedPath)) {
            // The result must be read through the same nested_data wrapper that the request used.
            parsedComposite = ((ParsedNested) aggregations.get(nestDataName)).getAggregations().get(compName);
        } else {
            parsedComposite = aggregations.get(compName);
        }

        List<Map<String, Object>> result = new ArrayList<>(10);
        if (parsedComposite != null) {
            List<ParsedComposite.ParsedBucket> list = parsedComposite.getBuckets();
            for (ParsedComposite.ParsedBucket parsedBucket : list) {
                Map<String, Object> data = new HashMap<>(10);
                // Example: fields [dept, level] give rows like {dept: A, level: 3, count: 12},
                // where count is the number of documents or nested objects in that combination.
                data.putAll(parsedBucket.getKey());
                data.put("count", parsedBucket.getDocCount());
                result.add(data);
            }
        }
        return result;
    }

    /**
     * Runs a completion suggester on suggestField for suggestPrefix and returns up to size
     * distinct texts, each with the requested source fields of the hit it came from.
     */
    public List<Map<String, Object>> suggest(String indexName, String suggestField, String completionName, String suggestPrefix, List<String> contexts, List<String> retHitField, int size) {
        String suggestName = "my-suggest";
        CompletionSuggestionBuilder completionSuggestionBuilder = SuggestBuilders.completionSuggestion(suggestField)
                .prefix(suggestPrefix).skipDuplicates(true).size(size);
        // Each context is an exact category match (prefix false), and all of them are placed under
        // the single context name completionName, so an option must belong to one of the listed
        // categories.
        if (CollectionUtils.isNotEmpty(contexts)) {
            List<CategoryQueryContext> contextList = new ArrayList<>(contexts.size());
            for (String context : contexts) {
                contextList.add(CategoryQueryContext.builder().setCategory(context).setPrefix(false).build());
            }
            Map<String, List<? extends ToXContent>> filterMap = new ConcurrentHashMap<>();
            filterMap.put(completionName, contextList);
            completionSuggestionBuilder.contexts(filterMap);
        }
        SuggestBuilder suggestBuilder = new SuggestBuilder();
        suggestBuilder.addSuggestion(suggestName, completionSuggestionBuilder);

        SearchRequest searchRequest = new SearchRequest(indexName);
        // No query is set; the response is read only for its suggestion.
        searchRequest.source().suggest(suggestBuilder);
        LOGGER.info("Es suggest indexName : {} ", indexName);
        LOGGER.info("Es suggest DSL : {} ", suggestBuilder.toString());
        SearchResponse searchResponse;
        try {
            searchResponse = client.search(searchRequest, RequestOptions.DEFAULT);
        } catch (IOException e) {
            LOGGER.error("suggest Exception: ", e);
            throw new KDException(BosEsErrorCode.esException, e);
        }

        Suggest.Suggestion<? extends Suggest.Suggestion.Entry<? extends Suggest.Suggestion.Entry.Option>> orderSuggest = searchResponse.getSuggest().getSuggestion(suggestName);
        List<Map<String, Object>> resultList = new ArrayList<>(10);
        // One prefix text gives exactly one entry, so only entry 0 is read.
        CompletionSuggestion.Entry entry = (CompletionSuggestion.Entry) orderSuggest.getEntries().get(0);
        List<CompletionSuggestion.Entry.Option> optionList = entry.getOptions();
        // Because of skipDuplicates, each text appears once even when several documents carry it.
        for (CompletionSuggestion.Entry.Option option : optionList) {
            Map<String, Object> data = new HashMap<>(16);
            String text = option.getText().toString();
            data.put("text", text);
            if (CollectionUtils.isNotEmpty(retHitField)) {
                // Source fields are read from the hit behind the option, and a field absent from
                // the source is stored as null.
                Map<String, Object> sourceAsMap = option.getHit().getSourceAsMap();
                for (String field : retHitField) {
                    data.put(field, sourceAsMap.get(field));
                }
            }
            resultList.add(data);
        }
        return resultList;
    }


    /**
     * Fetches one page of size hits, ordered by document key, that continues after objSortValues,
     * with every field highlighted.
     */
    public SearchResponse searchAfter(String index, String[] selectFields, QueryBuilder filterQb, String preTag, String postTag, int size, Object[] objSortValues) {
        QueryBuilder query;
        // if filterQb is null, means match_all
        if (null == filterQb) {
            query = QueryBuilders.matchAllQuery();
        } else {
            query = filterQb;
        }
        SearchRequest searchRequest = new SearchRequest(index);
        final SearchSourceBuilder sourceBuilder = new SearchSourceBuilder();
        sourceBuilder.query(query);
        // from stays 0 because search_after paging moves by sort values, not by offset.
        sourceBuilder.from(0);
        sourceBuilder.size(size);
        sourceBuilder.fetchSource(selectFields, null);
        // 按主键升序，供 search_after 翻页
        if (version <= 6) {
            sourceBuilder.sort("_id", SortOrder.ASC);
        } else {
            sourceBuilder.sort("id", SortOrder.ASC);
        }
        // The first page passes null or an empty array and sets no search_after; later pages pass
        // the sort values of the previous page's last hit, which is a single id value because the
        // sort has one key.
        if (objSortValues != null && objSortValues.length > 0) {
            sourceBuilder.searchAfter(objSortValues);
        }
        // Highlighting is always on here, and with no highlight query it marks the terms of the
        // main query.
        highlightBuilder(sourceBuilder, preTag, postTag, null);
        searchRequest.source(sourceBuilder);
        LOGGER.info("Es search withhighlight indexName : {} ", index);
        LOGGER.info("Es DSL statement: {}", query.toString());

        try {
            // Only I/O failures are turned into KDException with the ES error code; other
            // exceptions from the client pass through unchanged.
            return client.search(searchRequest, RequestOptions.DEFAULT);
        } catch (IOException e) {
            LOGGER.error("searchAfter Exception: ", e);
            throw new KDException(BosEsErrorCode.esException, e);
        }
    }

    /**
     * Offset-paged search that highlights only when withHighLight is set, e.g. start 20 and size
     * 10 return the 21st to 30th hits of the query.
     */
    public SearchResponse querySearchHits(String index, String[] selectFields, QueryBuilder filterQb, String preTag, String postTag, QueryBuilder lighthighQb, int start, int size, boolean withHighLight) {
        QueryBuilder query;
        // if filterQb is null, means match_all
        if (null == filterQb) {
            query = QueryBuilders.matchAllQuery();
        } else {
            query = filterQb;
        }
        SearchRequest req = new SearchRequest(index);
        final SearchSourceBuilder sourceBuilder = new SearchSourceBuilder();
        sourceBuilder.query(query).from(start).size(size).fetchSource(selectFields, null);
        if (withHighLight) {// 高亮设置
            // When lighthighQb is given, it decides what is highlighted instead of the main query.
            highlightBuilder(sourceBuilder, preTag, postTag, lighthighQb);
        }
        req.source(sourceBuilder);
        LOGGER.info("Es search withhighlight indexName : {} ", index);
        LOGGER.info("Es DSL statement: {}", query.toString());

        try {
            return client.search(req, RequestOptions.DEFAULT);
        } catch (IOException e) {
            LOGGER.error("search Exception: ", e);
            throw new KDException(BosEsErrorCode.esException, e);
        }
    }

    /**
     * 高亮设置
     *
     * @param sourceBuilder 查询构造器
     * @param preTag        高亮前缀
     * @param postTag       高亮后缀
     * @param lighthighQb   高亮条件
     */
    private void highlightBuilder(SearchSourceBuilder sourceBuilder, String preTag, String postTag, QueryBuilder lighthighQb) {
        // The tags wrap each highlighted fragment and are passed through from the caller as given.
        HighlightBuilder highlightBuilder = new HighlightBuilder();
        highlightBuilder.preTags(preTag).postTags(postTag);
        // 用*匹配所有字段高亮，只取匹配到的字段来做高亮展示
        highlightBuilder.field("*");
        if (lighthighQb != null) {
            // A highlight query replaces the search query only for choosing what to mark, not for
            // choosing which hits are returned.
            highlightBuilder.highlightQuery(lighthighQb);
        }
        sourceBuilder.highlighter(highlightBuilder);
    }
}
