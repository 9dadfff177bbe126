/*
 * Supplies platform language codes. The set of enabled language numbers is read once, when the
 * class is loaded, and then served unchanged for the JVM's lifetime. The default language is
 * looked up again on each call.
 */
package kd.hrmp.hrss.business.domain.search.service.common;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.inte.api.EnabledLang;
import kd.bos.inte.service.InteServiceImpl;
import kd.bos.lang.Lang;

/**
 * Language Util
 */
public class LangUtil {

    private static final Set<String> enableLangNums;

    static {
        // Runs once at class initialisation; languages enabled later are not reflected in
        // getEnableLangNums.
        InteServiceImpl inteService = new InteServiceImpl();
        List<EnabledLang> enabledLang = inteService.getEnabledLang();
        enableLangNums = enabledLang.stream().map(EnabledLang::getNumber).collect(Collectors.toSet());
    }

    /**
     * 获取平台启用的语言码
     */
    public static Set<String> getEnableLangNums() {
        return enableLangNums;
    }

    /**
     * 获取平台默认语言码，未配置时返回zh_CN
     */
    public static String getDefaultLangNum() {
        InteServiceImpl inteService = new InteServiceImpl();
        List<EnabledLang> enabledLangList = inteService.getEnabledLang();
        for (EnabledLang enabledLang : enabledLangList) {
            // The first language flagged as default wins; if none is flagged, the name of
            // Lang.zh_CN is returned.
            if (enabledLang.getIsDefault()) {
                return enabledLang.getNumber();
            }
        }
        return Lang.zh_CN.name();
    }
}
