/*
 * Builds a default order-by string for a base-data form from the columns of its list layout.
 * getListOrderBy loads the entity type and parses the BillList JSON held in the form's list
 * metadata. It then hands every column of every ListGridView to buildOrder, which emits a "key
 * ORDER," fragment for sortable columns, and removeEnd trims the final comma. When no column
 * contributes, the entity's number property is used instead. An empty string is returned for
 * non-base-data forms, for missing metadata and for any exception.
 */
package kd.hrmp.hrss.business.domain.search.service;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.filter.SortType;
import kd.bos.form.FormMetadataCache;
import kd.bos.list.BillList;
import kd.bos.list.CheckBoxListColumn;
import kd.bos.list.ComboListColumn;
import kd.bos.list.DecimalListColumn;
import kd.bos.list.ListColumn;
import kd.bos.list.TimeListColumn;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.HRStringUtils;

public class SearchEntityMetadataHelper {
    private static final Log LOGGER = LogFactory.getLog(SearchEntityMetadataHelper.class);
    /**
     * Simple class names of the column types whose Order setting is honoured. The set is filled
     * once by the static block and matched against each column's "_Type_" value.
     */
    private static final Set<String> couldOrderColumn = new HashSet<>(16);

    private static final String FIELD_TYPE = "_Type_";
    private static final String FIELD_ITEMS = "Items";
    private static final String FIELD_LISTGRIDVIEW = "ListGridView";
    private static final String FIELD_ORDER = "Order";
    private static final String FIELD_LISTFIELDKEY = "ListFieldKey";

    static {
        couldOrderColumn.add(DecimalListColumn.class.getSimpleName());
        couldOrderColumn.add(ComboListColumn.class.getSimpleName());
        couldOrderColumn.add(CheckBoxListColumn.class.getSimpleName());
        couldOrderColumn.add(TimeListColumn.class.getSimpleName());
        couldOrderColumn.add(ListColumn.class.getSimpleName());
    }

    /**
     * The method gives "" for non-base-data entities, missing list metadata, an empty BillList or
     * any thrown exception, and the number property when no column sets an order. Example: columns
     * amount ASC and name DESC build "amount ASC,name DESC,", which is returned as "amount
     * ASC,name DESC".
     */
    public static String getListOrderBy(String formId) {
        try {
            MainEntityType entityType = EntityMetadataCache.getDataEntityType(formId);
            if (!(entityType instanceof BasedataEntityType)) {
                return "";
            }

            BasedataEntityType basedataEntityType = (BasedataEntityType) entityType;
            String defOrderBy = basedataEntityType.getNumberProperty();
            Map<String, Object> listMeta = FormMetadataCache.getListMeta(formId);
            // The list metadata is keyed by the simple name "BillList", and its value is a JSON
            // string rather than a parsed map.
            if (listMeta == null || !listMeta.containsKey(BillList.class.getSimpleName())) {
                return "";
            }
            String strBillList = (String) listMeta.get(BillList.class.getSimpleName());
            Map<String, Object> billList = SerializationUtils.fromJsonString(strBillList, Map.class);
            if (billList == null || billList.isEmpty()) {
                return "";
            }
            // If "Items" is absent here or on a grid view, the loop throws and the catch block
            // turns that into an empty result.
            List<Map<String, Object>> items = (List<Map<String, Object>>) billList.get(FIELD_ITEMS);
            StringBuilder orderSb = new StringBuilder();
            for (Map<String, Object> item : items) {
                String itemType = (String) item.get(FIELD_TYPE);
                if (FIELD_LISTGRIDVIEW.equals(itemType)) {
                    List<Map<String, Object>> fieldItem = (List<Map<String, Object>>) item.get(FIELD_ITEMS);
                    for (Map<String, Object> listFieldMap : fieldItem) {
                        orderSb.append(buildOrder(listFieldMap));
                    }
                }
            }
            // Every non-empty fragment holds at least a space, an order and a comma, so a length
            // of one or less means no column contributed.
            if (orderSb.length() <= 1) {
                return defOrderBy;
            }
            return removeEnd(orderSb.toString(), ",");
        } catch (Exception exception) {
            LOGGER.error("getListOrderBy error,formid:" + formId, exception);
            return "";
        }
    }

    /**
     * Only one trailing occurrence is removed, and a null or empty input string or suffix is
     * returned unchanged.
     */
    private static String removeEnd(String str, String remove) {
        if (HRStringUtils.isEmpty(str) || HRStringUtils.isEmpty(remove)) {
            return str;
        }
        if (str.endsWith(remove)) {
            return str.substring(0, str.length() - remove.length());
        } else {
            return str;
        }

    }

    /**
     * Returns "" for column types outside couldOrderColumn and for an Order that is not exactly
     * "ASC" or "DESC" (the match is case-sensitive). Example: _Type_ "DecimalListColumn", Order
     * "DESC", ListFieldKey "amount" gives "amount DESC,".
     */
    private static String buildOrder(Map<String, Object> listFieldMap) {
        String type = (String) listFieldMap.get(FIELD_TYPE);
        if (!couldOrderColumn.contains(type)) {
            return "";
        }
        String order = (String) listFieldMap.get(FIELD_ORDER);
        if (!(SortType.ASC.name().equals(order) || SortType.DESC.name().equals(order))) {
            return "";
        }
        String listFieldKey = (String) listFieldMap.get(FIELD_LISTFIELDKEY);
        return listFieldKey + ' ' + order + ",";
    }
}
