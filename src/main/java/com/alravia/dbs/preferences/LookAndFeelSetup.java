/*
 * Configures Swing at startup and stores the chosen JIDE style. applyLookAndFeel reads a style
 * from UsageLimiter.longPrefs and installs the JIDE look and feel with that style. It then
 * overrides UI defaults, tooltip timing and the date converter formats, and registers a bundled
 * font. saveLookAndFeelStyle writes the factory's current style back under the same key for the
 * next start, and findDefaults lists UI defaults for inspection.
 */
package com.alravia.dbs.preferences;

import com.jidesoft.converter.DateConverter;
import com.jidesoft.converter.ObjectConverter;
import com.jidesoft.converter.ObjectConverterManager;
import com.jidesoft.plaf.LookAndFeelFactory;
import com.jidesoft.utils.SystemInfo;
import com.alravia.dbs.diagram.util.swing.SwingUtils;
import com.alravia.dbs.project.xml.UsageLimiter;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.Toolkit;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.Enumeration;

import javax.swing.BorderFactory;
import javax.swing.ToolTipManager;
import javax.swing.UIDefaults;
import javax.swing.UIManager;
import javax.swing.plaf.ColorUIResource;

public class LookAndFeelSetup {

    private static final String LOOK_AND_FEEL_STYLE_KEY = "JavaLookFeel_Style";

    public static void applyLookAndFeel() {
        // With nothing stored, Windows gets the VSNET style and other systems get -1.
        int style = UsageLimiter.longPrefs.getInt(LOOK_AND_FEEL_STYLE_KEY, SystemInfo.isWindows() ? LookAndFeelFactory.VSNET_STYLE : -1);
        // -1 leaves the JIDE default style untouched
        if (style > -1) LookAndFeelFactory.setDefaultStyle(style);
        // The style is set before installation so the installed look and feel uses it.
        LookAndFeelFactory.installDefaultLookAndFeelAndExtension();

        // customize is called directly on UIManager's defaults once installation is done, rather
        // than being registered with the factory.
        new LookAndFeelFactory.UIDefaultsCustomizer() {
            @Override
            public void customize(UIDefaults defaults) {
                defaults.put("swing.boldMetal", Boolean.FALSE);
                defaults.put("InternalFrame.border", BorderFactory.createEmptyBorder());

                defaults.put("ScrollBar.width",14);
                defaults.put("SplitPane.dividerSize",3);
                defaults.put("Tree.expandedIcon", SwingUtils.loadIcon("treeminus.png"));
                defaults.put("Tree.collapsedIcon", SwingUtils.loadIcon("treeplus.png"));
                defaults.put("Tree.lineTypeDashed", false);
                defaults.put("Table.gridColor", new ColorUIResource(0xDDDDDD));
                defaults.put("ToolTip.foreground", Color.BLACK);
                defaults.put("ToolTip.font", new Font("Candara", Font.PLAIN, 12));
                defaults.put("ToolTip.border", BorderFactory.createCompoundBorder(BorderFactory.createRaisedBevelBorder(),BorderFactory.createEmptyBorder(2,2,2,2)));


                Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
                // Screens at least 900 pixels tall get 18 px tree rows: a 1080-high screen
                // qualifies, while a 768-high one keeps the look and feel's row height.
                if (screenSize!=null && screenSize.height > 899){
                    defaults.put("Tree.rowHeight", 18);
                }
            }
        }.customize(UIManager.getDefaults());
        // Tooltips stay up for 60 seconds, appear after 300 ms, and reappear after 200 ms when the
        // pointer moves between components.
        ToolTipManager.sharedInstance().setDismissDelay(60000);
        ToolTipManager.sharedInstance().setInitialDelay(300);
        ToolTipManager.sharedInstance().setReshowDelay(200);
        // The formats apply only if the converter registered for java.sql.Date is a DateConverter;
        // the patterns come from AppConfig.
        ObjectConverter objectConverter = ObjectConverterManager.getConverter(Date.class);
        if (objectConverter instanceof DateConverter) {
            ((DateConverter) objectConverter).setDefaultFormat(new SimpleDateFormat(AppConfig.dateDisplayFormat.getValue()));
            ((DateConverter) objectConverter).setDefaultTimeFormat(new SimpleDateFormat(AppConfig.timeDisplayFormat.getValue()));
            ((DateConverter) objectConverter).setDefaultDatetimeFormat(new SimpleDateFormat(AppConfig.dateTimeDisplayFormat.getValue()));
        }
        GraphicsEnvironment graphicsEnvironment = GraphicsEnvironment.getLocalGraphicsEnvironment();
        // Registers the bundled Candara font, the family that the tooltip font above names.
        graphicsEnvironment.registerFont(SwingUtils.loadFont("Candara.ttf"));
    }

    public static void saveLookAndFeelStyle() {
        // Saves the factory's current style, which applyLookAndFeel reads on its next call.
        UsageLimiter.longPrefs.putInt(LOOK_AND_FEEL_STYLE_KEY, LookAndFeelFactory.getStyle());
    }

    public static String findDefaults(String search){
        Enumeration<?> e = UIManager.getDefaults().keys();
        StringBuilder stringBuilder = new StringBuilder();
        while (e.hasMoreElements()) {
            Object o = e.nextElement();
            Object defaults = UIManager.getDefaults().get(o);
            String key = o.toString();
            // Keys are lower-cased but search is not, so search must be lower case. For example,
            // "tree" matches Tree.rowHeight, "Tree" matches nothing, and an empty string matches
            // every key.
            if (key.toLowerCase().indexOf(search)>-1) {
                // Each match becomes one line holding the key, the value and, when the value is
                // not null, its class.
                stringBuilder.append(key).append(" = ").append(defaults);
                if ( defaults != null){
                    stringBuilder.append( defaults.getClass() );
                }
                stringBuilder.append("\n");
            }
        }
        return stringBuilder.toString();
    }


}
