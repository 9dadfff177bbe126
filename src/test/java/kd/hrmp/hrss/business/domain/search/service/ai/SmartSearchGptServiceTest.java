/*
 * Checks getQFilterByGpt, which turns a model's condition text into a QFilter over the fields
 * named in the relation list. Conditions on fields outside that list are dropped; the filter is
 * null when none is left, when the text does not parse, or when the model switch or type rules the
 * call out. The tests change the shared search parameter row, and restore puts its values back
 * after each test.
 */
package kd.hrmp.hrss.business.domain.search.service.ai;

import static kd.hrmp.hrss.business.domain.search.service.ai.SmartSearchGptService.getQFilterByGpt;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.stub.EntityStore;

import org.junit.After;
import org.junit.Test;

/** Tests of the model filter on the prompt-service path, the customer plugin path and switched off. */
public class SmartSearchGptServiceTest {
    /**
     * Each relation map names an allowed field under "k", so name and gender are kept while age
     * and city are dropped.
     */
    private static final List<Map<String, String>> RELATION = Arrays.asList(
            Collections.singletonMap("k", "name"), Collections.singletonMap("k", "gender"));
    /**
     * Row 910001 is the search parameter the service reads; the tests change its gpttype and
     * enablegpt fields on this same object.
     */
    private final DynamicObject param = EntityStore.get("hrss_searchparam", 910001L);
    private final Object gptType = param.get("gpttype");

    @After
    public void restore() {
        param.set("enablegpt", true);
        param.set("gpttype", gptType);
    }

    @Test
    public void promptServiceFilterKeepsTheValidField() {
        // "age > 3" is dropped and the AND with it goes too, leaving only the name condition.
        assertEquals("name = 'x'", getQFilterByGpt("age > 3 and name = 'x'", RELATION, 1L).toString());
    }

    @Test
    public void promptPathRefusalsAndEmptyAnswers() {
        // Nothing valid is left in the first text and the second does not parse, so both give null
        // rather than an exception.
        assertNull(getQFilterByGpt("age > 3 or city = 'y'", RELATION, 1L));
        assertNull(getQFilterByGpt("name =", RELATION, 1L));
        // On the prompt-service path, a prompt id of 0 or an empty relation list is refused with
        // KDBizException.
        refused("age > 3", RELATION, 0L);
        refused("name = 'x'", Collections.<Map<String, String>>emptyList(), 1L);
    }

    @Test
    public void cleaningKeepsValidConditionsInMixedAndOr() {
        // AND binds tighter than OR: "age > 3 and gender = '1'" loses age, leaving gender, which
        // is ORed with name.
        assertEquals("name = 'x' OR gender = '1'", gpt("name = 'x' or age > 3 and gender = '1'"));
        assertEquals("name = 'x'", gpt("(age > 3 or city = 'y') and name = 'x'"));
        assertEquals("name = 'x' AND gender = '1'", gpt("name = 'x' and (age > 3 or gender = '1')"));
        assertEquals("name = 'x'", gpt("name = 'x' and (age > 3 or city = 'y')"));
        // When one side of an AND is dropped, the other side stands alone, here the whole
        // bracketed OR.
        assertEquals("name = 'x' OR gender = '1'", gpt("age > 3 and (name = 'x' or gender = '1')"));
        assertEquals("name = 'x' OR gender = '1'", gpt("age > 3 and (city = 'y' or name = 'x') or gender = '1'"));
    }

    @Test
    public void customerPluginFilterIsCleaned() {
        // With gpttype custom_gpt the prompt id 0 is accepted and the filter is cleaned the same
        // way.
        param.set("gpttype", "custom_gpt");
        assertEquals("name = 'x' AND gender = '1'",
                getQFilterByGpt("age > 3 and name = 'x' and gender = '1'", RELATION, 0L).toString());
        assertNull(getQFilterByGpt("age > 3", RELATION, 0L));
    }

    @Test
    public void switchedOffGivesNull() {
        // Another gpttype gives null even with a prompt id; with enablegpt false, input that the
        // prompt path would refuse gives null as well.
        param.set("gpttype", "other_gpt");
        assertNull(getQFilterByGpt("name = 'x'", RELATION, 1L));
        param.set("enablegpt", false);
        assertNull(getQFilterByGpt("name = 'x'", Collections.<Map<String, String>>emptyList(), 0L));
    }

    private static String gpt(String input) {
        // String.valueOf turns a null filter into "null", so a dropped result shows in the
        // assertion text.
        return String.valueOf(getQFilterByGpt(input, RELATION, 1L));
    }

    private static void refused(String input, List<Map<String, String>> relation, long promptId) {
        try {
            getQFilterByGpt(input, relation, promptId);
            fail("KDBizException expected");
        } catch (KDBizException expected) {
            // refused
        }
    }
}
