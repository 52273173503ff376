/*
 * Static helpers that run a query or a metadata call on a ConnectionSession and turn each result
 * row into schema objects (procedures, functions, triggers, sequences) or into a node's source
 * text. They keep no state between calls. Each one wraps its work in a Watchdog start and stop and
 * closes its result after the last row. The query helpers read names from column 1 and, where
 * present, extra data from column 2.
 */
package com.alravia.dbs.rdbms.reverseEngineer.schema;

import com.alravia.dbs.deadlock.Watchdog;
import com.alravia.dbs.diagram.util.common.StreamReader;
import com.alravia.dbs.diagram.util.common.TextUtils;
import com.alravia.dbs.layout.model.Routine;
import com.alravia.dbs.layout.model.Schema;
import com.alravia.dbs.layout.model.TableLayout;
import com.alravia.dbs.rdbms.connect.config.ConnectionSession;
import com.alravia.dbs.rdbms.connect.config.ResultSetWrapper;
import com.alravia.dbs.rdbms.connect.config.SqlQuery;
import com.alravia.dbs.sql.statement.DbObjectNode;

import lombok.SneakyThrows;

import java.io.IOException;
import java.sql.Clob;
import java.sql.ResultSet;
import java.sql.SQLException;

public class ProcedureReader {

    /**
     * Sets the node's label to the first column of the rows, joined in row order, so source split
     * over many rows builds up. Text the node held before, as from an earlier import, is replaced.
     */
    public static void extractSql( ConnectionSession connection, DbObjectNode node, SqlQuery query ) throws IOException, SQLException {
        Watchdog.startWatch( "extract using SQL :" + query );
        ResultSetWrapper resultSetWrapper = connection.executeQuery( query );
        Object source;
        boolean firstRow = true;
        while ( resultSetWrapper.next() ) {
            // Only column 1 is read. A CLOB is read as a stream through StreamReader, and any
            // other value through String.valueOf.
            source = resultSetWrapper.getObject( 1 );
            String sql;
            if ( source instanceof Clob )
                sql = StreamReader.readString( ( ( Clob ) source ).getAsciiStream(), 100000 );
            else
                sql = String.valueOf( source );
            if ( sql != null ) {
                // Example: "a\n\r\nb" becomes "a\n\nb" after the first replacement and "a\nb"
                // after the second.
                sql = sql.replaceAll( "\n\r", "\n" ).replaceAll( "\n\n", "\n" );
                // A row holding a single line break adds no text of its own.
                if ( "\n".equals( sql ) )
                    sql = "";
                String originalSql = node.getLabel();
                // The text of earlier rows is kept, and the new text goes after a line break that
                // is added only if the label lacks one.
                if ( !firstRow && TextUtils.isNotBlank( originalSql ) ) {
                    sql = originalSql + ( originalSql.endsWith( "\n" ) ? "" : "\n" ) + sql;
                }
                node.setLabel( sql );
                // Cleared only after a row was used, so every later row appends to the label.
                firstRow = false;
            }
        }
        resultSetWrapper.close();
        Watchdog.stopWatch();
    }

    public static void listProcedures( ConnectionSession connection, Schema schema, SqlQuery query ) {
        Watchdog.startWatch( "list procedures for schema " + schema );
        ResultSetWrapper resultSetWrapper = connection.executeQuery( query );
        while ( resultSetWrapper.next() ) {
            // Column 1 of each row is the procedure name; the query decides which routines are
            // listed.
            schema.newProcedure( resultSetWrapper.getString( 1 ) );
        }
        resultSetWrapper.close();
        Watchdog.stopWatch();
    }

    @SneakyThrows
    public static void listProcedureNames( ConnectionSession connection, Schema schema ) {
        Watchdog.startWatch( "listing procedure & functions names for schema " + schema );
        // A null name pattern lists every routine of the catalog and schema. @SneakyThrows lets
        // SQLException pass without being declared.
        ResultSet procedures = connection.getMetaData().getProcedures( schema.getCatalog(), schema.getSchemaName(), null /* all */ );
        while ( procedures.next() ) {
            final String name = procedures.getString( 3 );
            // Column 8 is PROCEDURE_TYPE, and only procedureNoResult (1) counts as a procedure, so
            // routines of unknown type or that return a result become functions. Column 7,
            // REMARKS, becomes the description.
            final boolean isProcedure = ( procedures.getShort( 8 ) == 1 );
            ( isProcedure ? schema.newProcedure( name ) : schema.newFunction( name ) ).setDescription( procedures.getString( 7 ) );
        }
        procedures.close();
        Watchdog.stopWatch();
    }

    public static void listFunctions( ConnectionSession connection, Schema schema, SqlQuery query ) {
        Watchdog.startWatch( "list procedures for schema " + schema );
        ResultSetWrapper resultSetWrapper = connection.executeQuery( query );
        while ( resultSetWrapper.next() ) {
            // Column 1 is the function name; the query decides which rows are listed.
            schema.newFunction( resultSetWrapper.getString( 1 ) );
        }
        resultSetWrapper.close();
        Watchdog.stopWatch();
    }

    public static void listTriggers( ConnectionSession connection, Schema schema, SqlQuery query ) {
        Watchdog.startWatch( "list triggers for schema " + schema );
        ResultSetWrapper resultSetWrapper = connection.executeQuery( query );
        final int columnCount = resultSetWrapper.getColumnCount();
        while ( resultSetWrapper.next() ) {
            // an optional second column holds the table name
            final String tableName = ( columnCount > 1 ) ? resultSetWrapper.getString( 2 ) : null;
            // With a single column, or a null table name, the trigger is created without a table.
            final TableLayout table = tableName != null ? schema.findTable( tableName ) : null;
            schema.newTriggerOn( resultSetWrapper.getString( 1 ), table );
        }
        resultSetWrapper.close();
        Watchdog.stopWatch();
    }

    @SneakyThrows
    public static void listSequences( ConnectionSession connection, Schema schema, SqlQuery query ) {
        Watchdog.startWatch( "list sequences for schema " + schema );
        ResultSetWrapper resultSetWrapper = connection.executeQuery( query );
        while ( resultSetWrapper.next() ) {
            // The name is read straight from the underlying ResultSet. An optional second column
            // gives the value, read as a long and narrowed to int.
            final Routine sequence = schema.newSequence( resultSetWrapper.resultSet.getString( 1 ) );
            if ( resultSetWrapper.getColumnCount() > 1 ) {
                sequence.setValue( ( int ) resultSetWrapper.getLong( 2 ) );
            }
        }
        resultSetWrapper.close();
        Watchdog.stopWatch();
    }

}
