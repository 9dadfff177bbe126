/*
 * Cleans the filter parsed from the prompt service's answer. The answer of the platform's model
 * is held to the same rule as a filter set by a customer's plugin, so this class only names the
 * prompt-service path and reuses QFilterFunction's rule.
 */
package kd.hrmp.hrss.business.domain.search.service.ai;

import java.util.List;

/**
 * 平台大模型过滤条件清洗
 */
public class QFilterByHRFunction extends QFilterFunction {

    public QFilterByHRFunction(List<String> wordKeys) {
        super(wordKeys);
    }
}
