/*
 * Stand-in for the host platform's data-sync destination types; the code is what the
 * fdestinationtype column holds.
 */
package kd.bos.dts.enmu;

public enum DtsDestTypeEnum {
    FULLTEXT("fulltext");

    private final String code;

    DtsDestTypeEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
