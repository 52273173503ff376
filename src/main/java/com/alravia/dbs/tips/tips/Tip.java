/*
 * Holds an ordered list of tip strings loaded from numbered resource keys and keeps the user's
 * position in UsageLimiter.longPrefs, so navigation survives restarts. The position key is built
 * from the list size and the first character of each tip, so a list of different size or first
 * letters gets a fresh position. Subclasses fill the list in their constructors and supply titles
 * and a resource name, which also keys whether the tip panel is shown. formatHtml turns the
 * {img:}, {icon:}, {b:}, {i:} and {k:} markers into HTML for display.
 */
package com.alravia.dbs.tips.tips;

import com.alravia.dbs.diagram.util.swing.SwingUtils;
import com.alravia.dbs.preferences.AppConfig;
import com.alravia.dbs.project.ui.frame.Workspace;
import com.alravia.dbs.project.xml.UsageLimiter;
import com.alravia.dbs.tips.ui.HtmlTipBanner;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jdesktop.application.ResourceMap;

public abstract class Tip {

    /**
     * Holds String tips. With an empty list the index methods divide by zero and throw
     * ArithmeticException.
     */
    protected final List tips = new ArrayList();

    protected final Workspace workspace;

    public abstract String getTitle();
    public abstract String getDialogTitle();
    public abstract String getHeading();
    public abstract String getResourceName();
    public abstract boolean isWelcome();
    public abstract boolean isGroup();

    public Tip(Workspace workspace) {
        this.workspace = workspace;
    }

    /**
     * Reads "1.text", "2.text" and so on until the first missing number, so a gap in the numbering
     * ends loading.
     */
    protected void loadTips(final Class tipClass) {
        final ResourceMap resourceMap = workspace.getContext().getResourceMap(tipClass);
        int counter = 0;
        String tip;
        while ((tip = resourceMap.getString(++counter + ".text")) != null) {
            tips.add(tip);
        }
    }


    public int nextTip(){
        // Wraps at the end: with 3 tips and stored index 2, (2 + 1) % 3 gives 0.
        final int index = (getStoredIndex() + 1) % tips.size();
        storeIndex(index);
        return index;
    }


    public int previousTip(){
        // Java's % keeps the sign, so stored index 0 gives -1, which is mapped to the last tip
        // (index 2 for 3 tips).
        int index = (getStoredIndex() - 1) % tips.size();
        if (index < 0) {
            index = tips.size() - 1;
        }
        storeIndex(index);
        return index;
    }


    public String getCurrentTip(){
        // getStoredIndex reduces the stored value modulo the size, so the index is always in
        // range.
        return (String) tips.get(getStoredIndex());
    }


    public String getCounterText(){
        // One-based for display, for example "1 / 5" at index 0.
        return (getStoredIndex() + 1) + " / " + tips.size();
    }


    public int getTipCount() {
        return tips.size();
    }


    /**
     * Each pattern captures the text up to the first '}', so a marker's text cannot contain a
     * closing brace.
     */
    private static final Pattern ICON_PATTERN = Pattern.compile("\\{icon:([^\\}]*)\\}"),
                                 IMG_PATTERN  = Pattern.compile("\\{img:([^\\}]*)\\}"),
                                 BOLD_PATTERN = Pattern.compile("\\{b:([^\\}]*)\\}"),
                                 ITALIC_PATTERN = Pattern.compile("\\{i:([^\\}]*)\\}"),
                                 KEY_PATTERN = Pattern.compile("\\{k:([^\\}]*)\\}");

    public static String formatHtml(String tip) {
        return formatHtml(tip, true);
    }

    public static String formatHtmlNoBulb(String tip) {
        return formatHtml(tip, false);
    }

    /**
     * Expands {img:}, {icon:}, {b:}, {i:} and {k:} markers into HTML. When withBulb is true the
     * bulb image is added before expansion, so it is expanded too.
     */
    public static String formatHtml(String src, boolean withBulb) {
        // Null input returns null.
        if (src != null) {
            if (withBulb) {
                src = "<table cellspacing='0' cellpadding='4px'><tr><td>{img:bulb.png}&nbsp;</td><td>" +
                        src + "</td></tr>";
            }
            // Images are expanded first, so the {img:bulb.png} marker added above is expanded too.
            Matcher m = IMG_PATTERN.matcher(src);
            StringBuffer sb = new StringBuffer();
            URL url;
            String urlString;
            while (m.find()) {
                // {img:} paths resolve under resources/ next to Tip; a missing resource gives a
                // null URL, which String.valueOf turns into "null".
                url = Tip.class.getResource("resources/" + m.group(1));
                urlString = String.valueOf(url);
                // quoteReplacement keeps any '$' or '\' in the URL literal instead of being read
                // as group references.
                m.appendReplacement(sb, Matcher.quoteReplacement("<p style='text-align:center'><img src='" + urlString + "' " +
                        SwingUtils.imageSize(url) + " align='middle'>"));
            }
            m.appendTail(sb);
            src = sb.toString();

            m = ICON_PATTERN.matcher(src);
            sb = new StringBuffer();

            while (m.find()) {
                // {icon:} paths resolve from the classpath root, and the image is placed inline
                // rather than in its own centred paragraph.
                url = HtmlTipBanner.class.getResource("/" + m.group(1));
                urlString = String.valueOf(url);
                m.appendReplacement(sb, Matcher.quoteReplacement("<img src='" + urlString + "' " +
                        SwingUtils.imageSize(url) + ">"));
            }
            m.appendTail(sb);
            src = sb.toString();

            m = BOLD_PATTERN.matcher(src);
            sb = new StringBuffer();
            while (m.find()) {
                m.appendReplacement(sb, Matcher.quoteReplacement("<font style='color:#005555;font-weight:bold;'>" + m.group(1) + "</font>"));
            }
            m.appendTail(sb);
            src = sb.toString();

            m = ITALIC_PATTERN.matcher(src);
            sb = new StringBuffer();
            while (m.find()) {
                m.appendReplacement(sb, Matcher.quoteReplacement("<i>" + m.group(1) + "</i>"));
            }
            m.appendTail(sb);
            src = sb.toString();

            m = KEY_PATTERN.matcher(src);
            sb = new StringBuffer();
            while (m.find()) {
                m.appendReplacement(sb, Matcher.quoteReplacement("<font style='color:#993300;font-weight:bold;'>" +  m.group(1) + "</font>"));
            }
            m.appendTail(sb);
            src = sb.toString();
            // Only an opening <html> prefix is added.
            return "<html>" + src;
        }
        return null;
    }

    public void resetProgress(){
        // With the key removed, getStoredIndex falls back to 0, the first tip.
        UsageLimiter.longPrefs.remove(storageKey());
    }

    public int getStoredIndex() {
        return UsageLimiter.longPrefs.getInt(storageKey(),0) % tips.size();
    }

    private void storeIndex(int index) {
        UsageLimiter.longPrefs.putInt(storageKey(), index);
    }

    private String storageKey() {
        // For the tips "Alpha", "Beta" and "Gamma" the key is "tip_3ABG"; empty tips add no
        // character.
        StringBuilder sb = new StringBuilder("tip_");
        sb.append(tips.size());
        for (Object tip : tips) {
            if (((String) tip).length()>0) {
                sb.append( ((String)tip).charAt(0) );
            }
        }
        return sb.toString();
    }

    /*********************************************************************
     //          Manage if Tip Panel is displayed or not                 *
     *********************************************************************/

    private static final String SHOW_KEY_PREFIX = "TIPS:show";

    /**
     * Defaults to shown; the key combines the prefix and the resource name, for example
     * "TIPS:showtips".
     */
    public boolean isShown() {
        return UsageLimiter.longPrefs.getBoolean(SHOW_KEY_PREFIX + getResourceName(), true);
    }

    public void setShown(boolean shown) {
        UsageLimiter.longPrefs.putBoolean(SHOW_KEY_PREFIX + getResourceName(), shown);
    }


    public static boolean isEnabled(String key){
        // Tips are enabled when UsageLimiter allows the key or the alwaysShowUsageTips setting is
        // on.
        return UsageLimiter.allowUse(key) || AppConfig.alwaysShowUsageTips.getValue();
    }



}
