/*
 * Stand-in for the HR platform's Elasticsearch query types of a keyword search: exact terms, a
 * wildcard match, an analyzed match and a phrase match.
 */
package kd.hr.hbp.common.enums;

public enum ESSearchTypeEnum {
    TERMS, WILDCARD, MATCH, MATCH_PHRASE
}
