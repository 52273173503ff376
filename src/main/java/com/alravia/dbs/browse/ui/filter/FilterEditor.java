/*
 * Contract for column filter editors: build, apply, focus.
 */
package com.alravia.dbs.browse.ui.filter;

import java.awt.Component;

public interface FilterEditor {

    public String getExpression();

    public Component getFocusComponent();

    public boolean apply();
}
