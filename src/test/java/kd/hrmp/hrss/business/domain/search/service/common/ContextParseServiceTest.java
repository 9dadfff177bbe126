/*
 * Checks ContextParseService, which plans the query of a complex object: a person joined to jobs,
 * the job's position and person, an admin org and a diploma. The tests cover which fields each
 * entity alias needs, which relations a given entity or filter list keeps, how relations are split
 * into groups of primary-key queries, and the errors for relations without a usable condition.
 * Each test builds a fresh context, since some change its relation list.
 */
package kd.hrmp.hrss.business.domain.search.service.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.stream.Collectors;

import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.service.complexobj.util.MainEntityTypeUtil;
import kd.hr.hbp.common.model.complexobj.HRComplexObjConditionRow;
import kd.hr.hbp.common.model.complexobj.HRComplexObjContext;
import kd.hr.hbp.common.model.complexobj.HRComplexObjFieldInfo;
import kd.hr.hbp.common.model.complexobj.HRComplexObjJoinRelation;

import org.junit.Test;

/** Tests of the query planning of a person with jobs, positions, admin orgs and diplomas. */
public class ContextParseServiceTest {

    @Test
    public void plansTheQueryOfPersonAndJob() {
        HRComplexObjContext context = context();
        // A path whose first segment is a relation alias gives that alias; adminorg is a field of
        // the main entity, so its path gives null.
        assertEquals("job", ContextParseService.getRelEntityAlias(context, "job.position.name"));
        assertNull(ContextParseService.getRelEntityAlias(context, "adminorg.name"));
        // Fields are grouped by entity alias, each alias gets its id, and join condition sides
        // that are fields are added: job.person and job.position to job, id, adminorg and diploma
        // to the main entity, and the constant condition's left side org.enable to org.
        assertEquals("{dip=[dip.id], hrss_person=[adminorg, diploma, eduentry.edudiploma, eduentry.edudiploma.name, "
                + "id, name], job=[job.id, job.jobdesc, job.person, job.position], jobperson=[jobperson.id], "
                + "jobpos=[jobpos.id, jobpos.name], org=[org.enable, org.id, org.name]}",
                sorted(ContextParseService.getAllNeedQueryFieldMap(context, new MainEntityTypeUtil())));
        // Keeping the position relation also keeps job, its parent by long number
        // hrss_person!job!jobpos.
        assertEquals("[job, jobpos]", aliases(ContextParseService.optimizeRelEntity(context, "hbpm_positionhrf7")));
        // Filters on jobpos and dip keep those relations plus the parent job, and the field list
        // shrinks to the primary keys of the main entity and the kept relations.
        HRComplexObjContext byFilter = ContextParseService.optimizeRelEntity(context,
                Arrays.asList(QFilter.of("name = 'a' and jobpos.name = 'b'"), QFilter.of("dip.name = 'c'")));
        assertEquals("[job, jobpos, dip]", aliases(byFilter));
        assertEquals("[id, job.id, jobpos.id, dip.id]", fieldAliases(byFilter));
        // Only the first relation is passed, so the list holds the main id as LONG and the job id
        // named by entity number, hrss_personjob.id, under alias job.id.
        assertEquals("[HRComplexObjFieldInfo{name=id, fieldType=1, alias=id, dataType=LONG, displayName=null}, "
                + "HRComplexObjFieldInfo{name=hrss_personjob.id, fieldType=1, alias=job.id, dataType=STRING, displayName=null}]",
                ContextParseService.genAllPkQueryFieldList("hrss_person", new MainEntityTypeUtil(),
                        context.getJoinRelationList().subList(0, 1)).toString());
    }

    @Test
    public void filtersOnMainOrRelatedEntities() {
        HRComplexObjContext context = context();
        // An empty filter list gives null, not an empty set.
        assertNull(ContextParseService.getQFilterContainAllEntityAlias(context, Collections.<QFilter>emptyList()));
        // Aliases are gathered from all filters; the main field name and the unknown alias x add
        // nothing.
        assertEquals(new HashSet<>(Arrays.asList("job", "org")), ContextParseService.getQFilterContainAllEntityAlias(
                context, Arrays.asList(QFilter.of("name = 'a' or job.jobdesc = 'b'"), QFilter.of("x.name = 'c' and org.name = 'd'"))));
        // With no filters every relation is dropped and only the main id field remains.
        HRComplexObjContext mainOnly = ContextParseService.optimizeRelEntity(context, Collections.<QFilter>emptyList());
        assertEquals("[]", aliases(mainOnly));
        assertEquals("[id]", fieldAliases(mainOnly));
        Set<String> rel = new HashSet<>(Arrays.asList("job", "jobpos"));
        // A condition on a main field counts even inside an OR bracket, while filters on relation
        // aliases alone give false.
        assertTrue(ContextParseService.containMainFilter(rel, Collections.singletonList(
                QFilter.of("job.jobdesc = 'b' and (jobpos.name = 'c' or name = 'a')"))));
        assertFalse(ContextParseService.containMainFilter(rel, Collections.singletonList(
                QFilter.of("job.jobdesc = 'b' and jobpos.name = 'c'"))));
    }

    @Test
    public void planningRefusesRelationsWithoutFieldCondition() {
        HRComplexObjContext context = context();
        // A relation without condition rows makes planning throw with the relation's alias in the
        // message.
        context.getJoinRelationList().set(0, relation("job", "hrss_personjob", "hrss_person!job"));
        refused(() -> ContextParseService.optimizeRelEntity(context, "hbpm_positionhrf7"),
                "entityAlias:job condition is Null");
        // A relation whose only condition compares with a constant, not a field, is refused with a
        // different message.
        context.getJoinRelationList().set(0, relation("job", "hrss_personjob", "hrss_person!job",
                row("job.jobdesc", "dev", false)));
        refused(() -> ContextParseService.optimizeRelEntity(context, Arrays.asList(QFilter.of("job.jobdesc = 'x'"))),
                "entityAlias:job condition error");
    }

    @Test
    public void splitContextQueryPKGroupsFirstLayerRelations() {
        // With a limit of 5 all five relations fit one context, holding the main id and every
        // relation id.
        List<HRComplexObjContext> whole = ContextParseService.splitContextQueryPK(context(), 5);
        assertEquals(1, whole.size());
        assertEquals("[job, jobpos, jobperson, org, dip]", aliases(whole.get(0)));
        assertEquals("[id, job.id, jobpos.id, jobperson.id, org.id, dip.id]", fieldAliases(whole.get(0)));
        // With a limit of 1 each first-layer relation gets its own context, and job keeps its
        // children jobpos and jobperson, so a group can exceed the limit; the groups are sorted
        // since their order is not fixed.
        List<String> split = ContextParseService.splitContextQueryPK(context(), 1).stream()
                .map(c -> aliases(c) + fieldAliases(c)).sorted().collect(Collectors.toList());
        assertEquals("[[dip][id, dip.id], [job, jobpos, jobperson][id, job.id, jobpos.id, jobperson.id], [org][id, org.id]]",
                split.toString());
    }

    @Test
    public void groupByMapValuePacksFirstFit() {
        // Insertion order matters here: A!B=2 opens the first group with limit 3, A!D=4 would
        // overflow it and is skipped, and A!C=1 fills it to 3.
        Map<String, Integer> counts = new LinkedHashMap<>();
        counts.put("A!B", 2);
        counts.put("A!D", 4);
        counts.put("A!C", 1);
        counts.put("A!E", 1);
        counts.put("A!F", 1);
        // A!D=4 is over the limit, so it forms a group of its own; A!E and A!F then share the last
        // one.
        assertEquals("[[A!B=2, A!C=1], [A!D=4], [A!E=1, A!F=1]]",
                ContextParseService.groupByMapValue(counts, 3).toString());
        // groupByMapValue removes each entry it places, so the given map ends empty.
        assertTrue(counts.isEmpty());
    }

    /**
     * Relation long numbers give the tree: job, org and dip hang on hrss_person, and jobpos and
     * jobperson on job; the field list has seven fields of type "1" and number of type "0".
     */
    private static HRComplexObjContext context() {
        HRComplexObjContext context = new HRComplexObjContext();
        context.setEntityNumber("hrss_person");
        context.setEntityTable("t_hrss_person");
        // The relation list is a mutable ArrayList so tests can replace rows with set.
        context.setJoinRelationList(new ArrayList<>(Arrays.asList(
                relation("job", "hrss_personjob", "hrss_person!job", row("job.person", "id", true)),
                relation("jobpos", "hbpm_positionhrf7", "hrss_person!job!jobpos", row("jobpos.id", "job.position", true)),
                relation("jobperson", "hrss_person", "hrss_person!job!jobperson", row("jobperson.id", "job.person", true)),
                relation("org", "haos_adminorghrf7", "hrss_person!org", row("org.id", "adminorg", true),
                        row("org.enable", "1", false)),
                relation("dip", "hbss_diploma", "hrss_person!dip", row("dip.id", "diploma", true)))));
        List<HRComplexObjFieldInfo> fields = new ArrayList<>();
        for (String alias : new String[]{"name", "phone", "eduentry.edudiploma.name", "job.jobdesc", "jobpos.name",
            "jobperson.phone", "org.name"}) {
            fields.add(new HRComplexObjFieldInfo(alias, "1", alias, null, null));
        }
        fields.add(new HRComplexObjFieldInfo("number", "0", "number", null, null));
        context.setComplexObjFieldInfoList(fields);
        return context;
    }

    private static HRComplexObjJoinRelation relation(String alias, String entity, String longNumber,
                                                     HRComplexObjConditionRow... condition) {
        return new HRComplexObjJoinRelation(alias, entity, longNumber, Arrays.asList(condition));
    }

    /**
     * With rightField true the right side is a field path such as job.position; with false it is a
     * literal such as "1".
     */
    private static HRComplexObjConditionRow row(String left, String right, boolean rightField) {
        return new HRComplexObjConditionRow(left, right, rightField);
    }

    /**
     * Copying into TreeMap and TreeSet makes the printed text independent of the returned
     * collections' order.
     */
    private static String sorted(Map<String, Set<String>> map) {
        Map<String, Set<String>> sorted = new TreeMap<>();
        map.forEach((key, value) -> sorted.put(key, new TreeSet<>(value)));
        return sorted.toString();
    }

    private static String aliases(HRComplexObjContext context) {
        return context.getJoinRelationList().stream().map(HRComplexObjJoinRelation::getRelEntityAlias)
                .collect(Collectors.toList()).toString();
    }

    private static String fieldAliases(HRComplexObjContext context) {
        return context.getComplexObjFieldInfoList().stream().map(HRComplexObjFieldInfo::getAlias)
                .collect(Collectors.toList()).toString();
    }

    /**
     * The helper fails unless planning throws KDBizException, and then checks the exact message.
     */
    private static void refused(Runnable planning, String message) {
        try {
            planning.run();
            fail(message);
        } catch (KDBizException expected) {
            assertEquals(message, expected.getMessage());
        }
    }
}
