/*
 * Keeps the list of known template names and a cache of DatabaseDialect templates already
 * resolved. At class load the names are seeded with DriverRegistry's driver names, which also runs
 * that class's static loading, and with the .xml files in the templates folder. getTemplate
 * resolves a name in this order: the cache, an exact built-in dialect match, a built-in prefix
 * match, and finally a new plain dialect. It then applies the template's XML settings file if one
 * exists and caches the result. Each request also stores the name as the last one used, which
 * getDefaultTemplate and getDefaultName read back, falling back to "MySql".
 */
package com.alravia.dbs.rdbms.connect.config;

import com.alravia.dbs.deadlock.Logger;
import com.alravia.dbs.diagram.util.common.TextUtils;
import com.alravia.dbs.diagram.util.swing.UniqueArrayList;
import com.alravia.dbs.project.xml.RdbmsWriter;
import com.alravia.dbs.project.xml.SettingsReader;
import com.alravia.dbs.project.xml.UsageLimiter;
import com.alravia.dbs.rdbms.DatabaseDialect;
import com.alravia.dbs.rdbms.dialect.CacheDialect;
import com.alravia.dbs.rdbms.dialect.DaffodilDialect;
import com.alravia.dbs.rdbms.dialect.Db2Dialect;
import com.alravia.dbs.rdbms.dialect.DerbyDialect;
import com.alravia.dbs.rdbms.dialect.FirebirdDialect;
import com.alravia.dbs.rdbms.dialect.GenericDialect;
import com.alravia.dbs.rdbms.dialect.H2Dialect;
import com.alravia.dbs.rdbms.dialect.HsqlDialect;
import com.alravia.dbs.rdbms.dialect.InformixDialect;
import com.alravia.dbs.rdbms.dialect.Ingres;
import com.alravia.dbs.rdbms.dialect.MimerDialect;
import com.alravia.dbs.rdbms.dialect.MySqlDialect;
import com.alravia.dbs.rdbms.dialect.OracleDialect;
import com.alravia.dbs.rdbms.dialect.PostgresDialect;
import com.alravia.dbs.rdbms.dialect.SapMaxDbDialect;
import com.alravia.dbs.rdbms.dialect.SqlServer2000Dialect;
import com.alravia.dbs.rdbms.dialect.SqlServerDialect;
import com.alravia.dbs.rdbms.dialect.SqlServer2008Dialect;
import com.alravia.dbs.rdbms.dialect.SqliteDialect;
import com.alravia.dbs.rdbms.dialect.SybaseDialect;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * Contains a list of all names of templates
 */
public class DatabaseNames {

	/**
	 * Preferences key under which getTemplate stores the last requested name.
	 */
	private final static String templateKey = "TEMPLATES:db";

    /**
     * Templates returned by getTemplate, searched by exact, case-sensitive getName() before any
     * other lookup.
     */
    private static final List loadedTemplates = new ArrayList();

	/**
	 * Re-sorted by registerName and by the static block; getTemplate adds names without sorting.
	 */
	private static final UniqueArrayList templateNames = new UniqueArrayList();

	static {
        templateNames.addAll(DriverRegistry.getDriverNames());
		// listFiles returns null when the folder is missing or is not a directory, hence the check
		// below.
		File[] files = new File(Logger.appTemplatesDir).listFiles();
		if (files != null) {
			for (File file : files) {
				String name = file.getName();
				// For example, "Oracle.xml" registers "Oracle". The drivers.xml file is skipped so
				// it never shows up as a template.
				if (name.endsWith(".xml") && !"drivers.xml".equals(name)) {
					name = name.substring(0, name.length() - ".xml".length());
	                DatabaseNames.registerName(name);
				}
			}
		}
		Collections.sort(templateNames);
	}

	/**
	 * Blank names are ignored, and the list is sorted again after each add.
	 */
	public static void registerName(String name) {
		if (TextUtils.isNotBlank(name)) {
			templateNames.add(name);
			Collections.sort(templateNames);
		}
	}

	/**
	 * Returns the internal list itself, so callers see names added later.
	 */
	public static Collection getNames() {
		return templateNames;
	}

	/**
	 * Creates only the last folder level if it is missing, ignores the mkdir result, and then
	 * writes to the template's save file as UTF-8.
	 */
	public static void saveTemplate(DatabaseDialect template) throws IOException {
		File file = new File(Logger.appTemplatesDir);
		if (!file.exists()) {
			Logger.logDebug(String.format("Missing folder %s will be created.", Logger.appTemplatesDir));
			file.mkdir();
		}
		RdbmsWriter.writeRdbms( template, new FileWriter(template.getTemplateSaveFile(), StandardCharsets.UTF_8));
	}

	/**
	 * One shared instance per built-in dialect. getTemplate hands out these instances, so settings
	 * read from XML change them for every later caller.
	 */
	private final static DatabaseDialect[] builtinRdbms = new DatabaseDialect[]{
            new CacheDialect(),
            new DaffodilDialect(),
            new Db2Dialect(),
            new DerbyDialect(),
            new FirebirdDialect(),
            new InformixDialect(),
            new Ingres(),
            new GenericDialect(),
            new MimerDialect(),
            new H2Dialect(),
            new HsqlDialect(),
            new MySqlDialect(),
            new OracleDialect(),
            new PostgresDialect(),
            new SqlServerDialect(),
            new SqliteDialect(),
            new SapMaxDbDialect(),
            new SqlServer2000Dialect(),
            new SqlServer2008Dialect(),
            new SybaseDialect()
	};

	/**
	 * Returns the loaded template with the given name, creating and loading it if needed.
	 */
	public static DatabaseDialect getTemplate(String name)  {
		if (name == null) {
			throw new NullPointerException("Have asked for Rdbms with NULL name.");
		}
        // Every request, even one answered from the cache, registers the name and stores it as the
        // default.
        templateNames.add(name);
        UsageLimiter.longPrefs.put(templateKey, name);

	    for (Object loadedTemplate : loadedTemplates) {
	      if (((DatabaseDialect) loadedTemplate).getName().equals(name)) {
	        return (DatabaseDialect) loadedTemplate;
	      }
	    }

		DatabaseDialect result = null;
		// The loop does not stop at the first match, so if several dialects match, the last one in
		// array order wins.
		for (DatabaseDialect template : builtinRdbms) {
			if (name.equalsIgnoreCase(template.toString())) {
				result = template;
			}
		}
		if (result == null) {
			// Prefix fallback: if a dialect's toString were "Oracle", the name "Oracle11" would
			// resolve to it. Here too the last match in array order wins.
			for (DatabaseDialect template : builtinRdbms) {
				if (name.toLowerCase().startsWith(template.toString().toLowerCase())) {
				    result = template;
				}
			}
		}
		if ( result == null) {
		  // Names with no built-in match get a plain dialect under that name.
		  result = new DatabaseDialect(name);
		}

		File xmlFile = result.getTemplateFile();
		if (xmlFile.exists()) {
			// A failed read is only logged; the template is still cached and returned without
			// those settings.
			try {
				new SettingsReader(result, new FileInputStream(xmlFile));
			} catch (Exception ex) {
			  Logger.logFailure(ex);
			}
		}
        loadedTemplates.add(result);
		return result;
	}

    public static DatabaseDialect getDefaultTemplate() {
        return getTemplate(UsageLimiter.longPrefs.get(templateKey, "MySql"));
    }

    public static String getDefaultName() {
        return UsageLimiter.longPrefs.get(templateKey, "MySql");
    }
}
