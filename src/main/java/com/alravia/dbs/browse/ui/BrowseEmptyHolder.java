/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.alravia.dbs.browse.ui;

class BrowseEmptyHolder {
}
