/*
 * File chooser view that picks an icon from a file's name suffix; the icons are loaded once when
 * the class initializes.
 */
package com.alravia.dbs.dialogs;

import java.io.File;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.filechooser.FileView;

import com.alravia.dbs.diagram.util.swing.SwingUtils;

/**
 * This class returns an icon based on the document type it represents.
 */
public class FileIconView extends FileView {
    private static final ImageIcon XML_ICON = SwingUtils.loadIcon("xml.png");
    private static final ImageIcon HTML_ICON = SwingUtils.loadIcon("html.png");
    private static final ImageIcon SQL_ICON = SwingUtils.loadIcon("sql.png");
    private static final ImageIcon JAR_ICON = SwingUtils.loadIcon("jar.png");
    private static final ImageIcon IMAGE_ICON = SwingUtils.loadIcon("image.png");


    @Override
    public Icon getIcon(File f) {
        // Returning null for folders and unmatched names leaves the look and feel's default icon
        // in place.
        if (f.isDirectory()) {
            return null;
        }
        String filename = f.getName();
        // Suffix checks are case-sensitive, so report.xml gets the XML icon but REPORT.XML gets
        // null; .htm and .html share one icon, as do .jar and .zip and the three image types.
        if (filename.endsWith(".xml")) return XML_ICON;
        if (filename.endsWith(".html")) return HTML_ICON;
        if (filename.endsWith(".htm")) return HTML_ICON;
        if (filename.endsWith(".sql")) return SQL_ICON;
        if (filename.endsWith(".jar")) return JAR_ICON;
        if (filename.endsWith(".zip")) return JAR_ICON;
        if (filename.endsWith(".gif")) return IMAGE_ICON;
        if (filename.endsWith(".jpg")) return IMAGE_ICON;
        if (filename.endsWith(".png")) return IMAGE_ICON;


        return null;
    }
}
