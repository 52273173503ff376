/*
 * Static UI helpers load images from /images through a cache, load fonts from /fonts, and build
 * small HTML fragments for labels. They also keep trial and registration state in
 * UsageLimiter.objectPrefs, under keys taken from ProjectMessages. trialDaysLeft checks for a
 * valid registration first and otherwise counts days from trialDaysUsed, which stores the time of
 * first use on its first call. isRegistered and registrationText both depend on trialDaysLeft.
 */
package com.alravia.dbs.diagram.util.swing;

import com.alravia.dbs.deadlock.Logger;
import com.alravia.dbs.project.xml.ProjectMessages;
import com.alravia.dbs.project.xml.UsageLimiter;

import java.awt.Font;
import java.awt.Image;
import java.io.InputStream;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;

import javax.swing.ImageIcon;

public class SwingUtils {

    /**
     * Keyed by the name passed to loadIcon, so each image that loads successfully is read only
     * once.
     */
    private static HashMap iconCache = new HashMap();

    /**
     * This field must stay after iconCache: static fields initialise in order, so the cache has to
     * exist before loadIcon runs here during class initialisation.
     */
    static public final Image appIcon = loadIcon("icon32.png").getImage();


    /**
     * Returns an unclosed HTML fragment in which the subtitle follows four non-breaking spaces, in
     * grey at 80% size; neither argument is escaped.
     */
    public static String htmlWithSubtitle(String title, String subtitle) {
        return "<html>" + title + " &nbsp;&nbsp;&nbsp;&nbsp;"
                + "<span style='color:#999999;font-size:80%;'>" + subtitle;
    }

    public static ImageIcon loadIcon(String iconName) {
        try {
            ImageIcon icon = (ImageIcon) iconCache.get(iconName);
            if (icon != null) {
                return icon;
            }
            // A missing resource makes getResource return null and the ImageIcon constructor
            // throw; the catch then returns null and nothing is cached.
            ImageIcon loadIcon = new ImageIcon(SwingUtils.class.getResource("/images/" + iconName));
            iconCache.put(iconName, loadIcon);
            return loadIcon;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static Font loadFont(String fontName) {
        // Returns the font at 12 points, or null after printing the stack trace on any failure.
        try (InputStream in = SwingUtils.class.getResourceAsStream("/fonts/" + fontName)) {
            return Font.createFont(Font.TRUETYPE_FONT,
                    in).deriveFont(12f);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * Returns an empty string for a null URL or on failure, otherwise text such as "width =32
     * height=32".
     */
    public static String imageSize(URL path) {
        String widthHeight = "";
        if (path != null) {
            try {
                ImageIcon ii = new ImageIcon(path);
                widthHeight = "width =" + ii.getIconWidth() + " height=" + ii.getIconHeight();
            } catch (Exception ex) {
                com.alravia.dbs.deadlock.Logger.logFailure(ex);
            }
        }
        return widthHeight;
    }

    /**
     * Unlike imageSize, this method has no null check, so the resource must exist.
     */
    public static String imageTag(String filename) {
        URL url = SwingUtils.class.getResource("/images/" + filename);
        return "<img src=\"" + url.toString() + "\">  ";
    }



    public static int trialDaysUsed() {
        long value;
        // The first call stores the current time under the key from message 37, and later calls
        // read that time back, so the count starts at first use.
        if ( (value = UsageLimiter.objectPrefs.getLong(ProjectMessages.getMessage(37), -1 ) ) == -1 ){
            value = System.currentTimeMillis();
            UsageLimiter.objectPrefs.putLong(ProjectMessages.getMessage(37), value);
        }
        // Elapsed milliseconds are divided by 86,400,000, so 36 hours gives 1; the max keeps the
        // dividend at least 1, so a clock set back gives 0.
        return (int) (Math.max(1,System.currentTimeMillis() - value ) / (3600000 * 24) );
    }

    public static int trialDaysLeft() {
        String firstUse = UsageLimiter.objectPrefs.get(ProjectMessages.getMessage(31), null );
        String registrationID = UsageLimiter.objectPrefs.get(ProjectMessages.getMessage(21), null );
        // Registration needs both stored values, an ID longer than three characters, and an ID
        // equal to the hex MD5 of the first-use value wrapped in fixed text; a match returns
        // Integer.MAX_VALUE as a marker.
        if ( firstUse!=null && registrationID!=null && registrationID.length() > 3 ) {
            try {
                MessageDigest m = MessageDigest.getInstance("MD5");
                if (registrationID.equals(toHex(m.digest(("0915343" + firstUse + "213").getBytes())))) {
                    return Integer.MAX_VALUE;
                }
            } catch (NoSuchAlgorithmException e) {
                Logger.ping();
            }
        }
        int used = trialDaysUsed();
        // The trial lasts 15 days: 3 days used leaves 12, 15 leaves 0, and 16 gives -1.
        return used <= 15 ? 15 - used : -1;
    }

    public static boolean isRegistered() {
        return trialDaysLeft() == Integer.MAX_VALUE;
    }

    /**
     * Writes each byte as two lowercase hex digits and starts a new line every 32 bytes, so a
     * 16-byte MD5 becomes one 32-character line.
     */
    public static String toHex(byte[] bytes ) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            if ( i%32==0 && i!=0 ){
                sb.append("\n");
            }
            String tmp;
            tmp = Integer.toHexString( bytes[ i ]);
            if ( tmp.length()<2 ) {
                tmp = "0" + tmp;
            }
            // A negative byte extends its sign to eight digits, so -1 becomes "ffffffff" and only
            // the last two digits, "ff", are kept.
            if ( tmp.length()>2 ) {
                tmp = tmp.substring( tmp.length()-2 );
            }
            sb.append(tmp);
        }
        return sb.toString();
    }


    /**
     * When registered, returns message 20 with {0} replaced by the stored first-use value;
     * otherwise returns message 46.
     */
    public static String registrationText() {
        if ( trialDaysLeft() == Integer.MAX_VALUE ){
            return ProjectMessages.getMessage(20).replace("{0}",UsageLimiter.objectPrefs.get(ProjectMessages.getMessage(31),null));
        } else {
            return ProjectMessages.getMessage(46);
        }
    }

}
