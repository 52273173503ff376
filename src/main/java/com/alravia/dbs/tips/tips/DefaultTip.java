/*
 * Base for the tip-of-the-day sets: it fixes their dialog title and heading and marks a set as
 * neither a group nor a welcome tour.
 */
package com.alravia.dbs.tips.tips;

import com.alravia.dbs.project.ui.frame.Workspace;

public abstract class DefaultTip extends Tip {

    public DefaultTip(Workspace workspace) {
        super(workspace);
    }

    @Override
    public String getDialogTitle() {
        return "Tip of the Day";
    }

    @Override
    public String getHeading() {
        return "Did you know ... ?";
    }

    /**
     * Tip uses this name in the shown-panel key, so every subclass that keeps it shares one show
     * setting.
     */
    @Override
    public String getResourceName() {
        return "tips";
    }

    @Override
    public boolean isGroup() {
        return false;
    }

    @Override
    public boolean isWelcome() {
        return false;
    }

}
