/*
 * Builds the quick tour from a fixed first page, whose heading depends on the welcome flag,
 * followed by the numbered texts from this class's resources. Its "tour" resource name keeps its
 * show setting apart from the tip sets, and isWelcome marks it as the welcome set.
 */
package com.alravia.dbs.tips.tips;

import com.alravia.dbs.deadlock.TipSet;
import com.alravia.dbs.project.ui.frame.Workspace;

@TipSet
public class QuickTourTips extends Tip {

    public QuickTourTips(Workspace workspace, boolean welcome) {
        super(workspace);
        // The intro is added before loading, so it stays at index 0 and resource text 1 becomes
        // index 1. Its {img:} marker is expanded by formatHtml in Tip into a centred image from
        // the resources folder.
        tips.add((welcome ? "<h1>Welcome to DbSchema</h1>" : "<h1>DbSchema Quick Tour</h1>")
                + "<p>" +
                "DbSchema is a easy-to-use database tool focused on:" +
                "<ul>" +
                "<li>interactive diagrams " +
                "<li>relational browse of data" +
                "<li>visual query builder" +
                "<li>sql editor" +
                "<li>own project, multiple databases" +
                "</ul>" +
                "To understand how to use it please follow this tour. " +
                "It's worth reading ! DbSchema is different from the other tools. Press 'Next' to start the tour.<br>" +
                "{img:tour/logo.png}");
        loadTips(QuickTourTips.class);
    }

    @Override
    public String getTitle() {
        return "Quick tour";
    }

    @Override
    public String getDialogTitle() {
        return "DbSchema";
    }

    @Override
    public String getHeading() {
        return "Quick Tour";
    }

    @Override
    public String getResourceName() {
        return "tour";
    }

    @Override
    public boolean isGroup() {
        return false;
    }

    @Override
    public boolean isWelcome() {
        return true;
    }

}
