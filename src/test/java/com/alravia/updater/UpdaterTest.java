/*
 * Exercises the updater's two start modes. With -x it must copy each entry of updates.zip from the
 * profile's updates folder over the installation, delete the archive and keep the replaced content
 * in backup.zip; archive() builds that input first. Without -x it passes its arguments on to the
 * desktop program, and DesktopDriver is used to see the project open.
 */
package com.alravia.updater;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alravia.dbs.project.ui.frame.DesktopDriver;
import com.alravia.dbs.project.ui.frame.Workspace;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class UpdaterTest {

    private static final File UPDATES = new File(Updater.profileFolder.resolve("updates/"));

    @Test
    void withXTheUpdatesArchiveIsAppliedToTheInstallationAndKeptAsBackupFirst() throws Exception {
        // The target lies beside the code source Updater was loaded from, which the run is
        // expected to overwrite; the finally block removes it.
        File installed = new File(new File(Updater.class.getProtectionDomain().getCodeSource().getLocation().toURI()), "updater test.txt");
        File touch = new File(installed.getParentFile(), "touch.txt");
        // The run may leave touch.txt behind, so the test removes it only if it did not exist
        // before.
        boolean touchWasThere = touch.exists();
        try {
            Files.writeString(installed.toPath(), "build 1");
            archive("updater test.txt", "build 2");
            Updater.main(new String[]{"-x"});
            assertEquals("build 2", Files.readString(installed.toPath()));
            assertFalse(new File(UPDATES, "updates.zip").exists());
            try (ZipFile backup = new ZipFile(new File(UPDATES, "backup.zip"))) {
                assertEquals("build 1", new String(backup.getInputStream(backup.getEntry("updater test.txt")).readAllBytes(), StandardCharsets.UTF_8));
            }
        } finally {
            installed.delete();
            if (!touchWasThere) {
                touch.delete();
            }
        }
    }

    @Test
    void withoutXTheProgramStartsWithTheArguments(@TempDir Path dir) throws Exception {
        Workspace ws = DesktopDriver.workspace();
        File project = DesktopDriver.sampleCopy(dir);
        // The context class loader is saved and restored around main, so whatever main sets there
        // does not reach later tests.
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        try {
            Updater.main(new String[]{project.getPath()});
        } finally {
            Thread.currentThread().setContextClassLoader(loader);
        }
        // Polls, since main can return before the workspace has opened the file.
        DesktopDriver.waitFor(() -> ws.hasProject() && project.equals(ws.getProject().getFile()), "the project to open");
    }

    private static void archive(String name, String content) throws Exception {
        UPDATES.mkdirs();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(UPDATES, "updates.zip")))) {
            zip.putNextEntry(new ZipEntry(name));
            zip.write(content.getBytes(StandardCharsets.UTF_8));
        }
    }
}
