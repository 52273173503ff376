/*
 * Applies a pending update archive from the user's profile folder to the installation directory,
 * then starts the main application in a new class loader. The installation directory is worked out
 * once at class load and shared by every file operation. Each archive entry that maps to an
 * existing installed file is first copied into a backup archive, and only then are all entries
 * extracted over the installation. If the launch fails, the first stack-trace lines go to a dialog
 * and are posted as a form to a report URL.
 */
package com.alravia.updater;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Constructor;
import java.net.URI;
import java.net.URL;
import java.net.URLClassLoader;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.nio.file.Paths;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import javax.swing.JOptionPane;

public class Updater {

    /**
     * Size in bytes of the copy buffers and of the buffered output streams.
     */
    private static final int BUFFER_SIZE = 2048;
    /**
     * The bug report site; the setting "dbschema.reports.url" (a system property) points at another.
     */
    private static final String REPORTS_URL = System.getProperty("dbschema.reports.url", "http://www.reports.example/technical/report_bug1.php");

    /**
     * The trailing slash matters: resolving "updates/updates.zip" against it appends to the folder
     * instead of replacing its last segment.
     */
    public static final URI profileFolder = new File(System.getProperty("user.home")).toURI().resolve(".DbSchema/");
    /**
     * Stays null if the code-source location cannot be turned into a URI, since the static block
     * only logs that failure.
     */
    private static final URI installationDirectory;

    static {
        URI directory = null;
        try {
            // For a code source at /opt/app/lib/u.jar, resolving ".." drops the file name and then
            // lib/, giving /opt/app/.
            directory = Updater.class.getProtectionDomain().getCodeSource().getLocation().toURI();
            // *.jar may be inside lib/ folder.
            if (directory.toASCIIString().endsWith(".jar") || directory.toASCIIString().endsWith("lib") || directory.toASCIIString().endsWith("lib/")) {
                directory = directory.resolve("..");
            }
        } catch (Exception e) {
            e.printStackTrace(System.out);
        }
        installationDirectory = directory;
    }

    public static void main(String[] args) {
        // Updates run before the launch so the application loads the replaced files.
        installUpdates();
        if (args == null || args.length == 0 || !"-x".equals(args[0])) { // Switch off with "-x" parameter
            launchDbSchema(args);
        }
    }

    private static void launchDbSchema(String[] args) {
        URI knownExecutedDbsJar = null;
        try {
            // Resolved against the code-source location, so for /opt/app/lib/u.jar this names a
            // sibling jar in /opt/app/lib/.
            knownExecutedDbsJar = Updater.class.getProtectionDomain().getCodeSource().getLocation().toURI().resolve("dbschema.jar");
            // The updater's own loader is the parent, so classes it can already see are taken from
            // there first.
            URLClassLoader dbsClassLoader = new URLClassLoader(
                    new URL[]{knownExecutedDbsJar.toURL()},
                    Updater.class.getClassLoader()
            );
            // Lets code in the launched application that uses the context class loader find
            // classes in the new jar.
            Thread.currentThread().setContextClassLoader(dbsClassLoader);
            Class dbsClass = Class.forName("com.alravia.dbs.Dbs", true, dbsClassLoader);
            Constructor dbsConstructor = dbsClass.getConstructor(String[].class);
            // Wrapping args in an Object[] passes the whole array as the single String[] argument
            // rather than spreading it as varargs.
            dbsConstructor.newInstance(new Object[]{args});
        } catch (Throwable e) {
            // Catches Throwable so that linkage errors from a missing or broken jar also reach the
            // user and the report.
            StringBuilder combinedErrorLog = new StringBuilder();
            combinedErrorLog.append(printExceptionFirstLinesOfStackTrace(e));
            if (e.getCause() != null) {
                combinedErrorLog.append(printExceptionFirstLinesOfStackTrace(e.getCause()));
            }
            if (knownExecutedDbsJar != null) {
                combinedErrorLog.append("\nTried to start DbSchema from ").append(knownExecutedDbsJar.toASCIIString());
            }
            JOptionPane.showMessageDialog(null, combinedErrorLog.toString());
            fireStartupError(combinedErrorLog.toString());
        }
    }

    public static void installUpdates() {
        URI zipMirrorFileURI = profileFolder.resolve("updates/updates.zip");
        File zipMirrorFile = new File(zipMirrorFileURI);
        // Does nothing if there is no pending archive or the installation cannot be written.
        if (zipMirrorFile.exists() && zipMirrorFile.isFile()) {
            if (isInstallationFolderWritable()) {
                System.out.println("Installing application updates...");
                try {
                    // The backup must come first, because extraction overwrites the files it
                    // copies.
                    backupPreviousInstallation(zipMirrorFile);
                    extractUpdates(zipMirrorFile);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private static void extractUpdates(File zipMirrorFile) throws IOException {
        System.out.println("Extract updates...");
        // Overwrite files
        FileInputStream fis = new FileInputStream(zipMirrorFile);
        try (ZipInputStream zis = new ZipInputStream(new BufferedInputStream(fis))) {
        ZipEntry entry;
        while ((entry = zis.getNextEntry()) != null) {
            // Entry names are resolved against the installation directory, and the containment
            // check below skips names that lead outside it.
            URI outSubFileURI = Paths.get(installationDirectory).resolve(entry.getName()).toUri();
            File outSubFile = new File(outSubFileURI);
            if (!isInsideInstallationDirectory(outSubFile)) {
                System.err.println("Skip " + entry.getName());
                continue;
            }
            if (entry.isDirectory()) {
                if (!outSubFile.exists()) {
                    System.err.println("Mkdir " + entry.getName());
                    outSubFile.mkdirs();
                }
            } else {
                System.out.println("Extract " + outSubFileURI.toASCIIString());
                byte buffer[] = new byte[BUFFER_SIZE];
                // Parent folders are created because an archive may list a file without listing
                // its directory entries.
                outSubFile.getParentFile().mkdirs();
                FileOutputStream fos = new FileOutputStream(outSubFile);
                try (BufferedOutputStream dest = new BufferedOutputStream(fos, BUFFER_SIZE)) {
                int count;
                // Reading from the zip stream returns -1 at the end of the current entry, not the
                // end of the archive.
                while ((count = zis.read(buffer, 0, BUFFER_SIZE)) != -1) {
                    dest.write(buffer, 0, count);
                }
                dest.flush();
                }
            }
        }
        }
        // Removing the archive keeps the same update from being applied again on the next start.
        zipMirrorFile.delete();
    }

    private static void backupPreviousInstallation(File zipMirrorFile) throws IOException {
        System.out.println("Backup previous installation...");
        // Any earlier backup archive is overwritten, so it only ever holds the files replaced by
        // the latest update.
        File backupFile = new File(profileFolder.resolve("updates/backup.zip"));
        try (ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(backupFile));
             FileInputStream fis = new FileInputStream(zipMirrorFile);
             ZipInputStream zis = new ZipInputStream(new BufferedInputStream(fis))) {
        ZipEntry entry;
        while ((entry = zis.getNextEntry()) != null) {
            URI replacedSubFileURI = Paths.get(installationDirectory).resolve(entry.getName()).toUri();
            File replacedSubFile = new File(replacedSubFileURI);
            // Only files that already exist are saved; new files and directory entries have
            // nothing to restore.
            if (isInsideInstallationDirectory(replacedSubFile) && replacedSubFile.exists() && replacedSubFile.isFile()) {
                System.out.println("Backup " + replacedSubFileURI.toASCIIString());
                try (FileInputStream replacedIn = new FileInputStream(replacedSubFile)) {
                // The original entry name is reused, so the backup has the same layout as the
                // update archive.
                ZipEntry newEntry = new ZipEntry(entry.getName());
                zos.putNextEntry(newEntry);
                byte buffer[] = new byte[BUFFER_SIZE + 108];
                int count;
                while ((count = replacedIn.read(buffer)) != -1) {
                    zos.write(buffer, 0, count);
                }
                }
            }
        }
        }
    }

    private static boolean isInsideInstallationDirectory(File file) throws IOException {
        // Canonical paths resolve ".." and symbolic links before the comparison.
        String base = new File(installationDirectory).getCanonicalPath();
        String path = file.getCanonicalPath();
        // The separator is appended so that for base /opt/app a path like /opt/app2/x is rejected
        // while /opt/app/lib/x is accepted.
        return path.equals(base) || path.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
    }

    private static boolean isInstallationFolderWritable() {
        // Tests writability by writing 100 bytes into touch.txt, which is left in place
        // afterwards.
        URI touchFileURI = installationDirectory.resolve("touch.txt");
        try {
            FileOutputStream fos = new FileOutputStream(new File(touchFileURI));
            BufferedOutputStream dest = new BufferedOutputStream(fos, BUFFER_SIZE);
            for (int i = 0; i < 100; i++) {
                dest.write(i);
            }
            dest.flush();
            dest.close();
            return true;
        } catch (Exception e) {
            System.out.println("To install the DbSchema updates you should run DbSchema as administrator.");
            System.out.println("Cause :");
            System.out.println(e);
            JOptionPane.showMessageDialog(null, "To apply the updates you should start DbSchema as administrator.\nRight-click the DbSchema desktop icon and do 'Start as Administrator'.\nCause: " + e.toString());
            return false;
        }
    }


    private static String printExceptionFirstLinesOfStackTrace(Throwable throwable) {
        StringBuilder logContent = new StringBuilder();
        logContent.append(throwable).append("\n\n");
        int traceLines = 0;
        for (StackTraceElement ste : throwable.getStackTrace()) {
            // Frames with indexes 0 to 25 are appended, so at most 26 lines follow the exception
            // text, plus a blank line when more were cut off.
            if (traceLines > 25) {
                logContent.append("\n");
                break;
            }
            logContent.append(ste).append("\n");
            traceLines++;
        }
        return logContent.toString();
    }

    private static void fireStartupError(String errorMessage) {
        try {
            URL url = new URL(REPORTS_URL);
            URLConnection conn = url.openConnection();
            // Enabling output turns an HTTP request into a POST carrying the encoded form.
            conn.setDoOutput(true);
            OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
            wr.write(buildSystemInfoString(errorMessage));
            wr.flush();
            BufferedReader rd = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            // The response is read fully and discarded so that the request is carried through.
            while (rd.readLine() != null) {
            }
            wr.close();
            rd.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static String buildSystemInfoString(String errorMessage) throws UnsupportedEncodingException {
        StringBuilder systemInfoString = new StringBuilder();
        // Builds URL-encoded key=value pairs joined by "&", the body format of an HTML form post.
        systemInfoString.append(URLEncoder.encode("OUTPUT_LOGS", "UTF-8")).append("=").append(URLEncoder.encode(errorMessage, "UTF-8"));
        systemInfoString.append("&").append(URLEncoder.encode("PROBLEM", "UTF-8")).append("=").append(URLEncoder.encode("STARTUP PROBLEM", "UTF-8"));
        systemInfoString.append("&").append(URLEncoder.encode("JAVA_VERSION", "UTF-8")).append("=").append(URLEncoder.encode(System.getProperty("java.vendor") + System.getProperty("java.version"), "UTF-8"));
        systemInfoString.append("&").append(URLEncoder.encode("OS_VERSION", "UTF-8")).append("=").append(URLEncoder.encode(System.getProperty("os.name") + " " + System.getProperty("os.version"), "UTF-8"));
        // String.valueOf yields "null" when the package carries no implementation version.
        systemInfoString.append("&").append(URLEncoder.encode("DBS_VERSION", "UTF-8")).append("=").append(URLEncoder.encode(String.valueOf(Updater.class.getPackage().getImplementationVersion()), "UTF-8"));
        return systemInfoString.toString();
    }

}
