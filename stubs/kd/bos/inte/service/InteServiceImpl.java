/*
 * Stand-in for the host platform's internationalization service: the enabled languages are the
 * inte_enabledlang rows of the data set, in stored order.
 */
package kd.bos.inte.service;

import java.util.List;
import java.util.stream.Collectors;

import kd.bos.inte.api.EnabledLang;
import kd.bos.stub.EntityStore;

public class InteServiceImpl {
    public List<EnabledLang> getEnabledLang() {
        return EntityStore.rows("inte_enabledlang").stream()
                .map(row -> new EnabledLang(row.getString("number"), row.getBoolean("isdefault")))
                .collect(Collectors.toList());
    }
}
