/*
 * Shared stroke widths, dash patterns and a 20% alpha SRC_ATOP composite.
 */
package com.alravia.dbs.diagram.ui;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;

public class Strokes {

	public static final BasicStroke THIN_STROKE = new BasicStroke(1f);

	public static final BasicStroke MEDIUM_STROKE = new BasicStroke(3f);

	public static final BasicStroke THICK_STROKE = new BasicStroke(6f);

	public static final AlphaComposite TRANSLUCENT_COMPOSITE = AlphaComposite
			.getInstance(AlphaComposite.SRC_ATOP, 0.2f);

	/**
	 * Draws 2 px dashes with 2 px gaps; the dotted stroke below uses 1 on and 3 off, and its
	 * square caps extend each dot by half the line width.
	 */
	public static final BasicStroke DASHED_STROKE = new BasicStroke(1f,
			BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 1.0f, new float[] {
					2f, 2f }, 0.0f);

	public static final BasicStroke DOTTED_STROKE = new BasicStroke(1f,
			BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER, 1.0f, new float[] {
					1f, 3f }, 0.0f);

}
