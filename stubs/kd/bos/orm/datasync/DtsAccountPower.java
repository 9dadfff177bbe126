/*
 * Stand-in for the host platform's check of whether the account has the data-sync service. The
 * account setting is the system property dts.account.enable: on only when it is "true".
 */
package kd.bos.orm.datasync;

public final class DtsAccountPower {
    private DtsAccountPower() {
    }

    public static boolean isAccountDtsEnable() {
        return Boolean.getBoolean("dts.account.enable");
    }
}
