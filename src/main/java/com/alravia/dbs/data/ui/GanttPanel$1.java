package com.alravia.dbs.data.ui;

import com.jidesoft.scale.DefaultPeriodConverter;

/**
 * Labels each scale column with its integer step number. The end value is ignored.
 */
class GanttPanel$1 extends DefaultPeriodConverter {
    final GanttPanel owner;

    GanttPanel$1(GanttPanel owner, String name) {
        super(name);
        this.owner = owner;
    }

    /**
     * For example, start 7 gives "7".
     */
    public String formatValue(Integer s, Integer e) {
        return String.valueOf(s);
    }

    /**
     * For example, start 7 gives "Step 7".
     */
    public String getStepDescription(Integer s, Integer e) {
        return "Step " + this.formatValue(s, e);
    }

    public String getDescription(Object start, Object end) {
        return this.getStepDescription((Integer)start, (Integer)end);
    }

    public String getText(Object start, Object end) {
        return this.formatValue((Integer)start, (Integer)end);
    }
}
