/*
 * Reshapes an HRComplexObjContext, which is a main entity plus join relations to related entities,
 * for query planning. A field alias is resolved by its first dot segment against the relations'
 * aliases; anything else belongs to the main entity. getAllNeedQueryFieldMap groups the fields to
 * select by entity. The optimizeRelEntity overloads and splitContextQueryPK build slimmer copies
 * that keep only some relations plus their ancestors by long number. Those copies get primary-key
 * fields from genAllPkQueryFieldList and end with checkContext, which rejects any relation that
 * lacks a field-to-field condition.
 */
package kd.hrmp.hrss.business.domain.search.service.common;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.ISimpleProperty;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.EntryProp;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.privacy.PrivacyCenterServiceHelper;
import kd.hr.hbp.business.service.complexobj.util.MainEntityTypeUtil;
import kd.hr.hbp.common.model.complexobj.DataTypeEnum;
import kd.hr.hbp.common.model.complexobj.HRComplexObjConditionRow;
import kd.hr.hbp.common.model.complexobj.HRComplexObjContext;
import kd.hr.hbp.common.model.complexobj.HRComplexObjFieldInfo;
import kd.hr.hbp.common.model.complexobj.HRComplexObjJoinRelation;

import org.apache.commons.collections.CollectionUtils;

public class ContextParseService {
    private static final Log LOGGER = LogFactory.getLog(ContextParseService.class);

    /**
     * Builds an alias-to-entity-number map from the join relations and delegates to the overload
     * below. Collectors.toMap throws IllegalStateException if two relations share an alias.
     */
    public static String getRelEntityAlias(HRComplexObjContext context, String fieldAlias) {
        Map<String, String> relEntityMap = context.getJoinRelationList().stream().collect(Collectors
            .toMap(HRComplexObjJoinRelation::getRelEntityAlias, HRComplexObjJoinRelation::getRelEntityNumber));
        return getRelEntityAlias(relEntityMap, fieldAlias);
    }

    /**
     * Returns the first dot segment of fieldAlias when it is a known related alias, otherwise
     * null, meaning the field is on the main entity. For example, "emp.name" with alias emp gives
     * "emp", while "name" gives null.
     */
    public static String getRelEntityAlias(Map<String, String> relEntityMap, String fieldAlias) {
        String[] split = fieldAlias.split("\\.");
        String mayEntityAlias = split[0];
        String relEntityNumber = relEntityMap.get(mayEntityAlias);
        if (relEntityNumber == null) {
            return null;
        }
        return mayEntityAlias;
    }

    public static Map<String, Set<String>> getAllNeedQueryFieldMap(HRComplexObjContext context, MainEntityTypeUtil entityTypeUtil) {
        // Starts from the fields of type "1", then adds the main id, each related id and every
        // join condition field, so joined rows can be matched and identified even when those
        // columns were not selected.
        Set<String> allSelectField = context.getComplexObjFieldInfoList().stream()
                .filter(field -> field.getFieldType().equals("1")).map(HRComplexObjFieldInfo::getAlias)
                .collect(Collectors.toSet());
        allSelectField.add("id");
        for (HRComplexObjJoinRelation joinRelation : context.getJoinRelationList()) {
            allSelectField.add(joinRelation.getRelEntityAlias() + "." + "id");
            List<HRComplexObjConditionRow> conditionRows = joinRelation.getCondition();
            for (HRComplexObjConditionRow conditionRow : conditionRows) {
                allSelectField.add(conditionRow.getLeftItem());
                // Right items that are not fields are constants and need no column.
                if (conditionRow.isRightFieldItem()) {
                    allSelectField.add(conditionRow.getRightItem());
                }
            }
        }
        Map<String, String> relEntityMap = context.getJoinRelationList().stream().collect(Collectors
                .toMap(HRComplexObjJoinRelation::getRelEntityAlias, HRComplexObjJoinRelation::getRelEntityNumber));
        Map<String, Set<String>> entityAllFieldMap = new HashMap<>(16);
        for (String fieldAlias : allSelectField) {
            String fullPropName = fieldAlias;
            // Determine whether it is the main object or the associated object
            String[] split = fieldAlias.split("\\.");
            String mayEntityAlias = split[0];
            // Defaults to the main entity when the prefix is no related entity alias.
            String curEntityNumber = context.getEntityNumber();
            // The first segment decides ownership. With alias emp, "emp.name" is keyed by emp and
            // looked up as "name" on the related entity. A field without such a prefix is keyed by
            // the main entity number and looked up whole.
            String relEntityNumber = relEntityMap.get(mayEntityAlias);
            if (relEntityNumber == null) {
                mayEntityAlias = context.getEntityNumber();
            } else {
                curEntityNumber = relEntityNumber;
                fullPropName = fullPropName.replaceFirst(mayEntityAlias + "\\.", "");
            }
            // Get the property corresponding to the field
            MainEntityType entityType = entityTypeUtil.getMainEntityType(curEntityNumber);
            IDataEntityProperty fieldProperty = FieldParseUtil.getFieldProperty(entityType, fullPropName, entityTypeUtil);
            // Only simple properties are checked for encryption; an encrypted field is left out of
            // the result map entirely, including its entry parent.
            if (fieldProperty instanceof ISimpleProperty) {
                if (PrivacyCenterServiceHelper.isEncryptField(fieldProperty)) {
                    // Encrypted fields are skipped
                    continue;
                }
            }

            // One set per key accumulates the aliases; the put below stores a new set or re-puts
            // the existing one.
            Set<String> singEntityField = entityAllFieldMap.get(mayEntityAlias);
            if (singEntityField == null) {
                singEntityField = new HashSet<>(16);
            }
            singEntityField.add(fieldAlias);
            // For an entry field, the parent field is added to the query fields as well.
            if (fieldProperty instanceof EntryProp) {
                String[] entryPropArr = fullPropName.split("\\.");
                // For example, fieldAlias "emp.entry.sub.name" whose property is the entry "entry"
                // has three segments after the alias, so "emp.entry.sub" is also queried. With two
                // or fewer segments nothing extra is added.
                if (fieldProperty.getName().equals(entryPropArr[0])) {
                    if (entryPropArr.length > 2) {
                        singEntityField.add(fieldAlias.substring(0, fieldAlias.lastIndexOf(".")));
                    }
                }
            }
            entityAllFieldMap.put(mayEntityAlias, singEntityField);
        }
        return entityAllFieldMap;
    }

    /**
     * Optimize the context for some relEntities: only the corresponding relEntities and their parents
     * are kept in the join relations.
     *
     * @param context       main and relEntity join relationship
     * @param relEntityNumber relEntity number
     * @return The context to be associated with relEntity.
     */
    public static HRComplexObjContext optimizeRelEntity(HRComplexObjContext context, String relEntityNumber) {
        // Get all the longnumbers corresponding to the relEntity. Join only this relEntity.
        Set<String> relEntityLongNumberSet = context.getJoinRelationList().stream().filter(relEntity -> relEntity.getRelEntityNumber().equals(relEntityNumber))
            .map(HRComplexObjJoinRelation::getRelEntityLongNumber).collect(Collectors.toSet());

        // Example: the long number "A!B!C" expands to "A!B!C", "A!B" and "A", so every parent
        // relation of the target stays joined and the join chain stays connected.
        Set<String> allLongNumbers = new HashSet<>(relEntityLongNumberSet.size());
        for (String longNumber : relEntityLongNumberSet) {
            allLongNumbers.add(longNumber);
            // If relEntityLongNumber is ENTITY!SUBENTITY!SUBENTITY2, ENTITY!SUBENTITY and ENTITY are added too.
            while (longNumber.contains("!")) {
                longNumber = longNumber.substring(0, longNumber.lastIndexOf("!"));
                allLongNumbers.add(longNumber);
            }
        }
        // The copy carries only the kept relations, the table and the entity number; unlike the
        // filter-based overload, no query fields are set here.
        HRComplexObjContext copyContext = new HRComplexObjContext();
        List<HRComplexObjJoinRelation> joinRelationList = new ArrayList<>(10);
        for (HRComplexObjJoinRelation joinRelation : context.getJoinRelationList()) {
            // Kept relations stay in their source order, so a parent that preceded its children
            // before still does.
            if (allLongNumbers.contains(joinRelation.getRelEntityLongNumber())) {
                joinRelationList.add(joinRelation);
            }
        }
        copyContext.setJoinRelationList(joinRelationList);
        copyContext.setEntityTable(context.getEntityTable());
        copyContext.setEntityNumber(context.getEntityNumber());

        // Throws KDBizException if any kept relation lacks a field-to-field condition.
        checkContext(copyContext);
        return copyContext;
    }

    /**
     * Separate optimization, based on all filters, only join the entities that appear with filter conditions
     *
     * @param context Total query object entity context
     * @param qfilterList filters of the query
     * @return The context that joins only the filtered entities, querying the primary keys.
     */
    public static HRComplexObjContext optimizeRelEntity(HRComplexObjContext context, List<QFilter> qfilterList) {
        // Null when qfilterList is empty, otherwise the related aliases that the filters
        // reference. When no alias results, the join copying below is skipped and the copy's join
        // list is left unset.
        Set<String> relEntityAliasSet = getQFilterContainAllEntityAlias(context, qfilterList);
        HRComplexObjContext copyContext = new HRComplexObjContext();
        copyContext.setEntityTable(context.getEntityTable());
        copyContext.setEntityNumber(context.getEntityNumber());
        if (CollectionUtils.isNotEmpty(relEntityAliasSet)) {
            // Get all the alias numbers related to the entity, join only this set, and convert them into longnumber
            Set<String> relEntityLongNumberSet = context.getJoinRelationList().stream().filter(relEntity -> relEntityAliasSet.contains(relEntity.getRelEntityAlias()))
                .map(HRComplexObjJoinRelation::getRelEntityLongNumber)
                .collect(Collectors.toSet());
            // Uses the same ancestor expansion as the number-based overload: an alias at "A!B!C"
            // also pulls in "A!B" and "A".
            Set<String> allLongNumbers = new HashSet<>(relEntityLongNumberSet.size());
            for (String longNumber : relEntityLongNumberSet) {
                allLongNumbers.add(longNumber);
                // If relEntityLongNumber is ENTITY!SUBENTITY!SUBENTITY2, the upper-level entities are added too.
                while (longNumber.contains("!")) {
                    longNumber = longNumber.substring(0, longNumber.lastIndexOf("!"));
                    allLongNumbers.add(longNumber);
                }
            }
            List<HRComplexObjJoinRelation> joinRelationList = new ArrayList<>(10);
            for (HRComplexObjJoinRelation joinRelation : context.getJoinRelationList()) {
                if (allLongNumbers.contains(joinRelation.getRelEntityLongNumber())) {
                    joinRelationList.add(joinRelation);
                }
            }
            copyContext.setJoinRelationList(joinRelationList);
        }
        // Set query item, id
        MainEntityTypeUtil mainEntityTypeUtil = new MainEntityTypeUtil();
        // Every kept relation contributes its primary key, so each result row identifies the
        // matching main and related records.
        List<HRComplexObjFieldInfo> complexObjFieldInfoList = ContextParseService.genAllPkQueryFieldList(copyContext.getEntityNumber(),
                mainEntityTypeUtil, copyContext.getJoinRelationList());
        copyContext.setComplexObjFieldInfoList(complexObjFieldInfoList);

        checkContext(copyContext);
        return copyContext;
    }

    /**
     * Returns null for null or empty filters, which callers must tell apart from an empty set
     * meaning no related alias is filtered. Each top-level filter and each nest from
     * getNests(false) is judged only by its own property's first dot segment.
     */
    public static Set<String> getQFilterContainAllEntityAlias(HRComplexObjContext context, List<QFilter> qFilters) {
        if (CollectionUtils.isEmpty(qFilters)) {
            return null;
        }
        Set<String> relEntityAlias = context.getJoinRelationList().stream()
            .map(HRComplexObjJoinRelation::getRelEntityAlias)
            .collect(Collectors.toSet());
        Set<String> containRelEntityAlias = new HashSet<>(16);
        for (QFilter qFilter : qFilters) {
            findRelEntityAlias(relEntityAlias, containRelEntityAlias, qFilter);
            List<QFilter.QFilterNest> nestList = qFilter.getNests(false);
            for (QFilter.QFilterNest nest : nestList) {
                findRelEntityAlias(relEntityAlias, containRelEntityAlias, nest.getFilter());
            }
        }
        return containRelEntityAlias;
    }

    /**
     * Example: with emp among relEntityAlias, property "emp.name" records emp, while "name" or
     * "x.name" for an unknown x records nothing.
     */
    private static void findRelEntityAlias(Set<String> relEntityAlias, Set<String> containRelEntityAlias, QFilter qFilter) {
        String property = qFilter.getProperty();
        String[] split = property.split("\\.");
        if (relEntityAlias.contains(split[0])) {
            containRelEntityAlias.add(split[0]);
        }
    }

    /**
    * Check the validity condition, the join condition must contain fields
    */
    public static void checkContext(HRComplexObjContext context) {
        // A relation is joinable only when it has condition rows and at least one row has a field
        // on the right; rows that compare only with constants are not enough. The relation is
        // logged before the exception is thrown.
        List<HRComplexObjJoinRelation> joinRelationList = context.getJoinRelationList();
        for (HRComplexObjJoinRelation joinRelation : joinRelationList) {
            List<HRComplexObjConditionRow> conditionRows = joinRelation.getCondition();
            if (CollectionUtils.isEmpty(conditionRows)) {
                LOGGER.warn("joinRelation error:{}", joinRelation);
                throw new KDBizException("entityAlias:" + joinRelation.getRelEntityAlias() + " condition is Null");
            }
            // At least one condition must relate a field to a field.
            boolean existsEq = false;
            for (HRComplexObjConditionRow conditionRow : conditionRows) {
                if (conditionRow.isRightFieldItem()) {
                    existsEq = true;
                    break;
                }
            }
            if (!existsEq) {
                LOGGER.warn("joinRelation error:{}",joinRelation);
                throw new KDBizException("entityAlias:" + joinRelation.getRelEntityAlias() + " condition error");
            }
        }
    }


    /**
    * Split the context to only query the Pk id, mainly to avoid too many associations
    */
    public static List<HRComplexObjContext> splitContextQueryPK(HRComplexObjContext context, int splitSize) {
        // splitSize caps the number of joins per context, and every returned context selects
        // primary keys only.
        List<HRComplexObjJoinRelation> joinRelationList = context.getJoinRelationList();
        MainEntityTypeUtil mainEntityTypeUtil = new MainEntityTypeUtil();
        // If the number of joins is <= splitSize, a single context querying only ids is used
        if (joinRelationList.size() <= splitSize) {
            HRComplexObjContext splitContext = new HRComplexObjContext();
            splitContext.setEntityTable(context.getEntityTable());
            splitContext.setEntityNumber(context.getEntityNumber());
            // Set query item, id
            List<HRComplexObjFieldInfo> complexObjFieldInfoList = ContextParseService.genAllPkQueryFieldList(context.getEntityNumber(),
                    mainEntityTypeUtil, joinRelationList);
            splitContext.setJoinRelationList(joinRelationList);
            splitContext.setComplexObjFieldInfoList(complexObjFieldInfoList);
            checkContext(splitContext);
            return Collections.singletonList(splitContext);
        }

        // Statistical grouping associations
        Map<String, Integer> lgNumberPrexCountMap = countFirstLayer(joinRelationList);
        // Logged before grouping because groupByMapValue removes every entry from this map.
        LOGGER.info("splitContextQueryPK:countdata:{}", lgNumberPrexCountMap);
        List<List<Map.Entry<String, Integer>>> groupedEntityCount = groupByMapValue(lgNumberPrexCountMap, splitSize);
        LOGGER.info("splitContextQueryPK:groupedEntityCount:{}", groupedEntityCount);

        List<HRComplexObjContext> contextList = new ArrayList<>(16);
        // Each group becomes one context. A context exceeds splitSize only when its group holds a
        // single prefix whose count is larger than splitSize.
        for (List<Map.Entry<String, Integer>> groupPrexList : groupedEntityCount) {
            HRComplexObjContext splitContext = new HRComplexObjContext();
            splitContext.setEntityTable(context.getEntityTable());
            splitContext.setEntityNumber(context.getEntityNumber());
            // Top-level long number prefixes of this group; the relations keep their original order.
            List<String> curLongNumberPrex = groupPrexList.stream().map(Map.Entry::getKey).collect(Collectors.toList());

            List<HRComplexObjJoinRelation> splitRelationList = new ArrayList<>(16);
            for (HRComplexObjJoinRelation joinRelation : joinRelationList) {
                String longNumber = joinRelation.getRelEntityLongNumber();
                String prex = getLongNumberPrex(longNumber);
                if (curLongNumberPrex.contains(prex)) {
                    splitRelationList.add(joinRelation);
                }
            }
            splitContext.setJoinRelationList(splitRelationList);

            // Setting Query Item
            List<HRComplexObjFieldInfo> complexObjFieldInfoList = ContextParseService.genAllPkQueryFieldList(context.getEntityNumber(),
                    mainEntityTypeUtil, splitRelationList);
            splitContext.setComplexObjFieldInfoList(complexObjFieldInfoList);
            checkContext(splitContext);
            contextList.add(splitContext);
        }
        return contextList;
    }


    /**
     * Builds the primary key query fields of the main entity and of each related entity.
     */
    public static List<HRComplexObjFieldInfo> genAllPkQueryFieldList(String mainEntityNumber, MainEntityTypeUtil mainEntityTypeUtil,
                                                                     List<HRComplexObjJoinRelation> splitRelationList) {
        List<HRComplexObjFieldInfo> complexObjFieldInfoList = new ArrayList<>(10);

        // The main id comes first, named and aliased "id". The type is STRING when the primary
        // key's Java type is String, otherwise LONG.
        MainEntityType dataEntityType = mainEntityTypeUtil.getMainEntityType(mainEntityNumber);
        DataTypeEnum dataType = dataEntityType.getPrimaryKey().getPropertyType() == String.class ?
                DataTypeEnum.STRING : DataTypeEnum.LONG;
        HRComplexObjFieldInfo idField = new HRComplexObjFieldInfo("id", "1",
                "id", dataType, null);
        complexObjFieldInfoList.add(idField);
        // Add the primary key field of each related entity
        for (HRComplexObjJoinRelation joinRelation : splitRelationList) {
            MainEntityType relEntityType = mainEntityTypeUtil.getMainEntityType(joinRelation.getRelEntityNumber());
            dataType = relEntityType.getPrimaryKey().getPropertyType() == String.class ?   DataTypeEnum.STRING : DataTypeEnum.LONG;
            // The name uses the entity number and the alias uses the relation alias, so two
            // relations to the same entity differ only by alias.
            HRComplexObjFieldInfo relEntityIdField = new HRComplexObjFieldInfo(joinRelation.getRelEntityNumber() + '.' + "id",
                    "1", joinRelation.getRelEntityAlias() + '.' + "id",
                    dataType, null);
            complexObjFieldInfoList.add(relEntityIdField);
        }
        return complexObjFieldInfoList;
    }

    /**
     * True as soon as any filter, or any nest reached recursively, has a property whose first dot
     * segment is not a related alias, meaning it targets the main entity. False for an empty list.
     */
    public static boolean containMainFilter(Set<String> relEntityAlias, List<QFilter> qFilterList) {
        for (QFilter qFilter : qFilterList) {
            if (containMainFilter(relEntityAlias, qFilter)) {
                return true;
            }
        }
        return false;
    }

    private static boolean containMainFilter(Set<String> relEntityAlias, QFilter qFilter) {
        String property = qFilter.getProperty();
        String[] split = property.split("\\.");
        // Example: with aliases {emp}, "name" returns true immediately, while "emp.name" moves on
        // to check the nests.
        if (!relEntityAlias.contains(split[0])) {
            return true;
        }
        List<QFilter.QFilterNest> nestList = qFilter.getNests(false);
        for (QFilter.QFilterNest nest : nestList) {
            if (containMainFilter(relEntityAlias, nest.getFilter())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Example: long numbers "A!B", "A!B!C" and "A!D" give {A!B=2, A!D=1}.
     */
    private static Map<String, Integer> countFirstLayer(List<HRComplexObjJoinRelation> joinRelationList) {
        // Count the join relations per first-layer long number prefix
        Map<String, Integer> lgNumberPrexCountMap = new HashMap<>(joinRelationList.size());
        for (HRComplexObjJoinRelation joinRelation : joinRelationList) {
            String longNumber = joinRelation.getRelEntityLongNumber();
            String prex = getLongNumberPrex(longNumber);
            Integer count = lgNumberPrexCountMap.get(prex);
            if (count == null) {
                count = 0;
            }
            count++;
            lgNumberPrexCountMap.put(prex, count);
        }
        return lgNumberPrexCountMap;
    }


    private static String getLongNumberPrex(String longNumber) {
        // layer counts the "!" separators. "A!B!C" has 2 and becomes "A!B"; "A!B" and "A" have at
        // most 1 and stay unchanged.
        int layer = longNumber.length() - longNumber.replace("!", "").length();
        // Long numbers deeper than one level are cut to their first two segments
        String prex = longNumber;
        if (layer > 1) {
            String[] split = longNumber.split("!");
            prex = split[0] + "!" + split[1];
        }
        return prex;
    }


    /**
     * First-fit packing: entries are taken in the map's iteration order, which a HashMap does not
     * specify, and each goes into the first group whose summed counts plus the entry stay within
     * splitSize. Example with splitSize 3 and order A!B=2, A!C=1, A!D=4: A!B opens a group, A!C
     * joins it (2+1=3), and A!D exceeds 3 and stands alone, giving [[A!B, A!C], [A!D]]. The passed
     * map ends empty.
     */
    public static List<List<Map.Entry<String, Integer>>> groupByMapValue(Map<String, Integer> lgNumberPrexCountMap, int splitSize) {
        List<List<Map.Entry<String, Integer>>> groups = new ArrayList<>();
        // Iterate over each Entry in the Map
        // Use the iterator remove; an entry exceeding splitSize forms a group alone
        Iterator<Map.Entry<String, Integer>> iterator = lgNumberPrexCountMap.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, Integer> entry = iterator.next();
            if (entry.getValue() > splitSize) {
                // This singleton list cannot be modified, but its sum already exceeds splitSize,
                // so the fit test below never tries to add to it.
                groups.add(Collections.singletonList(entry));
                // Remove the processed entry
                iterator.remove();
            } else {
                // If not, try adding a new entry to a group that already exists
                boolean added = false;
                for (List<Map.Entry<String, Integer>> group : groups) {
                    // Check if the sum of the values (number of joins) in this group plus the value (number of joins) of the current element does not exceed splitSize
                    if (group.stream().mapToInt(Map.Entry::getValue).sum() + entry.getValue() <= splitSize) {
                        group.add(entry);
                        // Remove the processed entry
                        iterator.remove();
                        added = true;
                        break;
                    }
                }

                // If the current element cannot be added to any group, create a new group
                if (!added) {
                    List<Map.Entry<String, Integer>> newGroup = new ArrayList<>();
                    newGroup.add(entry);
                    groups.add(newGroup);

                    // Remove the processed entry
                    iterator.remove();
                }
            }
        }
        return groups;
    }

}
