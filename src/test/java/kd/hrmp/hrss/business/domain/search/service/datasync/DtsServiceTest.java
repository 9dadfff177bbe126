/*
 * Checks DtsService against the t_dts_datasyncconfig table and the notifications recorded by the
 * DtsConfigMonitor stub. Every test works only on rows of business type t2_dts. cleanUp deletes
 * those rows and the recorded notifications before and after each test. rows() reads entity,
 * enable flag and fields back in entity order, and sentEntities() lists the entity named by each
 * notification.
 */
package kd.hrmp.hrss.business.domain.search.service.datasync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.dts.configoperator.DtsConfigOperatorInfo;
import kd.bos.dts.enmu.DtsDestTypeEnum;
import kd.bos.dts.service.DtsConfigMonitor;
import kd.bos.exception.KDBizException;
import kd.hr.hbp.common.util.HRDBUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Tests of the full-text sync configuration over the data-sync table and its notifications. */
public class DtsServiceTest {
    private static final String BIZ = "t2_dts";
    /**
     * This is the monitor's own list. It is cleared in place so the same list keeps recording.
     */
    private final List<Map<String, Object>> sent = DtsConfigMonitor.get().getSent();

    @Before
    @After
    public void cleanUp() {
        DB.execute(DBRoute.basedata, "delete from t_dts_datasyncconfig where fbusinesstype = ?", new Object[]{BIZ});
        sent.clear();
    }

    @Test
    public void savesDisablesAndDeletesAConfig() {
        // Saving two configs inserts two enabled rows and sends one notification per entity.
        DtsService.saveDtsConfig(Arrays.asList(info("hrss_person", "hrss"), info("hrss_personjob", "hrss")));
        assertEquals("[hrss_person 1 name,number, hrss_personjob 1 name,number]", rows());
        assertEquals("[hrss_person, hrss_personjob]", sentEntities());
        // Disabling by business type, region and mapping rule sets both rows to 0 and adds one
        // notification per row, four in all.
        DtsService.disableDtsConfig(false, BIZ, "hrss", "so_t2");
        assertEquals("[hrss_person 0 name,number, hrss_personjob 0 name,number]", rows());
        assertEquals(4, sent.size());
        // Deleting with hrss_person empties the table for this business type, including
        // hrss_personjob. The sixth notification carries an empty row list.
        DtsService.deleteDtsConfig("hrss_person", BIZ, "hrss", "so_t2");
        assertEquals("[]", rows());
        assertEquals("[]", String.valueOf(sent.get(5).get("rows")));
    }

    @Test
    public void badConfigIsRefusedBeforeAnyInsert() {
        try {
            // The second config has no region, so the whole batch is refused: no row is written
            // and nothing is sent, even for the valid first config.
            DtsService.saveDtsConfig(Arrays.asList(info("hrss_person", "hrss"), info("hrss_personjob", null)));
            fail("KDBizException expected");
        } catch (KDBizException expected) {
            assertEquals("[]", rows());
            assertTrue(sent.isEmpty());
        }
    }

    @Test
    public void emptyMappingRuleChangesNothing() {
        DtsService.saveDtsConfig(Arrays.asList(info("hrss_person", "hrss")));
        // Blanking the stored mapping rule and passing an empty one makes disable and delete leave
        // the row enabled and send nothing.
        DB.update(DBRoute.basedata, "update t_dts_datasyncconfig set fmappingrule = '' where fbusinesstype = ?",
                new Object[]{BIZ});
        // Drops the save notification so any notification from disable or delete would show.
        sent.clear();
        DtsService.disableDtsConfig(false, BIZ, "hrss", "");
        DtsService.deleteDtsConfig("hrss_person", BIZ, "hrss", "");
        assertEquals("[hrss_person 1 name,number]", rows());
        assertTrue(sent.isEmpty());
    }

    /**
     * Builds an enabled full-text config for t2_dts with mapping rule so_t2 and fields name and
     * number.
     */
    private static DtsConfigOperatorInfo info(String entity, String region) {
        DtsConfigOperatorInfo info = new DtsConfigOperatorInfo();
        info.setEntityNumber(entity);
        info.setDtsDestType(DtsDestTypeEnum.FULLTEXT);
        info.setRegion(region);
        info.setBusinessType(BIZ);
        info.setMappingRule("so_t2");
        info.setEntityFields(Arrays.asList("name", "number"));
        info.setEnable("1");
        return info;
    }

    private static String rows() {
        return HRDBUtil.query(DBRoute.basedata, "select fentitynumber, fenable, fentityfields from t_dts_datasyncconfig "
                + "where fbusinesstype = ? order by fentitynumber", new Object[]{BIZ}, rs -> {
                    List<String> rows = new ArrayList<>();
                    while (rs.next()) {
                        rows.add(rs.getString(1) + " " + rs.getString(2) + " " + rs.getString(3));
                    }
                    return rows;
                }).toString();
    }

    private String sentEntities() {
        List<Object> entities = new ArrayList<>();
        sent.forEach(notification -> entities.add(notification.get("entity")));
        return entities.toString();
    }
}
