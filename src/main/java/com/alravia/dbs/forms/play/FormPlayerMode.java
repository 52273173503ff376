package com.alravia.dbs.forms.play;

/**
 * Where a form application plays: in a JavaFX window, or in the browser from the web server.
 */
public enum FormPlayerMode {
    JavaFx, Web
}
