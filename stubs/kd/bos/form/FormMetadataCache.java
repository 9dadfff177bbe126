/*
 * Stand-in for the host platform's form metadata cache: the list metadata of a form holds its
 * list layout as JSON text under "BillList".
 */
package kd.bos.form;

import java.util.HashMap;
import java.util.Map;

import kd.bos.entity.EntityMetadataCache;
import kd.bos.list.BillList;

public final class FormMetadataCache {
    private FormMetadataCache() {
    }

    /**
     * Null when the form has no list layout.
     */
    public static Map<String, Object> getListMeta(String formId) {
        String layout = EntityMetadataCache.getListLayout(formId);
        if (layout == null) {
            return null;
        }
        Map<String, Object> listMeta = new HashMap<>(2);
        listMeta.put(BillList.class.getSimpleName(), layout);
        return listMeta;
    }
}
