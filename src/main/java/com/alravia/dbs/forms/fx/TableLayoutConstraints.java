package com.alravia.dbs.forms.fx;

/**
 * The cells an actor covers in its panel (col1..col2, row1..row2, both inclusive) and its
 * alignment: the clearthought constraints.
 */
public class TableLayoutConstraints extends info.clearthought.layout.TableLayoutConstraints {

    public TableLayoutConstraints(int col1, int row1, int col2, int row2, int hAlign, int vAlign) {
        super(col1, row1, col2, row2, hAlign, vAlign);
    }

    public TableLayoutConstraints(String cells) {
        super(cells);
    }
}
