/*
 * Stand-in for the host platform's data-sync configuration operator: the check made before a
 * configuration item is saved.
 */
package kd.bos.dts.operator;

import kd.bos.dts.configoperator.DtsConfigOperatorInfo;
import kd.bos.exception.KDBizException;
import kd.hr.hbp.common.util.HRStringUtils;

public final class DtsConfigOperatorImpl {
    private DtsConfigOperatorImpl() {
    }

    /**
     * Refuses an item without entity number, destination type, region or business type.
     */
    public static void checkParams(DtsConfigOperatorInfo info) {
        if (HRStringUtils.isEmpty(info.getEntityNumber())) {
            throw new KDBizException("dts config: entity number is empty");
        }
        if (info.getDtsDestType() == null) {
            throw new KDBizException("dts config: destination type is empty, entity " + info.getEntityNumber());
        }
        if (HRStringUtils.isEmpty(info.getRegion())) {
            throw new KDBizException("dts config: region is empty, entity " + info.getEntityNumber());
        }
        if (HRStringUtils.isEmpty(info.getBusinessType())) {
            throw new KDBizException("dts config: business type is empty, entity " + info.getEntityNumber());
        }
    }
}
