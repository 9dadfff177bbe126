/*
 * Stand-in for the HR platform's filter group business object: the group a scene's filter items
 * are shown under.
 */
package kd.hr.hbp.common.model.smartsearch.scene;

public class FilterGroupBo {
    private long primaryKey;
    private String name;
    private String number;
    private int index;

    public void setPrimaryKey(long primaryKey) {
        this.primaryKey = primaryKey;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    @Override
    public String toString() {
        return "FilterGroupBo{primaryKey=" + primaryKey + ", number=" + number + ", name=" + name + ", index=" + index + "}";
    }
}
