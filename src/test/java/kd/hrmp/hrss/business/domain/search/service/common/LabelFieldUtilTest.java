/*
 * Checks how label aliases are recognised and how a multi-label alias expands into the model
 * labels of its search object, both through LabelFieldUtil and when MultipleLabelFilterFunction
 * rewrites a QFilter. The expected aliases come from rows held in the entity store stub.
 */
package kd.hrmp.hrss.business.domain.search.service.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.stream.Collectors;

import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.model.complexobj.HRComplexObjContext;
import kd.hr.hbp.common.model.smartsearch.scene.SearchFieldBo;
import kd.hrmp.hrss.business.domain.search.service.query.MultipleLabelFilterFunction;

import org.junit.Test;

/** Tests of label field aliases and the expansion of a multi-label filter. */
public class LabelFieldUtilTest {

    @Test
    public void multipleLabelFilterBecomesAnOrOverTheModelLabels() {
        // multiple_label_300003 yields two model labels. The filter's IN list is copied onto each
        // label, the copies are joined with OR, and the name condition keeps its place in the AND.
        assertEquals("[label_400001, label_400002]", LabelFieldUtil.getAllFieldByMultipleLabel("multiple_label_300003")
                .stream().map(SearchFieldBo::getFieldAlias).collect(Collectors.toList()).toString());
        QFilter filter = QFilter.of("name = 'x' and multiple_label_300003 in (410001, 410003)")
                .trans(new MultipleLabelFilterFunction(new HRComplexObjContext()));
        assertEquals("name = 'x' AND (label_400001 IN (410001, 410003) OR label_400002 IN (410001, 410003))",
                filter.toString());
    }

    @Test
    public void isLabelFieldCases() {
        // A plain or dotted label_ prefix followed by digits counts as a label field. The
        // multiple_label_ prefix, an empty suffix or a non-numeric suffix does not.
        assertTrue(LabelFieldUtil.isLabelField("label_12"));
        assertTrue(LabelFieldUtil.isLabelField("emp.label_12"));
        assertFalse(LabelFieldUtil.isLabelField("multiple_label_5"));
        assertFalse(LabelFieldUtil.isLabelField("emp.label_"));
        assertFalse(LabelFieldUtil.isLabelField("label_x"));
        assertFalse(LabelFieldUtil.isLabelField("name"));
    }

    @Test
    public void otherAliasesAreLeftAlone() {
        // null marks an alias that is not a well-formed multi-label alias, whether it is a plain
        // label or has a missing or non-numeric suffix.
        assertNull(LabelFieldUtil.getAllFieldByMultipleLabel("label_400001"));
        assertNull(LabelFieldUtil.getAllFieldByMultipleLabel("multiple_label_x"));
        assertNull(LabelFieldUtil.getAllFieldByMultipleLabel("multiple_label_"));
        // A well-formed alias with no model labels gives an empty list rather than null. For that
        // case apply hands back the very same filter instance.
        assertTrue(LabelFieldUtil.getAllFieldByMultipleLabel("multiple_label_300001").isEmpty());
        QFilter unknown = new QFilter("multiple_label_300001", "in", new Object[]{410001L});
        assertSame(unknown, new MultipleLabelFilterFunction(new HRComplexObjContext()).apply(unknown));
    }
}
