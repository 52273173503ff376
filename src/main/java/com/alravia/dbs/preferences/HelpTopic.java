/*
 * Lists the help topics as constants, each pairing a help ID with a title. show opens the help
 * viewer at a topic's ID over a given window. It builds a fresh JavaHelp broker on Dbs.helpSet on
 * each call, so calls share nothing but that help set.
 */
package com.alravia.dbs.preferences;

import com.alravia.dbs.Dbs;
import com.alravia.dbs.deadlock.Logger;

import java.awt.Window;

import javax.help.DefaultHelpBroker;

public enum HelpTopic {

    /**
     * Several IDs carry a "#" fragment naming a section of a page another constant also uses, such
     * as objects.html shared by databaseObjects and the per-object topics.
     */
    index("index.page", "Help index"),
    getStarted("get_started.html", "Get started"),
    dbschemaInterface("interface.html", "Application interface"),
    databaseObjects("objects.html", "Databse objects"),
    databaseTable("objects.html#table", "Database table"),
    databaseColumn("objects.html#column", "Database column"),
    databaseIndex("objects.html#index", "Database index"),
    databaseFk("objects.html#fk", "Database fk"),
    databaseConstraint("objects.html#cons", "Database constraint"),
    databaseView("objects.html#view", "Database view"),
    databaseSequence("objects.html#seq", "Database sequence"),
    databaseProcedure("objects.html#proc", "Database procedure"),

    /**
     * connectToDatabaseURL shares connect.html with connectToDatabase, while each constant after
     * them has a page of its own.
     */
    connectToDatabase("connect.html", "Connect to database"),
    connectToDatabaseURL("connect.html#url", "Connect to database URL"),

    connectToCache("connectCache.html", "Connect cache"),
    connectToDb2("connectDb2.html", "Connect DB2"),
    connectToDerby("connectDerby.html", "Connect Derby"),
    connectToInformix("connectInformix.html", "Connect Informix"),
    connectToFirebird("connectFirebird.html", "Connect Firebird"),
    connectToMimer("connectMimer.html", "Connect Mimer"),
    connectToMySql("connectMySql.html", "Connect Mysql"),
    connectToOracle("connectOracle.html", "Connect Oracle"),
    connectToPostgres("connectPostgreSQL.html", "Connect Postgres"),
    connectToSqlite("connectSqlite.html", "Connect Sqlite"),
    connectToSqlServer("connectSqlServer.html", "Connect SqlServer"),
    connectToSybase("connectSybase.html", "Connect Sybase"),


    layout("layout.html", "Layout"),
    layoutAdd("layout_add.html", "Layout add"),
    layoutEdit("layout_edit.html", "Layout edit"),
    layoutComment("layout_comment.html", "Layout comment"),
    layoutPrint("layout_print.html", "Layout print"),

    browse("browse.html", "Browse"),
    browseEdit("browse_edit.html", "Browse edit"),
    browseFilter("browse_filter.html", "Browse filter"),
    browseView("browse_view.html", "Browse view"),

    queryBuilder("query_builder.html", "Query Builder"),
    queryBuilderFilter("query_builder.html#filter", "Query Builder filter"),
    queryBuilderAggregate("query_builder.html#groupby", "Query Builder aggregate"),

    sql("sql.html", "SQL"),
    sqlAutocomplete("sql.html#autocomplete", "SQL autocomplete"),
    sqlRun("sql_run.html", "SQL run"),
    sqlRunQuery("sql_run.html#query", "SQL run single query"),
    sqlRunScript("sql_run.html#script", "SQL run script"),
    sqlSpool("sql_run.html#spool", "SQL spool"),

    synchronization("sync.html", "Synchronization"),
    databaseTemplates("db_templates.html", "Database Templates"),

    concepts("concepts.html", "Concepts"),
    conceptsSchema("concepts_schema.html", "Concepts Schema");


    HelpTopic(String page, String title) {
        this.page = page;
        this.title = title;
    }


    /**
     * Passed to setCurrentID, so it must be an ID the help set's map knows.
     */
    public final String page;
    /**
     * show uses it only for its log line.
     */
    public final String title;


    /**
     * Logging comes first, so a failure while building or showing the broker still leaves a record
     * of the requested topic.
     */
    public void show(Window parent) {
        Logger.logInfo("Show Help " + title );
        DefaultHelpBroker hb = new DefaultHelpBroker(Dbs.helpSet);
        hb.setCurrentID(page);
        hb.setActivationWindow(parent);
        hb.setDisplayed(true);
    }

}
