/*
 * Reads the primary keys and indexes of a schema's related tables from JDBC metadata into their
 * table layouts. Each metadata row is passed, one column at a time, to addIndexColumn. That method
 * keeps a pending index in four fields (table, name, type, columns by position) and calls
 * flushIndex whenever a new index begins. flushIndex turns the pending columns into an Index on
 * the table and clears the state, so it must also be called after each result set. After both
 * reads, indexes over the same columns are merged by marking one of them modified. Primary key
 * columns are then moved first and the table is refreshed.
 */
package com.alravia.dbs.rdbms.reverseEngineer.schema;

import com.alravia.dbs.deadlock.Logger;
import com.alravia.dbs.deadlock.Watchdog;
import com.alravia.dbs.diagram.model.NodeSet;
import com.alravia.dbs.layout.model.Column;
import com.alravia.dbs.layout.model.Index;
import com.alravia.dbs.layout.model.IndexType;
import com.alravia.dbs.layout.model.Schema;
import com.alravia.dbs.layout.model.TableLayout;
import com.alravia.dbs.rdbms.DatabaseDialect;
import com.alravia.dbs.rdbms.connect.config.ConnectionSession;
import com.alravia.dbs.rdbms.connect.config.ProgressMonitor;

import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Set;

public class IndexImporter {

    public void importIndexes( ConnectionSession connection, Schema schema, NodeSet nodeSet, ProgressMonitor progressMonitor ) throws ClassNotFoundException, IllegalAccessException, InstantiationException, SQLException {

        Watchdog.startWatch( "SYNC: import indexes for " + schema );
        DatabaseMetaData dbmd = connection.getMetaData();
        for ( TableLayout table : schema.tables ) {
            // Tables the node set does not relate to are skipped.
            if ( nodeSet.isRelated( table ) ) {
                if ( progressMonitor.isCancelled() ) {
                    Watchdog.stopWatch();
                    // A cancel returns before the next table, so the watch is stopped here as well
                    // as at the normal end.
                    return;
                }
                progressMonitor.setMessage( "Indexes for " + connection.getFormatter().format( table ) );

                // primary key columns
                ResultSet pks = dbmd.getPrimaryKeys( schema.getCatalog(), schema.getSchemaName(), table.getName() );
                // getPrimaryKeys columns used: 4 is COLUMN_NAME, 5 is KEY_SEQ (the position in the
                // key), and 6 is PK_NAME, which may be null and then gets a generated name.
                while ( pks.next() ) {
                    if ( progressMonitor.isCancelled() ) break;
                    Column column = table.columns.getByName( pks.getString( 4 ) );
                    if ( column != null ) {
                        // A key column is NOT NULL, also where the driver reports it nullable
                        // (SQLite); a primary key over a nullable column refreshes to unique.
                        column.setMandatory( true );
                        addIndexColumn( false, table, pks.getString( 6 ), IndexType.PRIMARY_KEY, column, pks.getShort( 5 ) );
                    } else
                        Logger.logError( "SYNC: importing index " + pks.getString( 6 ) + " failed to find column " + pks.getString( 4 ) );
                }
                // Writes the last key collected, since addIndexColumn only flushes when a
                // following index starts.
                flushIndex();
                pks.close();

                // All indexes, Unique indexes and normal indexes
                ResultSet idxinfo = dbmd.getIndexInfo( schema.getCatalog(), schema.getSchemaName(), table.getName(), false, true );
                while ( idxinfo.next() ) {
                    if ( progressMonitor.isCancelled() ) break;
                    // Rows without a column name, such as table statistic rows, are skipped.
                    if ( idxinfo.getString( 9 ) != null ) {
                        Column column = table.columns.getByName( idxinfo.getString( 9 ) );
                        if ( column != null )
                            addIndexColumn( true,
                                            table,
                                            idxinfo.getString( 6 ),
                                            idxinfo.getBoolean( 4 ) ? IndexType.NORMAL : IndexType.UNIQUE,
                                            column,
                                            idxinfo.getShort( 8 )
                                    );
                        else
                            Logger.logError( "SYNC: importing index " + idxinfo.getString( 6 ) + " failed to find column " + idxinfo.getString( 9 ) );
                    }
                }
                flushIndex();
                idxinfo.close();

                // Merge same indexes with different names
                for ( Index i1 : table.indexes ) {
                    for ( Index i2 : table.indexes ) {
                        // An index already marked is skipped, so of two equal indexes one stays.
                        if ( i2 != i1 && !i1.isModified() && !i2.isModified() ) {
                            // Of two indexes over the same columns, a primary key is never the one
                            // marked. For two plain indexes, i1 is marked, and i2 is then skipped
                            // by the check above.
                            if ( Index.sameColumns( i1.getColumns(), i2.getColumns() ) ) {
                                ( i1.getType() == IndexType.PRIMARY_KEY ? i2 : i1 ).markModified();
                            }
                        }
                    }
                }
                table.movePrimaryKeyColumnsFirst();
                table.refresh();
                progressMonitor.complete();
            }
        }
        Watchdog.stopWatch();
    }

    /**
     * Pending index collected by addIndexColumn and written by flushIndex. It is reset to null and
     * empty after each flush.
     */
    private String indexName = null;
    private TableLayout table = null;
    private IndexType indexType = null;
    /**
     * Maps a key position (Integer) to its Column. Positions come from KEY_SEQ or
     * ORDINAL_POSITION.
     */
    private final HashMap columnsByPosition = new HashMap();

    /**
     * When wrapDistinctIndexes is true, a change of table flushes the pending index; primary key
     * rows pass false.
     */
    private void addIndexColumn( boolean wrapDistinctIndexes, TableLayout addIndexTable, String addIndexName, IndexType newIndexType, Column column, int position ) {
        final DatabaseDialect dialect = addIndexTable.schema.project.getDialect();

        // A missing name, or "Primary" in any case, is replaced by a generated name whose prefix
        // depends on the type, put in the dialect's identifier case.
        if ( addIndexName == null || addIndexName.length() == 0 || "Primary".equalsIgnoreCase( addIndexName ) ) {
            String proposeName;
            switch ( newIndexType ) {
                case UNIQUE: {
                    proposeName = "uni_" + addIndexTable.getName();
                    break;
                }
                case PRIMARY_KEY: {
                    proposeName = "pk_" + addIndexTable.getName();
                    break;
                }
                default: {
                    proposeName = "idx_" + addIndexTable.getName();
                    break;
                }
            }
            proposeName = dialect.toIdentifierCase( proposeName );
            // check for duplications
            addIndexName = proposeName;
            // If the proposed name is already used by any index of any table in the schema
            // (compared without case), the loop tries proposed_001, then proposed_002, until a
            // free name is found.
            DecimalFormat decimalFormat = new DecimalFormat( "000" );
            int count = 0;
            boolean nameTaken;
            do {
                nameTaken = false;
                for ( TableLayout otherTable : addIndexTable.getSchema().tables ) {
                    for ( Index otherIndex : otherTable.indexes ) {
                        if ( addIndexName.equalsIgnoreCase( otherIndex.getName() ) ) {
                            nameTaken = true;
                        }
                    }
                }
                if ( nameTaken ) {
                    addIndexName = proposeName + "_" + decimalFormat.format( ++count );
                }
            } while ( nameTaken );
        }

        // A position seen again can only start a new index. Example: two unnamed unique indexes on
        // one table both get the same generated name, so only the repeated position 1 separates
        // them.
        if ( ( wrapDistinctIndexes && table != null && table != addIndexTable )                   || // another table
             ( indexName != null && addIndexName != null && !indexName.equals( addIndexName ) )       || // another index
             ( columnsByPosition.get( position ) != null )                                               // position already taken
           ) {
            flushIndex();                                                                               // flush stack
        }

        // add to stack
        this.table = addIndexTable;
        indexName = addIndexName;
        indexType = newIndexType;
        columnsByPosition.put( position, column );
    }

    private void flushIndex() {
        if ( columnsByPosition.isEmpty() ) {
            return;
        }
        // Columns are added from the lowest to the highest position, so the key order holds
        // whatever order the rows arrived in.
        int floor = Integer.MAX_VALUE;
        int ceil = Integer.MIN_VALUE;
        for ( int key : ( Set<Integer> ) columnsByPosition.keySet() ) {
            if ( key < floor ) {
                floor = key;
            }
            if ( key > ceil ) {
                ceil = key;
            }
        }

        StringBuilder sb = new StringBuilder( "Flush index " );
        sb.append(indexName ).append(" columns: ");

        if ( "PRIMARY".equalsIgnoreCase( indexName ) ) {
            // an index named PRIMARY gets a generated primary key name
            indexName = table.schema.uniqueIndexName( "Pk" + table.getName() );
        }

        // An index read before, as on a second import, gets its columns again instead of a twin.
        Index index = table.indexes.getByName( indexName );
        if ( index == null ) {
            index = table.addIndex( indexName );
        } else {
            index.clearColumns();
        }
        // A null type leaves the type the Index already has.
        if ( indexType != null ) {
            index.setType( indexType );
        }
        for ( int x = floor; x <= ceil; x++ ) {
            Column column = ( Column ) columnsByPosition.get( x );
            index.addColumn( column );
            sb.append(column);
        }
        // Reset so the next addIndexColumn starts a fresh index.
        table = null;
        indexName = null;
        columnsByPosition.clear();
    }
}
