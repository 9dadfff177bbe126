/*
 * Stand-in for the host platform's list column type of the same name; only its simple name is used.
 */
package kd.bos.list;

public class CheckBoxListColumn extends ListColumn {
}
