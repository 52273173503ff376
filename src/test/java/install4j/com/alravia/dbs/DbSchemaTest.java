/*
 * Starts the desktop program through its launcher, then calls the same launcher again with a
 * project path, and expects the already running workspace to open that file and show its frame.
 */
package install4j.com.alravia.dbs;

import static com.alravia.dbs.project.ui.frame.DesktopDriver.waitFor;

import com.alravia.dbs.project.ui.frame.DesktopDriver;
import com.alravia.dbs.project.ui.frame.Workspace;

import java.io.File;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DbSchemaTest {

    /**
     * README's desktop start: the install4j launcher, with a project file after the class name.
     */
    @Test
    void theDesktopLauncherStartsTheProgramAndOpensAProjectFile(@TempDir Path dir) throws Exception {
        // The first start must finish within 20 seconds before the workspace can be fetched.
        DesktopDriver.start(() -> DbSchema.main(new String[0])).get(20, TimeUnit.SECONDS);
        Workspace ws = DesktopDriver.workspace();
        File project = DesktopDriver.sampleCopy(dir);
        DbSchema.main(new String[]{project.getPath()});
        waitFor(() -> ws.hasProject() && project.equals(ws.getProject().getFile()) && ws.getFrame().isShowing(), "the project to open");
    }
}
