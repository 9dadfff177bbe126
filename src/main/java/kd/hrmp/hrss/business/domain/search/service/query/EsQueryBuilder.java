/*
 * Builds the Elasticsearch query of one search-range field. The index field is named by the
 * field alias; exact and fuzzy searches use its keyword subfield, word and phrase searches the
 * analysed field. Fields of a related entity are wrapped in a nested query on that entity's path.
 */
package kd.hrmp.hrss.business.domain.search.service.query;

import kd.bos.entity.MainEntityType;
import kd.hr.hbp.business.service.complexobj.util.MainEntityTypeUtil;
import kd.hr.hbp.common.enums.ESSearchTypeEnum;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hrmp.hrss.business.domain.search.service.common.FieldParseUtil;

import org.apache.lucene.search.join.ScoreMode;
import org.elasticsearch.index.query.QueryBuilder;
import org.elasticsearch.index.query.QueryBuilders;

/**
 * ES查询条件构建
 */
public class EsQueryBuilder {

    private static final String KEYWORD_SUFFIX = ".keyword";

    /**
     * 生成单个实体字段的查询条件
     *
     * @param entityType    字段所属实体
     * @param fieldName     字段在实体上的路径，如 name、adminorg.name
     * @param fieldAlias    索引中的字段名
     * @param searchType    搜索方式
     * @param searchContent 搜索内容
     * @param nestPath      嵌套路径，主实体字段为空
     * @return 查询条件，字段不属于实体时返回null
     */
    public static QueryBuilder genSingleEntityQueryBuilder(MainEntityType entityType, String fieldName, String fieldAlias,
                                                           ESSearchTypeEnum searchType, String searchContent, String nestPath) {
        if (FieldParseUtil.getFieldProperty(entityType, fieldName, new MainEntityTypeUtil()) == null) {
            return null;
        }
        switch (searchType) {
            case WILDCARD:
                return QueryBuilders.wildcardQuery(fieldAlias + KEYWORD_SUFFIX, "*" + searchContent + "*");
            case MATCH:
                return QueryBuilders.matchQuery(fieldAlias, searchContent);
            case MATCH_PHRASE:
                return QueryBuilders.matchPhraseQuery(fieldAlias, searchContent);
            default:
                return QueryBuilders.termQuery(fieldAlias + KEYWORD_SUFFIX, searchContent);
        }
    }

    /**
     * 按嵌套路径包装为nested查询，路径为空时原样返回
     */
    public static QueryBuilder buildNestQuery(QueryBuilder queryBuilder, String nestPath) {
        if (queryBuilder == null || HRStringUtils.isEmpty(nestPath)) {
            return queryBuilder;
        }
        // Avg keeps the relevance of the matching nested rows in the parent's score.
        return QueryBuilders.nestedQuery(nestPath, queryBuilder, ScoreMode.Avg);
    }
}
