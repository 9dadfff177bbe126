/*
 * Cleans a filter that a customer's extension plugin set for a natural-language input, so that
 * it only holds conditions on the allowed word keys. Applied through QFilter.trans, nests first
 * and then the node holding them: a condition on another field gives way to its nests, and a node
 * left with nothing valid becomes the neutral filter whose property is "1", which the parent node
 * then drops. A filter without a valid field therefore ends as a lone neutral node.
 */
package kd.hrmp.hrss.business.domain.search.service.ai;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import kd.bos.orm.query.QFilter;
import kd.bos.orm.query.QFilter.QFilterNest;

/**
 * 大模型过滤条件清洗：仅保留有效字段的条件
 */
public class QFilterFunction implements Function<QFilter, QFilter> {

    /**
     * Property of the neutral filter "1 = 1", which stands for a node without valid conditions.
     */
    private static final String NEUTRAL_PROPERTY = "1";

    private final List<String> wordKeys;

    public QFilterFunction(List<String> wordKeys) {
        this.wordKeys = wordKeys;
    }

    /**
     * For example, with word keys [name, dept], "age > 3 or name = 'x' and dept = 'y'" becomes
     * "name = 'x' and dept = 'y'", and "age > 3 or sex = 1" becomes "1 = 1". A cleaned filter is
     * left as it is, so applying the function again changes nothing.
     */
    @Override
    public QFilter apply(QFilter qFilter) {
        // Nests are already cleaned; those left without a valid condition are dropped.
        List<QFilterNest> validNests = new ArrayList<>(qFilter.getNests(false).size());
        for (QFilterNest nest : qFilter.getNests(false)) {
            if (!isNeutral(nest.getFilter())) {
                validNests.add(nest);
            }
        }
        if (wordKeys.contains(qFilter.getProperty())) {
            return join(qFilter, validNests);
        }
        if (validNests.isEmpty()) {
            return new QFilter(NEUTRAL_PROPERTY, "=", 1);
        }
        // 无效条件由其第一个有效嵌套条件替代，并接上其余嵌套条件
        QFilter first = validNests.get(0).getFilter();
        List<QFilterNest> nests = new ArrayList<>(first.getNests(false));
        nests.addAll(validNests.subList(1, validNests.size()));
        return join(first, nests);
    }

    private static boolean isNeutral(QFilter qFilter) {
        return NEUTRAL_PROPERTY.equals(qFilter.getProperty()) && qFilter.getNests(false).isEmpty();
    }

    /**
     * A new node with the condition of root followed by the given nests, each joined as before.
     */
    private static QFilter join(QFilter root, List<QFilterNest> nests) {
        QFilter result = new QFilter(root.getProperty(), root.getCP(), root.getValue());
        for (QFilterNest nest : nests) {
            if (nest.isAnd()) {
                result.and(nest.getFilter());
            } else {
                result.or(nest.getFilter());
            }
        }
        return result;
    }
}
