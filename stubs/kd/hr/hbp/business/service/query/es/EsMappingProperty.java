/*
 * Stand-in for the host platform's description of one index field: name, type, index and search
 * analyzers (standard until set), keyword length limit, the child fields of a nested or object
 * field (the public nests list) and the contexts of a completion field (a live list).
 */
package kd.hr.hbp.business.service.query.es;

import java.util.ArrayList;
import java.util.List;

public class EsMappingProperty {
    public List<EsMappingProperty> nests = new ArrayList<>();

    private final String propertyName;
    private final EsDataType dataType;
    private EsTokenizerType tokenizerType = EsTokenizerType.STANDARD;
    private EsTokenizerType searchTokenizerType = EsTokenizerType.STANDARD;
    private final int propertySize = 256;
    private final List<EsContext> esContextList = new ArrayList<>();

    public EsMappingProperty(String propertyName, EsDataType dataType) {
        this.propertyName = propertyName;
        this.dataType = dataType;
    }

    public String getPropertyName() {
        return propertyName;
    }

    public EsDataType getDataType() {
        return dataType;
    }

    public EsTokenizerType getTokenizerType() {
        return tokenizerType;
    }

    public void setTokenizerType(EsTokenizerType tokenizerType) {
        this.tokenizerType = tokenizerType;
    }

    public EsTokenizerType getSearchTokenizerType() {
        return searchTokenizerType;
    }

    public void setSearchTokenizerType(EsTokenizerType searchTokenizerType) {
        this.searchTokenizerType = searchTokenizerType;
    }

    public int getPropertySize() {
        return propertySize;
    }

    public List<EsContext> getEsContextList() {
        return esContextList;
    }
}
