/*
 * Stand-in for the host platform's list control; only its simple name is used, as the key of the
 * list layout.
 */
package kd.bos.list;

public class BillList {
}
