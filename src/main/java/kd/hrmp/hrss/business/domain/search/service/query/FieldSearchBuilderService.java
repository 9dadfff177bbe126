/*
 * Builds the field part of a smart search: one query per configured search-range field, all
 * combined as should clauses of a single bool query. For each field it picks the query type from
 * the field's search mode and the search category, resolves whether the field belongs to the main
 * entity or a sub-entity, and wraps sub-entity queries as nested queries on that entity's path.
 */
package kd.hrmp.hrss.business.domain.search.service.query;

import java.util.List;

import kd.hr.hbp.business.service.complexobj.util.MainEntityTypeUtil;
import kd.hr.hbp.business.service.complexobj.util.QFilterUtil;
import kd.hr.hbp.common.enums.ESSearchTypeEnum;
import kd.hr.hbp.common.enums.smartsearch.SearchCategoryEnum;
import kd.hr.hbp.common.enums.smartsearch.SearchModeEnum;
import kd.hr.hbp.common.model.complexobj.HRComplexObjContext;
import kd.hr.hbp.common.model.smartsearch.scene.SearchRangFieldBo;
import kd.hr.hbp.common.model.smartsearch.search.SearchParam;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hrmp.hrss.business.domain.search.service.common.SearchParamUtil;
import kd.hrmp.hrss.common.model.search.InputFilterAnalysisRst;

import org.elasticsearch.index.query.BoolQueryBuilder;
import org.elasticsearch.index.query.QueryBuilder;
import org.elasticsearch.index.query.QueryBuilders;

public class FieldSearchBuilderService implements ISearchBuilderItemService{
    @Override
    public BoolQueryBuilder createSearchBuilder(SearchParam searchParam, HRComplexObjContext complexObjContext,
                                                InputFilterAnalysisRst inputFilterAnalysisRst) {
        BoolQueryBuilder itemQueryBuilder=QueryBuilders.boolQuery();
        MainEntityTypeUtil mainEntityTypeUtil=new MainEntityTypeUtil();
        List<SearchRangFieldBo> searchRangFieldList= searchParam.getSearchRangFieldList();
        for (SearchRangFieldBo searchRangField : searchRangFieldList) {
            // Mapping: fuzzy mode gives WILDCARD, word-or-phrase gives MATCH or MATCH_PHRASE when
            // the category is phrase search, and any other mode keeps exact TERMS.
            ESSearchTypeEnum searchTypeEnum=ESSearchTypeEnum.TERMS; //默认为精确搜索
            if(searchRangField.getSearchMode()==SearchModeEnum.FUZZY_SEARCH){//模糊搜索
                searchTypeEnum=ESSearchTypeEnum.WILDCARD;
            }else if(searchRangField.getSearchMode()==SearchModeEnum.WORD_OR_PHRASE_SEARCH){//分词搜索
                searchTypeEnum=ESSearchTypeEnum.MATCH;
                if(searchParam.getCategory()== SearchCategoryEnum.PHRASE_SEARCH){
                    searchTypeEnum = ESSearchTypeEnum.MATCH_PHRASE;
                }
            }
            String searchFieldAlias = searchRangField.getRangeNumber();
            String entityNumber = QFilterUtil.getSubEntityName(searchFieldAlias, complexObjContext);
            String nestPath = QFilterUtil.getFieldEntityAlias(searchFieldAlias, complexObjContext);
            // An empty sub-entity name means a main-entity field, so the main entity type is used
            // and nestPath is cleared so that no nested wrapper is added.
            if(HRStringUtils.isEmpty(entityNumber)){//说明为主表字段
                entityNumber = complexObjContext.getEntityNumber();
                nestPath = null;
            }

            // When nestPath is null this prefix is "null.", but the isNotEmpty guard below keeps
            // it from being used. Example: alias "a.name" with nestPath "a" becomes "name".
            String entityFieldPrex = nestPath+".";
            String fullFieldStr = searchFieldAlias;
            if(HRStringUtils.isNotEmpty(nestPath) && fullFieldStr.startsWith(entityFieldPrex)){
                fullFieldStr = fullFieldStr.substring(entityFieldPrex.length());
            }
            //生成单个单元的queryBuilder
            QueryBuilder searchKeyQueryBuilder= EsQueryBuilder.genSingleEntityQueryBuilder(mainEntityTypeUtil.getMainEntityType(entityNumber),
                    fullFieldStr,
                    searchFieldAlias, searchTypeEnum,
                    SearchParamUtil.getSearchContent(searchParam),
                    nestPath);


            //按nestPath包装为nested查询
            searchKeyQueryBuilder=EsQueryBuilder.buildNestQuery(searchKeyQueryBuilder,nestPath);
            // A null result from the builders is dropped, so a field that yields no query adds no
            // clause.
            if(searchKeyQueryBuilder !=null){
                // With only should clauses and no must or filter, Elasticsearch requires at least
                // one clause to match, so a hit on any one configured field is enough.
                itemQueryBuilder.should(searchKeyQueryBuilder);
            }
        }
        return itemQueryBuilder;
    }
}
