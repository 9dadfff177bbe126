/*
 * The example that does the host's part: it starts the in-process Elasticsearch node, uses the
 * stand-in data set, and calls each job of JOBS.md once, in order, printing a header and the
 * result. A job that changes the data set (a setting, a label name) restores it afterwards. It
 * exits 0 when every job returned, and 1 with the job's name on the first exception that the job
 * does not mean to throw.
 */
package example;

import static java.util.Arrays.asList;
import static java.util.Collections.singletonList;
import static java.util.Collections.singletonMap;
import static java.util.stream.Collectors.joining;
import static java.util.stream.Collectors.toList;
import static kd.hrmp.hrss.business.domain.search.service.common.ContextParseService.*;
import static kd.hrmp.hrss.business.domain.search.service.searchscene.SearchSceneBusQueryService.*;

import java.text.SimpleDateFormat;
import java.util.*;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.db.DBRoute;
import kd.bos.dts.configoperator.DtsConfigOperatorInfo;
import kd.bos.dts.enmu.DtsDestTypeEnum;
import kd.bos.dts.service.DtsConfigMonitor;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.stub.EntityStore;
import kd.bos.stub.EsTestNode;
import kd.hr.hbp.business.service.complexobj.util.*;
import kd.hr.hbp.business.service.query.es.*;
import kd.hr.hbp.business.service.query.es.factory.RestHighLevelClientFactory;
import kd.hr.hbp.business.service.query.es.storage.EsFilterField;
import kd.hr.hbp.common.enums.smartsearch.SearchCategoryEnum;
import kd.hr.hbp.common.model.complexobj.*;
import kd.hr.hbp.common.model.smartsearch.scene.*;
import kd.hr.hbp.common.model.smartsearch.search.SearchParam;
import kd.hr.hbp.common.util.HRDBUtil;
import kd.hrmp.hrss.business.domain.search.service.*;
import kd.hrmp.hrss.business.domain.search.service.ai.SmartSearchGptService;
import kd.hrmp.hrss.business.domain.search.service.common.*;
import kd.hrmp.hrss.business.domain.search.service.datasync.DtsService;
import kd.hrmp.hrss.business.domain.search.service.es.*;
import kd.hrmp.hrss.business.domain.search.service.query.*;
import kd.hrmp.hrss.business.domain.search.service.searchobj.SearchObjectService;
import kd.hrmp.hrss.common.model.search.InputFilterAnalysisRst;

import org.elasticsearch.action.index.IndexRequest;
import org.elasticsearch.action.search.SearchResponse;
import org.elasticsearch.action.support.WriteRequest;
import org.elasticsearch.client.RequestOptions;
import org.elasticsearch.client.indices.GetMappingsRequest;
import org.elasticsearch.cluster.metadata.AliasMetaData;
import org.elasticsearch.index.query.QueryBuilder;
import org.elasticsearch.index.query.QueryBuilders;
import org.elasticsearch.search.SearchHit;

/**
 * Runs numbered jobs one after another from main, each through job(), which prints a header, runs
 * the body and exits the process with status 1 on anything thrown. The helpers below turn library
 * objects into one-line text for p(). Jobs share static state. Job 13 sets es, and job 14 creates
 * and fills index V1. Jobs 14, 15 and 17 rely on both, so the jobs must keep this order.
 */
public class SmartSearchExample {
    /**
     * SCENE is the scene id passed to the scene lookups of jobs 2, 17 and 19, and SOBJ is the
     * search-object id whose label fields jobs 10 and 19 read.
     */
    private static final Long SCENE = 100001L;
    private static final Long SOBJ = 200001L;
    private static final String PAGE = "hrss_personsearch";
    /**
     * ALIAS is the alias that job 15 moves between indexes. V1 is the first index, created in job
     * 14 and searched again in jobs 15 and 17.
     */
    private static final String ALIAS = "hrss_example_person";
    private static final String V1 = ALIAS + "_v1";
    /**
     * Source fields requested by every search; hits() reads number and name back from the returned
     * source.
     */
    private static final String[] FIELDS = {"id", "number", "name"};
    /**
     * Mapping rule set on each sync configuration saved in job 12, and the key used to disable and
     * delete those configurations.
     */
    private static final String RULE = "hrss_scene_person";
    private static final RequestOptions OPT = RequestOptions.DEFAULT;

    /**
     * Null until job 13 constructs it. Jobs 14, 15 and 17 dereference it, so running them before
     * job 13 throws, and job() reports that as a failure.
     */
    private static SmartSearchEsEsStorage es;

    /**
     * Like Runnable but allowed to throw checked exceptions, so job bodies can call methods that
     * declare Exception. job() catches everything, while expect() catches only KDBizException.
     */
    interface Body {
        void run() throws Exception;
    }

    public static void main(String[] args) throws Exception {
        // The node is started before any job, because jobs 13 to 18 reach it through the client
        // that RestHighLevelClientFactory returns.
        System.out.println("Elasticsearch node at " + EsTestNode.start());
        // Built once with job joined on the field id, and shared by jobs 6, 8, 16 and 17. Job 6
        // builds a second context joined on a constant to show a failing check.
        HRComplexObjContext ctx = context("id", true);
        job(1, "List order of a base-data form", () -> {
            for (String form : asList("hbss_diploma", "hbpm_positionhrf7", "hrss_person")) {
                p("getListOrderBy(" + form + ")", "'" + SearchEntityMetadataHelper.getListOrderBy(form) + "'");
            }
        });
        job(2, "Scene and weight lookups", () -> {
            SearchQueryHelper h = SearchQueryHelper.getInstance();
            p("querySceneById(100001)", bo(h.querySceneById(SCENE), "id,number,name,enable"));
            p("queryAllScene", bos(h.queryAllScene(), "id,number"));
            p("getWeightGradeDyn(830001)", bo(h.getWeightGradeDyn(830001L), "id,name,enable"));
            Map<Object, String> byScene = new TreeMap<>();
            // The result is keyed by DynamicObject, so its entries are re-keyed by primary key in
            // a TreeMap to print in key order rather than hash order.
            h.getSearchWeightByAi(820001L).forEach((s, e) -> byScene.put(s.getPkValue(), bo(e, "id,aiwordcategory.name")));
            p("getSearchWeightByAi(820001), by scene", byScene);
            p("getSearchAIWeightDyn(100001, 5001)", bos(h.getSearchAIWeightDyn(SCENE, 5001L), "id,aiwordnumber"));
            // Each list of grade ids is checked on its own, printing one true or false per list.
            for (List<Long> grades : asList(asList(830001L, 830002L), asList(830003L), asList(839999L))) {
                p("isWeightQuoted(" + grades + ")", h.isWeightQuoted(grades));
            }
            p("getWeightGradeIdOfScene(100001 / 100002)", h.getWeightGradeIdOfScene(SCENE), h.getWeightGradeIdOfScene(100002L));
        });
        job(3, "Filter from natural language through the model", () -> {
            // Each field name is wrapped as a one-entry map under key "k". That is the relation
            // list shape getQFilterByGpt takes, here [{k=name}, {k=adminorg.name}, {k=gender}].
            List<Map<String, String>> rel = Arrays.stream(new String[]{"name", "adminorg.name", "gender"}).map(k -> singletonMap("k", k)).collect(toList());
            // Both inputs go through the prompt path with prompt id 1001. The second names no
            // relation key at all.
            for (String input : asList("name = '张三' and age > 30", "age > 30 or salary < 100")) {
                p("prompt path: " + input, SmartSearchGptService.getQFilterByGpt(input, rel, 1001L));
            }
            // With prompt id 0 and the stored gpt type, the call must throw KDBizException. If it
            // returns instead, expect() raises IllegalStateException and the job fails.
            expect("prompt path, promptId 0", () -> SmartSearchGptService.getQFilterByGpt("name = '张三'", rel, 0L));
            // The host's settings page changes the search parameter row.
            DynamicObject param = EntityStore.get("hrss_searchparam", 910001L);
            Object gptType = param.get("gpttype");
            try {
                // With gpttype custom_gpt the call takes the plugin path, where CustomerGptPlugin
                // parses the input itself as a filter. In this input, phone is not one of the
                // relation keys, while adminorg.name and gender are.
                param.set("gpttype", "custom_gpt");
                String input = "adminorg.name = '研发中心' or phone = '138' and gender = '1'";
                p("plugin path (custom_gpt): " + input, SmartSearchGptService.getQFilterByGpt(input, rel, 0L));
                // Switched off after the plugin call, and then called with a nonzero prompt id, so
                // the printed result shows what the switch alone does.
                param.set("enablegpt", false);
                p("switched off (enablegpt false)", SmartSearchGptService.getQFilterByGpt("name = '张三'", rel, 1001L));
            } finally {
                param.set("gpttype", gptType);
                param.set("enablegpt", true);
            }
        });
        job(4, "Tokenizers of a text field", () -> {
            // A text field with no tokenizer set, fitted from the default language that is printed
            // alongside it.
            EsMappingProperty name = new EsMappingProperty("name", EsDataType.TEXT);
            AnalyzerUtil.fitAnalyzer(name);
            p("fitAnalyzer (default language " + LangUtil.getDefaultLangNum() + ")", name.getTokenizerType(), name.getSearchTokenizerType());
            // Each entry is a language code, optionally followed by " date", which makes the field
            // a DATE. split(" ")[0] drops the suffix, so "en_US date" is fitted for en_US. The
            // index tokenizer is preset to WHITESPACE to show whether fitting replaces it.
            for (String lang : asList("en_US", "zh_TW", "fr_FR", "en_US date")) {
                EsMappingProperty prop = new EsMappingProperty("f", lang.endsWith("date") ? EsDataType.DATE : EsDataType.TEXT);
                prop.setTokenizerType(EsTokenizerType.WHITESPACE);
                AnalyzerUtil.fitAnalyzerByLang(prop, lang.split(" ")[0], SystemParamUtil.queryAnalyzerConfigMap());
                p("fitAnalyzerByLang(" + lang + " field, index whitespace)", prop.getTokenizerType(), prop.getSearchTokenizerType());
            }
        });
        job(5, "F7 filters of a base data", () -> {
            for (String bd : asList("haos_adminorghrf7", "hbpm_positionhrf7", "hbss_diploma", "hrss_person")) {
                // The F7 filters are run against the store, and the printed primary keys show
                // which rows each base data keeps.
                List<QFilter> filters = BaseDataFilterUtil.getF7FilterList(bd);
                p(bd, filters + " -> rows " + EntityStore.query(bd, filters.toArray(new QFilter[0])).stream().map(DynamicObject::getPkValue).collect(toList()));
            }
        });
        job(6, "Query planning of a complex object", () -> {
            p("context", text(ctx));
            p("getRelEntityAlias(job.jobdesc / name)", getRelEntityAlias(ctx, "job.jobdesc"), getRelEntityAlias(ctx, "name"));
            Map<String, Set<String>> need = new TreeMap<>();
            // Keys go into a TreeMap and values into TreeSets, so the printout has a fixed order.
            getAllNeedQueryFieldMap(ctx, new MainEntityTypeUtil()).forEach((k, v) -> need.put(k, new TreeSet<>(v)));
            p("getAllNeedQueryFieldMap (phone is encrypted)", need);
            for (String entity : asList("hrss_personjob", "haos_adminorghrf7")) {
                p("optimizeRelEntity(" + entity + ")", text(optimizeRelEntity(ctx, entity)));
            }
            // Filter A touches only the joined alias job. Filter B ORs a main-entity field (name)
            // with a field of alias posorg.
            List<QFilter> job = singletonList(new QFilter("job.jobdesc", "like", "%研发%"));
            List<QFilter> main = singletonList(new QFilter("name", "=", "张三").or(new QFilter("posorg.name", "=", "研发中心")));
            p("filters A " + job + ", B " + main);
            p("optimizeRelEntity(A)", text(optimizeRelEntity(ctx, job)));
            p("getQFilterContainAllEntityAlias(B / null)", getQFilterContainAllEntityAlias(ctx, main),
                    getQFilterContainAllEntityAlias(ctx, null));
            checkContext(ctx);
            p("checkContext(context)", "passes");
            // Here the join is on the constant "1" rather than on a field, so checkContext must
            // throw KDBizException.
            expect("checkContext(job joined on a constant only)", () -> checkContext(context("1", false)));
            // Chunk sizes 1 and 5 show how splitContextQueryPK groups the context when the size is
            // smaller than, and at least, the number of joins.
            for (int size : new int[]{1, 5}) {
                p("splitContextQueryPK(" + size + ")", splitContextQueryPK(ctx, size).stream().map(SmartSearchExample::text).collect(toList()));
            }
            p("genAllPkQueryFieldList", genAllPkQueryFieldList("hrss_person", new MainEntityTypeUtil(), ctx.getJoinRelationList()));
            // Both filters are checked against the join aliases job and posorg. A uses only job,
            // while B also has name from the main entity.
            Set<String> aliases = new HashSet<>(asList("job", "posorg"));
            p("containMainFilter(A / B)", containMainFilter(aliases, job), containMainFilter(aliases, main));
            Map<String, Integer> counts = new LinkedHashMap<>();
            // Builds A!B=2, A!C=1, A!D=4 in insertion order, which LinkedHashMap keeps, and then
            // groups them with limit 3.
            asList("A!B", "A!C", "A!D").forEach(k -> counts.put(k, k.endsWith("B") ? 2 : k.endsWith("C") ? 1 : 4));
            p("groupByMapValue(" + counts + ", 3)", groupByMapValue(counts, 3));
        });
        job(7, "Data-sync prerequisites", () -> {
            // Read while dts.account.enable is unset, as the label says.
            p("dtsEnable (dts.account.enable unset) / esServiceConfig", DataSyncCheckUtil.dtsEnable(), DataSyncCheckUtil.esServiceConfig());
            p("checkEsAnalyzer (missing on the node)", new TreeSet<>(DataSyncCheckUtil.checkEsAnalyzer()));
        });
        job(8, "Label fields", () -> {
            // The aliases checked are a label field, a label under the join alias job, a multiple
            // label, a label whose suffix is not a number, and an ordinary field.
            for (String alias : asList("label_400001", "job.label_400003", "multiple_label_300003", "label_x", "name")) {
                p("isLabelField(" + alias + ")", LabelFieldUtil.isLabelField(alias));
            }
            p("getAllFieldByMultipleLabel(multiple_label_300003)", names(LabelFieldUtil.getAllFieldByMultipleLabel("multiple_label_300003")));
            // One filter on the multiple label with two values and one on an ordinary field, each
            // run through a function built on ctx.
            for (QFilter f : new QFilter[]{new QFilter("multiple_label_300003", "in", asList(410001L, 410003L)), new QFilter("name", "=", "张三")}) {
                p("MultipleLabelFilterFunction.apply(" + f + ")", new MultipleLabelFilterFunction(ctx).apply(f));
            }
        });
        job(9, "Languages", () -> p("getEnableLangNums / getDefaultLangNum", new TreeSet<>(LangUtil.getEnableLangNums()), LangUtil.getDefaultLangNum()));
        job(10, "Search-object cache clearing", () -> {
            // The label row is renamed in the store, and the label fields of SOBJ are read three
            // times: before the rename, after it with the cache untouched, and after clearing. The
            // finally block restores the name and clears again, so job 19 reads the original name.
            DynamicObject label = EntityStore.get("hrcs_label", 400003L);
            LocaleString old = label.getLocaleString("name");
            p("label fields of 200001", labels());
            try {
                label.set("name", new LocaleString("岗位标签（已改名）"));
                p("label 400003 renamed in the store, read again", labels());
                LocalCacheMrg.clearSObjCache(SOBJ);
                p("after clearSObjCache(200001)", labels());
            } finally {
                label.set("name", old);
                LocalCacheMrg.clearSObjCache(SOBJ);
            }
        });
        job(11, "Search parameters", () -> {
            // These settings are read after job 3 restored gpttype and enablegpt.
            p("getBatchSize / gptEnable / getGptType", SystemParamUtil.getBatchSize(), SystemParamUtil.gptEnable(), SystemParamUtil.getGptType());
            p("useBosGpt / useCustomerGpt", SystemParamUtil.useBosGpt(), SystemParamUtil.useCustomerGpt());
            p("queryAnalyzerConfigMap", config());
            // The map is read before and after clearing its cache, and the second read loads it
            // again.
            SystemParamUtil.clearAnalyzerConfigCache();
            p("clearAnalyzerConfigCache, then queryAnalyzerConfigMap", config());
        });
        job(12, "Full-text sync configuration", () -> {
            // One configuration per entity, each with FULLTEXT destination, region hrss, business
            // type smartsearch, rule RULE, fields name and number, and enable "1".
            List<DtsConfigOperatorInfo> infos = new ArrayList<>();
            for (String entity : asList("hrss_person", "hrss_personjob")) {
                DtsConfigOperatorInfo info = new DtsConfigOperatorInfo();
                info.setEntityNumber(entity);
                info.setDtsDestType(DtsDestTypeEnum.FULLTEXT);
                info.setRegion("hrss");
                info.setBusinessType("smartsearch");
                info.setMappingRule(RULE);
                info.setEntityFields(asList("name", "number"));
                info.setEnable("1");
                infos.add(info);
            }
            DtsService.saveDtsConfig(infos);
            // Prints the stored rows and the notifications that DtsConfigMonitor captured. Because
            // dts() clears the captured list, each step shows only its own notifications.
            dts("saveDtsConfig");
            // Called with false and then with true, and the table is printed after each call.
            for (boolean enable : new boolean[]{false, true}) {
                DtsService.disableDtsConfig(enable, "smartsearch", "hrss", RULE);
                dts("disableDtsConfig(" + enable + ")");
            }
            // Deletes only the hrss_person configuration, so the hrss_personjob row remains for
            // the printout.
            DtsService.deleteDtsConfig("hrss_person", "smartsearch", "hrss", RULE);
            dts("deleteDtsConfig");
        });
        job(13, "Analyzers", () -> {
            p("getPluginAnalyzers(analysis-ik)", Arrays.toString(EsAnalyzerRegistry.getPluginAnalyzers("analysis-ik")));
            p("getDesc(ik_smart / my_analyzer)", EsAnalyzerRegistry.getDesc("ik_smart"), EsAnalyzerRegistry.getDesc("my_analyzer"));
            EsAnalyzerServiceHelper.refreshCache();
            p("refreshCache, then getDesc(standard)", EsAnalyzerRegistry.getDesc("standard"));
            // The storage object later jobs use is created here, after the analyzer cache refresh
            // above.
            es = new SmartSearchEsEsStorage();
            p("existsAnalyzer(standard / ik_smart)", es.existsAnalyzer("standard"), es.existsAnalyzer("ik_smart"));
            p("getAvailableAnalyzers", es.getAvailableAnalyzers());
        });
        job(14, "Searching the index", () -> {
            // Creates V1 from mapping(), then indexes every person with an immediate refresh, so
            // the searches below already see them.
            p("createIndex(" + V1 + ")", es.createIndex(V1, mapping()));
            for (DynamicObject person : EntityStore.rows("hrss_person")) {
                index(person);
            }
            // A null path makes gender a top-level field rather than one inside a nested object.
            QueryBuilder male = es.buildQuery(singletonList(new EsFilterField(null, "gender", "=", new Object[]{"1"})));
            p("search gender = 1", hits(es.search(V1, FIELDS, male, 0, 10)));
            p("search name match 张三, highlighted", hits(es.search(V1, FIELDS, QueryBuilders.matchQuery("name", "张三"), "<b>", "</b>", null, 0, 10)));
            // The first page passes null. Each later page passes the sort values of the last hit
            // of the previous page, so two calls of size 2 return up to four persons.
            Object[] after = null;
            for (int i = 1; i <= 2; i++) {
                SearchResponse page = es.searchAfter(V1, FIELDS, null, "<b>", "</b>", 2, after);
                p("searchAfter page " + i + " (size 2)", hits(page));
                after = page.getHits().getAt(page.getHits().getHits().length - 1).getSortValues();
            }
            // Matches prefix P0 in the suggest field, limited to gender context value 1. index()
            // sets each suggest input to the person's number.
            p("suggest 'P0' in gender context 1", es.suggest(V1, "suggest", "gender", "P0", singletonList("1"), asList("name", "number"), 10));
            p("distinctComposite gender", es.distinctComposite(V1, null, singletonList("gender"), false));
            // The nested path job is given here, so the composite aggregation runs inside the job
            // objects.
            p("distinctComposite nested job: job.position.name", es.distinctComposite(V1, "job", singletonList("job.position.name"), true));
            // The bound is a java.util.Date. Whitespace is stripped from the printed query to keep
            // it on one line.
            QueryBuilder since = es.buildQuery(singletonList(new EsFilterField(null, "entrydate", ">=",
                    new Object[]{new SimpleDateFormat("yyyy-MM-dd").parse("2018-01-01")})));
            p("buildQuery(entrydate >= Date 2018-01-01)", since.toString().replaceAll("\\s+", ""));
            p("search with it", hits(es.search(V1, FIELDS, since, 0, 10)));
        });
        job(15, "Managing the index", () -> {
            ((Map<String, Object>) RestHighLevelClientFactory.getClient().indices().getMapping(new GetMappingsRequest().indices(V1), OPT)
                    .mappings().get(V1).getSourceAsMap().get("properties")).forEach((k, v) -> p("mapping of " + k, v));
            // Key "" stands for top-level fields and "job" for fields inside the nested job
            // object, each with a field that is in mapping() and one that is not.
            Map<String, Set<String>> check = new LinkedHashMap<>();
            check.put("", new TreeSet<>(asList("name", "age")));
            check.put("job", new TreeSet<>(asList("jobdesc", "salary")));
            p("findNotExistsField(" + check + ")", es.findNotExistsField(V1, check));
            // First V1, which already exists, then _v2, created here. The alias is moved to each
            // in turn, and the printout shows which index holds it.
            for (String index : asList(V1, ALIAS + "_v2")) {
                if (!index.equals(V1)) {
                    es.createIndex(index, mapping());
                }
                p("removeAndAddAliases(" + index + ", " + ALIAS + ")", es.removeAndAddAliases(index, ALIAS));
                p("getAliasIndex(" + ALIAS + ")", aliases(es.getAliasIndex(ALIAS)));
            }
            p("getAllIndex", aliases(es.getAllIndex()));
        });
        job(16, "Filters to index filters", () -> {
            // Five filters, the last null. The loop below pairs each returned field with the input
            // filter at the same position.
            QFilter[] filters = {new QFilter("name", "=", "张三").or(new QFilter("job.jobdesc", "match", "研发")),
                new QFilter("job.position.name", "in", asList("HRBP", "研发工程师")), new QFilter("number", QFilterUtil.hrEmptyText, null),
                new QFilter("iskeyperson", "=", true), null};
            List<EsFilterField> fields = new EsFilterFieldTransfer().transferQFilter(ctx, filters);
            for (int i = 0; i < fields.size(); i++) {
                p(filters[i].toString(), text(fields.get(i)));
            }
        });
        job(17, "Keyword query over search ranges", () -> {
            // The scene is built from the scene configuration for PAGE, and the range fields of
            // all its ranges are flattened into the search parameter.
            SearchSceneBo scene = genSearchSceneBo(loadSceneConf(SCENE), PAGE, "hrss");
            SearchParam param = new SearchParam();
            param.setSearchRangFieldList(scene.getSearchRangeList().stream().flatMap(r -> r.getSearchRangFieldList().stream()).collect(toList()));
            p("range fields of scene 100001", param.getSearchRangFieldList());
            // Each entry is a search text and a category code separated by a space. The reversed
            // text 三张 is tried with categories 1 and 2.
            for (String c : asList("张三 1", "研发 1", "P0003 1", "三张 1", "三张 2")) {
                param.setSearchContent(c.split(" ")[0]);
                param.setCategory(SearchCategoryEnum.of(c.split(" ")[1]));
                QueryBuilder query = new FieldSearchBuilderService().createSearchBuilder(param, ctx, new InputFilterAnalysisRst());
                // The query text is printed only for the 张三 entry, to keep the output short.
                if (c.startsWith("张三")) {
                    p("query for 张三", query.toString().replaceAll("\\s+", ""));
                }
                p(param.getCategory() + " '" + param.getSearchContent() + "'", hits(es.search(V1, FIELDS, query, 0, 10)));
            }
        });
        job(18, "Label service", () -> {
            // The same label count is taken without a filter and with labelvalue 410001.
            p("getLabelResultCount(430001, 400001) / with labelvalue 410001", LabelService.getLabelResultCount(430001L, 400001L, null),
                    LabelService.getLabelResultCount(430001L, 400001L, singletonMap("labelvalue", 410001L)));
            // The first page starts at 0 with size 2. Its sortValues are then passed as the
            // search-after point of the second call.
            Map<String, Object> page = LabelService.getLabelResult(430001L, 400001L, null, 0, 2);
            Object[] after = (Object[]) page.get("sortValues");
            p("getLabelResult(start 0, size 2)", page.get("resultList"), "total " + page.get("totalCount"), "sortValues " + Arrays.toString(after));
            p("getLabelResult(size 2, after " + Arrays.toString(after) + ")", LabelService.getLabelResult(430001L, 400001L, null, 2, after).get("resultList"));
            p("queryModelLabelValues(400003)", LabelService.queryModelLabelValues(400003L, 20));
            p("queryModelLabelValues([400001, 400002])", LabelService.queryModelLabelValues(asList(400001L, 400002L), 20));
        });
        job(19, "Scene configuration of a search page", () -> {
            // The scene is loaded by search page here, and by id on the next line.
            DynamicObject scene = loadSceneConfBySearchPage(PAGE);
            p("loadSceneConfBySearchPage(" + PAGE + ")", bo(scene, "id,number,name,searchobj.id"));
            p("loadSceneConf(100001)", bo(loadSceneConf(SCENE), "id,number,name,modifytime"));
            SearchSceneBo bo = genSearchSceneBo(scene, PAGE, "hrss");
            each("genSearchSceneBo: result fields", bo.getSearchFieldList());
            each("genSearchSceneBo: ranges", bo.getSearchRangeList());
            each("genSearchSceneBo: filters (adminorg.name values under the data rule)", bo.getSearchFilterList());
            p("genSearchFieldList(scene, 200001)", names(genSearchFieldList(scene, SOBJ)));
            each("genCustomFilterList(600001)", genCustomFilterList(600001L));
            p("queryUniqueSearchPermCtrlPage(100001)", queryUniqueSearchPermCtrlPage(SCENE));
            // Each entry is a field alias and a page separated by a space. The third asks about a
            // page other than PAGE.
            for (String c : asList("adminorg.name " + PAGE, "gender " + PAGE, "adminorg.name hrss_searchscenetest")) {
                String[] a = c.split(" ");
                p("getPermQFilters(100001, " + a[0] + ", " + a[1] + ")", getPermQFilters(SCENE, a[0], a[1], null, null, "hrss"));
            }
        });
        // Reached only when no job exited first, so status 0 means every job returned.
        System.exit(0);
    }

    /**
     * Catches Throwable, so Errors fail the job too. The stack trace goes to standard output, so
     * it appears in the same stream as the results, and exiting with 1 skips the remaining jobs.
     */
    private static void job(int number, String name, Body body) {
        System.out.println("\n=== " + number + ". " + name + " ===");
        try {
            body.run();
        } catch (Throwable e) {
            System.out.println("FAILED " + number + ". " + name);
            e.printStackTrace(System.out);
            System.exit(1);
        }
    }

    /**
     * Runs a call that is meant to throw a KDBizException, and prints it.
     */
    private static void expect(String label, Body body) throws Exception {
        // Any exception other than KDBizException propagates to job() and fails the job.
        try {
            body.run();
        } catch (KDBizException e) {
            p(label, "throws KDBizException: " + e.getMessage());
            return;
        }
        throw new IllegalStateException(label + " did not throw");
    }

    /**
     * With no values only the label is printed. Values go through String.valueOf and are joined by
     * " / ", so p("x", 1, null) prints "  x: 1 / null".
     */
    private static void p(String label, Object... values) {
        System.out.println("  " + label + (values.length == 0 ? "" : ": " + Arrays.stream(values).map(String::valueOf).collect(joining(" / "))));
    }

    private static void each(String label, Collection<?> items) {
        p(label);
        // Each item goes on its own line, indented four spaces under the label.
        items.forEach(item -> System.out.println("    " + item));
    }

    private static String bo(DynamicObject d, String fields) {
        // Entity number followed by the listed fields in braces, read with getString. For example,
        // "id,number" gives the entity number then {id=..., number=...}.
        return d.getEntityNumber() + Arrays.stream(fields.split(",")).map(f -> f + "=" + d.getString(f)).collect(joining(", ", "{", "}"));
    }

    private static List<String> bos(DynamicObject[] rows, String fields) {
        return Arrays.stream(rows).map(d -> bo(d, fields)).collect(toList());
    }

    private static List<String> names(List<SearchFieldBo> fields) {
        return fields.stream().map(f -> f.getFieldAlias() + "=" + f.getDisplayName()).collect(toList());
    }

    private static List<String> labels() {
        // The label fields of SOBJ come through the search-object cache, which is why job 10 must
        // clear that cache to see a rename.
        return names(SearchObjectService.getInstance().queryAllLabelFieldsFromCache(SOBJ, false));
    }

    private static Map<String, String> config() {
        Map<String, String> out = new TreeMap<>();
        // Values are arrays, so Arrays.toString prints their contents, and the TreeMap sorts the
        // keys.
        SystemParamUtil.queryAnalyzerConfigMap().forEach((k, v) -> out.put(k, Arrays.toString(v)));
        return out;
    }

    /**
     * Main entity hrss_person joined to its jobs (alias job, on job.person = right) and, two levels
     * down, to the job position's admin org (alias posorg, long number job!position!posorg).
     */
    private static HRComplexObjContext context(String right, boolean rightField) {
        HRComplexObjContext ctx = new HRComplexObjContext();
        ctx.setEntityNumber("hrss_person");
        ctx.setEntityTable("t_hrss_person");
        // job is joined on job.person = right, where right is a field when rightField is true.
        // posorg is reached along job!position!posorg on a field condition (posorg.id =
        // job.position.adminorg) and a constant one (posorg.enable = 1).
        ctx.setJoinRelationList(asList(new HRComplexObjJoinRelation("job", "hrss_personjob", "job",
                singletonList(new HRComplexObjConditionRow("job.person", right, rightField))),
            new HRComplexObjJoinRelation("posorg", "haos_adminorghrf7", "job!position!posorg", asList(
                new HRComplexObjConditionRow("posorg.id", "job.position.adminorg", true), new HRComplexObjConditionRow("posorg.enable", "1", false)))));
        // Six selected fields, each of type STRING, covering the main entity, an entry path and
        // both join aliases. phone is the field job 6 labels as encrypted.
        for (String alias : "name,adminorg.name,phone,eduentry.edudiploma.name,job.jobdesc,posorg.name".split(",")) {
            ctx.getComplexObjFieldInfoList().add(new HRComplexObjFieldInfo(alias, "1", alias, DataTypeEnum.STRING, null));
        }
        return ctx;
    }

    private static String text(HRComplexObjContext ctx) {
        // Gives the entity number, the join aliases in order, and the selected field aliases.
        return ctx.getEntityNumber() + " joins " + ctx.getJoinRelationList().stream().map(HRComplexObjJoinRelation::getRelEntityAlias).collect(toList())
                + " selects " + ctx.getComplexObjFieldInfoList().stream().map(HRComplexObjFieldInfo::getAlias).collect(toList());
    }

    private static String text(EsFilterField f) {
        // Recursive. A nested path is shown as a prefix, and each nest is appended in parentheses
        // after AND or OR, with its own nests expanded the same way.
        return (f.getPath() == null ? "" : "[nested " + f.getPath() + "] ") + f.getName() + " " + f.getCp() + " " + Arrays.toString(f.getKeywords())
                + f.getNests().stream().map(n -> (n.isAnd() ? " AND (" : " OR (") + text(n.getField()) + ")").collect(joining());
    }

    private static void dts(String step) {
        List<String> rows = new ArrayList<>();
        // Reads every stored sync configuration row sorted by entity number, and the callback
        // collects one line per row.
        HRDBUtil.query(DBRoute.basedata, "select * from t_dts_datasyncconfig order by fentitynumber", new Object[0], rs -> {
            while (rs.next()) {
                rows.add(rs.getString("fentitynumber") + " " + rs.getString("fmappingrule") + " [" + rs.getString("fentityfields") + "] enable "
                        + rs.getString("fenable"));
            }
            return rows;
        });
        List<Map<String, Object>> sent = DtsConfigMonitor.get().getSent();
        // For each captured notification, prints the entity and the enable value of each of its
        // rows.
        p(step, "rows " + rows, "sent " + sent.stream().map(n -> n.get("entity") + " " + ((List<Map<String, Object>>) n.get("rows")).stream()
                .map(r -> "enable " + r.get("fenable")).collect(toList())).collect(toList()));
        sent.clear();
    }

    private static EsMappingProperty prop(String name, EsDataType type, EsMappingProperty... nests) {
        EsMappingProperty prop = new EsMappingProperty(name, type);
        // Nests are added before fitAnalyzer, so the fitting sees the whole property.
        prop.nests.addAll(asList(nests));
        AnalyzerUtil.fitAnalyzer(prop);
        return prop;
    }

    private static EsMappingProperty[] mapping() {
        EsMappingProperty suggest = prop("suggest", EsDataType.COMPLETION);
        // The gender context here is what the suggest call in job 14 filters on.
        suggest.getEsContextList().add(new EsContext("gender", "category", "gender"));
        // adminorg is a plain object, while job is nested with an object position inside it. This
        // matches the documents index() writes and the nested paths used in jobs 14 and 15.
        return new EsMappingProperty[]{prop("id", EsDataType.STRING), prop("number", EsDataType.TEXT), prop("name", EsDataType.TEXT),
            prop("gender", EsDataType.STRING), prop("entrydate", EsDataType.DATE), prop("adminorg", EsDataType.OBJECT, prop("name", EsDataType.TEXT)),
            prop("job", EsDataType.NESTED, prop("jobdesc", EsDataType.TEXT), prop("position", EsDataType.OBJECT, prop("name", EsDataType.TEXT))), suggest};
    }

    /**
     * Indexes one person of the data set with its jobs, as the platform's sync would.
     */
    private static void index(DynamicObject person) throws Exception {
        Map<String, Object> doc = new HashMap<>();
        asList("id", "number", "name", "gender").forEach(f -> doc.put(f, person.getString(f)));
        doc.put("entrydate", person.getDate("entrydate"));
        doc.put("adminorg", singletonMap("name", person.getString("adminorg.name")));
        // Job documents come from the store rows whose person equals this person's primary key. A
        // person without jobs gets an empty list.
        doc.put("job", EntityStore.query("hrss_personjob", new QFilter("person", "=", person.getPkValue())).stream().map(job -> {
            Map<String, Object> jobDoc = new HashMap<>();
            jobDoc.put("jobdesc", job.getString("jobdesc"));
            jobDoc.put("position", singletonMap("name", job.getString("position.name")));
            return jobDoc;
        }).collect(toList()));
        doc.put("suggest", singletonMap("input", person.getString("number")));
        // The document id is the person's id. The IMMEDIATE refresh makes the document searchable
        // as soon as the call returns.
        RestHighLevelClientFactory.getClient().index(new IndexRequest(V1).id(person.getString("id")).source(doc)
                .setRefreshPolicy(WriteRequest.RefreshPolicy.IMMEDIATE), OPT);
    }

    private static List<String> hits(SearchResponse response) {
        // One line per hit: id, number and name from the source, then each highlight field with
        // its fragments.
        return Arrays.stream(response.getHits().getHits()).map(h -> h.getId() + " " + h.getSourceAsMap().get("number") + " " + h.getSourceAsMap().get("name")
                + h.getHighlightFields().values().stream().map(f -> " " + f.getName() + "=" + Arrays.toString(f.getFragments())).collect(joining()))
                .collect(toList());
    }

    private static Map<String, List<String>> aliases(Map<String, Set<AliasMetaData>> map) {
        Map<String, List<String>> out = new TreeMap<>();
        // Maps each index to the names of its aliases. The TreeMap orders the indexes by name.
        map.forEach((index, set) -> out.put(index, set.stream().map(AliasMetaData::alias).collect(toList())));
        return out;
    }
}
