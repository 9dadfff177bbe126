/*
 * Stand-in for the HR platform's event arguments of IGptCustomExtPlugin: the user's input and the
 * word-to-field relation going in, the filter coming back.
 */
package kd.sdk.hr.hbp.business.extpoint.smartsearch;

import java.util.List;
import java.util.Map;

import kd.bos.orm.query.QFilter;

public class GptSQLEventArgs {
    private String input;
    private List<Map<String, String>> wordPropRelation;
    private QFilter qFilter;

    public String getInput() {
        return input;
    }

    public void setInput(String input) {
        this.input = input;
    }

    public List<Map<String, String>> getWordPropRelation() {
        return wordPropRelation;
    }

    public void setWordPropRelation(List<Map<String, String>> wordPropRelation) {
        this.wordPropRelation = wordPropRelation;
    }

    public QFilter getqFilter() {
        return qFilter;
    }

    public void setqFilter(QFilter qFilter) {
        this.qFilter = qFilter;
    }
}
