/*
 * Exercises SmartSearchEsEsStorage against an Elasticsearch node started in process. createIndex
 * runs once for the class: it builds index t3_storage and indexes three people through add with
 * immediate refresh. The index has a name text field with separate index and search analyzers, a
 * nested job list, a date field and a completion suggest field bound to a dept context on deptno.
 * The tests then cover paging and highlighting, search_after paging, context-bound suggestions,
 * composite distinct counts, query building from filter fields, the written mapping, missing-field
 * detection and moving an alias. Every test reads the shared index, and some create further t3_
 * indices of their own.
 */
package kd.hrmp.hrss.business.domain.search.service.es;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.stub.EsTestNode;
import kd.hr.hbp.business.service.query.es.EsContext;
import kd.hr.hbp.business.service.query.es.EsDataType;
import kd.hr.hbp.business.service.query.es.EsMappingProperty;
import kd.hr.hbp.business.service.query.es.EsTokenizerType;
import kd.hr.hbp.business.service.query.es.factory.RestHighLevelClientFactory;
import kd.hr.hbp.business.service.query.es.storage.EsFilterField;

import org.elasticsearch.action.index.IndexRequest;
import org.elasticsearch.action.search.SearchResponse;
import org.elasticsearch.action.support.WriteRequest;
import org.elasticsearch.client.RequestOptions;
import org.elasticsearch.client.indices.GetMappingsRequest;
import org.elasticsearch.common.xcontent.XContentType;
import org.elasticsearch.index.query.QueryBuilder;
import org.elasticsearch.index.query.QueryBuilders;
import org.elasticsearch.search.SearchHit;
import org.elasticsearch.search.fetch.subphase.highlight.HighlightField;
import org.junit.BeforeClass;
import org.junit.Test;

/** Searching and managing an index of three person documents on the in-process node. */
public class SmartSearchEsEsStorageTest {
    private static final String INDEX = "t3_storage";

    /**
     * Shared by all tests. It is set in createIndex, so every test depends on that setup having
     * run.
     */
    private static SmartSearchEsEsStorage storage;

    @BeforeClass
    public static void createIndex() throws Exception {
        EsTestNode.start();
        storage = new SmartSearchEsEsStorage();
        EsMappingProperty name = new EsMappingProperty("name", EsDataType.TEXT);
        name.setTokenizerType(EsTokenizerType.SIMPLE);
        name.setSearchTokenizerType(EsTokenizerType.WHITESPACE);
        // nests holds the child properties. job.jobdesc is later filtered and grouped through the
        // job nested path.
        EsMappingProperty job = new EsMappingProperty("job", EsDataType.NESTED);
        job.nests.add(new EsMappingProperty("jobdesc", EsDataType.TEXT));
        EsMappingProperty suggest = new EsMappingProperty("suggest", EsDataType.COMPLETION);
        // Context dept of type category, read from each document's deptno, as the mapping test
        // later confirms with path=deptno, name=dept.
        suggest.getEsContextList().add(new EsContext("dept", "category", "deptno"));
        storage.createIndex(INDEX, new EsMappingProperty("id", EsDataType.STRING), name,
                new EsMappingProperty("deptno", EsDataType.STRING), new EsMappingProperty("entrydate", EsDataType.DATE),
                job, suggest);
        add(INDEX, "1", "'Zhang San','deptno':'D1','entrydate':'2020-01-05','job':[{'jobdesc':'java developer'}]");
        add(INDEX, "2", "'Li Si','deptno':'D2','entrydate':'2021-06-01','job':[{'jobdesc':'sales manager'}]");
        // Person 3 has two jobs, so nested counts differ from document counts.
        add(INDEX, "3", "'Zhang Wei','deptno':'D1','entrydate':'2022-03-01',"
                + "'job':[{'jobdesc':'java architect'},{'jobdesc':'sales manager'}]");
    }

    private static void add(String index, String id, String fields) throws Exception {
        // The text before the first comma is the quoted name, and it becomes both the suggest
        // input and the name value. For id 1 the source is {"id":"1","suggest":"Zhang
        // San","name":"Zhang San","deptno":"D1",...} once single quotes turn into double quotes.
        String name = fields.substring(0, fields.indexOf(','));
        String json = ("{'id':'" + id + "','suggest':" + name + ",'name':" + fields + "}").replace('\'', '"');
        // IMMEDIATE refresh makes each document searchable when the call returns, which the
        // searches rely on.
        RestHighLevelClientFactory.getClient().index(new IndexRequest(index).id(id).source(json, XContentType.JSON)
                .setRefreshPolicy(WriteRequest.RefreshPolicy.IMMEDIATE), RequestOptions.DEFAULT);
    }

    private static Map<String, Object> mappingProperties(String index) throws Exception {
        // Returns the properties map of the index mapping as the node reports it. Nested and
        // context settings appear as inner maps.
        return (Map<String, Object>) RestHighLevelClientFactory.getClient().indices()
                .getMapping(new GetMappingsRequest().indices(index), RequestOptions.DEFAULT).mappings().get(index)
                .getSourceAsMap().get("properties");
    }

    private static List<String> ids(SearchResponse response) {
        // Ids are sorted so results compare regardless of score order.
        return Arrays.stream(response.getHits().getHits()).map(SearchHit::getId).sorted().collect(Collectors.toList());
    }

    private static Set<String> set(String... values) {
        return new HashSet<>(Arrays.asList(values));
    }

    @Test
    public void searchPagesAndHighlights() {
        // Two names contain zhang. Starting at 1 with size 10 returns only the second hit, while
        // the total still counts both. The source is limited to id, and no highlight is asked for.
        SearchResponse plain = storage.search(INDEX, new String[]{"id"}, QueryBuilders.matchQuery("name", "zhang"), 1, 10);
        assertEquals(2, plain.getHits().getTotalHits().value);
        assertEquals(1, plain.getHits().getHits().length);
        SearchHit hit = plain.getHits().getAt(0);
        assertEquals(Collections.singleton("id"), hit.getSourceAsMap().keySet());
        assertTrue(hit.getHighlightFields().isEmpty());

        // The highlight query san, wrapped in <b> and </b>, marks only the matching name, so
        // person 3 gets no name fragment although the main query matches it.
        SearchResponse marked = storage.search(INDEX, null, QueryBuilders.matchQuery("name", "zhang"), "<b>", "</b>",
                QueryBuilders.matchQuery("name", "san"), 0, 10);
        assertEquals(Arrays.asList("1", "3"), ids(marked));
        for (SearchHit each : marked.getHits()) {
            HighlightField field = each.getHighlightFields().get("name");
            assertEquals("1".equals(each.getId()) ? "Zhang <b>San</b>" : null,
                    field == null ? null : field.fragments()[0].string());
        }
    }

    @Test
    public void searchAfterReadsTwoPages() {
        // With no query and page size 2, the first page holds ids 1 and 2. The sort values of its
        // last hit start the next page, which holds only 3.
        SearchResponse first = storage.searchAfter(INDEX, null, null, "<b>", "</b>", 2, null);
        assertEquals(Arrays.asList("1", "2"), ids(first));
        Object[] last = first.getHits().getAt(1).getSortValues();
        assertEquals(Collections.singletonList("3"), ids(storage.searchAfter(INDEX, null, null, "<b>", "</b>", 2, last)));
    }

    @Test
    public void suggestKeepsToTheContexts() {
        // Prefix zh in context D1 finds both Zhang entries with the requested id field. li in D2
        // gives only the text when no fields are asked for. zh in D2 gives nothing because the
        // context limits the matches.
        assertEquals("[{text=Zhang San, id=1}, {text=Zhang Wei, id=3}]", storage.suggest(INDEX, "suggest", "dept", "zh",
                Collections.singletonList("D1"), Collections.singletonList("id"), 10).toString());
        assertEquals("[{text=Li Si}]", storage.suggest(INDEX, "suggest", "dept", "li",
                Collections.singletonList("D2"), null, 10).toString());
        assertTrue(storage.suggest(INDEX, "suggest", "dept", "zh", Collections.singletonList("D2"), null, 10).isEmpty());
    }

    @Test
    public void distinctCompositeCountsDocumentsOrNestedRows() {
        // Without a nested path, each document counts once under its deptno. With path job each
        // nested row counts, so sales manager is 2, from persons 2 and 3.
        assertEquals("[{count=2, deptno=D1}, {count=1, deptno=D2}]",
                storage.distinctComposite(INDEX, null, Collections.singletonList("deptno"), false).toString());
        assertEquals("[{job.jobdesc=java architect, count=1}, {job.jobdesc=java developer, count=1}, "
                        + "{job.jobdesc=sales manager, count=2}]",
                storage.distinctComposite(INDEX, "job", Collections.singletonList("job.jobdesc"), false).toString());
    }

    @Test
    public void dateKeywordsBecomeTextAndOthersPassThrough() throws Exception {
        // The Date keyword is written as text, here 2021-01-01T00:00:00.000 as the range start.
        // Only person 3 joined on or after it and also has a java job.
        EsFilterField date = new EsFilterField(null, "entrydate", ">=",
                new Object[]{new SimpleDateFormat("yyyy-MM-dd").parse("2021-01-01")});
        QueryBuilder query = storage.buildQuery(Arrays.asList(date,
                new EsFilterField("job", "job.jobdesc", "match", new Object[]{"java"})));
        assertTrue(query.toString().contains("\"from\" : \"2021-01-01T00:00:00.000\""));
        assertEquals(Collections.singletonList("3"), ids(storage.search(INDEX, null, query, 0, 10)));
    }

    @Test
    public void mappingIsWrittenThroughGetFieldsMapping() throws Exception {
        Map<String, Object> props = mappingProperties(INDEX);
        // name carries the simple index and whitespace search analyzers plus a keyword subfield
        // capped at 256. The suggest contexts are written from the EsContext list.
        assertEquals("{search_analyzer=whitespace, analyzer=simple, type=text, "
                + "fields={keyword={ignore_above=256, type=keyword}}}", props.get("name").toString());
        assertEquals("{type=nested, properties={jobdesc={type=text, fields={keyword={ignore_above=256, type=keyword}}}}}",
                props.get("job").toString());
        assertEquals("[{path=deptno, name=dept, type=CATEGORY}]", ((Map<?, ?>) props.get("suggest")).get("contexts").toString());

        // With no index tokenizer set, the analyzer comes out as standard while the search
        // analyzer follows the setting.
        EsMappingProperty text = new EsMappingProperty("name", EsDataType.TEXT);
        text.setSearchTokenizerType(EsTokenizerType.SIMPLE);
        EsMappingProperty twoContexts = new EsMappingProperty("suggest", EsDataType.COMPLETION);
        twoContexts.getEsContextList().add(new EsContext("dept", "category", "deptno"));
        twoContexts.getEsContextList().add(new EsContext("city", "category", "city"));
        assertTrue(storage.createIndex("t3_contexts", text, twoContexts));
        Map<?, ?> createdText = (Map<?, ?>) mappingProperties("t3_contexts").get("name");
        assertEquals("standard|simple", createdText.get("analyzer") + "|" + createdText.get("search_analyzer"));
        // The document for id 9 has deptno D3 and city C3. The second context lets suggestions be
        // limited by city alone.
        add("t3_contexts", "9", "'Wang Wu','deptno':'D3','city':'C3'");
        assertEquals("[{text=Wang Wu}]", storage.suggest("t3_contexts", "suggest", "city", "wa",
                Collections.singletonList("C3"), null, 10).toString());

        // Keys are nested paths, with an empty key for top-level fields. For the unknown path nope
        // only zzz is reported, not deptno. A missing index gives null instead of a map.
        Map<String, Set<String>> fields = new HashMap<>();
        fields.put("", set("name", "age"));
        fields.put("job", set("jobdesc", "level"));
        fields.put("nope", set("deptno", "zzz"));
        assertEquals("{=[age], nope=[zzz], job=[level]}", storage.findNotExistsField(INDEX, fields).toString());
        assertNull(storage.findNotExistsField("t3_missing", fields));
    }

    @Test
    public void aliasMovesBetweenIndices() {
        storage.createIndex("t3_alias_a", new EsMappingProperty("id", EsDataType.STRING));
        storage.createIndex("t3_alias_b", new EsMappingProperty("id", EsDataType.STRING));
        // Adding the alias to the second index moves it, so it then resolves to that index alone.
        assertTrue(storage.removeAndAddAliases("t3_alias_a", "t3_alias"));
        assertEquals(set("t3_alias_a"), storage.getAliasIndex("t3_alias").keySet());
        assertTrue(storage.removeAndAddAliases("t3_alias_b", "t3_alias"));
        assertEquals(set("t3_alias_b"), storage.getAliasIndex("t3_alias").keySet());
        assertTrue(storage.getAllIndex().keySet().containsAll(set(INDEX, "t3_alias_a", "t3_alias_b")));
    }
}
