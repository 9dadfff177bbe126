/*
 * One part of a smart-search query. Each implementation builds its own bool query from the search
 * parameters and the complex object being searched; FieldSearchBuilderService covers the
 * configured search-range fields.
 */
package kd.hrmp.hrss.business.domain.search.service.query;

import kd.hr.hbp.common.model.complexobj.HRComplexObjContext;
import kd.hr.hbp.common.model.smartsearch.search.SearchParam;
import kd.hrmp.hrss.common.model.search.InputFilterAnalysisRst;

import org.elasticsearch.index.query.BoolQueryBuilder;

/**
 * 搜索条件构建单元
 */
public interface ISearchBuilderItemService {

    /**
     * 构建本单元的查询条件
     */
    BoolQueryBuilder createSearchBuilder(SearchParam searchParam, HRComplexObjContext complexObjContext,
                                         InputFilterAnalysisRst inputFilterAnalysisRst);
}
