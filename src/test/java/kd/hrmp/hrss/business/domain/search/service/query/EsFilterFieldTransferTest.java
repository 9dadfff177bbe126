/*
 * Checks EsFilterFieldTransfer on a person context that has one join, job, to hrss_personjob. The
 * helper renders each resulting EsFilterField as path:name comparator [keywords], with nested
 * conditions joined by AND or OR. A nest that has nests of its own is put in parentheses. The
 * expected strings therefore show both the field chosen and how the filter tree was kept.
 */
package kd.hrmp.hrss.business.domain.search.service.query;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.service.query.es.storage.EsFilterField;
import kd.hr.hbp.common.model.complexobj.HRComplexObjConditionRow;
import kd.hr.hbp.common.model.complexobj.HRComplexObjContext;
import kd.hr.hbp.common.model.complexobj.HRComplexObjJoinRelation;

import org.junit.Test;

/** Tests of turning filters on a person and its jobs into index filters. */
public class EsFilterFieldTransferTest {
    private final HRComplexObjContext context = new HRComplexObjContext();

    {
        context.setEntityNumber("hrss_person");
        // Because the alias job maps to hrss_personjob, fields under job. take that entity as
        // their path. Person fields, and a dotted name like x.salary that matches no join, get a
        // null path.
        context.setJoinRelationList(Collections.singletonList(new HRComplexObjJoinRelation("job", "hrss_personjob",
                "hrss_person!job", Collections.singletonList(new HRComplexObjConditionRow("job.person", "id", true)))));
    }

    @Test
    public void transfersFiltersWithPathsAndNests() {
        // and binds tighter than or, so the job and gender conditions form the nested group.
        // String equality and like target .keyword. A null filter in the array is skipped, and a
        // null array gives an empty list.
        QFilter filter = QFilter.of("name = 'x' or job.jobdesc like 'dev%' and gender = '1'");
        assertEquals("[null:name.keyword = [x] OR (hrss_personjob:job.jobdesc.keyword like [dev%] AND "
                + "null:gender.keyword = [1]), null:iskeyperson = [true]]",
                transfer(filter, null, new QFilter("iskeyperson", "=", true)));
        assertEquals("[]", transfer((QFilter[]) null));
    }

    @Test
    public void emptyComparatorsBecomeNullOrBlankChecks() {
        // hr_empty_decimal becomes is null or = 0. The text variants become is null, empty or one
        // space. hr_empty_text keeps the bare name, while hr_empty_field_text uses name.keyword.
        assertEquals("[null:x.salary is null [] OR null:x.salary = [0], "
                + "hrss_personjob:job.jobdesc is null [] OR hrss_personjob:job.jobdesc = [] OR hrss_personjob:job.jobdesc = [ ], "
                + "null:name.keyword is null [] OR null:name.keyword = [] OR null:name.keyword = [ ]]",
                transfer(new QFilter("x.salary", "hr_empty_decimal", null), new QFilter("job.jobdesc", "hr_empty_text", null),
                        new QFilter("name", "hr_empty_field_text", null)));
    }

    @Test
    public void stringValuesTargetTheKeywordSubfield() {
        // match, and names ending in _store_value4es, keep the field as given. String IN values
        // move to .keyword whether passed as an array, a set or a list. Numeric ids and an empty
        // list stay on the plain field.
        assertEquals("[null:name match [x], null:name_store_value4es = [x], null:name.keyword in [x, y], "
                + "null:name_store_value4es in [x], null:number.keyword in [a], null:adminorg.id in [1, 2], "
                + "null:number in [], null:diploma.id in [1030001]]",
                transfer(new QFilter("name", "match", "x"), new QFilter("name_store_value4es", "=", "x"),
                        new QFilter("name", "in", new Object[]{"x", "y"}), new QFilter("name_store_value4es", "in", new Object[]{"x"}),
                        new QFilter("number", "in", Collections.singleton("a")), new QFilter("adminorg.id", "in", Arrays.asList(1L, 2L)),
                        new QFilter("number", "in", Collections.emptyList()), new QFilter("diploma.id", "in", new Object[]{1030001L})));
    }

    private String transfer(QFilter... filters) {
        StringBuilder text = new StringBuilder();
        List<EsFilterField> fields = new EsFilterFieldTransfer().transferQFilter(context, filters);
        for (EsFilterField field : fields) {
            text.append(text.length() == 0 ? "" : ", ").append(text(field));
        }
        return "[" + text + "]";
    }

    private static String text(EsFilterField field) {
        // Recurses into each nest, so deeper groups render the same way inside their parentheses.
        StringBuilder text = new StringBuilder(field.getPath() + ":" + field.getName() + " " + field.getCp() + " "
                + Arrays.toString(field.getKeywords()));
        for (EsFilterField.Nest nest : field.getNests()) {
            String nested = text(nest.getField());
            text.append(nest.isAnd() ? " AND " : " OR ").append(nest.getField().getNests().isEmpty() ? nested : "(" + nested + ")");
        }
        return text.toString();
    }
}
