/*
 * Stand-in for the host platform's store of data-sync configuration snapshots. The stand-in's
 * sync side takes up each configuration change as soon as it is sent, so no change is ever
 * left pending.
 */
package kd.bos.dts.init;

import java.util.Collections;
import java.util.List;

public enum DtsSnapConfigDao {
    instance;

    /**
     * The configuration changes the sync side has not taken up yet: always none here.
     */
    public List<String> getDtsConfigChanged(String entity, String destType, String region, String mappingRule) {
        return Collections.emptyList();
    }
}
