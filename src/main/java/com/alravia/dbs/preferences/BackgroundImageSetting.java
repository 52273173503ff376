/*
 * Keeps a background choice as a preference item: either a solid color or an image file tiled
 * across the screen. It is stored under three keys, getKey() plus "_color", "_file" and
 * "_useImage". load reads them with the constructor's defaults, and save writes them back. Both,
 * and resetToDefault, repaint a preview image sized to the largest screen. The setters change only
 * fields, so the preview shows them only after save, load, resetToDefault or a direct
 * redrawPreview call.
 */
package com.alravia.dbs.preferences;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.net.URI;

import javax.imageio.ImageIO;

import com.alravia.dbs.deadlock.Logger;

public class BackgroundImageSetting extends PreferenceItem {

    private final String defaultImagePath;
    private String imageFile;
    private final Color defaultColor;
    private Color color = Color.WHITE;
    private boolean useImage = false;
    private boolean defaultUseImage;

    public BackgroundImageSetting( PreferenceGroup parent, String name, boolean defUseImage, String defImage, Color defColor, String description) {
        super( parent, name, description );
        this.defaultUseImage = defUseImage;
        this.defaultColor = defColor != null ? defColor : Color.white;
        this.defaultImagePath = defImage;
        load();
    }

    public void setColor(Color color) {
        if ( color != null ){
           this.color = color;
        }
    }

    public Color getColor() {
        return color;
    }

    /**
     * Drops the alpha byte from the ARGB hex string: an opaque Color(0x12, 0x34, 0x56) gives
     * "ff123456" and returns "123456".
     */
    public String getHexColor(){
        return Integer.toHexString( color.getRGB() ).substring(2);
    }

    @Override
    public void resetToDefault() {
        if ( useDefaults ){
            useImage = defaultUseImage;
            color = defaultColor;
            imageFile = defaultImagePath;
            redrawPreview();
        }
    }

    @Override
    public void save() {
        // Masking off alpha keeps the stored int non-negative, which load needs to tell a saved
        // color from its -1 default. White's getRGB of -1 is stored as 16777215.
        prefs.putInt( getKey() +"_color", color.getRGB() & 0xFFFFFF );
        // A null path is stored as an empty path, so any path saved earlier is cleared.
        prefs.put( getKey() +"_file", imageFile != null ? imageFile : "" );
        prefs.putBoolean( getKey() +"_useImage", useImage );
        redrawPreview();
    }


    @Override
    public void load() {
        int rgb_val =  prefs.getInt( getKey() +"_color", -1 );
        // A negative value, such as the -1 fallback for a missing key, means nothing was saved, so
        // the default color is used. Stored colors come back fully opaque.
        this.color = rgb_val >= 0 ? new Color( rgb_val ) : defaultColor;
        this.imageFile = prefs.get( getKey() +"_file", defaultImagePath );
        this.useImage = prefs.getBoolean( getKey() +"_useImage", defaultUseImage);
        redrawPreview();
    }

    public void setUseImage(boolean useImage) {
        this.useImage = useImage;
    }

    public void setImageFile(String imageFile) {
        this.imageFile = imageFile;
    }

    public boolean isUseImage() {
        return useImage;
    }

    public String getImageFile() {
        return imageFile;
    }

    /**
     * The stored path is parsed as a URI and resolved against Logger.lookFeelDir, so a relative
     * path such as a bare file name lands in that directory. A null or empty path gives null. Any
     * failure, such as bad URI syntax or a URI that File cannot take, is logged and also gives
     * null.
     */
    public File getImageFileObject() {
        try {
            if ( imageFile != null &&  imageFile.length() > 0) {
                URI relativeUri = new URI( imageFile );
                URI realUri = Logger.lookFeelDir.resolve(relativeUri );
                return new File( realUri );
            } else {
                return null;
            }
        } catch ( Exception err ){
            Logger.logErrorWithThrowable("Error in configuration by loading background image file", err);
            return null;
        }
    }


    /**
     * Starts from the primary screen size and then widens it to the largest bounds of any screen
     * configuration. Without a display, as on the command line, there is no screen and the
     * preview is one pixel.
     */
    static int screenWidth = GraphicsEnvironment.isHeadless() ? 1 : Toolkit.getDefaultToolkit().getScreenSize().width;
    static int screenHeight = GraphicsEnvironment.isHeadless() ? 1 : Toolkit.getDefaultToolkit().getScreenSize().height;
    static {
        // Use the largest bounds found over all screen configurations
        GraphicsDevice[] devices = GraphicsEnvironment.isHeadless() ? new GraphicsDevice[0] : GraphicsEnvironment.getLocalGraphicsEnvironment().getScreenDevices();
		// Width and height are maximized separately, so screens of 1920x1080 and 1080x1920 give a
		// 1920x1920 preview.
		for ( GraphicsDevice device : devices ) {
			GraphicsConfiguration[] configurations = device.getConfigurations();
			for ( GraphicsConfiguration config : configurations ) {
				 Rectangle bounds = config.getBounds();
				 screenWidth = Math.max( screenWidth, bounds.width );
				 screenHeight = Math.max( screenHeight, bounds.height );
			}
		}
    }

    private final BufferedImage previewImage = new BufferedImage( screenWidth, screenHeight, BufferedImage.TYPE_INT_ARGB );

    public void redrawPreview(){
        Graphics g = previewImage.getGraphics();
        File file = getImageFileObject();
        // The image is drawn only when it is enabled and the resolved file exists; otherwise the
        // color fills the whole preview. If reading fails or gives no image, the preview keeps
        // what it held before.
        if ( useImage && file != null && file.exists() ){
            try {
                Image img = ImageIO.read( file );
                if ( img != null ) {
                    int img_width = img.getWidth( null );
                    int img_height = img.getHeight( null );
                    // Tiles from the top-left corner in steps of the image size. A 500-pixel-wide
                    // image on a 1920-pixel preview is drawn at x 0, 500, 1000 and 1500, with the
                    // last copy clipped.
                    for ( int pY=0; pY < previewImage.getHeight(); pY += img_height  ) {
                        for ( int pX=0; pX < previewImage.getWidth(); pX += img_width  ) {
                            g.drawImage( img, pX, pY, null );
                        }
                    }
                }
            } catch ( IOException e) {
                Logger.logErrorWithThrowable("Error in configuration by loading background image file", e);
            }
        } else {
            g.setColor( color );
            g.fillRect( 0, 0, previewImage.getWidth(), previewImage.getHeight() );
        }
    }

    public Image getPreviewImage(){
        return previewImage;
    }
}
