/*
 * Stand-in for the host platform's language enum. The current language is the one the system
 * property kd.lang names, zh_CN when unset, as the platform takes it from the user's session.
 */
package kd.bos.lang;

public enum Lang {
    zh_CN, zh_TW, en_US;

    public static Lang get() {
        return valueOf(System.getProperty("kd.lang", zh_CN.name()));
    }
}
