/*
 * Result of analysing the user's search input into filters, handed to every search builder item.
 * The field-range builder does not read it, so it carries no members yet.
 */
package kd.hrmp.hrss.common.model.search;

/**
 * 输入过滤解析结果
 */
public class InputFilterAnalysisRst {
}
