/*
 * Factory for titled borders with inner padding. titledBorder puts 10 pixels between the title
 * frame and the content, and titledBorderWithMargin adds an outer empty margin of 15 pixels at the
 * top, left and right and 10 at the bottom.
 */
package com.alravia.dbs.diagram.util.swing;

import javax.swing.BorderFactory;
import javax.swing.border.Border;

public class SwingBorders {

    public static Border titledBorderWithMargin(String title){
        return
                BorderFactory.createCompoundBorder(
                        BorderFactory.createEmptyBorder(15, 15, 10, 15),
                        BorderFactory.createCompoundBorder(
                                BorderFactory.createTitledBorder(title),
                                BorderFactory.createEmptyBorder(10, 10, 10, 10)));
    }

    public static Border titledBorder(String title){
        return
                BorderFactory.createCompoundBorder(
                        BorderFactory.createTitledBorder(title),
                        BorderFactory.createEmptyBorder(10, 10, 10, 10));
    }
}
