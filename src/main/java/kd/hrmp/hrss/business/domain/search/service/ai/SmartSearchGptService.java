/*
 * Turns a natural-language search input into a QFilter produced by a large model. getQFilterByGpt
 * returns null when the model feature is off, and otherwise uses one of two paths. With customer
 * mode on, it runs extension plugins through HRPluginProxy and cleans the first returned filter
 * with QFilterFunction. With the BOS path on, it calls GaiPromptService.syncCall, extracts the
 * "result" text with processGptResp, parses it with QFilter.of and cleans it with
 * QFilterByHRFunction. The class is itself the default plugin, and its handler does nothing.
 */
package kd.hrmp.hrss.business.domain.search.service.ai;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.service.diff.HRPluginProxy;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.business.util.ExcludeFromJacocoGeneratedReport;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hrmp.hrss.business.domain.search.service.common.SystemParamUtil;
import kd.sdk.hr.hbp.business.extpoint.smartsearch.GptSQLEventArgs;
import kd.sdk.hr.hbp.business.extpoint.smartsearch.IGptCustomExtPlugin;

/**
 * 智搜大模型下发SQL逻辑
 */
public class SmartSearchGptService implements IGptCustomExtPlugin {

    private static final Log LOGGER = LogFactory.getLog(SmartSearchGptService.class);

    /**
     * Each wordPropRelation entry must carry its field key under "k". A KDBizException is thrown
     * for an empty relation list, and on the BOS path for promptId 0. Every other failure yields
     * null.
     */
    public static QFilter getQFilterByGpt(String input, List<Map<String, String>> wordPropRelation, long promptId) {
        LOGGER.info("getQFilterByGpt.input:{},promptId:{}，wordPropRelation:{}", input, promptId, wordPropRelation);

        if (!SystemParamUtil.gptEnable()) {
            return null;
        }

        long start = System.currentTimeMillis();
        if (CollectionUtils.isEmpty(wordPropRelation)) {
            throw new KDBizException("getQFilterByGpt.wordPropRelation is Empty!");
        }

        List<String> wordKeys = Lists.newArrayListWithExpectedSize(16);
        // A map without "k" adds null to wordKeys; these keys restrict which fields the cleaning
        // functions keep.
        wordPropRelation.forEach(propRelationMap -> wordKeys.add(propRelationMap.get("k")));

        // Customer mode takes precedence, and if its plugins return nothing the method returns
        // null without trying the BOS path.
        if (SystemParamUtil.useCustomerGpt()) {
            //使用自定义
            HRPluginProxy<IGptCustomExtPlugin> proxy = new HRPluginProxy<>(new SmartSearchGptService(), IGptCustomExtPlugin.class,
                    IGptCustomExtPlugin.class.getName(), null);
            // The plugin reports its filter by setting it on this shared eventArgs, which the
            // lambda then reads back.
            GptSQLEventArgs eventArgs = new GptSQLEventArgs();
            eventArgs.setInput(input);
            eventArgs.setWordPropRelation(wordPropRelation);

            // Only the first filter that callReplace returns is used.
            List<QFilter> callAfter = proxy.callReplace(proxyPlugin -> {
                proxyPlugin.onGetGptSQLResult(eventArgs);
                //获取插件的返回数据
                return eventArgs.getqFilter();
            });
            LOGGER.info("getQFilterByGpt.callAfter");
            if (!CollectionUtils.isEmpty(callAfter)) {
                //有值则处理插件返回的过滤条件
                long end = System.currentTimeMillis();
                LOGGER.info("getQFilterByGpt.result.IGptCustomPlugin promptObj :{}; total cost:{};", callAfter.get(0).getValue(), (end - start));
                return processQFilterByExt(callAfter.get(0), wordKeys);
            }
        } else {
            if (SystemParamUtil.useBosGpt()) {
                // A promptId of 0 is treated as missing.
                if (promptId == 0) {
                    throw new KDBizException("getQFilterByGpt.promptId is Empty!");
                }

                //使用Bos
                Map<String, String> paramMap = Maps.newHashMapWithExpectedSize(2);
                // The relation list is sent to the prompt as JSON under the parameter name
                // "wordPropRelation".
                paramMap.put("wordPropRelation", SerializationUtils.toJsonString(wordPropRelation));
                Object promptObj = HRMServiceHelper.invokeBizService("ai", "gai", "GaiPromptService", "syncCall", new Object[]{promptId, input, paramMap});
                long end = System.currentTimeMillis();
                LOGGER.info("getQFilterByGpt.result promptObj :{}; total cost:{}", promptObj, (end - start));
                // Failures in response parsing, in QFilter.of or in the transforms are logged and
                // turned into null instead of being propagated.
                try {
                    String data = processGptResp(promptObj);
                    if (HRStringUtils.isEmpty(data)) {
                        return null;
                    }
                    final QFilter qFilter = QFilter.of(data);
                    return processQFilterByHR(qFilter, wordKeys);
                } catch (Exception exception) {
                    LOGGER.error("getQFilterByGpt:", exception);
                    return null;
                }
            }
        }
        return null;
    }

    /**
     * The default plugin leaves eventArgs untouched, so without an extension no filter is
     * produced.
     */
    @Override
    public void onGetGptSQLResult(GptSQLEventArgs eventArgs) {
    }
    /**
     * Expects a Map whose errCode equals the string "0" and whose data map holds llmValue, a JSON
     * text that may be wrapped in Markdown code fences. Example: llmValue
     * "```json{\"result\":\"x\"}```" is reduced to {"result":"x"}, which gives "x".
     */
    @ExcludeFromJacocoGeneratedReport
    private static String processGptResp(Object promptObj) {
        if (!(promptObj instanceof Map)) {
            return null;
        }
        Map<String, Object> promptMap = (Map<String, Object>) promptObj;
        // The comparison is against the string "0", so a numeric 0 counts as an error.
        if (!"0".equals(promptMap.get("errCode"))) {
            return null;
        }
        Map<String, Object> dataMap = (Map<String, Object>) promptMap.get("data");
        if (dataMap == null || dataMap.isEmpty()) {
            return null;
        }
        String llmValueOrg = (String) dataMap.getOrDefault("llmValue", "");
        String llmValue = llmValueOrg.replace("```json", "").replace("```", "");

        if (StringUtils.isEmpty(llmValue)) {
            return null;
        }
        try {
            Map<String, Object> valueMap = SerializationUtils.fromJsonString(llmValue, Map.class);
            // A non-string "result" or an unparsable value raises an exception, which is caught
            // and turns into null.
            return (String) valueMap.get("result");
        } catch (Exception exception) {
            LOGGER.error("getQFilterByGpt.parse prompt result llmValue error", exception);
            return null;
        }
    }
    @ExcludeFromJacocoGeneratedReport
    private static QFilter processQFilterByHR(QFilter qFilter, List<String> wordKeys) {
        if (qFilter == null || CollectionUtils.isEmpty(wordKeys)) {
            return null;
        }
        LOGGER.info("SmartSearchGptService.processGptResp.qFilter:{},wordKeys：{}", qFilter, wordKeys);
        QFilterByHRFunction qFilterFunction = new QFilterByHRFunction(wordKeys);
        QFilter trans = qFilter.trans(qFilterFunction);
        QFilter reTrans = trans.trans(qFilterFunction);
        //如果qFilter里面的所有字段都不是有效字段，则返回null
        if (reTrans == null || (HRStringUtils.equals(reTrans.getProperty(), "1") && CollectionUtils.isEmpty(reTrans.getNests(false)))) {
            return null;
        }
        return reTrans;
    }
    @ExcludeFromJacocoGeneratedReport
    private static QFilter processQFilterByExt(QFilter qFilter, List<String> wordKeys) {
        if (qFilter == null || CollectionUtils.isEmpty(wordKeys)) {
            return null;
        }
        LOGGER.info("SmartSearchGptService.processGptResp.qFilter:{},wordKeys：{}", qFilter, wordKeys);
        QFilterFunction qFilterFunction = new QFilterFunction(wordKeys);
        QFilter trans = qFilter.trans(qFilterFunction);
        if (trans == null) {
            return null;
        }
        QFilter reTrans = trans.trans(qFilterFunction);
        //如果qFilter里面的所有字段都不是有效字段，则返回null
        if (reTrans == null || (HRStringUtils.equals(reTrans.getProperty(), "1") && CollectionUtils.isEmpty(reTrans.getNests(false)))) {
            return null;
        }
        return reTrans;
    }


}
