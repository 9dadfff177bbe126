/*
 * Expands a filter on a multi-select label property into an OR of the same comparison over every
 * field that LabelFieldUtil reports for that property. If no fields are found, the original filter
 * is returned unchanged.
 */
package kd.hrmp.hrss.business.domain.search.service.query;

import java.util.List;
import java.util.function.Function;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.common.model.complexobj.HRComplexObjContext;
import kd.hr.hbp.common.model.smartsearch.scene.SearchFieldBo;
import kd.hrmp.hrss.business.domain.search.service.common.LabelFieldUtil;

/**
 * 多选标签查询转换
 *
 */
public class MultipleLabelFilterFunction implements Function<QFilter, QFilter> {

    private static final Log LOGGER = LogFactory.getLog(MultipleLabelFilterFunction.class);
    private final HRComplexObjContext complexObjContext;

    public MultipleLabelFilterFunction(HRComplexObjContext complexObjContext) {
        this.complexObjContext = complexObjContext;
    }


    @Override
    public QFilter apply(QFilter qFilter) {
        //查询标签
        List<SearchFieldBo> allModelLabelFieldList = LabelFieldUtil.getAllFieldByMultipleLabel(qFilter.getProperty());
        if(CollectionUtils.isEmpty(allModelLabelFieldList)){
            return qFilter;
        }
        QFilter resultQFilter=null;
        for (SearchFieldBo searchFieldBo : allModelLabelFieldList) {
            // The first field starts the filter and each later field is OR-ed onto it, so fields a
            // and b give (a cp v) OR (b cp v).
            if(resultQFilter==null){
                resultQFilter=new QFilter(searchFieldBo.getFieldAlias(),qFilter.getCP(), qFilter.getValue());
            }else{
                resultQFilter.or(new QFilter(searchFieldBo.getFieldAlias(),qFilter.getCP(), qFilter.getValue()));
            }
        }
        return resultQFilter;
    }
}
