/*
 * Saves a Swing component to an image file in PNG, GIF or JPG format. The constructor picks the
 * file type from the format string and opens a save dialog. When a file is chosen, `renderImage`
 * draws the component onto a white off-screen canvas and `ImageIO` writes it out. A success or
 * error message box follows.
 */
package com.alravia.dbs.diagram.util.print;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

import com.alravia.dbs.deadlock.Logger;
import com.alravia.dbs.dialogs.FileChooserTask;
import com.alravia.dbs.dialogs.FileDialogMode;
import com.alravia.dbs.dialogs.FileType;

public class ComponentImageSaver {


    public ComponentImageSaver(JFrame frame, JComponent component, final String format) {
        // The preferred size is truncated to whole pixels and used as the image size.
        this(frame, component, format, (int) component.getPreferredSize().getWidth(), (int) component.getPreferredSize().getHeight());
    }

    public ComponentImageSaver(final JFrame frame, final JComponent component, final String format, final int width, final int height) {
        FileType fileType = null;
        // The null check comes before the format check, so a null component fails even when the
        // format is unrecognised.
        if (component == null) {
            throw new NullPointerException("Trying to print NULL component.");
        }
        if ("png".equals(format)) {
            fileType = FileType.PNG;
        } else if ("gif".equals(format)) {
            fileType = FileType.GIF;
        } else if ("jpg".equals(format)) {
            fileType = FileType.JPG;
        }
        // Any format other than exactly "png", "gif" or "jpg" (case-sensitive) leaves `fileType`
        // null: no dialog opens and nothing is reported.
        if (fileType != null) {
            new FileChooserTask(frame, "Save image file", fileType, FileDialogMode.save) {
                @Override
                protected void onFileChosen(File file) {
                    try {
                        Logger.logInfo("Print as image ( size: " + width + ", " + height + " format: " + format);
                        // The image is rendered only here, after the file is picked, so it shows
                        // the component as it is at that moment.
                        ImageIO.write(renderImage(component, width, height), format, file);
                        JOptionPane.showMessageDialog(frame, "Image file created.", "Print Diagram as Image", JOptionPane.INFORMATION_MESSAGE);
                    } catch (Exception e) {
                        Logger.logErrorWithThrowable("Error in print diagram as image", e);
                        JOptionPane.showMessageDialog(frame, "Exception when printing to image: " + e, "Error", JOptionPane.ERROR_MESSAGE);
                    }

                }

            };

        }
    }

    /**
     * Creates an offscreen image of the specified component.
     *
     * @param component Component to capture.
     * @return The captured image.
     */
    public static BufferedImage renderImage(Component component, int width, int height) {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics g = image.createGraphics();
        g.clipRect(0, 0, width, height);
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, width, height);
        g.setColor(Color.BLACK);
        Font f = new Font("Monospaced", Font.PLAIN, 12);
        g.setFont(f);
        final String copyrightText = "Generated using DbSchema";
        // The text is right-aligned 12 px from the right edge, with its baseline 14 px above the
        // bottom; for an 800-wide image and a 168 px text width, x = 800 - 168 - 12 = 620.
        g.drawString(copyrightText, (width - g.getFontMetrics(f).stringWidth(copyrightText)) - 12, height - 12 - 2);
        // The component is printed after the text, so anything it paints in that corner is drawn
        // on top of it.
        component.printAll(g);
        return image;
    }

}
