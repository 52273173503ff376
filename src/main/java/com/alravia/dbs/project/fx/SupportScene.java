/*
 * Declares a contract for scenes that display themselves through a single show call.
 */
package com.alravia.dbs.project.fx;

public interface SupportScene{

    void show();
}
