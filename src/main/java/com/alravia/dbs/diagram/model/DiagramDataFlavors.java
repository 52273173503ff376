/*
 * Carries tree paths as clipboard or drag data in two flavors: the path list itself for transfers
 * within one JVM, and text built by IdentifierChars.formatPaths with the dialect given at
 * construction. The constructor copies the paths into its own list, so later changes to the
 * caller's list are not seen.
 */
package com.alravia.dbs.diagram.model;

import com.alravia.dbs.rdbms.DatabaseDialect;
import com.alravia.dbs.sql.ui.IdentifierChars;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.swing.tree.TreePath;

public
class DiagramDataFlavors implements Transferable, Serializable {
    /**
     * Flavor for lists of tree paths.
     */
    public static final DataFlavor TREE_PATH_FLAVOR = new DataFlavor(DataFlavor.javaJVMLocalObjectMimeType + ';' +
            "class=" + TreePath.class.getName(), "Tree Path");

    private final DatabaseDialect database;

    private final List paths = new ArrayList();

    public final DataFlavor flavors[] = {TREE_PATH_FLAVOR, DataFlavor.stringFlavor};

    public DiagramDataFlavors(List _paths, DatabaseDialect _database) {
        database = _database;
        paths.clear();
        paths.addAll(_paths);
    }

    @Override
    public synchronized DataFlavor[] getTransferDataFlavors() {
        return flavors;
    }

    @Override
    public boolean isDataFlavorSupported(DataFlavor flavor) {
        // Any flavor whose representation class is TreePath matches, not only TREE_PATH_FLAVOR;
        // text must be the stringFlavor instance itself.
        return (flavor.getRepresentationClass() == TreePath.class ||
                flavor == DataFlavor.stringFlavor);
    }

    @Override
    public synchronized Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException {
        if (flavor.getRepresentationClass() == TreePath.class) {
            // Hands out the internal list itself, so the receiver shares it with this object.
            return paths;
        } else if (flavor == DataFlavor.stringFlavor) {
            return IdentifierChars.formatPaths(paths, database);
        }
        // Every other flavor fails here, matching what isDataFlavorSupported accepts.
        throw new UnsupportedFlavorException(flavor);
    }
}
