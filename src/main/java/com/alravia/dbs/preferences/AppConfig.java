/*
 * Builds the application's settings tree once, when the class is first initialized, for example
 * when Dbs.main reads reopenLastProject. Two root groups, configuration and appearance, are
 * created first; each other field then asks an already built group for a subgroup or a typed
 * setting and keeps the result in a public static final field that other code reads. Java runs
 * these field initializers in textual order, so every group must stay declared above the settings
 * and subgroups taken from it. The static block at the end runs after all of them: it attaches
 * groups owned by BrowseSettings and SqlColors under appearance, creates the print group and its
 * two settings, and then marks several update and backup settings hidden.
 */
package com.alravia.dbs.preferences;

import com.jidesoft.editor.CodeEditor;
import com.jidesoft.swing.JideTabbedPane;
import com.alravia.dbs.browse.ui.BrowseSettings;
import com.alravia.dbs.sql.ui.SqlColors;

import java.awt.Color;

import javax.swing.JTabbedPane;

/*
   Application configuration keys and default values.
 */
public final class AppConfig {

    /**
     * The two root groups pass an empty first argument, while every subgroup below passes a
     * three-letter code such as "upd", "prx" or "sql".
     */
    public static final PreferenceGroup configurationGroup = new PreferenceGroup("", "Configuration", "DbSchema configuration.");
    /**
     * Root for the visual settings: the diagram subtree hangs from it through field initializers,
     * and the static block later adds the browse, SQL color and print groups to it.
     */
    public static final PreferenceGroup appearanceGroup = new PreferenceGroup("", "Appearance", "DbSchema appearance.");


    // Updates
    public static final PreferenceGroup updatesGroup = configurationGroup.addGroup( "upd", "Automatic Updates", "DbSchema automatic updates settings");

    /**
     * Default true. It is one of the settings marked not visible at the end of the static block,
     * so its default or stored value stays in force without being shown.
     */
    public static final BooleanSetting checkUpdates = updatesGroup.addBooleanPreference(
            "Check for updates",
                    true,
                    "If set to YES, the application will automatically check for updates, by connecting to the website defined by 'Check site' config parameter. The frequency of the update check is defined with the 'Check interval' config parameter.\n" +
                    "If set to NO, the application will never check for updates. However, the user can check for updates manually by going to application 'Help' command and select 'Check for Updates' option."
    );

    /**
     * The value and label arrays are paired by position and must keep the same length.
     */
    public static final ChoicePreference updatesSource = updatesGroup.addChoicePreference(
            "Updates source",
            0,
            new String[]{
                    "http://www.updates.example/updates58",
                    "http://www.updates.example/beta"
            },
            new String[]{
                    "Production",
                    "Beta"
            },
            "Can switch between production ( stable ) and beta updates. Bug fixes will be included first in the beta updates."
    );

    /**
     * Default true, meaning a confirmation step before installing downloaded updates; the static
     * block also hides this one.
     */
    public static final BooleanSetting confirmInstall =
            updatesGroup.addBooleanPreference(
                    "Confirm install",
                            true,
                            "If set to YES the user confirmation is required before installing the newly downloaded DbSchema updates. If unset the updates will be installed automatically."
            );


    /**
     * Values are paired with labels by position: Daily 0, Weekly 7, Monthly 30.
     */
    public static final ChoicePreference checkInterval = updatesGroup.addChoicePreference(
            "Check interval",
            0,
            new Integer[]{
                    0,
                    7,
                    30
            },
            new String[]{
                    "Daily",
                    "Weekly",
                    "Monthly"
            },
            "The time interval between each automatic check for updates."
    );

    // Network proxy
    public static final PreferenceGroup proxyGroup = configurationGroup.addGroup( "prx", "Network Proxy", "DbSchema network proxy settings");
    /**
     * Off by default; the host, port, user and password settings below are the ones its
     * description refers to, and all four are created with a null default.
     */
    public static final BooleanSetting useProxy = proxyGroup.addBooleanPreference(
            "Use Proxy",
                    false,
                    "If set to YES the Internet network connections will use the settings below for the network Proxy."
    );

    /**
     * Host and port are plain strings with no default; null means unset.
     */
    public static final StringPreference proxyHost = proxyGroup.addStringPreference(
            "Host",
                    null,
                    "Defines the proxy host name."
    );

    /**
     * The port is held as a string and created without a range, unlike the IntPreference settings,
     * so nothing here restricts it to a number; the description suggests 80 but the default stays
     * null.
     */
    public static final StringPreference proxyPort = proxyGroup.addStringPreference(
            "Port",
                    null,
                    "Defines the proxy port. The usual value is 80."
    );

    /**
     * Null by default. In the description, the doubled backslash is a Java string escape, so the
     * text reads MYDOMAIN\MYUSER with one backslash.
     */
    public static final StringPreference proxyUser = proxyGroup.addStringPreference(
            "User",
                    null,
                    "Defines the proxy user name. On windows systems this may need to include the domain name, like 'MYDOMAIN\\MYUSER'."
    );

    /**
     * Created the same way as the user name: a plain string preference with a null default.
     */
    public static final StringPreference proxyPassword = proxyGroup.addStringPreference(
            "Password",
                    null,
                    "Defines the proxy user password."
    );

    //  Backup Settings
    public static final PreferenceGroup backupGroup = configurationGroup.addGroup( "bck", "Backup Project File", "DbSchema save project settings.");

    /**
     * Default true. Of the three settings in the backup group, it is the only one the static block
     * hides.
     */
    public static final BooleanSetting backupSavedProjects = backupGroup.addBooleanPreference(
            "Backup saved projects",
                    true,
                    "If set to YES, DbSchema will not overwrite the original project file, instead it will keep it as a backup (.bak) " +
                    "file, by renaming it, and then saves a new project file with the original project filename.\n" +
                    "If set to NO, it will not make any backup and just overwrites the original project file."

    );

    /**
     * Read by Dbs.main when it starts with no usable first argument: if true,
     * RecentProjects.getActiveFile() supplies the project to open, otherwise Workspace.launchFile
     * gets a null file.
     */
    public static final BooleanSetting reopenLastProject = backupGroup.addBooleanPreference(
            "Reopen last project",
                    true,
                    "If set to YES, DbSchema will automatically reopen the project you were last time working on."

    );

    /**
     * Default 8, range 0 to 16.
     */
    public static final IntPreference menuReopenListSize = backupGroup.addIntPreference(
            "Menu reopen list size",
                    8,
                    0,
                    16,
                    "The maximum number of history reopen files count."
    );

    // SQL Settings
    public static final PreferenceGroup sqlGroup = configurationGroup.addGroup( "sql", "SQL", "SQL execution related settings");

    /**
     * The integer codes are paired with labels by position; the description says a change needs a
     * restart.
     */
    public static final ChoicePreference lineBreakStyle = sqlGroup.addChoicePreference(
            "Line Break Style",
            0,
            new Integer[]{
                    -2,
                    CodeEditor.LINE_BREAK_MAC,
                    CodeEditor.LINE_BREAK_PC,
                    CodeEditor.LINE_BREAK_UNIX,
                    -1
            },
            new String[]{
                    "Default",
                    "Mac",
                    "PC",
                    "Unix",
                    "Mixed"
            },
            "The style of the SQL Editor line breaks. By default is platform-dependent. Changing it requires restart of the application."
    );

    /**
     * Off by default; per the description, a change reaches an open SQL editor only after it is
     * reopened or the application restarts.
     */
    public static final BooleanSetting enableVirtualSpace = sqlGroup.addBooleanPreference(
            "Enable Virtual Space in Text Editor",
                    false,
                    "If set to YES you may click in any position of the text editor and start to type text. Changes will take effect after you reopen the SQL editor or restart the application."
    );

    /**
     * Default true; per the description it only changes how generated query text names tables,
     * with aliases or full names.
     */
    public static final BooleanSetting useAliases = sqlGroup.addBooleanPreference(
            "Use Aliases in SQL Queries",
                    true,
                    "If set to YES, generate queries will implicitly define and use aliases for every table name.\n" +
                    "If set to NO, aliases will NOT be generated, and full table names will be used.\n" +
                    "This setting only affects how queries are generated, with or without table name aliases."
    );

    /**
     * Arguments are default, minimum and maximum: 10000 records by default, allowed from 1000 to
     * 100000000.
     */
    public static final IntPreference resultPanePageSize = sqlGroup.addIntPreference(
            "Result Pane page size",
                    10000,
                    1000,
                    100000000,
                    "Defines the maximum number of records which can be displayed at a time in the SQL or Query Result Pane"
    );

    /**
     * In milliseconds: 15000 is 15 seconds, and the lowest allowed is 1000, one second.
     */
    public static final IntPreference browseTimeout = sqlGroup.addIntPreference(
            "Browse Timeout",
                    15000,
                    1000,
                    100000000,
                    "Defines the maximum wait time (timeout) in milliseconds, after which the browsing SELECT operation will be canceled."
    );


    /**
     * These patterns are Java date format patterns; the description says a change needs a restart.
     */
    public static final StringPreference dateDisplayFormat = sqlGroup.addStringPreference(
            "Date Display Format",
                    "dd.MM.yyyy",
            "Java format used to display dates. Change effective after restarting the application."
    );

    /**
     * Default HH:mm:ss uses the 24-hour hour field, so an afternoon time such as 14:05:09 prints
     * as written rather than as 02:05:09.
     */
    public static final StringPreference timeDisplayFormat = sqlGroup.addStringPreference(
            "Time Display Format",
                    "HH:mm:ss",
            "Java format used to display time objects. Change effective after restarting the application."
    );

    /**
     * Its default is the date default and the time default joined by one space, so a change to
     * either default should be mirrored here to keep the three consistent.
     */
    public static final StringPreference dateTimeDisplayFormat = sqlGroup.addStringPreference(
            "DateTime Display Format",
                    "dd.MM.yyyy HH:mm:ss",
                    "Java format used to display datetimes. Change effective after restarting the application."

    );


    /**
     * Tables with more columns than this keep only primary and foreign key columns visible after
     * reverse engineering; default 50, minimum 20.
     */
    public static final IntPreference reverseEngineeringHideColumns = sqlGroup.addIntPreference(
            "Reverse Engineering Hide Columns On Large Tables",
                    50,
                    20,
                    100000000,
                    "By reverse engineering, if a table exceeds this configured number of columns, all columns except Primary Key and Foreign Key columns will be hide. Set a large number to disable."
    );

    /**
     * Off by default, so per the description the tip balloons hide after a few uses; it sits in
     * the SQL group although it concerns tips across the application.
     */
    public static final BooleanSetting alwaysShowUsageTips = sqlGroup.addBooleanPreference(
            "Always Show Usage Tips",
                    false,
                    "If set to YES the tips balloons around the application will show always. By default they will hide after few usages."
    );

    /**
     * The three-letter codes passed to addGroup are given per parent group; "bor" is used under
     * both tables and callouts.
     */
    public static final PreferenceGroup diagramGroup = appearanceGroup.addGroup( "dig", "Diagram", "Diagram Skin");

    /**
     * First level under the diagram group; the header, columns and border groups hang from it,
     * giving the depth appearance, diagram, tables and then header.
     */
    public static final PreferenceGroup tablesGroup = diagramGroup.addGroup( "tab", "Tables and Views", "Table and View Header display settings.");

    /**
     * Header settings: one font, three foreground colors and three four-color gradients.
     */
    public static final PreferenceGroup headerGroup = tablesGroup.addGroup("hdr", "Header", "Layout Pane, Table and View Header display settings.");

    /**
     * Only the header font takes the two extra boolean flags.
     */
    public static final FontPreference headerFont = headerGroup.addFontPreference(
            "Font",
                    "Candara",
                    12,
                    true,
                    true,
                    "Defines Font face and size, used in Layout."
    );

    /**
     * 0x333333 is red, green and blue 51 each, a dark gray. Color(int) sets alpha to 255, so every
     * color default in this class, each built with one int, is opaque.
     */
    public static final ColorSetting headerForeground =  headerGroup.addColorPreference(
            "Foreground",
                    new Color( 0x333333 ),
                    "Defines the font Color used in Table and View headers."
    );

    /**
     * 0x3232A7 gives red 50, green 50 and blue 167, the mouse-over color for the table or view
     * name.
     */
    public static final ColorSetting headerForegroundMouseOver =  headerGroup.addColorPreference(
            "Foreground mouse over",
            new Color( 0x3232A7 ),
            "Defines the font Color used for Table and View headers when the mouse is over the table or view name."
    );


    /**
     * 0x393939 is 57 on each channel, close to the plain foreground's 51, so selected header text
     * differs only slightly from the normal one.
     */
    public static final ColorSetting headerForegroundSelected =  headerGroup.addColorPreference(
            "Foreground selected",
                    new Color( 0x393939 ),
                    "Defines the font Highlight Color used in Table and View headers"
    );

    /**
     * Four colors make a vertical gradient; four equal colors give a solid fill.
     */
    public static final GradientPreference headerBackground =  headerGroup.addGradientPreference(
            "Background",
            new Color( 0xEFF7FC ),
            new Color( 0xD9E5F6 ),
            new Color( 0xBDD4F1 ),
            new Color( 0xD6E2F9 ),
            "Defines a vertical Color Gradient used to fill Table headers background.\n" +
                     "If all Gradient colors are identical, the header background will appear to be a single solid color."
    );


    /**
     * Views get their own gradient in the same four-color form as the table background; here the
     * second and third colors are both 0xABE998.
     */
    public static final GradientPreference headerBackgroundViews =  headerGroup.addGradientPreference(
            "Background Views",
            new Color( 0xE3FCEB ),
            new Color( 0xABE998 ),
            new Color( 0xABE998 ),
            new Color( 0x8FDE8A ),
            "Defines a vertical Color Gradient used to fill View headers background.\n" +
                    "If all Gradient colors are identical, the header background will appear to be a single solid color."
    );

    /**
     * Gradient for selected headers, again exactly four colors; its third color 0xE0CA65 (224,
     * 202, 101) is the darkest of the four.
     */
    public static final GradientPreference headerBackgroundSelected =  headerGroup.addGradientPreference(
            "Background selected",
            new Color( 0xF9F1D0 ),
            new Color( 0xF6EBB5 ),
            new Color( 0xE0CA65 ),
            new Color( 0xF5E8A8 ),
            "Defines a vertical Highlight Color Gradient used to fill Table headers background.\n" +
                    "If all Gradient colors are identical, the header background will appear to be a single solid color."
    );



    /**
     * Columns group, a sibling of header under tables; it holds two fonts and eight colors.
     */
    public static final PreferenceGroup columnsGroup = tablesGroup.addGroup("col", "Columns", "Standard settings for Table and View columns.");
    /**
     * Uses the shorter font overload, without the two boolean flags the header font takes, with
     * the same Candara face and size 12.
     */
    public static final FontPreference columnsFont = columnsGroup.addFontPreference(
            "Font",
                    "Candara",
                    12,
                    "Defines Font face and size, used in Layout."
    );

    /**
     * The label is "Foreground " with a trailing space, the same string the callouts foreground
     * uses; 0x131C38 is 19, 28, 56, a dark navy.
     */
    public static final ColorSetting columnsForeground =  columnsGroup.addColorPreference(
            "Foreground ",
                    new Color( 0x131C38 ),
                    "Defines the font Color used for Table and View columns foreground."
    );

    /**
     * Gray 0x6C6C6C, 108 on each channel, is lighter than the mandatory column color above and
     * marks nullable columns per its description.
     */
    public static final ColorSetting columnsForegroundNotMandatory =  columnsGroup.addColorPreference(
            "Foreground not mandatory",
                    new Color( 0x6C6C6C ),
                    "Defines the font Color used for Table and View Nullable columns foreground."
    );

    /**
     * White 0xFFFFFF for table bodies; views have their own setting next, also white by default.
     */
    public static final ColorSetting columnsBackground =  columnsGroup.addColorPreference(
            "Background",
                    new Color( 0xFFFFFF ),
                    "Defines the Color used in Table background."
    );



    /**
     * Same default as columnsBackground, so table and view bodies look alike until one of the two
     * is changed; their headers already differ by default.
     */
    public static final ColorSetting columnsBackgroundView =  columnsGroup.addColorPreference(
            "Background View",
            new Color( 0xFFFFFF ),
            "Defines the Color used in View background."
    );


    /**
     * Selected column background 0xF4E08E (244, 224, 142); mouse-over has its own color below.
     */
    public static final ColorSetting columnsBackgroundSelected =  columnsGroup.addColorPreference(
            "Background selected",
                    new Color( 0xF4E08E ),
                    "Defines the Color used for the background of selected columns."
    );

    /**
     * 0xFFFF00 is full red and green with no blue, pure yellow, for the column under the mouse.
     */
    public static final ColorSetting columnsBackgroundMouseOver =  columnsGroup.addColorPreference(
            "Background mouse over",
                    new Color( 0xFFFF00 ),
                    "Defines the Color used for the background of highlighted columns ( mouse over )."
    );

    /**
     * 0x915050 is red 145, green 80, blue 80, for the border the description ties to the carret
     * column.
     */
    public static final ColorSetting columnsBorderSelected =  columnsGroup.addColorPreference(
            "Border selected",
                    new Color( 0x915050 ),
                    "Defines the Color used for the border of the carret column."
    );


    /**
     * Data type text uses Dialog at size 11, one point below the Candara 12 used for column names.
     */
    public static final FontPreference columnsDataTypeFont = columnsGroup.addFontPreference(
            "Data Type Font",
                    "Dialog",
                    11,
                    "Defines Font face and size, used in Layout for the column data type."
    );


    /**
     * 0xBCBCFE is a light blue, 188, 188 and 254, for data type text drawn with the font above.
     */
    public static final ColorSetting columnsDataTypeForeground =  columnsGroup.addColorPreference(
            "Data Type Foreground",
                    new Color( 0xBCBCFE ),
                    "Defines the Foreground Color used for column types."
    );



    /**
     * Holds two border colors, the switch for a line below the title, the shadow type choice and
     * the shadow color.
     */
    public static final PreferenceGroup borderGroup = tablesGroup.addGroup("bor", "Border", "Layout Pane, Table and View Header border.");

    /**
     * 0xA1A9B1 is red 161, green 169, blue 177, a blue-gray outline for tables and views.
     */
    public static final ColorSetting borderColor =  borderGroup.addColorPreference(
            "Color",
                    new Color( 0xA1A9B1 ),
                    "Defines the Color used to paint the table and views border "
    );

    /**
     * Outline for selected tables and views, 0x867045, which is 134, 112 and 69.
     */
    public static final ColorSetting borderSelectedColor =  borderGroup.addColorPreference(
            "Selected color",
                    new Color( 0x867045 ),
                    "Defines the Color used to paint the selected table and views border "
    );

    /**
     * Default true, so a line is drawn under the table name unless this is turned off.
     */
    public static final BooleanSetting lineBelowTitle = borderGroup.addBooleanPreference(
            "Line below title",
                    true,
                    "If set to YES, draw a line under the table name."

    );

    /**
     * Integer codes 0, 1 and 2 pair by position with the three shadow labels.
     */
    public static final ChoicePreference borderType = borderGroup.addChoicePreference(
            "Type",
                    0,
                    new Integer[]{
                            0,
                            1,
                            2,
                    },
                    new String[]{
                            "Blur shadow",
                            "Drop shadow",
                            "None",

                    },
            "Type of the shadow. Blur border is drawn as an effect over the border, drop shadow is drawn behind."
    );

    /**
     * Shadow color 0xC2D2DE (194, 210, 222); the borderType choice above picks the shadow kind,
     * and its last entry, "None", draws none.
     */
    public static final ColorSetting shadowColor = borderGroup.addColorPreference(
            "Shadow color",
            new Color( 0xC2D2DE ),
            "Defines the Color used in Table and View shadows"
    );


    /**
     * Foreign keys group sits directly under diagram, beside the tables, groups, callouts and pane
     * groups.
     */
    public static final PreferenceGroup foreignKeysGroup = diagramGroup.addGroup( "fks", "Foreign Keys", "Layout Pane, Foreign Keys display settings.");

    /**
     * Font for foreign key names, Candara 12 like the table fonts, through the overload without
     * flags.
     */
    public static final FontPreference foreignKeysFont = foreignKeysGroup.addFontPreference(
            "Font",
                    "Candara",
                    12,
                    "Defines Font face and size, used in Layout for Foreign Key name."
    );

    /**
     * Line width factors pair by position with the labels; 1.0 is the thinnest.
     */
    public static final ChoicePreference foreignKeysLine = foreignKeysGroup.addChoicePreference(
            "Line",
                    6,
                    new Double[]{
                            1.0,
                            1.2,
                            1.25,
                            1.3,
                            1.35,
                            1.4,
                            1.5,
                            1.7,
                            1.9,
                            2.2,
                            2.5

                    },
                    new String[]{
                            "Thin-4",
                            "Thin-3",
                            "Thin-2",
                            "Thin-1",
                            "Normal",
                            "Think+1",
                            "Think+2",
                            "Think+3",
                            "Think+4",
                            "Think+5",
                            "Think+6"

                    },
                    "The width of the line used to draw the Foreign Keys."
    );

    /**
     * Relation line color 0x796749, which is 121, 103 and 73; the highlight and selected colors
     * below are the mouse-over and selection variants per their descriptions.
     */
    public static final ColorSetting foreignKeysForeground =  foreignKeysGroup.addColorPreference(
            "Foreground",
                    new Color( 0x796749 ),
                    "Defines the Color used to draw the Foreign Key relation lines connecting Tables/Views."
    );


    /**
     * 0x3399 is the RGB value 0x003399.
     */
    public static final ColorSetting foreignKeysForegroundHighlight =  foreignKeysGroup.addColorPreference(
            "Foreground Highlight",
                    new Color( 0x3399 ),
                    "Defines the Highlight Color used to draw the highlighted Foreign Keys ( mouse over )."
    );


    /**
     * 0xBE4A19 is red 190, green 74, blue 25, for selected foreign keys.
     */
    public static final ColorSetting foreignKeysForegroundSelected =  foreignKeysGroup.addColorPreference(
            "Foreground Selected",
                    new Color( 0xBE4A19 ),
                    "Defines the Highlight Color used to draw the selected Foreign Keys."
    );


    /**
     * 0xFFCC99 (255, 204, 153) fills the icon after a column name when its foreign key is in the
     * layout but not drawn.
     */
    public static final ColorSetting foreignKeysBackgroundUnlinked =  foreignKeysGroup.addColorPreference(
            "Background Unlinked",
                    new Color( 0xFFCC99 ),
                    "Defines the background Color for the Foreign Key icon after the column name, in case the Foreign Key is present in the current layout but is not drawn."
    );


    /**
     * Default true draws an arrow; false selects the standard symbol, and per the description the
     * choice only applies after a restart.
     */
    public static final BooleanSetting drawArrowsOnRelationEnd = foreignKeysGroup.addBooleanPreference(
            "Draw arrows on Relation end",
                    true,
                    "If set to YES, an Arrow will be drawn on the relation end. If false, a standard layout symbol will be drawn. The change will be effective after restarting the application."

    );


    /**
     * 0 is simple routing and 1 is joined routing.
     */
    public static final ChoicePreference routingDefault = foreignKeysGroup.addChoicePreference(
            "Routing default",
                    0,
                    new Integer[]{
                            0,
                            1
                    },
                    new String[]{
                            "Simple routing",
                            "Joined routing"
                    },
                    "If set to YES a simple algorithm will be used for drawing the foreign key routes."
    );



    /**
     * Groups settings: three colors, two paddings and three transparency values.
     */
    public static final PreferenceGroup groupsGroup = diagramGroup.addGroup( "grp", "Groups", "Layout Pane, Groups display settings.");

    /**
     * 0x322201 is a very dark brown, 50, 34 and 1, for group names.
     */
    public static final ColorSetting groupTitleColor =  groupsGroup.addColorPreference(
            "Title color",
                    new Color( 0x322201 ),
                    "Defines the Color used to draw the Group name."
    );

    /**
     * Selected title 0x625201: red and green each rise by 48 over the plain title color, 50 to 98
     * and 34 to 82, while blue stays 1.
     */
    public static final ColorSetting groupTitleSelectedColor =  groupsGroup.addColorPreference(
            "Title selected color",
                    new Color( 0x625201 ),
                    "Defines the Color used to draw the Group name when the group is selected."
    );

    /**
     * Group border 0xC2AB83, which is 194, 171 and 131.
     */
    public static final ColorSetting groupBorderColor =  groupsGroup.addColorPreference(
            "Border color",
                    new Color( 0xC2AB83 ),
                    "Defines the Color used to draw the Group border."
    );

    /**
     * Padding in the range 8 to 30, default 20 vertically and 12 horizontally.
     */
    public static final IntPreference groupPaddingVertical = groupsGroup.addIntPreference(
            "Padding vertical",
                    20,
                    8,
                    30,
                    "Is the empty space left between tables and the group border, on the top and bottom side of the group."
    );

    /**
     * Shares the 8 to 30 range with the vertical padding but defaults lower, 12 against 20.
     */
    public static final IntPreference groupPaddingHorizontal  = groupsGroup.addIntPreference(
            "Padding horizontal",
                    12,
                    8,
                    30,
                    "Is the empty space left between tables and the group border, on the left and right side of the group."
    );


    /**
     * 0 is transparent and 100 opaque; default 50, 80 when selected and 20 for printing.
     */
    public static final IntPreference groupTransparency  = groupsGroup.addIntPreference(
            "Transparency",
                    50,
                    0,
                    100,
                    "Defines the Transparency of the Layout Groups. The Groups will be drawn with the Group color as semi-transparent, depending on the value which is selected here."
                            + " The value can be between 0 ( transparent ) and 100 ( opaque )."
    );

    /**
     * Same 0 to 100 scale as groupTransparency; the default 80 makes selected groups more opaque
     * than the unselected default 50.
     */
    public static final IntPreference groupTransparencySelected  = groupsGroup.addIntPreference(
            "Transparency selected",
                    80,
                    0,
                    100,
                    "Defines the Transparency of the Layout Groups when the Groups are selected. The value can be between 0 ( transparent ) and 100 ( opaque )."
    );

    /**
     * The printing default 20 is the most transparent of the three defaults, on the same scale
     * where 0 is transparent.
     */
    public static final IntPreference groupPrintTransparency  = groupsGroup.addIntPreference(
            "Print Transparency",
                    20,
                    0,
                    100,
                    "Defines the Transparency of the Layout Groups by printing. The value can be between 0 ( transparent ) and 100 ( opaque )."
    );




    // Callouts
    public static final PreferenceGroup calloutsGroup = diagramGroup.addGroup("cal", "Callouts", "Standard settings for layout callouts.");
    /**
     * Callouts font, Candara 12 again through the overload without flags.
     */
    public static final FontPreference calloutsFont = calloutsGroup.addFontPreference(
            "Font",
                    "Candara",
                    12,
                    "Defines Font face and size, used for layout callouts."
    );

    /**
     * Label "Foreground " with a trailing space, as for columnsForeground; 0x2B0C1A is 43, 12 and
     * 26.
     */
    public static final ColorSetting calloutsForeground =  calloutsGroup.addColorPreference(
            "Foreground ",
                    new Color( 0x2B0C1A ),
                    "Defines the font Color used for layout callouts."
    );

    /**
     * Callout background 0xFBFBF7, which is 251, 251 and 247, an off-white.
     */
    public static final ColorSetting calloutsBackground =  calloutsGroup.addColorPreference(
            "Background",
                    new Color( 0xFBFBF7 ),
                    "Defines the Color used for callouts background."
    );

    /**
     * Selected callout background 0xF9F5C6, which is 249, 245 and 198.
     */
    public static final ColorSetting calloutsBackgroundSelected =  calloutsGroup.addColorPreference(
            "Background selected",
                    new Color( 0xF9F5C6 ),
                    "Defines the font Color used for selected callout background."
    );

    /**
     * Mouse-over callout background 0xF6F7DF, which is 246, 247 and 223.
     */
    public static final ColorSetting calloutsBackgroundMouseOver =  calloutsGroup.addColorPreference(
            "Background mouse over",
                    new Color( 0xF6F7DF ),
                    "Defines the font Color used for mouse-over callout background."
    );

    /**
     * Nested under callouts, with the same "bor" code as the table border group.
     */
    public static final PreferenceGroup calloutsBorderGroup = calloutsGroup.addGroup("bor", "Border", "Layout Pane, table shadow display settings.");

    /**
     * Callout border 0xA5A725 (165, 167, 37); its label "Color" is the same as the table border's,
     * but under a different parent group.
     */
    public static final ColorSetting calloutsBorderColor   = calloutsBorderGroup.addColorPreference(
            "Color",
                    new Color( 0xA5A725 ),
                    "Defines the Color used callout border."
    );

    /**
     * Selected callout border 0xA39F7C, which is 163, 159 and 124.
     */
    public static final ColorSetting calloutsBorderSelectedColor =  calloutsBorderGroup.addColorPreference(
            "Color selected",
                    new Color( 0xA39F7C ),
                    "Defines the Color used callout border."
    );

    /**
     * Default true; callouts get an on/off shadow switch, where tables get the three-way
     * borderType choice.
     */
    public static final BooleanSetting calloutsShadowEnable = calloutsBorderGroup.addBooleanPreference(
            "Shadow enable",
                    true,
                    "If set to YES, a shadow effect will be drawn for the callout."
    );

    /**
     * Last callout setting; 0xC2BC3D is 194, 188 and 61.
     */
    public static final ColorSetting calloutsShadowColor =  calloutsBorderGroup.addColorPreference(
            "Shadow color",
                    new Color( 0xC2BC3D ),
                    "Defines the Color used for callout shadows"
    );



    // Pane
    public static final PreferenceGroup paneGroup = diagramGroup.addGroup("pan", "Pane", "Layout Pane General settings.");


    /**
     * Holds both a color and an image path; the default image path is relative and resolved later
     * against the look-and-feel folder.
     */
    public static final BackgroundImageSetting layoutBackground = paneGroup.addBackgroundImagePreference(
            "Background",
                    false,
                    "images/GrayPastel.png",
                    new Color( 0xEFEFEF ),
                    "Layout background color or image."
    );

    /**
     * Integer style codes are not in order; each pairs by position with its label, so reorder both
     * arrays together.
     */
    public static final ChoicePreference tabStyle = paneGroup.addChoicePreference(
            "Tab Style",
                    7,
                    new Integer[]{
                            JideTabbedPane.SHAPE_DEFAULT,
                            JideTabbedPane.SHAPE_BOX,
                            JideTabbedPane.SHAPE_ECLIPSE,
                            JideTabbedPane.SHAPE_ECLIPSE3X,
                            JideTabbedPane.SHAPE_FLAT,
                            JideTabbedPane.SHAPE_OFFICE2003,
                            JideTabbedPane.SHAPE_ROUNDED_FLAT,
                            JideTabbedPane.SHAPE_ROUNDED_VSNET,
                            JideTabbedPane.SHAPE_VSNET,
                            JideTabbedPane.SHAPE_WINDOWS,
                            JideTabbedPane.SHAPE_WINDOWS_SELECTED

                    },
                    new String[]{
                            "Default",
                            "Box",
                            "Eclipse",
                            "Eclipse3X",
                            "Flat",
                            "Office 2003",
                            "Flat ( Rounded Corner )",
                            "VsNet ( Rounded Corner )",
                            "VsNet",
                            "Windows",
                            "Windows ( selected only )",
                    },
                    "Style of the tabbed pane tabs which holds the layout container. Changing it requires the restart of the application."
    );

    /**
     * Values are the JTabbedPane placement constants, paired with the labels by position.
     */
    public static final ChoicePreference tabPosition = paneGroup.addChoicePreference(
            "Tab Position",
                    0,
                    new Integer[]{
                            JTabbedPane.TOP,
                            JTabbedPane.LEFT,
                            JTabbedPane.BOTTOM,
                            JTabbedPane.RIGHT,

                    },
                    new String[]{
                            "Top",
                            "Left",
                            "Bottom",
                            "Right"
                    },
                    "Position of the tabbed pane tabs which holds the layout container. Changing it requires the restart of the application."
    );


    /**
     * These three are assigned in the static block so that the print group is added to appearance
     * after the browse and SQL groups.
     */
    public static final PreferenceGroup printGroup;

    /**
     * Blank final: the compiler demands exactly one assignment on every path, which the static
     * block gives.
     */
    public static final ColorSetting diagramPageBorderColor;


    /**
     * Also blank final; a field initializer above that read it would see null, since it is
     * assigned only after they have all run.
     */
    public static final FontPreference printTitleFont;

    static {
        // Groups from other classes are attached under appearance, which also loads those classes
        // here.
        appearanceGroup.addChild( BrowseSettings.browseSettingsGroup );
        // SqlColors.sqlGroup is a different field from this class's own sqlGroup, which lives
        // under configuration; it is attached after the browse group and before print is created.
        appearanceGroup.addChild( SqlColors.sqlGroup );

        // Last group created under appearance; diagramGroup was added there during field
        // initialization.
        printGroup =  appearanceGroup.addGroup("prt", "Print", "Print settings.");

        // 0xCC6600 is red 204, green 102, blue 0; per its description it fills the area around the
        // layout.
        diagramPageBorderColor = printGroup.addColorPreference(
                "Diagram page border",
                        new Color( 0xCC6600 ),
                        "Color used to fill the Layout border, the area around the Layout."
        );

        // Dialog at size 8, the smallest font default in this class.
        printTitleFont = printGroup.addFontPreference(
                "Title Font",
                        "Dialog",
                        8,
                        "Defines Font face and size used for Page title."
        );

        // These settings are still created and loaded, only marked not visible; the updates source
        // is also marked not editable.
        updatesSource.setEditable(false);
        // Hides the automatic check switch while its default true still applies.
        checkUpdates.setVisible(false);
        // The default 0 matches both the first entry and the value 0, so either way it pairs with
        // "Daily".
        checkInterval.setVisible(false);
        // Hidden as well, with its default true.
        confirmInstall.setVisible(false);
        // Already made not editable just above; hiding it too leaves the default 0 in place.
        updatesSource.setVisible(false);
        // The only backup setting hidden; reopenLastProject and menuReopenListSize stay visible.
        backupSavedProjects.setVisible(false);
    }



}
