/*
 * Stand-in for the HR platform's extension point through which a customer supplies the filter of a
 * natural-language search from a model of their own.
 */
package kd.sdk.hr.hbp.business.extpoint.smartsearch;

public interface IGptCustomExtPlugin {
    /**
     * Reads the input and the field relation from eventArgs and sets the resulting filter on it.
     */
    void onGetGptSQLResult(GptSQLEventArgs eventArgs);
}
