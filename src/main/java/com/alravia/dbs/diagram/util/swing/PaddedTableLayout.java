/*
 * A TableLayout that puts gaps between cells, eight pixels each way unless other gaps are given.
 */
package com.alravia.dbs.diagram.util.swing;

import info.clearthought.layout.TableLayout;

public class PaddedTableLayout extends TableLayout {

    public PaddedTableLayout(double[][] sizes){
        this(8, 8, sizes);
    }

    public PaddedTableLayout(int hgap, int vgap, double[][] sizes){
        super(sizes);
        setHGap(hgap);
        setVGap(vgap);
    }


}
