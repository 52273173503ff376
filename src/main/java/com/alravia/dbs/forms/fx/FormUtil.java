package com.alravia.dbs.forms.fx;

import com.alravia.dbs.forms.model.actors.Actor;
import com.alravia.dbs.forms.model.actors.ActorType;
import com.alravia.dbs.forms.model.actors.PanelActor;
import com.alravia.dbs.forms.model.actors.TabbedPaneActor;

import java.util.List;

/**
 * Helpers of the form screens.
 */
public class FormUtil {

    /**
     * The HTML of a panel, ready for a web view that has no address of its own: the links of the
     * web server (/project/form?…) become addresses on this machine.
     */
    public static String prepareHtml(String html) {
        return html.replace("href=\"/", "href=\"http://localhost/");
    }

    /**
     * Adds to the list the actors of that type inside the panel, its inner panels and tabs
     * included, except the one given.
     */
    public static void collectActors(PanelActor panel, ActorType type, Actor except, List<Actor> result) {
        for (Actor actor : panel.children) {
            if (actor.type == type && actor != except) {
                result.add(actor);
            }
            if (actor instanceof PanelActor) {
                collectActors((PanelActor) actor, type, except, result);
            } else if (actor instanceof TabbedPaneActor) {
                for (PanelActor tab : ((TabbedPaneActor) actor).tabs) {
                    collectActors(tab, type, except, result);
                }
            }
        }
    }
}
