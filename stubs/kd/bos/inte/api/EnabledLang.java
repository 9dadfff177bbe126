/*
 * Stand-in for the host platform's enabled language: its number (e.g. zh_CN) and whether it is the
 * default one.
 */
package kd.bos.inte.api;

public class EnabledLang {
    private final String number;
    private final boolean isDefault;

    public EnabledLang(String number, boolean isDefault) {
        this.number = number;
        this.isDefault = isDefault;
    }

    public String getNumber() {
        return number;
    }

    public boolean getIsDefault() {
        return isDefault;
    }
}
