/*
 * Renders preference objects in a settings table by picking one of four reusable components for
 * the value's type: a color swatch, a gradient swatch, an image preview, or a plain label whose
 * text is built from the preference. The components are fields reused for every cell. Each call
 * therefore first resets colors, font and text from the selection state before the type branch
 * sets its own content. The first instanceof test that matches decides the component.
 */
package com.alravia.dbs.diagram.settings;

import com.alravia.dbs.preferences.BackgroundImageSetting;
import com.alravia.dbs.preferences.BooleanSetting;
import com.alravia.dbs.preferences.ChoicePreference;
import com.alravia.dbs.preferences.ColorSetting;
import com.alravia.dbs.preferences.FilePreference;
import com.alravia.dbs.preferences.FontPreference;
import com.alravia.dbs.preferences.GradientPreference;
import com.alravia.dbs.preferences.IntPreference;
import com.alravia.dbs.preferences.PreferenceGroup;
import com.alravia.dbs.preferences.StringPreference;
import com.alravia.dbs.preferences.TextStylePreference;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.table.TableCellRenderer;

public class CellRenderer implements TableCellRenderer {

    /**
     * One label is shared by all text cells; it is opaque so that its background color is actually
     * painted.
     */
    private final JLabel label = new JLabel();
    private final ColorSwatch colorRenderer = new ColorSwatch();
    private final ImagePreview imageRenderer = new ImagePreview();
    private final GradientSwatch gradientRenderer = new GradientSwatch();

    public CellRenderer() {
        label.setOpaque(true);
    }

    @Override
    public Component getTableCellRendererComponent(final JTable table,
                                                   final Object value,
                                                   final boolean isSelected,
                                                   final boolean hasFocus, final int row, final int column) {
        // Colors come from the look and feel's tree entries, so a selected row uses the tree
        // selection colors and other rows the tree text colors.
        Color foreground = isSelected ? UIManager.getColor("Tree.selectionForeground") : UIManager.getColor("Tree.textForeground");
        Color background = isSelected ? UIManager.getColor("Tree.selectionBackground") : UIManager.getColor("Tree.textBackground");
        label.setForeground(foreground);
        label.setBackground(background);
        label.setFont(table.getFont());
        colorRenderer.setBackground(background);
        gradientRenderer.setBackground(background);
        imageRenderer.setBackground(background);
        // Cleared so that a group row, or a value of no listed type, shows no text left over from
        // the previous cell.
        label.setText( null );
        // Group rows render as an empty label in the row colors.
        if (value instanceof PreferenceGroup ) {
            return label;
        }
        else if ( value instanceof ColorSetting ){
            ColorSetting pref = (ColorSetting) value;
            colorRenderer.setForeground(pref.getColor());
            return colorRenderer;
        } else if ( value instanceof GradientPreference ){
            GradientPreference pref = (GradientPreference) value;
            // All four gradient colors are passed on, and the swatch does its own painting.
            gradientRenderer.setGradientColors(pref.getColor1() , pref.getColor2(), pref.getColor3(), pref.getColor4());
            return gradientRenderer;
        } else if ( value instanceof BackgroundImageSetting ){
            BackgroundImageSetting pref = (BackgroundImageSetting) value;
            imageRenderer.setImage(pref);
            return imageRenderer;
        } else if ( value instanceof BooleanSetting ){
            BooleanSetting pref = (BooleanSetting) value;
            // Booleans appear as the same Yes or No words that YesNoChooser offers.
            label.setText( pref.getValue() ? "Yes":"No");
            return label;
        }else if ( value instanceof FontPreference ){
            FontPreference pref = (FontPreference) value;
            label.setText(  pref.getFamily() + " "+ pref.getSize());
            // The font set here is reset to the table font at the start of the next call.
            label.setFont( pref.getFont() );
            return label;
        } else if ( value instanceof TextStylePreference ){
            TextStylePreference pref = (TextStylePreference) value;
            // Builds the HTML from the inside out: italic wraps the label first and bold wraps
            // that, so a bold italic label Name becomes <html><b><i>Name</i></b>. The label takes
            // the preference's color as foreground, and the next call resets it.
            String s = pref.getLabel();
            if (pref.isItalic())
                s = "<i>"+s+"</i>";
            if (pref.isBold())
                s = "<b>"+s+"</b>";
            label.setForeground( pref.getColor() );
            label.setText( "<html>" + s );
            return label;
        } else if ( value instanceof StringPreference ){
            StringPreference pref = (StringPreference) value;
            label.setText( pref.getValue() );
            return label;
        } else if ( value instanceof IntPreference ){
            IntPreference pref = (IntPreference) value;
            // Concatenating with an empty string turns the int into text, so 12 becomes "12".
            label.setText( ""+ pref.getValue() );
            return label;
        } else if ( value instanceof ChoicePreference ){
            ChoicePreference pref = (ChoicePreference) value;
            // String concatenation converts the selected label to text.
            label.setText( ""+ pref.getSelectedLabel() );
            return label;
        } else if ( value instanceof FilePreference ){
            FilePreference pref = (FilePreference) value;
            label.setText(""+ pref.getValue() );
            return label;
        }
        // Any other value, including null, gets the reset label with no text.
        return label;
    }

}
