/*
 * Stand-in for the host platform's data-sync configuration item: one row of
 * t_dts_datasyncconfig to be saved.
 */
package kd.bos.dts.configoperator;

import java.util.List;

import kd.bos.dts.enmu.DtsDestTypeEnum;

public class DtsConfigOperatorInfo {
    private String entityNumber;
    private DtsDestTypeEnum dtsDestType;
    private String region;
    private String businessType;
    private String mappingRule;
    private List<String> entityFields;
    /** "1" enabled, "0" disabled. */
    private String enable;
    private int timingSequence;

    public String getEntityNumber() {
        return entityNumber;
    }

    public void setEntityNumber(String entityNumber) {
        this.entityNumber = entityNumber;
    }

    public DtsDestTypeEnum getDtsDestType() {
        return dtsDestType;
    }

    public void setDtsDestType(DtsDestTypeEnum dtsDestType) {
        this.dtsDestType = dtsDestType;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public String getBusinessType() {
        return businessType;
    }

    public void setBusinessType(String businessType) {
        this.businessType = businessType;
    }

    public String getMappingRule() {
        return mappingRule;
    }

    public void setMappingRule(String mappingRule) {
        this.mappingRule = mappingRule;
    }

    public List<String> getEntityFields() {
        return entityFields;
    }

    public void setEntityFields(List<String> entityFields) {
        this.entityFields = entityFields;
    }

    public String getEnable() {
        return enable;
    }

    public void setEnable(String enable) {
        this.enable = enable;
    }

    public int getTimingSequence() {
        return timingSequence;
    }

    public void setTimingSequence(int timingSequence) {
        this.timingSequence = timingSequence;
    }
}
