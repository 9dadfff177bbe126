/*
 * Stand-in for the HR platform's join condition row: a left field, and on the right either a
 * field (rightFieldItem true) or a constant.
 */
package kd.hr.hbp.common.model.complexobj;

public class HRComplexObjConditionRow {
    private final String leftItem;
    private final String rightItem;
    private final boolean rightFieldItem;

    public HRComplexObjConditionRow(String leftItem, String rightItem, boolean rightFieldItem) {
        this.leftItem = leftItem;
        this.rightItem = rightItem;
        this.rightFieldItem = rightFieldItem;
    }

    public String getLeftItem() {
        return leftItem;
    }

    public String getRightItem() {
        return rightItem;
    }

    public boolean isRightFieldItem() {
        return rightFieldItem;
    }

    @Override
    public String toString() {
        return leftItem + " = " + (rightFieldItem ? rightItem : "'" + rightItem + "'");
    }
}
