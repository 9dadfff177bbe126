/*
 * Manages full-text data-sync configuration rows in t_dts_datasyncconfig on the basedata route.
 * Saving inserts one row per config, while enabling/disabling and deleting match rows by region,
 * business type, mapping rule and FULLTEXT destination. Every change is followed by
 * DtsConfigMonitor.queryAndSend for each affected entity so the sync side picks it up. Deletion
 * also blocks until the main entity's pending config changes are gone.
 */
package kd.hrmp.hrss.business.domain.search.service.datasync;

import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.locks.LockSupport;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.dts.configoperator.DtsConfigOperatorInfo;
import kd.bos.dts.enmu.DtsDestTypeEnum;
import kd.bos.dts.init.DtsSnapConfigDao;
import kd.bos.dts.operator.DtsConfigOperatorImpl;
import kd.bos.dts.service.DtsConfigMonitor;
import kd.bos.id.IDService;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.HRDBUtil;
import kd.hr.hbp.common.util.HRStringUtils;

import org.apache.commons.lang.StringUtils;

/**
 * DTS Service
 */
public class DtsService {

    /**
     * 日志
     */
    private static final Log LOGGER = LogFactory.getLog(DtsService.class);

    /**
     * All items go through checkParams before the first insert, so checking never happens halfway
     * through writing the batch.
     */
    public static void saveDtsConfig(List<DtsConfigOperatorInfo> dtsConfigInfoList) {
        for (DtsConfigOperatorInfo dtsConfigOperatorInfo : dtsConfigInfoList) {
            DtsConfigOperatorImpl.checkParams(dtsConfigOperatorInfo);
        }

        // One timestamp is shared by every row of the batch as fcreatetime.
        Date buzTime = new Date();
        for (DtsConfigOperatorInfo dtsConfigInfo : dtsConfigInfoList) {
            insertDataSyncConfig(dtsConfigInfo, buzTime);
        }
        LOGGER.info("saveDtsConfig success");

        // 通知数据同步配置变更
        for (DtsConfigOperatorInfo dtsConfigInfo : dtsConfigInfoList) {
            // Notifications are sent only after all rows are inserted, one per config, with that
            // config's own destination type.
            DtsConfigMonitor.get().queryAndSend(dtsConfigInfo.getEntityNumber(), dtsConfigInfo.getDtsDestType().getCode(), dtsConfigInfo.getRegion(), dtsConfigInfo.getMappingRule());
        }
    }

    private static void insertDataSyncConfig(DtsConfigOperatorInfo dtsConfigInfo, Date buzTime) {
        // Each row gets a fresh generated id.
        long id = IDService.get().genLongId();
        String mappingRule = dtsConfigInfo.getMappingRule();
        // A null or whitespace-only mapping rule is stored as a single space.
        if (mappingRule == null || "".equals(mappingRule.trim())) {
            mappingRule = " ";
        }
        // Entity fields are stored comma-joined, e.g. ["name","number"] becomes "name,number".
        String entityFields = StringUtils.join(dtsConfigInfo.getEntityFields(), ",");
        String sql = "insert into t_dts_datasyncconfig(fentitynumber,fdestinationtype,fregion,fbusinesstype,fmappingrule,fentityfields,fenable,ftimingsequence,fid,fcreatetime) values(?,?,?,?,?,?,?,?,?,?)";
        DB.update(DBRoute.basedata, sql, new Object[]{dtsConfigInfo.getEntityNumber(), dtsConfigInfo.getDtsDestType().getCode(), dtsConfigInfo.getRegion()
                , dtsConfigInfo.getBusinessType(), mappingRule, entityFields, dtsConfigInfo.getEnable(), dtsConfigInfo.getTimingSequence(), id, buzTime});
    }


    /**
     * 禁用/启用智能搜索，ES数据同步
     */
    public static void disableDtsConfig(boolean enable, String businessType, String region, String mappingRule) {
        // An empty mapping rule makes this a no-op: no query, update or notification.
        if (HRStringUtils.isEmpty(mappingRule)) {
            return;
        }
        String dtsDestType = DtsDestTypeEnum.FULLTEXT.getCode();
        String queryDtsConfigSql = "select fentitynumber from t_dts_datasyncconfig where fregion = ? and fbusinesstype = ? and fmappingrule= ? and fdestinationtype= ? ";
        // Matching entity numbers are read before the update so every affected entity can be
        // notified afterwards.
        Set<String> updateEntityNums = HRDBUtil.query(DBRoute.basedata, queryDtsConfigSql, new Object[]{region, businessType, mappingRule, dtsDestType}, rs -> {
            Set<String> entities = new HashSet<>(16);
            while (rs.next()) {
                entities.add(rs.getString(1));
            }
            return entities;
        });


        // The flag is written as the string "1" or "0".
        String enableVar = enable ? "1":"0";
        String sql = "update t_dts_datasyncconfig set fenable = ?  where fregion = ? and fbusinesstype = ? and fmappingrule= ? and fdestinationtype= ? ";
        DB.update(DBRoute.basedata, sql, new Object[]{enableVar, region, businessType, mappingRule, dtsDestType});

        for (String entity : updateEntityNums) {
            DtsConfigMonitor.get().queryAndSend(entity, dtsDestType, region, mappingRule);
        }
    }


    /**
     * 清除数据同步配置
     */
    public static void deleteDtsConfig(String mainEntity, String businessType, String region, String mappingRule) {
        if (HRStringUtils.isEmpty(mappingRule)) {
            return;
        }
        String dtsDestType = DtsDestTypeEnum.FULLTEXT.getCode();
        String queryDtsConfigSql = "select fentitynumber from t_dts_datasyncconfig where fregion = ? and fbusinesstype = ? and fmappingrule= ? and fdestinationtype= ? ";
        Set<String> updateEntityNums = HRDBUtil.query(DBRoute.basedata, queryDtsConfigSql, new Object[]{region, businessType, mappingRule, dtsDestType}, rs -> {
            Set<String> entities = new HashSet<>(16);
            while (rs.next()) {
                entities.add(rs.getString(1));
            }
            return entities;
        });

        LOGGER.info("deleteDtsConfig entityNumbers:{}", updateEntityNums);
        // With no matching rows, the method returns without deleting, notifying or waiting.
        if (updateEntityNums.isEmpty()) return;


        String sql = "delete from t_dts_datasyncconfig where fregion = ? and fbusinesstype = ? and fmappingrule= ? and fdestinationtype= ? ";
        DB.execute(DBRoute.basedata, sql, new Object[]{region, businessType, mappingRule, dtsDestType});

        for (String entity : updateEntityNums) {
            DtsConfigMonitor.get().queryAndSend(entity, dtsDestType, region, mappingRule);
        }


        LOGGER.info("deleteDtsConfig done:mappingRule{}", mappingRule);
        //等待主实体的配置变更处理完成
        while (!(DtsSnapConfigDao.instance.getDtsConfigChanged(mainEntity, dtsDestType, region, mappingRule).isEmpty())) {
            LockSupport.parkNanos(2000000000);
        }
        LOGGER.info("deleteDtsConfig success:mappingRule{}", mappingRule);
    }
}
