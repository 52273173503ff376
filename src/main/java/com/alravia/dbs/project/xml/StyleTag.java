/*
 * Lowercase identifiers; valueOf and name() match them by exact declared spelling.
 */
package com.alravia.dbs.project.xml;

public enum StyleTag {
    folder, name, family, color, color1, color2, color3, color4, value, text, file, bool, font, gradient, style, integer, list,
    size, foreground, background, bold, italic;
}
