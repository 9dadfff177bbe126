/*
 * Turns a stored search-scene record into a SearchSceneBo for a search page, holding its result
 * fields, its search ranges and its filter items. genSearchSceneBo drives the flow. It builds the
 * field list, the range list and the filter list in that order, then lets setFieldEntityInfo add
 * entity paths and up to 20 candidate values to each non-label filter. Base-data candidate values
 * are read through the data-rule filter from getPermQFilters. All members are static and share one
 * helper bound to the scene entity.
 */
package kd.hrmp.hrss.business.domain.search.service.searchscene;

import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.algo.Algo;
import kd.bos.algo.AlgoContext;
import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.MulBasedataDynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.EntryType;
import kd.bos.entity.ValueMapItem;
import kd.bos.entity.property.BooleanProp;
import kd.bos.entity.property.ComboProp;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.util.StringUtils;
import kd.hr.hbp.business.service.complexobj.util.MainEntityTypeUtil;
import kd.hr.hbp.business.service.labelandreport.AnalyseObjectUtil;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.enums.smartsearch.CustomFilterTypeEnum;
import kd.hr.hbp.common.enums.smartsearch.FilterFieldTypeEnum;
import kd.hr.hbp.common.enums.smartsearch.SearchCategoryEnum;
import kd.hr.hbp.common.enums.smartsearch.SearchKeyLogicEnum;
import kd.hr.hbp.common.enums.smartsearch.SearchModeEnum;
import kd.hr.hbp.common.enums.smartsearch.SearchTargetTypeEnum;
import kd.hr.hbp.common.model.smartsearch.scene.FilterGroupBo;
import kd.hr.hbp.common.model.smartsearch.scene.SearchCustomFilterBo;
import kd.hr.hbp.common.model.smartsearch.scene.SearchFieldBo;
import kd.hr.hbp.common.model.smartsearch.scene.SearchFilterBo;
import kd.hr.hbp.common.model.smartsearch.scene.SearchRangFieldBo;
import kd.hr.hbp.common.model.smartsearch.scene.SearchRangeBo;
import kd.hr.hbp.common.model.smartsearch.scene.SearchSceneBo;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hrmp.hrss.business.domain.search.service.SearchEntityMetadataHelper;
import kd.hrmp.hrss.business.domain.search.service.common.AppMetaUtil;
import kd.hrmp.hrss.business.domain.search.service.common.BaseDataFilterUtil;
import kd.hrmp.hrss.business.domain.search.service.query.LabelService;
import kd.hrmp.hrss.business.domain.search.service.searchobj.SearchObjectService;

/**
 * Stateless facade over the scene entity. Each call reads fresh records and builds new business
 * objects.
 */
public class SearchSceneBusQueryService {
    private static final Log LOGGER = LogFactory.getLog(SearchSceneBusQueryService.class);
    /**
     * Bound to the scene entity. Shared by the load methods, setFieldEntityInfo and
     * getPermQFilters.
     */
    private static final HRBaseServiceHelper searchSceneHelper = new HRBaseServiceHelper("hrss_searchscene");
    /**
     * Base-data entity whose candidate-value order is fixed in getTopNOrderBy instead of read from
     * list metadata.
     */
    private static final String ENTITY_POSITION = "hbpm_positionhrf7";

    /**
     * The filter walks the multi-select searchpage collection to each linked page's number, so a
     * scene matches when any of its pages has that number.
     */
    public static DynamicObject loadSceneConfBySearchPage(String searchPageNumber) {
        QFilter qFilter = new QFilter("searchpage.fbasedataid.number", "=", searchPageNumber);
        return searchSceneHelper.loadDynamicObject(qFilter);
    }

    public static DynamicObject loadSceneConf(Long pk) {
       return searchSceneHelper.loadSingle(pk);
    }

    /**
     * Any exception from any step is logged and replaced by one generic localized KDBizException.
     * This includes KDBizExceptions with specific messages from the helpers, so callers see only
     * the generic text. setFieldEntityInfo must follow genSearchFilterList because it enriches the
     * objects that list holds.
     */
    public static SearchSceneBo genSearchSceneBo(DynamicObject dynamicObject, String searchPageNumber, String appNumber) {
        try {
            long searchObjId = dynamicObject.getLong("searchobj.id");
            // Category and key logic are turned into enums through their of() lookups on the
            // stored string codes.
            SearchSceneBo sceneBo = new SearchSceneBo(dynamicObject.getLong("id"), dynamicObject.getString("name"), searchObjId, SearchCategoryEnum.of(dynamicObject.getString("searchcategory")), SearchKeyLogicEnum.of(dynamicObject.getString("searchkeytype")), dynamicObject.getString("copywriting"));
            sceneBo.setFilterGrpEnable(dynamicObject.getBoolean("filtergrpenable"));
            // Each phase is timed separately and logged at info level, which helps find which part
            // of a slow scene load dominates.
            long time1 = System.currentTimeMillis();
            List<SearchFieldBo> searchFieldList = genSearchFieldList(dynamicObject, searchObjId);
            sceneBo.setSearchFieldList(searchFieldList);
            long time2 = System.currentTimeMillis();
            LOGGER.info("SearchScene_Query genSearchFieldList,time:{} ms", time2 - time1);

            List<SearchRangeBo> searchRangeList = genSearchRangeList(dynamicObject);
            sceneBo.setSearchRangeList(searchRangeList);
            long time3 = System.currentTimeMillis();
            LOGGER.info("SearchScene_Query genSearchRangeList,time:{} ms", time3 - time2);


            List<SearchFilterBo> searchFilterList = genSearchFilterList(dynamicObject, searchObjId);
            //补全常用过滤数据
            setFieldEntityInfo(searchFilterList, searchObjId, dynamicObject.getLong("id"), searchPageNumber, appNumber);
            sceneBo.setSearchFilterList(searchFilterList);
            long time4 = System.currentTimeMillis();
            LOGGER.info("SearchScene_Query genSearchFilterList,time:{} ms", time4 - time3);

            // The version is the modify time in milliseconds, so any saved change to the scene
            // gives a new version. A null modifytime throws here and is wrapped like the other
            // failures.
            sceneBo.setSceneVersion(dynamicObject.getDate("modifytime").getTime());
            return sceneBo;
        } catch (Exception exception) {
            LOGGER.error(exception);
            throw new KDBizException(ResManager.loadKDString("场景配置信息获取失败。", "SearchSceneBusQueryService_5", "hrmp-hrss-business", new Object[0]));
        }
    }

    /**
     * Resolves the metadata of every non-label filter in one batch query on the search object's
     * fields. For each filter it then derives the real property path and base-data entity and
     * fetches candidate values. The scene is loaded once here and passed down, so getPermQFilters
     * does not reload it for every field. A field alias that no longer resolves to a property
     * aborts the whole scene build.
     */
    private static void setFieldEntityInfo(List<SearchFilterBo> searchFilterList, Long searchObjId, Long sceneId,
                                           String searchPageNumber, String appNumber) {
        // Label filters are excluded because genLabelSearchFilterBo already filled their candidate
        // values.
        List<String> fieldAliasList = searchFilterList.stream().filter(bo -> bo.getFilterFieldType() != FilterFieldTypeEnum.LABEL).map(SearchFilterBo::getFieldAlias).collect(Collectors.toList());
        // With only label filters, or no filters at all, there is nothing to enrich and no queries
        // are made.
        if (fieldAliasList.isEmpty()) {
            return;
        }
        QFilter fieldAliasFilter = new QFilter("fieldalias", "in", fieldAliasList);
        DynamicObject[] soFieldDyoArr = SearchObjectService.getInstance().queryFieldInfo(searchObjId, fieldAliasFilter);
        if (soFieldDyoArr != null) {
            MainEntityTypeUtil mainEntityTypeUtil = new MainEntityTypeUtil();
            // 加载场景配置，供各字段的数据权限过滤使用
            QFilter pkFilter = new QFilter("id", "=", sceneId);
            QFilter searchPageFilter = new QFilter("searchpage.fbasedataid.number", "=", searchPageNumber);
            // Filtering on both id and page means a scene not linked to this page yields null.
            // getPermQFilters then retries the same lookup and, finding nothing, applies no data
            // rule.
            DynamicObject sceneDyo = searchSceneHelper.loadDynamicObject(new QFilter[]{pkFilter, searchPageFilter});

            // Collectors.toMap throws IllegalStateException if two field rows share an alias.
            // genSearchSceneBo reports that as its generic error.
            Map<String, DynamicObject> fieldaliasDyoMap = Arrays.stream(soFieldDyoArr).collect(Collectors.toMap(dyo -> dyo.getString("fieldalias"),
                    Function.identity()));
            // 获取常用过滤对应字段对应基础资料实体的标识字段Top20值
            for (SearchFilterBo searchFilterBo : searchFilterList) {
                if (searchFilterBo.getFilterFieldType() == FilterFieldTypeEnum.LABEL) {
                    continue;
                }
                DynamicObject dynamicObject = fieldaliasDyoMap.get(searchFilterBo.getFieldAlias());
                String entityNumber = dynamicObject.getString("entitynumber");
                String fieldAlias = dynamicObject.getString("fieldalias");
                IDataEntityProperty property = AnalyseObjectUtil.parseFieldAliasGetProperty(entityNumber, fieldAlias, mainEntityTypeUtil);
                if (property == null) {
                    throw new KDBizException("field " + fieldAlias + " not exists");
                }
                String propertyName = property.getName();
                boolean isEntry = false;
                // 分录需要特殊处理,用于组装成QFilter
                if (property.getParent() != null && property.getParent() instanceof EntryType) {
                    String entryName = property.getParent().getName();
                    propertyName = entryName + "." + propertyName;
                    isEntry = true;
                }
                searchFilterBo.setRealEntityField(propertyName);
                // 获取字段对应的基础资料实体标识
                String baseDataNum = AnalyseObjectUtil.parseFieldAliasGetBaseDataNum(entityNumber, fieldAlias, mainEntityTypeUtil);
                searchFilterBo.setRealEntityNumber(baseDataNum);
                // 如果是分录非基础资料,则使用当前实体标识
                if (baseDataNum == null && isEntry) {
                    baseDataNum = entityNumber;
                    searchFilterBo.setRealEntityNumber(entityNumber);
                }
                String controlType = dynamicObject.getString("controltype");
                searchFilterBo.setComplexType(dynamicObject.getString("complextype"));
                searchFilterBo.setValueType(dynamicObject.getString("valuetype"));
                searchFilterBo.setControlType(controlType);
                // Keys are stored values and values are display text, in the order
                // getPartFilterVal inserted them.
                Map<Object, Object> top20ValMap = getPartFilterVal(property, propertyName, baseDataNum, controlType,
                        sceneId, fieldAlias, searchPageNumber, sceneDyo, soFieldDyoArr, appNumber);
                searchFilterBo.setPartFilterValMap(top20ValMap);
            }
        }
    }

    /**
     * 查询常用过滤项的部分值，基础资料最多取20条
     */
    private static Map<Object, Object> getPartFilterVal(IDataEntityProperty property, String propertyName,
                                                        String baseDataNum, String controlType,
                                                        Long sceneId, String fieldAlias, String searchPageNumber,
                                                        DynamicObject sceneDyo, DynamicObject[] soFieldDyoArr,
                                                        String appNumber) {
        // Insertion order is kept so the UI shows combo items in their defined order and base-data
        // values in query order.
        Map<Object, Object> top20ValMap = new LinkedHashMap<>(16);
        boolean enumType = AnalyseObjectUtil.isEnumType(controlType);
        // Enum-type controls list every combo item, with no 20-item cap. The cast relies on such
        // fields being ComboProp.
        if (enumType) {
            ComboProp comboProp = (ComboProp)property;
            List<ValueMapItem> comboItemList = comboProp.getComboItems();
            for (ValueMapItem comboItem : comboItemList) {
                top20ValMap.put(comboItem.getValue(), comboItem.getName().toString());
            }
        } else if (property instanceof BooleanProp) {
            // Boolean keys are Character objects '1' and '0', not Strings or Booleans, so any
            // consumer matching on keys must use the same type.
            top20ValMap.put('1', ResManager.loadKDString("是", "SearchSceneBusQueryService_6", "hrmp-hrss-business", new Object[0]));
            top20ValMap.put('0', ResManager.loadKDString("否", "SearchSceneBusQueryService_7", "hrmp-hrss-business", new Object[0]));
        } else {
            // 获取基础资料实体对应的主要字段
            HRBaseServiceHelper baService = new HRBaseServiceHelper(baseDataNum);
            // The Algo context scopes the DataSet below, and both are closed even when the query
            // fails.
            try(AlgoContext context = Algo.newContext()) {
                // 增加数据权限过滤
                QFilter permQFilters = getPermQFilters(sceneId, fieldAlias, searchPageNumber, sceneDyo, soFieldDyoArr, appNumber);
                // The returned list is appended to below, so it must be mutable.
                List<QFilter> qFilterList = BaseDataFilterUtil.getF7FilterList(baseDataNum);
                if (permQFilters != null) {
                    qFilterList.add(permQFilters);
                }

                addSpecialFilter(baseDataNum, qFilterList);
                // An empty order string is possible when neither special case applies and the
                // metadata helper returns none.
                String orderBy = getTopNOrderBy(baseDataNum);

                // 取前20条的id与显示字段值
                try (DataSet dataSet = baService.queryDataSet("SearchSceneBusQueryService.setFieldEntityInfo",
                        "id," + propertyName, qFilterList.toArray(new QFilter[0]), orderBy, 20)) {
                    // Each row maps the record id to the value at propertyName. For an entry path
                    // this is the entry column value read alongside the header id.
                    for (Row row : dataSet) {
                        top20ValMap.put(row.get("id"), row.get(propertyName));
                    }
                }
            }catch (Exception exp) {
                LOGGER.error(exp);
                // The localized template gets the entity number and field alias so the failing
                // field can be identified from the message.
                throw new KDBizException(String.format(ResManager.loadKDString("获取常用过滤数据失败，实体：%1s，字段：%2s", "SearchSceneBusQueryService_3", "hrmp-hrss-business", new Object[0]),  baseDataNum, fieldAlias));
            }
        }
        return top20ValMap;
    }

    /**
     * Adds entity-specific restrictions on top of the F7 filters. Only the admin-org F7 entity
     * currently gets one.
     */
    private static void addSpecialFilter(String baseDataNum, List<QFilter> qFilterList) {
        // 管理组织过滤掉虚拟组织
        if (baseDataNum.equals("haos_adminorghrf7")) {
            qFilterList.add(new QFilter("isvirtualorg", "=","0"));
        }
    }


    /**
     * Picks the order for the 20-row candidate query. Admin orgs sort by sortcode, positions by a
     * fixed three-column order, and every other entity uses the list order from
     * SearchEntityMetadataHelper.
     */
    private static String getTopNOrderBy(String baseDataNum) {
        String orderBy = "";
        if (baseDataNum.equals("haos_adminorghrf7")) {
            orderBy = "sortcode asc";
        }
        else if (baseDataNum.equals(ENTITY_POSITION)){
            // 岗位按管理组织、岗位类型、是否负责人排序
            orderBy = "adminorg asc,positiontype asc,isleader asc";
        } else {
            orderBy = SearchEntityMetadataHelper.getListOrderBy(baseDataNum);
        }
        return orderBy;
    }

    /**
     * Builds one SearchFilterBo per filter entry row, in stored order. Group data is attached only
     * when grouping is enabled on the scene and the row has a group; otherwise groupName and
     * filterGroupBo stay null. Label rows take a separate path. Other rows take their alias from
     * the linked search-object field.
     */
    private static List<SearchFilterBo> genSearchFilterList(DynamicObject dynamicObject, Long searchObjId) {
        boolean filterGrpEnable = dynamicObject.getBoolean("filtergrpenable");
        DynamicObjectCollection searchFilterColl = dynamicObject.getDynamicObjectCollection("filterentryentity");
        List<SearchFilterBo> searchFilterList = new ArrayList<>(searchFilterColl.size());
        // Resolved once per scene. genLabelSearchFilterBo compares label entities against it to
        // decide whether a label alias needs an entity prefix.
        String mainEntityNumber = SearchObjectService.getInstance().querySearchObjMainEntity(searchObjId);
        for (DynamicObject searchFilterDyo : searchFilterColl) {
            String groupName = null;
            FilterGroupBo filterGroupBo = null;
            if (filterGrpEnable) {
                DynamicObject groupDyo = searchFilterDyo.getDynamicObject("group");
                if (groupDyo != null) {
                    groupName = groupDyo.getString("name");
                    filterGroupBo = new FilterGroupBo();
                    filterGroupBo.setPrimaryKey(groupDyo.getLong("id"));
                    filterGroupBo.setName(groupName);
                    filterGroupBo.setNumber(groupDyo.getString("number"));
                    filterGroupBo.setIndex(groupDyo.getInt("index"));
                }
            }
            FilterFieldTypeEnum fieldType = FilterFieldTypeEnum.of(searchFilterDyo.getString("fieldtype"));
            long searchFilterPk = searchFilterDyo.getLong("id");
            // 处理标签过滤
            if (fieldType == FilterFieldTypeEnum.LABEL) {
                SearchFilterBo searchFilterBo = genLabelSearchFilterBo(searchFilterDyo, fieldType, mainEntityNumber);
                searchFilterBo.setPrimaryKey(searchFilterPk);
                searchFilterBo.setGroupName(groupName);
                searchFilterBo.setFilterGroupBo(filterGroupBo);
                searchFilterList.add(searchFilterBo);
                continue;
            }
            SearchFilterBo searchFilter = new SearchFilterBo(fieldType, searchFilterDyo.getString("searchobjfield.fieldalias"),
                    searchFilterDyo.getString("filterdisplayname"), searchFilterDyo.getBoolean("commonfilter"));
            // An empty configured display name falls back to the search-object field's own name.
            if (HRStringUtils.isEmpty(searchFilter.getDisplayName())) {
                searchFilter.setDisplayName(searchFilterDyo.getString("searchobjfield.fieldname"));
            }

            DynamicObject customFilterDyo = searchFilterDyo.getDynamicObject("customfilter");
            if (customFilterDyo != null) {
                // Each row with a custom filter triggers its own load of the custom-filter record.
                List<SearchCustomFilterBo> customFilterList = genCustomFilterList(customFilterDyo.getLong("id"));
                searchFilter.setSearchCustomFilterList(customFilterList);
            }
            searchFilter.setPrimaryKey(searchFilterPk);
            searchFilter.setGroupName(groupName);
            searchFilter.setFilterGroupBo(filterGroupBo);
            searchFilterList.add(searchFilter);
        }
        return searchFilterList;
    }

    /**
     * Builds a label filter with a synthetic alias and at most 20 candidate values per label
     * query. The "1" type covers several labels in one filter; any other type is a single label.
     */
    private static SearchFilterBo genLabelSearchFilterBo(DynamicObject searchFilterDyo, FilterFieldTypeEnum fieldType, String mainEntityNumber) {
        String labelType = searchFilterDyo.getString("labeltype");
        SearchFilterBo searchFilter;
        // 选中全量标签
        if ("1".equals(labelType)) {
            // Holds comma-separated "entity.labelId" items. Only items with exactly two
            // dot-separated parts and a numeric id count. For example, "a.1001,a.x,b" yields
            // [1001]. If nothing parses, the value map stays null.
            String multipleLabelStr = searchFilterDyo.getString("labeldefaultviewid");
            Map<Object, Object> labelValueMap = null;
            if (HRStringUtils.isNotEmpty(multipleLabelStr)) {
                String[] entityLabelArr = multipleLabelStr.split(",");
                List<Long> labelIdList = new ArrayList<>(10);
                for (String entityLabel : entityLabelArr) {
                    String[] split = entityLabel.split("\\.");
                    if (split.length == 2 && StringUtils.isNumeric(split[1])) {
                        labelIdList.add(Long.valueOf(split[1]));
                    }
                }
                if (labelIdList.size() > 0) {
                    labelValueMap = LabelService.queryModelLabelValues(labelIdList, 20);
                }
            }
            // The filter row's id makes this alias unique per multi-label filter, for example
            // "multiple_label_42".
            String labelAlias = "multiple_label_" + searchFilterDyo.getLong("id");
            searchFilter = new SearchFilterBo(fieldType, labelAlias, searchFilterDyo.getString("filterdisplayname"), searchFilterDyo.getBoolean("commonfilter"));
            if (HRStringUtils.isEmpty(searchFilter.getDisplayName())) {
                searchFilter.setDisplayName(ResManager.loadKDString("全量标签", "SearchSceneBusQueryService_4", "hrmp-hrss-business", new Object[0]));
            }
            searchFilter.setPartFilterValMap(labelValueMap);
        }
                // 单个标签，非主实体的标签加实体别名前缀
            else {
            // For example, with main entity "A", label entity "B" and label pk 5, the alias is
            // "B.label_5". The same label on "A" gives "label_5".
            DynamicObject labelField = searchFilterDyo.getDynamicObject("labelfilterid");
            long labelPk = labelField.getLong("id");
            String labelEntityAlias = searchFilterDyo.getString("labelentity");
            String prex = "";
            if (!labelEntityAlias.equals(mainEntityNumber)) {
                prex = labelEntityAlias + ".";
            }
            String labelAlias = prex + "label_" + labelPk;
            Map<Object, Object> labelValueMap = LabelService.queryModelLabelValues(labelPk, 20);
            searchFilter = new SearchFilterBo(fieldType, labelAlias, searchFilterDyo.getString("filterdisplayname"), searchFilterDyo.getBoolean("commonfilter"));
            if (HRStringUtils.isEmpty(searchFilter.getDisplayName())) {
                // The label's localized name is used only when no display name was configured on
                // the filter row.
                String labelName = labelField.getLocaleString("name").toString();
                searchFilter.setDisplayName(labelName);
            }
            searchFilter.setPartFilterValMap(labelValueMap);
        }
        return searchFilter;
    }

    /**
     * Loads the custom-filter record by key and maps each of its entry rows to a
     * SearchCustomFilterBo, keeping row order. Filter types are converted through
     * CustomFilterTypeEnum.of.
     */
    public static List<SearchCustomFilterBo> genCustomFilterList(Long customFilterPk) {
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hrss_customfilter");
        DynamicObject customFilterAllDyo = serviceHelper.loadSingle(customFilterPk);
        DynamicObjectCollection customFilterColl = customFilterAllDyo.getDynamicObjectCollection("entryentity");
        List<SearchCustomFilterBo> customFilterList = new ArrayList<>(10);
        for (DynamicObject filterItem : customFilterColl) {
            SearchCustomFilterBo customFilterBo = new SearchCustomFilterBo();
            customFilterBo.setKey(filterItem.getString("filternumber"));
            customFilterBo.setName(filterItem.getString("filtername"));
            customFilterBo.setFilterRule(filterItem.getString("filterrule"));
            customFilterBo.setCustomFilterType(CustomFilterTypeEnum.of(filterItem.getString("filtertype")));
            customFilterList.add(customFilterBo);
        }
        return customFilterList;
    }

    //搜索范围
    private static List<SearchRangeBo> genSearchRangeList(DynamicObject dynamicObject) {
        DynamicObjectCollection searchItemColl = dynamicObject.getDynamicObjectCollection("searchentryentity");
        List<SearchRangeBo> searchRangeList = new ArrayList<>(searchItemColl.size());
        for (DynamicObject searchItemDyo : searchItemColl) {
            String rangeNums = searchItemDyo.getString("rangenumber");
            String searchModes = searchItemDyo.getString("searchmode");
            String[] rangeNumArr = rangeNums.split(",");
            String[] searchModeArr = searchModes.substring(1).split(",");
            // Unequal counts mean the two lists cannot be paired, and the whole scene load fails.
            if (rangeNumArr.length != searchModeArr.length) {
                throw new KDBizException("config error");
            }
            List<SearchRangFieldBo> searchRangFieldList = new ArrayList<>(10);
            for (int i = 0; i < rangeNumArr.length; i++) {
                searchRangFieldList.add(new SearchRangFieldBo(rangeNumArr[i], SearchModeEnum.of(searchModeArr[i])));
            }
            SearchRangeBo searchRange = new SearchRangeBo(searchItemDyo.getLong("id"), SearchTargetTypeEnum.of(searchItemDyo.getString("searchinfotype")), searchItemDyo.getString("searchdisplayname"), searchRangFieldList);
            searchRange.setDefSearchPrompt(searchItemDyo.getString("inputprompt"));
            searchRangeList.add(searchRange);
        }
        return searchRangeList;
    }

    /**
     * Returns the configured result fields first, flagged true, in entry order. Every other field
     * of the search object follows, flagged false. Only non-label aliases go into selectFields. If
     * none were configured or searchObjId is 0, the remaining fields are not appended at all.
     */
    public static List<SearchFieldBo> genSearchFieldList(DynamicObject dynamicObject, long searchObjId) {
        DynamicObjectCollection searchFieldColl = dynamicObject.getDynamicObjectCollection("sceneentryentity");
        List<SearchFieldBo> searchFieldList = new ArrayList<>(searchFieldColl.size());
        Set<String> selectFields = new HashSet<>(16);
        for (DynamicObject searchFieldDyo : searchFieldColl) {
            // Field source "2" marks a label column, which gets a synthetic alias instead of a
            // search-object field.
            boolean isLabelField = "2".equals(searchFieldDyo.getString("fieldsource"));
            SearchFieldBo searchField;
            // 处理标签逻辑
            if (isLabelField) {
                searchField = genLabelSearchField(searchFieldDyo);
                if (searchField == null) {
                    continue;
                }
            } else {
                DynamicObject queryFieldDyo = searchFieldDyo.getDynamicObject("queryfield");
                // Rows without a linked query field are skipped instead of failing.
                if (queryFieldDyo == null) {
                    continue;
                }
                String fieldAlias = queryFieldDyo.getString("fieldalias");
                searchField = new SearchFieldBo(fieldAlias, searchFieldDyo.getString("viewname"), true);
                if(HRStringUtils.isEmpty(searchField.getDisplayName())) {
                    searchField.setDisplayName(queryFieldDyo.getString("fieldname"));
                }
                String controlType = queryFieldDyo.getString("controltype");
                searchField.setComplexType(queryFieldDyo.getString("complextype"));
                searchField.setValueType(queryFieldDyo.getString("valuetype"));
                searchField.setControlType(controlType);
                selectFields.add(fieldAlias);
            }
            searchFieldList.add(searchField);
        }
        // Both guards matter. A 0 id has no search object to query, and an empty "not in" set
        // would mean appending the whole field catalogue.
        if (searchObjId  != 0L && !selectFields.isEmpty()) {
            QFilter qFilter = new QFilter("fieldalias", "not in", selectFields);
            DynamicObject[] dynamicObjects = SearchObjectService.getInstance().queryFieldInfo(searchObjId, qFilter);
            if (dynamicObjects != null) {
                for (DynamicObject queryFieldDyo : dynamicObjects) {
                    SearchFieldBo searchField = new SearchFieldBo(queryFieldDyo.getString("fieldalias"), queryFieldDyo.getString("fieldname"), false);
                    String controlType = queryFieldDyo.getString("controltype");
                    searchField.setComplexType(queryFieldDyo.getString("complextype"));
                    searchField.setValueType(queryFieldDyo.getString("valuetype"));
                    searchField.setControlType(controlType);
                    searchFieldList.add(searchField);
                }
            }
        }
        return searchFieldList;
    }

    /**
     * Returns null, which the caller skips, when the row has no search-object entity or its label
     * id or name is empty. For a non-main entity with alias "B" and label id 7, the alias becomes
     * "B.label_7".
     */
    private static SearchFieldBo genLabelSearchField(DynamicObject searchFieldDyo) {
        DynamicObject searchObjEntityDyo = searchFieldDyo.getDynamicObject("searchobjentityid");
        if (searchObjEntityDyo == null) {
            return null;
        }
        String entityType = searchObjEntityDyo.getString("type");
        String prex = "";
        if (!entityType.equals("main")) {
            prex = searchObjEntityDyo.getString("entityalias") + ".";
        }
        String labelId = searchFieldDyo.getString("label.id");
        String labelName = searchFieldDyo.getString("label.name");
        if(HRStringUtils.isEmpty(labelId) || HRStringUtils.isEmpty(labelName)) {
            return null;
        }
        SearchFieldBo searchField = new SearchFieldBo(prex + "label_" + labelId, searchFieldDyo.getString("viewname"), true);
        if (HRStringUtils.isEmpty(searchField.getDisplayName())) {
            searchField.setDisplayName(labelName);
        }
        // Marks the field as a label column.
        searchField.setLabelField(true);
        return searchField;
    }

    /**
     * Returns the number of the first page in the scene's searchpage collection, or null when the
     * collection is empty. Only that column is queried.
     */
    public static String queryUniqueSearchPermCtrlPage(Long sceneId) {
        QFilter pkFilter = new QFilter("id", "=", sceneId);
        DynamicObject sceneDyo =  searchSceneHelper.queryOne("searchpage", new QFilter[]{pkFilter});

        MulBasedataDynamicObjectCollection mulDyoColl = (MulBasedataDynamicObjectCollection)sceneDyo.get("searchpage");
        // 取第一个控制页面
        if (mulDyoColl != null && mulDyoColl.size() > 0) {
            DynamicObject dynamicObject = mulDyoColl.get(0);
            DynamicObject fbasedataid = (DynamicObject)dynamicObject.get("fbasedataid");
            return fbasedataid.getString("number");
        }
        return null;
    }

    /**
     * Returns the data-rule filter for one field on one page, or null for no restriction. The test
     * page always gets null. A null or 0 scene id, an empty alias or an empty page throws. The
     * field configuration is looked up among the scene's result fields first, then in
     * soFieldDyoArr when one is passed, otherwise by a query. Only base-data fields whose alias
     * ends in name, number or id get a rule.
     */
    public static QFilter getPermQFilters(Long sceneId, String fieldAlias, String searchPageNumber, DynamicObject sceneDyo, DynamicObject[] soFieldDyoArr, String appNumber) {
        if ("hrss_searchscenetest".equals(searchPageNumber)) {
            return null;
        }
        if (sceneId != null && sceneId != 0L) {
            if (HRStringUtils.isEmpty(fieldAlias)) {
                throw new KDBizException(ResManager.loadKDString("权限检查：控权字段为空。", "SearchSceneBusQueryService_1", "hrmp-hrss-business", new Object[0]));
            }
            if (HRStringUtils.isEmpty(searchPageNumber)) {
                throw new KDBizException(ResManager.loadKDString("权限检查：控权页面为空。", "SearchSceneBusQueryService_2", "hrmp-hrss-business", new Object[0]));
            }

            // Callers outside setFieldEntityInfo may pass null, so the scene is loaded here with
            // the same id and page pair.
            if (sceneDyo == null) {
                QFilter pkFilter = new QFilter("id", "=", sceneId);
                QFilter searchPageFilter = new QFilter("searchpage.fbasedataid.number", "=", searchPageNumber);
                sceneDyo = searchSceneHelper.loadDynamicObject(new QFilter[]{pkFilter, searchPageFilter});
            }

            if (sceneDyo == null) {
                return null;
            }
            DynamicObjectCollection searchFieldDyoColl = sceneDyo.getDynamicObjectCollection("sceneentryentity");
            // A separate copy is needed because fieldAlias is reassigned below and the lambdas can
            // only capture effectively final variables.
            String finalFieldAlias = fieldAlias;
            DynamicObject queryfieldDyo = searchFieldDyoColl.stream()
                    .filter(dyo -> dyo.getDynamicObject("queryfield") != null)
                    .map(dyo -> dyo.getDynamicObject("queryfield"))
                    .filter(queryFieldDyo -> queryFieldDyo.getString("fieldalias").equals(finalFieldAlias))
                    .findFirst().orElse(null);
            if (queryfieldDyo == null) {
                // Without a preloaded array, a single-alias query against the scene's search
                // object finds the field.
                if (soFieldDyoArr == null) {
                    DynamicObject[] dynamicObjects = SearchObjectService.getInstance().queryFieldInfo(sceneDyo.getDynamicObject("searchobj").getLong("id"),
                            new QFilter("fieldalias", "=", fieldAlias));
                    if (dynamicObjects != null && dynamicObjects.length > 0) {
                        queryfieldDyo = dynamicObjects[0];
                    }
                } else {
                    queryfieldDyo = Arrays.stream(soFieldDyoArr).filter(queryFieldDyo -> queryFieldDyo.getString("fieldalias").equals(finalFieldAlias))
                            .findFirst().orElse(null);
                }
            }
            // 未找到字段配置时不加权限过滤
            if (queryfieldDyo == null) {
                return null;
            }

            String complexType = queryfieldDyo.getString("complextype");
            QFilter dataRuleQFilter = null;
            String appId = AppMetaUtil.getEntityAppId(searchPageNumber, appNumber);
            // Passed to the permission service empty.
            Map<String, Object> customParam = Maps.newHashMapWithExpectedSize(16);
            // 数据规则仅对基础资料属性生效
            if (AnalyseObjectUtil.isBaseDataType(complexType) && isBaseDataEnd(fieldAlias)) {
                fieldAlias = fieldAlias.substring(0, fieldAlias.lastIndexOf("."));
                dataRuleQFilter = (QFilter) HRMServiceHelper.invokeHRMPService("hrcs", "IHRCSDataPermissionService",
                        "getDataRuleForBdProp", new Object[]{RequestContext.get().getCurrUserId(), appId, searchPageNumber,
                                fieldAlias, "47150e89000000ac", customParam});
            }
            return dataRuleQFilter;
        } else {
            throw new KDBizException(ResManager.loadKDString("权限检查：场景参数为空。", "SearchSceneBusQueryService_0", "hrmp-hrss-business", new Object[0]));
        }
    }

    /**
     * A plain suffix test on the alias string, so any alias ending in these letters passes.
     */
    private static boolean isBaseDataEnd(String fieldAlias) {
        return fieldAlias.endsWith("name")
                || fieldAlias.endsWith("number")
                || fieldAlias.endsWith("id");
    }
}
