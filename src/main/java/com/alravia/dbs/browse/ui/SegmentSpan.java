package com.alravia.dbs.browse.ui;

/**
 * 2 Frame half intersection. Used to determine the best relation or the
 * nearest line of two frames.
 */

class SegmentSpan {

    /**
     * owner is stored but never read by computeSpan.
     */
    SegmentSpan( BrowseDesktop browseDesktop ){
        this.owner = browseDesktop;
    }

    public int start;
    public int end;
    final BrowseDesktop owner;

    /**
     * For disjoint intervals, start and end are the facing edges; for overlapping ones, both are
     * the middle of the overlap. Example: [0,10] and [4,20] give 7.
     */
    public void computeSpan( int intervalA1, int intervalA2, int intervalB1, int intervalB2 ){
        if ( intervalA1 > intervalB2 ){
            start = intervalA1;
            end = intervalB2;
        } else if ( intervalB1 > intervalA2 ){
            start = intervalA2;
            end = intervalB1;
        } else {
            int maxBegin = Math.max( intervalA1, intervalB1 );
            start = end = maxBegin + ( Math.min( intervalA2, intervalB2 ) - maxBegin ) / 2;
        }
    }
}
