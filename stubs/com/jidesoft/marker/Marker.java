package com.jidesoft.marker;

/**
 * Stand-in for JIDE's commercial Marker (not on any registry): a marked stretch of an editor's
 * text, from a start offset to an end offset, with a type that picks how it is drawn and a tool
 * tip. The editor's marker model moves the offsets as the text is edited.
 */
public class Marker {

    private int startOffset;
    private int endOffset;
    private final int type;
    private final String toolTipText;

    public Marker(int startOffset, int endOffset, int type, String toolTipText) {
        this.startOffset = startOffset;
        this.endOffset = endOffset;
        this.type = type;
        this.toolTipText = toolTipText;
    }

    public int getStartOffset() {
        return startOffset;
    }

    public void setStartOffset(int startOffset) {
        this.startOffset = startOffset;
    }

    public int getEndOffset() {
        return endOffset;
    }

    public void setEndOffset(int endOffset) {
        this.endOffset = endOffset;
    }

    public int getType() {
        return type;
    }

    public String getToolTipText() {
        return toolTipText;
    }
}
