/*
 * Stand-in for the host platform's timeline configuration of an entity.
 */
package kd.hr.hbp.business.service.timeline.dao;

public class TimelineEntityConf {
    private final boolean logicDelete;

    public TimelineEntityConf(boolean logicDelete) {
        this.logicDelete = logicDelete;
    }

    public boolean getLogicDelete() {
        return logicDelete;
    }
}
