/*
 * Scan phases for StackTraces.formatFrames: before, on and after matching frames.
 */
package com.alravia.dbs.deadlock;

enum FrameKind{
    down,
    content,
    up;
}
