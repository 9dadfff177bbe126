/*
 * The example's one extension plugin, the kind a customer writes for the model path of
 * SmartSearchGptService: its "model" reads the user's input as a filter text and hands the filter
 * back on the event args. It is registered in META-INF/services under the plugin interface.
 */
package example;

import kd.bos.orm.query.QFilter;
import kd.sdk.hr.hbp.business.extpoint.smartsearch.GptSQLEventArgs;
import kd.sdk.hr.hbp.business.extpoint.smartsearch.IGptCustomExtPlugin;

public class CustomerGptPlugin implements IGptCustomExtPlugin {

    @Override
    public void onGetGptSQLResult(GptSQLEventArgs eventArgs) {
        eventArgs.setqFilter(QFilter.of(eventArgs.getInput()));
    }
}
