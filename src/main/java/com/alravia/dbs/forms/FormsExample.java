/*
 * Builds a whole project in code and runs it in two ways. createApplication creates the H2 tables
 * and rows through a session, then builds two forms whose actors are placed in table-layout cells
 * by place. main hands Platform.startup a runnable that shows the project's main form in a JavaFX
 * stage, and after that call it starts the web server for the same project. If the server fails to
 * start, the message goes to the saved console and main returns; nothing here closes the stage.
 */
package com.alravia.dbs.forms;

import com.alravia.common.logging.LoggingSupport;
import com.alravia.dbs.config.system.Sys;
import com.alravia.dbs.forms.fx.TableLayoutConstraints;
import com.alravia.dbs.forms.model.actors.Actor;
import com.alravia.dbs.forms.model.actors.ActorType;
import com.alravia.dbs.forms.model.actors.ButtonActor;
import com.alravia.dbs.forms.model.actors.ChartActor;
import com.alravia.dbs.forms.model.actors.FormUrl;
import com.alravia.dbs.forms.model.actors.ListActor;
import com.alravia.dbs.forms.model.actors.MenuItemType;
import com.alravia.dbs.forms.model.actors.PanelActor;
import com.alravia.dbs.forms.model.data.FormScriptType;
import com.alravia.dbs.forms.model.unit.Form;
import com.alravia.dbs.forms.model.variables.ActionVariable;
import com.alravia.dbs.forms.play.html.servlets.JettyServer;
import com.alravia.dbs.forms.play.javaFx.FormFxPlayTask;
import com.alravia.dbs.project.fx.frame.Workspace;
import com.alravia.dbs.rdbms.connect.config.DatabaseConnection;
import com.alravia.dbs.rdbms.connect.config.DatabaseSession;
import com.alravia.dbs.rdbms.connect.config.DriverRegistry;
import com.alravia.dbs.rdbms.connect.config.JdbcDriver;
import com.alravia.dbs.schema.Layout;
import com.alravia.dbs.schema.Project;

import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.PreparedStatement;

import javafx.application.Platform;
import javafx.scene.Scene;
import javafx.stage.Stage;

/**
 * A small form application, played in a JavaFX window and served on the web: the page "Sales"
 * shows a table and a pie chart of an H2 database made in a new temporary folder, and links to
 * the page "Customers". The first argument is the web server's port (by default the forms port
 * of the settings).
 */
public class FormsExample {

    public static void main(String[] args) throws Exception {
        // A first argument that is not a number ends main with NumberFormatException before any
        // folder is made.
        int port = args.length > 0 ? Integer.parseInt(args[0]) : Sys.config.formsJettyPort.getInt();
        // Each run gets a new folder, so the database below starts empty and the CREATE TABLE
        // statements meet no existing tables.
        Path folder = Files.createTempDirectory("forms-example");
        // The log goes to the example's folder; from here on the console output goes to the log too.
        PrintStream console = System.out;
        LoggingSupport.INSTANCE.install(folder);
        // The project and its data are complete before the JavaFX runnable is handed over.
        Project project = createApplication(folder.resolve("shop"));
        Platform.startup(() -> {
            Workspace workspace = new Workspace(project);
            FormFxPlayTask task = new FormFxPlayTask(workspace, project.getMainForm());
            Stage stage = new Stage();
            stage.setTitle(project.getName());
            stage.setScene(new Scene(task.container, 900, 600));
            stage.show();
            task.container.resources.runTask(task);
        });
        try {
            JettyServer.start(project, port);
        } catch (Exception e) {
            console.println("Forms not served on port " + port + ": " + e + " (log and database in " + folder + ")");
            return;
        }
        console.println("Forms served on http://127.0.0.1:" + port + "/ (log and database in " + folder + ")");
    }

    /**
     * The project of the application, over a new H2 database of that path with its tables.
     */
    public static Project createApplication(Path database) throws Exception {
        Project project = new Project("Shop", "H2");
        // This takes the first H2 driver the registry lists; an empty list ends with
        // IndexOutOfBoundsException.
        JdbcDriver driver = (JdbcDriver) DriverRegistry.getDrivers("H2").get(0);
        DatabaseConnection connection = new DatabaseConnection(project.model, "shop", "H2", driver, null, 0, null, null, false);
        connection.setDatabase(database.toString());
        project.connectors.add(connection);
        DatabaseSession session = connection.openSession("Example data");
        // The session is released in finally, even when a statement fails, and the exception still
        // propagates to main.
        try {
            session.execute("CREATE TABLE sales ( region VARCHAR(20), amount INT )");
            session.execute("CREATE TABLE customer ( id INT PRIMARY KEY, name VARCHAR(40), region VARCHAR(20) )");
            Connection jdbc = session.getNativeConnection();
            try (PreparedStatement sales = jdbc.prepareStatement("INSERT INTO sales VALUES ( ?, ? )");
                 PreparedStatement customers = jdbc.prepareStatement("INSERT INTO customer VALUES ( ?, ?, ? )")) {
                // Each of the four rows gives one sales row and one customer in the same region.
                // For example, i = 0 gives sales (North, 120) and customer (1, "Customer 1",
                // North), and i = 3 gives customer 4 in West.
                Object[][] rows = {{"North", 120}, {"South", 80}, {"East", 45}, {"West", 95}};
                for (int i = 0; i < rows.length; i++) {
                    sales.setObject(1, rows[i][0]);
                    sales.setObject(2, rows[i][1]);
                    sales.executeUpdate();
                    customers.setInt(1, i + 1);
                    customers.setString(2, "Customer " + (i + 1));
                    customers.setObject(3, rows[i][0]);
                    customers.executeUpdate();
                }
            }
        } finally {
            session.release();
        }

        // Both forms sit on the diagram "Forms", and their getURL values are what the link and the
        // menu item below point to.
        Layout layout = project.createDiagram("Forms");
        Form salesForm = new Form(layout, "Sales");
        Form customersForm = new Form(layout, "Customers");

        PanelActor body = salesForm.pageActor.body;
        // Here col 0 to col2 1 spans both columns of row 0, above the table in column 0 and the
        // chart in column 1 of row 1.
        place(body.createCell(ActorType.label, "Sales by region"), 0, 0, 1).setTemplateName("H1");
        PanelActor table = (PanelActor) place(body.createCell(ActorType.table, "Sales"), 0, 1, 0);
        table.setScript(FormScriptType.DataSource, "SELECT region, amount FROM sales ORDER BY region");
        place(table.createLabelCell("Region"), 0, 0, 0);
        // Inside the table, row 0 holds the headers and row 1 the values; region and amount are
        // column names of its data-source query.
        place(table.createLabelCell("${region}"), 0, 1, 0);
        place(table.createLabelCell("Amount"), 1, 0, 1);
        place(table.createLabelCell("${amount}"), 1, 1, 1);
        ChartActor chart = (ChartActor) place(body.createCell(ActorType.chart, "Amounts"), 1, 1, 1);
        chart.setScript(FormScriptType.DataSource, "SELECT region, amount FROM sales ORDER BY region");
        // The chart takes its labels from region and its values from amount of the same query, for
        // example the label North with the value 120.
        chart.setVariableForRepresentation(ChartActor.Representation.LABEL, "region");
        chart.setVariableForRepresentation(ChartActor.Representation.VALUE, "amount");
        ButtonActor link = (ButtonActor) place(body.createHyperlinkCell("Customers of the North", null), 0, 2, 0);
        link.setUrl(new FormUrl(link, customersForm.getURL()));
        // The link sends region=North to the Customers form, where ${region} in its heading and in
        // its query takes that value.
        link.url.variables.add(new ActionVariable("region", "North"));
        // This runs after every cell of the panel is placed, so it sees all of them.
        body.ensureTableLayoutCoversActors();
        // The menu item opens the Customers form with no variables, unlike the link above, which
        // sets region.
        salesForm.pageActor.menuActor.rootMenuItemActor.createMenuItem("Customers", MenuItemType.item, -1).url =
                new FormUrl(salesForm.pageActor.menuActor, customersForm.getURL());

        PanelActor customers = customersForm.pageActor.body;
        place(customers.createLabelCell("Customers of ${region}"), 0, 0, 0).setTemplateName("H2");
        ListActor list = (ListActor) place(customers.createCell(ActorType.list, "customer"), 0, 1, 0);
        // ${region} takes the value sent by the Sales link; with North the list shows customer 1.
        list.setScript(FormScriptType.DataSource, "SELECT id, name FROM customer WHERE region = ${region}");
        ButtonActor back = (ButtonActor) place(customers.createHyperlinkCell("Back to sales", null), 0, 2, 0);
        back.setUrl(new FormUrl(back, salesForm.getURL()));
        customers.ensureTableLayoutCoversActors();
        return project;
    }

    /**
     * Sets the actor's cells from column col to col2 on the single row, with both alignment values
     * 0. It returns the same actor, so callers can cast it and go on setting it up.
     */
    private static Actor place(Actor actor, int col, int row, int col2) {
        actor.setPosition(new TableLayoutConstraints(col, row, col2, row, 0, 0));
        return actor;
    }
}
