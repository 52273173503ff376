/*
 * Callout anchor corners with integer codes; NO, code -1, is the callout default.
 */
package com.alravia.dbs.diagram.model;

public
enum CalloutPosition {
    SV(0),
    SE(1),
    NV(3),
    NE(2),
    NO(-1);

    private final int code;

    CalloutPosition(int _code) {
        code = _code;
    }

    public int getCode() {
        return code;
    }
}
