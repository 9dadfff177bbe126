/*
 * Stand-in for the host platform's multi-language text: language number to text. Its text is the
 * one of the current language, else the "GLang" entry, else the zh_CN entry, else "".
 */
package kd.bos.dataentity.entity;

import java.util.HashMap;

import kd.bos.lang.Lang;

public class LocaleString extends HashMap<String, String> {
    private static final long serialVersionUID = 1L;

    public LocaleString() {
    }

    public LocaleString(String zhCnText) {
        put(Lang.zh_CN.name(), zhCnText);
    }

    @Override
    public String toString() {
        String text = get(Lang.get().name());
        if (text == null) {
            text = get("GLang");
        }
        if (text == null) {
            text = get(Lang.zh_CN.name());
        }
        return text == null ? "" : text;
    }
}
