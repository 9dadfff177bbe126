/*
 * Wraps the Elasticsearch high-level client for smart search. Queries (suggestions, distinct
 * buckets, paged and search-after searches, analyzer and field checks) are forwarded to a
 * SmartSearchEsAccess built on the same client, while alias switching and alias listing call the
 * client's indices API directly. The class also overrides how the base storage turns an
 * EsFilterField into a query, so Date keywords reach Elasticsearch as formatted strings. It writes
 * index mappings whose string fields carry a keyword subfield, which EsFilterFieldTransfer targets
 * by appending ".keyword" to field names.
 */
package kd.hrmp.hrss.business.domain.search.service.es;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.business.service.query.es.EsContext;
import kd.hr.hbp.business.service.query.es.EsDataType;
import kd.hr.hbp.business.service.query.es.EsMappingProperty;
import kd.hr.hbp.business.service.query.es.EsTokenizerType;
import kd.hr.hbp.business.service.query.es.client.HRMPRestHighLevelClient;
import kd.hr.hbp.business.service.query.es.factory.RestHighLevelClientFactory;
import kd.hr.hbp.business.service.query.es.storage.EsFilterField;
import kd.hr.hbp.business.service.query.es.storage.highlevel.EsStorageImpl;
import kd.hr.hbp.common.model.query.BosEsErrorCode;

import org.elasticsearch.action.admin.indices.alias.IndicesAliasesRequest;
import org.elasticsearch.action.admin.indices.alias.get.GetAliasesRequest;
import org.elasticsearch.action.search.SearchResponse;
import org.elasticsearch.action.support.master.AcknowledgedResponse;
import org.elasticsearch.client.GetAliasesResponse;
import org.elasticsearch.client.RequestOptions;
import org.elasticsearch.cluster.metadata.AliasMetaData;
import org.elasticsearch.common.xcontent.XContentBuilder;
import org.elasticsearch.index.query.QueryBuilder;

public class SmartSearchEsEsStorage extends EsStorageImpl {
    private static final Log LOGGER = LogFactory.getLog(SmartSearchEsEsStorage.class);

    private final static String strDateFormat = "yyyy-MM-dd'T'HH:mm:ss.SSS";
    /**
     * Gives millisecond precision and no zone suffix, formatted in the JVM default time zone; this
     * one instance formats every Date keyword passed through buidQueryBuilderBase.
     */
    private SimpleDateFormat simpleDateFormat=new SimpleDateFormat(strDateFormat);

    /**
     * Obtained once in the constructor; the alias methods use it directly and the same instance is
     * handed to searchEsAccess, so both paths go through one client object.
     */
    private final HRMPRestHighLevelClient client;
    private SmartSearchEsAccess searchEsAccess;

    public SmartSearchEsEsStorage() {
        this.client = RestHighLevelClientFactory.getClient();
        // searchEsAccess depends on client, so client must be assigned before this line.
        searchEsAccess = new SmartSearchEsAccess(client);
    }

    /**
     * 获取下拉提示
     * @param indexName 索引名称
     * @param suggestField 建议Field
     * @param completionName 建议名称
     * @param suggestPrefix 下拉值
     * @param contexts 上下文
     * @param retHitField 结果集
     * @param size 最多返回条数
     */
    public List<Map<String, Object>> suggest(String indexName, String suggestField, String completionName,
                                             String suggestPrefix, List<String> contexts, List<String> retHitField, int size) {
        return this.searchEsAccess.suggest(indexName, suggestField, completionName, suggestPrefix, contexts, retHitField, size);
    }

    /**
     * 去重分页查询
     * @param indexName 索引名称
     * @param nestedPath nestPath
     * @param distinctFieldList 去重Filed列表
     * @param missBucketFlag 空值是否需要返回
     */
    public List<Map<String, Object>> distinctComposite(String indexName, String nestedPath, List<String> distinctFieldList, boolean missBucketFlag) {
       return this.searchEsAccess.distinctQuery(indexName, nestedPath, distinctFieldList, missBucketFlag);
    }

    public SearchResponse search(String indexName, String[] selectFields, QueryBuilder queryBuilder, int start, int size) {
        // Differs from the next overload only in passing null highlight tags and highlight query
        // and false as the last argument; start and size are forwarded unchanged for paging.
        return this.searchEsAccess.querySearchHits(indexName, selectFields, queryBuilder, null, null, null, start, size, false);
    }

    // 按某个query条件查询
    public SearchResponse search(String indexName, String[] selectFields, QueryBuilder queryBuilder, String preTag, String postTag, QueryBuilder lightHighQb, int start, int size) {
        return this.searchEsAccess.querySearchHits(indexName, selectFields, queryBuilder, preTag, postTag, lightHighQb, start, size, true);
    }

    public SearchResponse searchAfter(String indexName, String[] selectFields, QueryBuilder queryBuilder, String preTag, String postTag, int size, Object[] objSortValues) {
        // No offset is taken here: objSortValues is forwarded as the position to continue from,
        // and size bounds the page.
        return this.searchEsAccess.searchAfter(indexName, selectFields, queryBuilder, preTag, postTag, size, objSortValues);
    }

    public boolean existsAnalyzer(String analyzer) {
        return this.searchEsAccess.existsAnalyzer(analyzer);
    }

    public Map<String, String> getAvailableAnalyzers() {
        return this.searchEsAccess.getAvailableAnalyzers();
    }

    public Map<String, Set<String>> findNotExistsField(String indexName, Map<String, Set<String>> pathFieldMap) {
        return this.searchEsAccess.findNotExistsField(indexName, pathFieldMap);
    }

    /**
     * Moves aliasName onto indexName: every index currently holding the alias gets a REMOVE
     * action, then one ADD action marks indexName as the write index. The result is
     * Elasticsearch's acknowledged flag, and an IOException is rethrown as a KDException.
     */
    public boolean removeAndAddAliases(String indexName, String aliasName) {
        Map<String, Set<AliasMetaData>> map = getAliasIndex(aliasName);
        IndicesAliasesRequest request = new IndicesAliasesRequest();
        // A null lookup result means no REMOVE actions are queued and the request holds only the
        // ADD.
        if (map != null) {
            for (Map.Entry<String, Set<AliasMetaData>> entry : map.entrySet()) {
                String oldIndex = entry.getKey();
                IndicesAliasesRequest.AliasActions removeAliasAction =
                        new IndicesAliasesRequest.AliasActions(IndicesAliasesRequest.AliasActions.Type.REMOVE).index(oldIndex).alias(aliasName);
                request.addAliasAction(removeAliasAction);
            }
        }

        IndicesAliasesRequest.AliasActions addAliasAction =
                new IndicesAliasesRequest.AliasActions(IndicesAliasesRequest.AliasActions.Type.ADD).index(indexName).alias(aliasName).writeIndex(true);
        request.addAliasAction(addAliasAction);
        try {
            // All removes and the add go in one updateAliases request, which Elasticsearch applies
            // as a single action list, so readers do not see a moment with no index behind the
            // alias.
            AcknowledgedResponse indicesAliasesResponse = client.indices().updateAliases(request, RequestOptions.DEFAULT);
            return indicesAliasesResponse.isAcknowledged();
        } catch (IOException e) {
            throw new KDException(e, BosEsErrorCode.esException, new Object[0]);
        }
    }

    /**
     * Returns a map keyed by index name, each mapped to the alias metadata found for aliasName on
     * that index.
     */
    public Map<String, Set<AliasMetaData>> getAliasIndex(String aliasName) {
        GetAliasesRequest request = new GetAliasesRequest(new String[]{aliasName});
        try {
            GetAliasesResponse getAliasesResponse = client.indices().getAlias(request, RequestOptions.DEFAULT);
            return getAliasesResponse.getAliases();
        } catch (IOException e) {
            throw new KDException(e, BosEsErrorCode.esException, new Object[0]);
        }
    }

    public Map<String, Set<AliasMetaData>> getAllIndex() {
        // A request built with no alias names asks for every index, so the map's keys list all
        // indices and each value holds that index's aliases, possibly empty.
        GetAliasesRequest request = new GetAliasesRequest();
        try {
            GetAliasesResponse getAliasesResponse = client.indices().getAlias(request, RequestOptions.DEFAULT);
            return getAliasesResponse.getAliases();
        } catch (IOException e) {
            throw new KDException(e, BosEsErrorCode.esException, new Object[0]);
        }
    }

    @Override
    protected QueryBuilder buidQueryBuilderBase(EsFilterField filter) {
        // Date keywords are converted to strings before the base class builds the query; any other
        // keyword type passes through untouched.
        Object[] keywords = filter.getKeywords();
        // Only the first keyword decides the conversion, so a mixed array whose first element is a
        // Date has its non-Date elements formatted to null.
        if (keywords != null && keywords.length > 0 && keywords[0] instanceof Date) {
            List<String> dateStrList = new ArrayList<>(10);
            for (Object keyword : keywords) {
                dateStrList.add(formatDate(keyword));
            }
            // A new EsFilterField is built with the same path, name and comparator, replacing the
            // filter that goes to the base class.
            filter = new EsFilterField(filter.getPath(), filter.getName(), filter.getCp(), dateStrList.toArray());
        }
        return super.buidQueryBuilderBase(filter);
    }

    private String formatDate(Object object) {
        if (object instanceof Date) {
            return simpleDateFormat.format((Date) object);
        }
        return null;
    }

    /**
     * Writes a "properties" object into jsonBuilder, one entry per mapping property, and returns
     * the same builder. The caller must already have an open object for it to sit in; coreName
     * does not affect the output.
     */
    protected XContentBuilder getFieldsMapping(XContentBuilder jsonBuilder, String coreName,
                                               EsMappingProperty... esMappingIndexs) throws IOException {

        jsonBuilder.startObject("properties");

        for (EsMappingProperty mappingProperty : esMappingIndexs) {
            jsonBuilder.startObject(mappingProperty.getPropertyName())
                    .field("type", mappingProperty.getDataType());
            // For string and text fields, analyzer is written when either analyzer differs from
            // STANDARD (Elasticsearch needs it beside search_analyzer), search_analyzer when the search
            // analyzer differs; fields with both STANDARD keep Elasticsearch's default analyzer.
            if (EsDataType.STRING == mappingProperty.getDataType() || EsDataType.TEXT == mappingProperty.getDataType()) {
                if (EsTokenizerType.STANDARD != mappingProperty.getTokenizerType()
                        || EsTokenizerType.STANDARD != mappingProperty.getSearchTokenizerType()) {
                    jsonBuilder.field("analyzer", mappingProperty.getTokenizerType());
                }
                if (EsTokenizerType.STANDARD != mappingProperty.getSearchTokenizerType()) {
                    jsonBuilder.field("search_analyzer", mappingProperty.getSearchTokenizerType());
                }
                // Every string or text field also gets a keyword subfield; values longer than
                // getPropertySize() are left out of that subfield, so exact ".keyword" filters
                // cannot match them.
                jsonBuilder.startObject("fields")
                        .startObject("keyword")
                        .field("type", "keyword")
                        .field("ignore_above", mappingProperty.getPropertySize())
                        .endObject()
                        .endObject();

            } else if (EsDataType.DATE == mappingProperty.getDataType()) {
                // 日期字段只写类型，不加其他设置
            } else if (EsDataType.NESTED == mappingProperty.getDataType() || EsDataType.OBJECT == mappingProperty.getDataType()) {
                // Nested and object properties recurse with their child properties, writing a
                // nested "properties" block inside this property's object.
                getFieldsMapping(jsonBuilder, null, mappingProperty.nests.toArray(new EsMappingProperty[0]));
            } else if (EsDataType.COMPLETION == mappingProperty.getDataType()) {
                List<EsContext> esContextList = mappingProperty.getEsContextList();
                // Completion fields get an analyzer and a contexts array, one object per EsContext,
                // only when at least one EsContext is present; otherwise only the type is written.
                if (esContextList != null && esContextList.size() > 0) {
                    jsonBuilder.field("analyzer", mappingProperty.getTokenizerType())
                            .startArray("contexts");
                    for (EsContext esContext : esContextList) {
                        jsonBuilder.startObject().field("name", esContext.getName())
                                .field("type", esContext.getType())
                                .field("path", esContext.getPath()).endObject();
                    }
                    jsonBuilder.endArray();
                }
            }
            // Closes this property's object; the final endObject below closes "properties",
            // leaving the caller's enclosing object open.
            jsonBuilder.endObject();
        }
        jsonBuilder.endObject();
        return jsonBuilder;
    }
}
