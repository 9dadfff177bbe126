/*
 * Checks the enabled language codes and how the default code is picked from the inte_enabledlang
 * rows. The second test edits those shared rows in place and restores the flags in finally so
 * later tests see the original default.
 */
package kd.hrmp.hrss.business.domain.search.service.common;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.stub.EntityStore;

import org.junit.Test;

/** Tests of the platform language codes. */
public class LangUtilTest {

    @Test
    public void enabledAndDefaultLanguages() {
        assertEquals(new HashSet<>(Arrays.asList("zh_CN", "en_US", "zh_TW")), LangUtil.getEnableLangNums());
        assertEquals("zh_CN", LangUtil.getDefaultLangNum());
    }

    @Test
    public void defaultLanguageIsTheFlaggedOneElseZhCn() {
        List<DynamicObject> langs = EntityStore.rows("inte_enabledlang");
        try {
            // Moving the flag from the first row to the third makes zh_TW the default. With no row
            // flagged, zh_CN is returned.
            langs.get(0).set("isdefault", false);
            langs.get(2).set("isdefault", true);
            assertEquals("zh_TW", LangUtil.getDefaultLangNum());
            langs.get(2).set("isdefault", false);
            assertEquals("zh_CN", LangUtil.getDefaultLangNum());
        } finally {
            langs.get(0).set("isdefault", true);
            langs.get(2).set("isdefault", false);
        }
    }
}
