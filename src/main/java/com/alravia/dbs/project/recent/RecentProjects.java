/*
 * Keeps the most-recently-used project list and the active project path in preferences. The list
 * is loaded once when the class initialises, is updated and rewritten by addRecentProject, and is
 * shared as a static list.
 */
package com.alravia.dbs.project.recent;

import com.alravia.dbs.diagram.util.swing.UniqueArrayList;
import com.alravia.dbs.preferences.AppConfig;
import com.alravia.dbs.project.xml.UsageLimiter;

import java.io.File;
import java.util.List;

public class RecentProjects {

    private static final String PROJECT_KEY_PREFIX = "Reopen:project";
    private static final String FILE_KEY_PREFIX = "Reopen:file";
    private static final String ACTIVE_KEY = "Reopen:active";

    public static final List recentProjects = new UniqueArrayList();

    static {
        // Entries are read from numbered key pairs such as Reopen:project0 and Reopen:file0; a
        // pair is skipped when either value is missing or empty or the file no longer exists.
        for (int i = 0; i < AppConfig.menuReopenListSize.get(); i++) {
            String projectKey = PROJECT_KEY_PREFIX + i;
            String name = UsageLimiter.longPrefs.get(projectKey, null);
            String fileKey = FILE_KEY_PREFIX + i;
            String path = UsageLimiter.longPrefs.get(fileKey, null);
            if (name != null && path != null && name.length() > 0 && path.length() > 0) {
                File file = new File(path);
                if (file.exists()) {
                    recentProjects.add(new ProjectFile(name, file ));
                }
            }
        }
    }

    public static void addRecentProject(Project project) {
        if (project == null || project.getFile()==null) {
            return;
        }
        ProjectFile proj = new ProjectFile(project.getDisplayName(), project.getFile() );
        // Move the recent project on the top
        recentProjects.remove(proj);
        recentProjects.add(0, proj);
        // Remove old ones.
        if (recentProjects.size() > AppConfig.menuReopenListSize.get()) {
            recentProjects.remove(AppConfig.menuReopenListSize.get());
        }
        // Save.
        int i = 0;
        // Rewrites the key pairs from index 0 in list order, so the saved order matches the list.
        for (ProjectFile projectFile : (List<ProjectFile>) recentProjects) {
            UsageLimiter.longPrefs.put(PROJECT_KEY_PREFIX + i, projectFile.name);
            UsageLimiter.longPrefs.put(FILE_KEY_PREFIX + i, projectFile.file.getPath());
            i++;
        }
    }

    public static void saveActiveProject(Project project) {
        if (project != null && project.getFile() != null) {
            UsageLimiter.longPrefs.put(ACTIVE_KEY, project.getFile().getPath());
        } else {
            UsageLimiter.longPrefs.remove(ACTIVE_KEY);
        }
    }

    /**
     * Returns null when no path is stored or the stored file no longer exists.
     */
    public static File getActiveFile() {
        String activePath = UsageLimiter.longPrefs.get(ACTIVE_KEY, null);
        if (activePath != null) {
            File activeFile = new File(activePath);
            if (activeFile.exists()) {
                return activeFile;
            }
        }
        return null;
    }
}
