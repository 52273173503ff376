/*
 * Builds the geometry for connector end markers at one size: straight, curved, plain, fork,
 * crow's-foot and arc paths drawn in a size-by-size box, plus rotated and mirrored copies. The
 * constructor does all the work, and the public fields are read directly. In crowFootShapes,
 * plainShapes and forkShapes, indices 0 to 2 hold the path turned 90, 180 and 270 degrees, and
 * index 3 holds it unturned. The drawArrowsOnRelationEnd setting is read once, so only instances
 * built after a change pick up the new fork style.
 */
package com.alravia.dbs.diagram.ui;

import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;

import com.alravia.dbs.preferences.AppConfig;

public class ConnectorShapes {

    public final Line2D horizontalLine;
    public final Line2D verticalLine;

    public final GeneralPath straightPath = new GeneralPath();
    public final GeneralPath curvedPath = new GeneralPath();
    public final GeneralPath crowFootPath = new GeneralPath();
    public final GeneralPath plainPath = new GeneralPath();
    public final GeneralPath forkPath = new GeneralPath();
    public final GeneralPath arcPath = new GeneralPath();

    public final AffineTransform mirrorTransform = new AffineTransform();
    public final AffineTransform rotate90Transform = new AffineTransform();
    public final AffineTransform rotate180Transform = new AffineTransform();
    public final AffineTransform rotate270Transform = new AffineTransform();

    public final Shape markerShapes[][];
    public final Shape crowFootShapes[];
    public final Shape plainShapes[];
    public final Shape forkShapes[];
    public final Shape curveShapes[];

    /**
     * Assigned in the constructor; changing it later rebuilds no shape.
     */
    public float size = -1f;

    private static final float CURVE_RATIO = 0.07f;

    public ConnectorShapes(float size) {

        this.size = size;
        // These are fractions of size; with size 12 they give s2=6, s3=4, s4=3, s6=2, s7≈1.71,
        // s23=8, s34=9 and s56=10.
        float s2 = size / 2f;
        float s3 = size / 3f;
        float s4 = size / 4f;
        float s6 = size / 6f;
        float s7 = size / 7f;
        float s23 = 2f * size / 3f;
        float s34 = 3f * size / 4f;
        float s56 = 5f * size / 6f;
        float dxCurve1 = size / 10f;
        float dxCurve2 = size - size / 2.5f;

        // Centre lines across the box: the horizontal one at y=s2 and the vertical one at x=s2.
        horizontalLine = new Line2D.Double(0, s2, size, s2);
        verticalLine = new Line2D.Double(s2, 0, s2, size);

        // ------ Arc Shape --------

        arcPath.moveTo(0, -s2);
        // The arc starts above the box at (0,-s2), bends down to (0,s2), then sweeps up to
        // (size,-s2); with size 12 that is (0,-6), (0,6), (12,-6), so it reaches outside the
        // 0..size box.
        arcPath.quadTo(s4, 0, 0, s2);

        arcPath.quadTo(s34, 0, size, -s2);

        // ------ Straight Shape --------

        straightPath.moveTo(0, s2);
        straightPath.lineTo(s4, s2);
        // Between x=s4 and x=s34 the line bows toward y=s7; with size 12 the control point is (6,
        // 1.71).
        straightPath.quadTo(s2, s7, s34, s2);
        straightPath.lineTo(size, s2);

        // ------ Curve Shape --------

        curvedPath.moveTo(s2, 0);
        // Bends from the top centre (s2,0) to the right centre (size,s2); with size 12 the control
        // point is (6.84, 5.16).
        curvedPath.quadTo(0.57f * size, 0.43f * size, size, s2);

        // ------ Fork Shape --------

        if (AppConfig.drawArrowsOnRelationEnd.getValue()) {

            // With arrows on, the line gets a chevron whose tip is the left end (0,s2) and whose
            // arms reach back to x=s2 at y=s3 and y=s23.
            forkPath.moveTo(0, s2);
            forkPath.lineTo(size, s2);

            forkPath.moveTo(s2, s3);
            forkPath.lineTo(0, s2);
            forkPath.lineTo(s2, s23);

        } else {
            // Without arrows the fork has the same geometry as plainPath: a line with a bar across
            // its middle.
            forkPath.moveTo(0, s2);
            forkPath.lineTo(size, s2);

            forkPath.moveTo(s2, s4);
            forkPath.lineTo(s2, s34);

        }

        // ------ Plain Shape --------

        plainPath.moveTo(0, s2);
        plainPath.lineTo(size, s2);

        plainPath.moveTo(s2, s4);
        plainPath.lineTo(s2, s34);

        // ------ Crow Foot Shape --------

        crowFootPath.moveTo(0, s2);
        crowFootPath.lineTo(size, s2);

        // Two prongs run from the right edge at y=s6 and y=s56 to the point (s3,s2) on the line;
        // with size 12 these are (12,2), (4,6) and (12,10).
        crowFootPath.moveTo(size, s6);
        crowFootPath.lineTo(s3, s2);
        crowFootPath.lineTo(size, s56);

        // ------ Invert the shapes --------

        mirrorTransform.setTransform(-1.0, 0.0, 0.0, 1.0, size, 0.0);

        // Rotating about the box centre (s2,s2) keeps a shape that lies inside the box within the
        // same box.
        rotate90Transform.rotate(Math.PI / 2, s2, s2);
        rotate180Transform.rotate(Math.PI, s2, s2);
        rotate270Transform.rotate(3 * Math.PI / 2, s2, s2);

        // The unturned path goes last, at index 3, as in plainShapes and forkShapes.
        crowFootShapes = new Shape[]{rotate90Transform.createTransformedShape(crowFootPath),
                rotate180Transform.createTransformedShape(crowFootPath),
                rotate270Transform.createTransformedShape(crowFootPath), crowFootPath};

        plainShapes = new Shape[]{rotate90Transform.createTransformedShape(plainPath),
                rotate180Transform.createTransformedShape(plainPath),
                rotate270Transform.createTransformedShape(plainPath), plainPath};

        forkShapes = new Shape[]{rotate90Transform.createTransformedShape(forkPath),
                rotate180Transform.createTransformedShape(forkPath),
                rotate270Transform.createTransformedShape(forkPath), forkPath};

        // Index 1 flips the arc through x' = size - x, so (0,-6) maps to (12,-6) for size 12.
        // Index 2 turns the arc 180 degrees, and index 3 turns the flipped arc 180 degrees.
        curveShapes = new Shape[]{arcPath,
                mirrorTransform.createTransformedShape(arcPath),
                rotate180Transform.createTransformedShape(arcPath),
                rotate180Transform.createTransformedShape(
                        mirrorTransform.createTransformedShape(arcPath))};

        // A 4-by-4 table in which each row holds two straight centre lines and two turned copies
        // of curvedPath. Rows 0 and 2 use the vertical line at columns 0 and 2, and rows 1 and 3
        // use the horizontal line at columns 1 and 3.
        markerShapes = new Shape[][]{
                {verticalLine, rotate270Transform.createTransformedShape(curvedPath), verticalLine,
                        curvedPath},
                {rotate90Transform.createTransformedShape(curvedPath), horizontalLine, curvedPath,
                        horizontalLine},
                {verticalLine, rotate180Transform.createTransformedShape(curvedPath), verticalLine,
                        rotate90Transform.createTransformedShape(curvedPath)},
                {rotate180Transform.createTransformedShape(curvedPath), horizontalLine,
                        rotate270Transform.createTransformedShape(curvedPath),
                        horizontalLine}};
    }
}
