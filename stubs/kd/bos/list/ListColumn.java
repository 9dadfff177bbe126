/*
 * Stand-in for the host platform's list column; only its simple name is used, as a column type
 * of the list layout. The other column types extend it.
 */
package kd.bos.list;

public class ListColumn {
}
