/*
 * Starts an embedded Elasticsearch node and fills one index with three persons, each with a text
 * name and nested job entries that carry a text jobdesc. Each test builds a SearchParam over three
 * range fields, one of which the index does not map, and a context joining "job" to
 * hrss_personjob. It asks FieldSearchBuilderService for a bool query and requires exactly two
 * should clauses. It then runs that query on the shared storage and compares the sorted hit ids.
 */
package kd.hrmp.hrss.business.domain.search.service.query;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.stub.EsTestNode;
import kd.hr.hbp.business.service.query.es.EsDataType;
import kd.hr.hbp.business.service.query.es.EsMappingProperty;
import kd.hr.hbp.business.service.query.es.factory.RestHighLevelClientFactory;
import kd.hr.hbp.common.enums.smartsearch.SearchCategoryEnum;
import kd.hr.hbp.common.enums.smartsearch.SearchModeEnum;
import kd.hr.hbp.common.model.complexobj.HRComplexObjContext;
import kd.hr.hbp.common.model.complexobj.HRComplexObjJoinRelation;
import kd.hr.hbp.common.model.smartsearch.scene.SearchRangFieldBo;
import kd.hr.hbp.common.model.smartsearch.search.SearchParam;
import kd.hrmp.hrss.business.domain.search.service.es.SmartSearchEsEsStorage;
import kd.hrmp.hrss.common.model.search.InputFilterAnalysisRst;

import org.elasticsearch.action.index.IndexRequest;
import org.elasticsearch.action.support.WriteRequest;
import org.elasticsearch.client.RequestOptions;
import org.elasticsearch.common.xcontent.XContentType;
import org.elasticsearch.index.query.BoolQueryBuilder;
import org.elasticsearch.search.SearchHit;
import org.junit.BeforeClass;
import org.junit.Test;

/** Keyword queries over a main-entity and a related-entity search range, run on an index of persons. */
public class FieldSearchBuilderServiceTest {
    /**
     * The one index that setup writes and every test reads.
     */
    private static final String INDEX = "t3_fsb_person";

    /**
     * Set once in createIndex and shared by all tests through hits.
     */
    private static SmartSearchEsEsStorage storage;

    @BeforeClass
    public static void createIndex() throws Exception {
        // The node must be up before the storage or the client factory can reach it.
        EsTestNode.start();
        storage = new SmartSearchEsEsStorage();
        // Job is mapped as nested, so its jobdesc is queried as job.jobdesc inside each nested
        // entry rather than as a flat field.
        EsMappingProperty job = new EsMappingProperty("job", EsDataType.NESTED);
        job.nests.add(new EsMappingProperty("jobdesc", EsDataType.TEXT));
        storage.createIndex(INDEX, new EsMappingProperty("name", EsDataType.TEXT), job);
        // Person 1 has both words in order, person 2 has them reversed with "of" between, and
        // person 3 matches neither; the assertions rely on these differences.
        add("1", "Anna Lee", "java developer");
        add("2", "Lee", "developer of java");
        add("3", "Bob", "sales");
    }

    private static void add(String id, String name, String jobdesc) throws Exception {
        // Values are pasted into the JSON unescaped, so a name or description must hold no double
        // quote or backslash.
        String json = "{\"name\":\"" + name + "\",\"job\":[{\"jobdesc\":\"" + jobdesc + "\"}]}";
        // With an immediate refresh, each document is searchable as soon as index returns;
        // otherwise the searches run right after setup could miss it.
        RestHighLevelClientFactory.getClient().index(new IndexRequest(INDEX).id(id).source(json, XContentType.JSON)
                .setRefreshPolicy(WriteRequest.RefreshPolicy.IMMEDIATE), RequestOptions.DEFAULT);
    }

    private static List<String> hits(SearchModeEnum mode, SearchCategoryEnum category, String content) {
        SearchParam param = new SearchParam();
        param.setSearchContent(content);
        param.setCategory(category);
        param.setSearchRangFieldList(Arrays.asList(new SearchRangFieldBo("name", mode),
                new SearchRangFieldBo("job.jobdesc", mode), new SearchRangFieldBo("nofield", mode)));
        HRComplexObjContext context = new HRComplexObjContext();
        context.setEntityNumber("hrss_person");
        context.setJoinRelationList(Collections.singletonList(
                new HRComplexObjJoinRelation("job", "hrss_personjob", "hrss_person!hrss_personjob", null)));
        BoolQueryBuilder query = new FieldSearchBuilderService().createSearchBuilder(param, context,
                new InputFilterAnalysisRst());
        assertEquals(2, query.should().size());
        // Takes hits 0 to 9 and sorts their ids, so the result does not depend on relevance order.
        return Arrays.stream(storage.search(INDEX, null, query, 0, 10).getHits().getHits()).map(SearchHit::getId)
                .sorted().collect(Collectors.toList());
    }

    @Test
    public void phraseSearchFindsThePhraseInTheRelatedEntity() {
        // Only person 1 matches, because person 2 holds the same words in another order, which a
        // phrase search does not accept.
        assertEquals(Collections.singletonList("1"),
                hits(SearchModeEnum.WORD_OR_PHRASE_SEARCH, SearchCategoryEnum.PHRASE_SEARCH, "java developer"));
    }

    @Test
    public void eachSearchModeMakesItsQuery() {
        // Exact "Lee" matches person 2, whose name is just "Lee", but not person 1, named "Anna
        // Lee".
        assertEquals(Collections.singletonList("2"), hits(SearchModeEnum.EXACT_SEARCH, SearchCategoryEnum.KEYWORD_SEARCH, "Lee"));
        // Found through the nested job.jobdesc of person 3, not through a name.
        assertEquals(Collections.singletonList("3"), hits(SearchModeEnum.EXACT_SEARCH, SearchCategoryEnum.KEYWORD_SEARCH, "sales"));
        // Fuzzy "ee" matches inside "Lee", so persons 1 and 2 are hit.
        assertEquals(Arrays.asList("1", "2"), hits(SearchModeEnum.FUZZY_SEARCH, SearchCategoryEnum.KEYWORD_SEARCH, "ee"));
        // In the keyword category, both persons 1 and 2 match, since each holds both words in any
        // order, unlike the phrase category above.
        assertEquals(Arrays.asList("1", "2"),
                hits(SearchModeEnum.WORD_OR_PHRASE_SEARCH, SearchCategoryEnum.KEYWORD_SEARCH, "java developer"));
    }
}
