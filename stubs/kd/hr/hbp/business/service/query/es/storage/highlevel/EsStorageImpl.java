/*
 * Stand-in for the host platform's high-level index storage, the base a product storage extends.
 * buildQuery turns filters into one query through the overridable buidQueryBuilderBase, and
 * createIndex writes the index mapping through the overridable getFieldsMapping, so a subclass's
 * overrides take part the way they do on the platform.
 */
package kd.hr.hbp.business.service.query.es.storage.highlevel;

import java.io.IOException;
import java.util.List;

import kd.bos.exception.KDException;
import kd.hr.hbp.business.service.query.es.EsMappingProperty;
import kd.hr.hbp.business.service.query.es.factory.RestHighLevelClientFactory;
import kd.hr.hbp.business.service.query.es.storage.EsFilterField;
import kd.hr.hbp.common.model.query.BosEsErrorCode;
import kd.hr.hbp.common.util.HRStringUtils;

import org.apache.lucene.search.join.ScoreMode;
import org.elasticsearch.client.RequestOptions;
import org.elasticsearch.client.indices.CreateIndexRequest;
import org.elasticsearch.common.xcontent.XContentBuilder;
import org.elasticsearch.common.xcontent.XContentFactory;
import org.elasticsearch.index.query.BoolQueryBuilder;
import org.elasticsearch.index.query.QueryBuilder;
import org.elasticsearch.index.query.QueryBuilders;

public class EsStorageImpl {

    /**
     * All filters must hold. A field with a path is searched as a nested query on that path; the
     * fields chained to a filter join it in order, e.g. a.or(b).and(c) is (a OR b) AND c.
     */
    public QueryBuilder buildQuery(List<EsFilterField> filters) {
        BoolQueryBuilder query = QueryBuilders.boolQuery();
        for (EsFilterField filter : filters) {
            query.must(buildChain(filter));
        }
        return query;
    }

    private QueryBuilder buildChain(EsFilterField filter) {
        QueryBuilder query = buidQueryBuilderBase(filter);
        if (HRStringUtils.isNotEmpty(filter.getPath())) {
            query = QueryBuilders.nestedQuery(filter.getPath(), query, ScoreMode.None);
        }
        for (EsFilterField.Nest nest : filter.getNests()) {
            QueryBuilder next = buildChain(nest.getField());
            query = nest.isAnd() ? QueryBuilders.boolQuery().must(query).must(next)
                    : QueryBuilders.boolQuery().should(query).should(next);
        }
        return query;
    }

    /**
     * The query of one comparison; a like value may use % or * as wildcards.
     */
    protected QueryBuilder buidQueryBuilderBase(EsFilterField filter) {
        String name = filter.getName();
        Object[] keywords = filter.getKeywords();
        Object value = keywords != null && keywords.length > 0 ? keywords[0] : null;
        switch (filter.getCp().trim().toLowerCase()) {
            case "=":
                return QueryBuilders.termQuery(name, value);
            case "<>":
            case "!=":
                return QueryBuilders.boolQuery().mustNot(QueryBuilders.termQuery(name, value));
            case ">":
                return QueryBuilders.rangeQuery(name).gt(value);
            case ">=":
                return QueryBuilders.rangeQuery(name).gte(value);
            case "<":
                return QueryBuilders.rangeQuery(name).lt(value);
            case "<=":
                return QueryBuilders.rangeQuery(name).lte(value);
            case "in":
                return QueryBuilders.termsQuery(name, keywords);
            case "not in":
                return QueryBuilders.boolQuery().mustNot(QueryBuilders.termsQuery(name, keywords));
            case "like":
                return QueryBuilders.wildcardQuery(name, String.valueOf(value).replace('%', '*'));
            case "match":
                return QueryBuilders.matchQuery(name, value);
            case "is null":
                return QueryBuilders.boolQuery().mustNot(QueryBuilders.existsQuery(name));
            case "is not null":
                return QueryBuilders.existsQuery(name);
            default:
                throw new IllegalArgumentException("Unsupported comparator: " + filter.getCp());
        }
    }

    /**
     * Creates the index with the mapping getFieldsMapping writes for the properties; true when
     * Elasticsearch acknowledges it.
     */
    public boolean createIndex(String indexName, EsMappingProperty... properties) {
        try {
            XContentBuilder mapping = XContentFactory.jsonBuilder().startObject();
            getFieldsMapping(mapping, indexName, properties);
            mapping.endObject();
            CreateIndexRequest request = new CreateIndexRequest(indexName).mapping(mapping);
            return RestHighLevelClientFactory.getClient().indices().create(request, RequestOptions.DEFAULT).isAcknowledged();
        } catch (IOException e) {
            throw new KDException(e, BosEsErrorCode.esException);
        }
    }

    /**
     * Writes a "properties" object with each property's type, nested and object properties with
     * their own child properties.
     */
    protected XContentBuilder getFieldsMapping(XContentBuilder jsonBuilder, String coreName,
                                               EsMappingProperty... esMappingIndexs) throws IOException {
        jsonBuilder.startObject("properties");
        for (EsMappingProperty property : esMappingIndexs) {
            jsonBuilder.startObject(property.getPropertyName()).field("type", property.getDataType());
            if (!property.nests.isEmpty()) {
                getFieldsMapping(jsonBuilder, coreName, property.nests.toArray(new EsMappingProperty[0]));
            }
            jsonBuilder.endObject();
        }
        return jsonBuilder.endObject();
    }
}
