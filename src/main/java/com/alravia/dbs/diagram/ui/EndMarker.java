package com.alravia.dbs.diagram.ui;

/**
 * The two ends of one routed relation line in the routing grid: the cell beside the start table
 * where the trace back stopped (startX, startY, startDir) and the cell where the search found the
 * end table (x, y, dir). The path is walked from the start cell to the end cell. Directions are
 * the scheduler's DIR_UP, DIR_RIGHT, DIR_DOWN, DIR_LEFT.
 */
public class EndMarker {

    public final int x;
    public final int y;
    public final int dir;
    public final int startX;
    public final int startY;
    public final int startDir;

    public EndMarker(int startX, int startY, int startDir, int x, int y, int dir) {
        this.x = x;
        this.y = y;
        this.dir = dir;
        this.startX = startX;
        this.startY = startY;
        this.startDir = startDir;
    }
}
