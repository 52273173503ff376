/*
 * Saves and restores a browse window's JIDE table layout string in UsageLimiter.longPrefs under
 * keys made from the table name, "@", the filter store name and a chunk index. Saving splits the
 * string into numbered chunks starting at 0 and deletes any higher-numbered chunks left by an
 * earlier, longer save. It then recurses into child BrowseWindows. Loading concatenates chunks
 * from index 0 up to the first missing one. Both skip the table when its model has no columns.
 */
package com.alravia.dbs.browse.ui;

import com.jidesoft.grid.TableUtils;
import com.alravia.dbs.browse.loader.FilterStore;
import com.alravia.dbs.project.xml.UsageLimiter;

import java.util.List;
import java.util.prefs.Preferences;

public class BrowseTablePreferences {

     static protected void saveTablePreferences(BrowseWindow window) {
        if ( window.filterStore.model.getColumnCount() > 0 ) {
            String preferences = TableUtils.getTablePreferenceByName( window.dataTable );
            int index = 0;
            // Preferences are stored in chunks of at most 8192 characters
            while ( true ){
                String part;
                if ( preferences.length()>Preferences.MAX_VALUE_LENGTH ) {
                    part = preferences.substring(0,Preferences.MAX_VALUE_LENGTH);
                    preferences= preferences.substring(Preferences.MAX_VALUE_LENGTH);
                } else {
                    part = preferences;
                    // A null remainder marks this chunk as the last one and ends the loop below.
                    // For example, a 20000-character string with an 8192 limit gives chunks 8192,
                    // 8192 and 3616 long at indexes 0, 1 and 2.
                    preferences= null;
                }
                UsageLimiter.longPrefs.put(  preferenceKey( window.filterStore ) + index,  part );
                index++;
                if ( preferences==null || preferences.length()<=0) break;
            }
            // Deletes stale chunks from a longer earlier save. Without this, loading would append
            // an old chunk 3 after the new chunks 0 to 2.
            while ( UsageLimiter.longPrefs.get( preferenceKey( window.filterStore ) + index, null ) != null ) {
                UsageLimiter.longPrefs.remove( preferenceKey( window.filterStore ) + index );
                index++;
            }
            // Child windows are saved only when this window has columns, because the recursion
            // sits inside that check.
            for ( BrowseFrame child : (List<BrowseFrame>) window.getChildFrames() ) {
                if ( child instanceof BrowseWindow ) {
                    saveTablePreferences( (BrowseWindow) child );
                }
            }
        }
    }

    public static boolean loadTablePreferences(BrowseWindow window) {
        int index = 0;
        boolean stop = false;
        StringBuilder sb = new StringBuilder();
        // Stops at the first gap, so any chunk after a missing index is never read.
        while ( !stop) {
            String savedPart = UsageLimiter.longPrefs.get( preferenceKey( window.filterStore ) + index , null);
            if ( savedPart!=null ) {
               sb.append( savedPart );
            } else {
                stop = true;
            }
            index++;
        }
        // Returns false when nothing is stored, and also when stored text exists but the model has
        // no columns yet.
        if ( sb.length()>0 ) {
            if (window.filterStore.model.getColumnCount() > 0) {
               TableUtils.setTablePreferenceByName( window.dataTable, sb.toString(), false);
               return true;
            }
        }
        return false;
    }

    /**
     * For example, table "orders" and store "f" give chunk keys "orders@f0", "orders@f1" and so
     * on.
     */
    private static String preferenceKey(FilterStore store) {
        return store.table.getName() + "@" + store.getName();
    }

}
