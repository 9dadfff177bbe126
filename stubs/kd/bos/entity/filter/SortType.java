/*
 * Stand-in for the host platform's list sort direction.
 */
package kd.bos.entity.filter;

public enum SortType {
    ASC, DESC
}
