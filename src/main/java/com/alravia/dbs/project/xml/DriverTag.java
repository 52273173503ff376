/*
 * Each constant is an element or attribute name; text matches DOM text nodes.
 */
package com.alravia.dbs.project.xml;

public enum DriverTag {
    drivers, driver, version, database, url, name, text, inst_label, cls, authenticate
}
