/*
 * Resolves application metadata for the data-permission check of a search page: the application
 * the page's form belongs to, or else the application the caller names.
 */
package kd.hrmp.hrss.business.domain.search.service.common;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * 应用元数据工具类
 */
public class AppMetaUtil {

    /**
     * 获取数据权限校验所在应用的ID：优先取页面所属应用，否则取编码为appNumber的应用；都没有时返回null
     */
    public static String getEntityAppId(String searchPageNumber, String appNumber) {
        DynamicObject formMeta = QueryServiceHelper.queryOne("bos_formmeta", "bizappid",
                new QFilter[]{new QFilter("number", "=", searchPageNumber)});
        if (formMeta != null && HRStringUtils.isNotEmpty(formMeta.getString("bizappid"))) {
            return formMeta.getString("bizappid");
        }
        DynamicObject bizApp = QueryServiceHelper.queryOne("bos_devportal_bizapp", "id",
                new QFilter[]{new QFilter("number", "=", appNumber)});
        return bizApp == null ? null : bizApp.getString("id");
    }
}
