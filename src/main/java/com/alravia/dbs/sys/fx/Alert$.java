package com.alravia.dbs.sys.fx;

/**
 * The alert of the forms player; see {@link FxAlert}.
 */
public class Alert$ extends FxAlert {
}
