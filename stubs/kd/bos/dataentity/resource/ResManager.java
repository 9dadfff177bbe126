/*
 * Stand-in for the host platform's resource manager. No translated resource packs exist here, so
 * the text in the source language is the text shown, formatted with the arguments when any are
 * given.
 */
package kd.bos.dataentity.resource;

import java.text.MessageFormat;

public final class ResManager {
    private ResManager() {
    }

    public static String loadKDString(String text, String resourceId, String projectId, Object... args) {
        return args == null || args.length == 0 ? text : MessageFormat.format(text, args);
    }
}
