/*
 * Stand-in for the host platform's multi-select base data value: each row holds the referenced
 * row under "fbasedataid" and its id under "fbasedataid_id".
 */
package kd.bos.dataentity.entity;

public class MulBasedataDynamicObjectCollection extends DynamicObjectCollection {
    private static final long serialVersionUID = 1L;
}
