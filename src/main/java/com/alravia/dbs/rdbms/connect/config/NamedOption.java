/*
 * Holds an option's fixed code and title, plus start and end positions that callers may change,
 * together with the BalloonPanel that owns it. toString returns the title.
 */
package com.alravia.dbs.rdbms.connect.config;

class NamedOption {
    final public String code;

    final public String title;

    public int startPos;

    public int endPos;

    final BalloonPanel owner;

    public NamedOption(BalloonPanel owner, String code, String title, int startPos, int endPos) {
        this.owner = owner;
        this.title = title;
        this.startPos = startPos;
        this.endPos = endPos;
        this.code = code;
    }

    public String toString() {
        return title;
    }
}
