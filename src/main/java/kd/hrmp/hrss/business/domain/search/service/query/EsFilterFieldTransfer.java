/*
 * Converts QFilter conditions on a complex object into EsFilterField trees for the Elasticsearch
 * storage. Each filter's property prefix is resolved through the context's join relations to a
 * nested path, and the special "empty" comparators are expanded into OR groups of null and blank
 * checks. Nested QFilter conditions are converted recursively and chained onto the first field
 * with and/or. String comparisons are redirected to the ".keyword" subfield that the index mapping
 * creates.
 */
package kd.hrmp.hrss.business.domain.search.service.query;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.service.complexobj.util.QFilterUtil;
import kd.hr.hbp.business.service.query.es.storage.EsFilterField;
import kd.hr.hbp.common.model.complexobj.HRComplexObjContext;
import kd.hr.hbp.common.model.complexobj.HRComplexObjJoinRelation;

import org.apache.commons.collections.CollectionUtils;

/**
 * 查询转换为ES查询语句
 *
 */
public class EsFilterFieldTransfer  {

    public List<EsFilterField> transferQFilter(HRComplexObjContext complexObjContext, QFilter[] filters){
        List<EsFilterField> esFilterFields = new ArrayList<>();
        // A null array gives an empty list; null elements inside the array are skipped, so the
        // output can be shorter than the input.
        if(filters == null){
            return esFilterFields;
        }
        for(QFilter filter : filters){
            if(null != filter){
                EsFilterField esFilterField = qFilterToEsFilter(complexObjContext, filter);
                esFilterFields.add(esFilterField);
            }
        }
        return esFilterFields;
    }

    /**
     * Returns the related entity number for the alias before the first dot, or null for an
     * undotted (main entity) property. For example, "a.name" with a join relation aliased "a"
     * yields that relation's entity number; "name" yields null.
     */
    public String getEsPath(HRComplexObjContext complexObjContext, String fullPropertyName){
        String[] split = fullPropertyName.split("\\.");
        if (split.length < 2) {
            return null;
        }
        // Collectors.toMap throws IllegalStateException if two join relations share an alias.
        Map<String, String> relEntityMap = complexObjContext.getJoinRelationList().stream().collect(
                Collectors.toMap(HRComplexObjJoinRelation::getRelEntityAlias, HRComplexObjJoinRelation::getRelEntityNumber));
        return relEntityMap.get(split[0]);
    }

    public EsFilterField qFilterToEsFilter(HRComplexObjContext complexObjContext,QFilter filter){
        String path = getEsPath(complexObjContext,filter.getProperty());

        EsFilterField firstAnd;
        // The empty-value comparators become OR groups: decimals match null or 0; text matches
        // null, "" or a single space.
        if(filter.getCP().equalsIgnoreCase(QFilterUtil.hrEmptyDecimal)){
            firstAnd = new EsFilterField(path,filter.getProperty(),"is null",new Object[0]);
            firstAnd.or(new EsFilterField(path,filter.getProperty(),"=",new Object[]{0}));
        }else if(filter.getCP().equalsIgnoreCase(QFilterUtil.hrEmptyText)){
            firstAnd = new EsFilterField(path,filter.getProperty(),"is null",new Object[0]);
            firstAnd.or(new EsFilterField(path,filter.getProperty(),"=",new Object[]{""}));
            firstAnd.or(new EsFilterField(path,filter.getProperty(),"=",new Object[]{" "}));
        }else if(filter.getCP().equalsIgnoreCase(QFilterUtil.hrEmptyFieldText)){
            // The field-text variant runs the same null and blank checks against the property's
            // ".keyword" subfield instead of the analyzed field.
            String propStr = filter.getProperty() + ".keyword";
            firstAnd = new EsFilterField(path,propStr,"is null",new Object[0]);
            firstAnd.or(new EsFilterField(path,propStr,"=",new Object[]{""}));
            firstAnd.or(new EsFilterField(path,propStr,"=",new Object[]{" "}));
        }else{
           firstAnd = buildSingleFilterField(path, filter);
        }

        // Each nested condition is converted recursively and attached to firstAnd in list order,
        // as AND or OR according to the nest, so the result mirrors the QFilter tree.
        List<QFilter.QFilterNest> nests = filter.getNests(false);
        if (CollectionUtils.isEmpty(nests)) {
            return firstAnd;
        }
        for (QFilter.QFilterNest nest : nests) {
            if (nest.isAnd()) {
                firstAnd.and(qFilterToEsFilter(complexObjContext, nest.getFilter()));
            } else {
                firstAnd.or(qFilterToEsFilter(complexObjContext, nest.getFilter()));
            }
        }
        return firstAnd;
    }

    /**
     * Chooses the field name and value array for an ordinary comparison. String values target
     * ".keyword" unless the property ends with "_store_value4es". A lone String also skips it when
     * the comparator is "match".
     */
    private EsFilterField buildSingleFilterField(String path, QFilter qFilter) {
        StringBuilder name = new StringBuilder();
        name.append(qFilter.getProperty());
        Object value = qFilter.getValue();
        // 以_store_value4es结尾的字段不使用keyword子字段
        boolean useKeyWord = !qFilter.getProperty().endsWith("_store_value4es");

        if(value instanceof String && useKeyWord && !qFilter.getCP().equals("match")){
            name.append(".keyword");
            return new EsFilterField(path,name.toString(),qFilter.getCP(),new Object[]{value});
        }
        if(value instanceof Object[]){
            Object[] valueArr = (Object[]) qFilter.getValue();
            // For arrays, lists and sets only the first element's type is checked, and the "match"
            // comparator is not considered, so ["x","y"] on "name" becomes "name.keyword".
            if(valueArr != null && valueArr.length > 0 && valueArr[0] instanceof String ){
                if (useKeyWord) {
                    name.append(".keyword");
                }
            }
            return new EsFilterField(path,name.toString(),qFilter.getCP(),valueArr);
        }
        if(value instanceof List){
            List valueList = (List) qFilter.getValue();
            Object[] valueListArr = valueList.toArray();
            if(valueListArr.length > 0 && valueListArr[0] instanceof String){
                if (useKeyWord) {
                    name.append(".keyword");
                }
            }
            return new EsFilterField(path,name.toString(),qFilter.getCP(),valueListArr);
        }
        if(value instanceof Set){
            Set valueSet = (Set) qFilter.getValue();
            Object[] valueSetArr = valueSet.toArray();
            if(valueSetArr.length > 0 && valueSetArr[0] instanceof String){
                if (useKeyWord) {
                    name.append(".keyword");
                }
            }
            return new EsFilterField(path,name.toString(),qFilter.getCP(),valueSetArr);
        }
        // Any other value, including null, is wrapped as a one-element array on the bare property
        // name.
        return new EsFilterField(path,name.toString(),qFilter.getCP(), new Object[]{value});
    }
}
