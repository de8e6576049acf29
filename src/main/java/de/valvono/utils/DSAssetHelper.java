/*
 * Collects static helpers that load resources, assets and fonts through the application context
 * held by DSContext, along with small utilities for bitmaps, tinting and text styling. Most
 * getters check for a missing context and then return 0 or null instead of failing. getAnimation,
 * getBitmapFromDrawable and getStringByResourceName make no such check. Fonts are read from the
 * app assets under valvono/fonts, and the extern asset paths are built under the SDK path that
 * DSInstanceManager reports. copyAssets starts a two-step copy,
 * copyAssets(source).to(destination), which walks the asset tree with DSAssetsWalker and mirrors
 * it through a DSAssetsCopyVisitor.
 */
package de.valvono.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;

import androidx.core.content.ContextCompat;

import de.valvono.DSContext;
import de.valvono.DSInstanceManager;
import de.valvono.ui.objects.Font;

import org.slf4j.Logger;

public class DSAssetHelper {

    private static Logger LOG = DSLogUtils.getLogger(DSAssetHelper.class);

    public static Animation getAnimation(int resourceId) {
        return AnimationUtils.loadAnimation(DSContext.getApplicationContext(), resourceId);
    }

    public static Bitmap getBitmapFromDrawable(int resourceId) {
        return BitmapFactory.decodeResource(DSContext.getApplicationContext().getResources(), resourceId);
    }

    /**
     * Returns 0 when no application context is available. Since 0 is also fully transparent black,
     * a caller cannot tell the two cases apart.
     */
    public static int getColor(int id) {
        Context ctx = DSContext.getApplicationContext();
        return ctx != null ? ctx.getResources().getColor(id) : 0;
    }

    /**
     * A null string yields 0. Any other string goes to Color.parseColor, which throws
     * IllegalArgumentException for a value it cannot parse; for example "#FF0000" gives opaque
     * red.
     */
    public static int getColor(String hexString) {
        int color = 0;
        if (hexString != null) {
            color = Color.parseColor(hexString);
        }
        return color;
    }

    /**
     * getDimension returns pixels for the current display, and the cast truncates them, so 10.75
     * becomes 10. The result is 0 without a context.
     */
    public static int getDimen(int dimenId) {
        int size = 0;
        Context ctx = DSContext.getApplicationContext();
        if (ctx != null) {
            size = (int) ctx.getResources().getDimension(dimenId);
        }
        return size;
    }

    /**
     * Resource id 0 is treated as no drawable and gives null, as does a missing context.
     */
    public static Drawable getDrawable(int id) {
        Drawable drawable = null;
        Context ctx = DSContext.getApplicationContext();
        if (ctx != null && id != 0) {
            drawable = ContextCompat.getDrawable(ctx, id);
        }
        return drawable;
    }

    /**
     * @param name The filename without the extension
     * @return The resource ID associated with the given name
     */
    public static int getDrawableResIdFromName(String name) {
        // getIdentifier returns 0 when no drawable of that name exists in the app package, and 0
        // is also returned without a context, so 0 means not found; getDrawable in turn maps 0 to
        // null.
        int resourceId = 0;
        Context ctx = DSContext.getApplicationContext();
        if (ctx != null) {
            resourceId = ctx.getResources().getIdentifier(name, "drawable", ctx.getPackageName());
        }
        return resourceId;
    }

    /**
     * Paths are built by plain string concatenation: an SDK path of /data/sdk gives
     * /data/sdk/assets, /data/sdk/assets/html/ and /data/sdk/assets/videos/. The two subpaths end
     * with a slash so that a file name can be appended directly.
     */
    public static String getExternAssetsDirectoryPath() {
        return DSInstanceManager.getDsManager().getSdkPath() + "/assets";
    }

    public static String getExternAssetsHtmlDirectoryPath() {
        return getExternAssetsDirectoryPath() + "/html/";
    }

    public static String getExternAssetsVideosDirectoryPath() {
        return getExternAssetsDirectoryPath() + "/videos/";
    }

    /**
     * Decodes the resource at full size and then scales it to exactly width by height, without
     * keeping the aspect ratio; passing false selects unfiltered scaling. Returns null without a
     * context.
     */
    public static Drawable getResizedDrawable(int resourceId, int width, int height) {
        BitmapDrawable resizedDrawable = null;
        Context ctx = DSContext.getApplicationContext();
        if (ctx != null) {
            Bitmap someBitmap = BitmapFactory.decodeResource(ctx.getResources(), resourceId);
            someBitmap = Bitmap.createScaledBitmap(someBitmap, width, height, false);
            BitmapDrawable someDrawable = new BitmapDrawable(ctx.getResources(), someBitmap);
            resizedDrawable = someDrawable;
        }
        return resizedDrawable;
    }

    public static Resources getResources() {
        Resources tempResources = null;
        Context tempContext = DSContext.getApplicationContext();
        if (tempContext != null) {
            tempResources = tempContext.getResources();
        }
        return tempResources;
    }

    public static String getString(int id) {
        Context context = DSContext.getApplicationContext();
        if (context != null) {
            return context.getResources().getString(id);
        } else {
            return null;
        }
    }

    public static String getString(int resource, Object... formatArgs) {
        Context context = DSContext.getApplicationContext();
        if (context != null) {
            return context.getResources().getString(resource, formatArgs);
        } else {
            return null;
        }
    }

    /**
     * Looks the name up as a string resource of the app package. When there is none, the name
     * itself is returned as a fallback, so a missing key shows up as its raw name.
     */
    public static String getStringByResourceName(String name) {
        String packageName = DSContext.getApplicationPackageName();
        Resources resources = DSContext.getApplicationContext().getResources();
        int stringId = resources.getIdentifier(name, "string", packageName);

        if(stringId != 0) {
            return getString(stringId);
        }
        else {
            return name;
        }


    }

    /**
     * Creates a {@link Typeface} instance to use it for following custom fonts in the application
     *
     * @param fontName the name of the custom font
     * @return a {@link Typeface} instance
     */
    public static Typeface getTypefaceForFontName(String fontName) {
        Context appContext = DSContext.getApplicationContext();
        // Without a context, or for a null or empty name, the method returns null instead of a
        // typeface.
        if (appContext != null) {
            if (fontName != null && !fontName.isEmpty()) {
                // Fonts are read from the app assets by name, e.g. "Roboto" loads
                // "valvono/fonts/Roboto.ttf". A font file that is not there makes createFromAsset
                // throw instead of returning null.
                String pathToFont = "valvono/fonts/" + fontName + ".ttf";
                Typeface fontTyeface = Typeface.createFromAsset(appContext.getAssets(), pathToFont);
                return fontTyeface;
            }
        }
        return null;
    }

    /**
     * Draws bitmap2 centred over bitmap1 on a new bitmap with bitmap1's size and config, leaving
     * both inputs untouched. For a 100x80 base and a 40x20 overlay the offset is (100*0.5-40*0.5,
     * 80*0.5-20*0.5) = (30, 30). An overlay larger than the base gets negative offsets and is
     * clipped at the edges.
     */
    public static Bitmap overlayBitmapToCenter(Bitmap bitmap1,
                                               Bitmap bitmap2) {
        int bitmap1Width = bitmap1.getWidth();
        int bitmap1Height = bitmap1.getHeight();
        int bitmap2Width = bitmap2.getWidth();
        int bitmap2Height = bitmap2.getHeight();

        float marginLeft = (float) ((bitmap1Width * 0.5) - (bitmap2Width * 0.5));
        float marginTop = (float) ((bitmap1Height * 0.5) - (bitmap2Height * 0.5));

        Bitmap overlayBitmap = Bitmap.createBitmap(bitmap1Width, bitmap1Height,
                bitmap1.getConfig());
        Canvas canvas = new Canvas(overlayBitmap);
        // The base is drawn first with an identity matrix so that the overlay is painted on top of
        // it.
        canvas.drawBitmap(bitmap1, new Matrix(), null);
        canvas.drawBitmap(bitmap2, marginLeft, marginTop, null);
        return overlayBitmap;
    }

    public static void setDrawableAsBackgroundForView(View view,
                                                      Drawable drawable) {
        view.setBackground(drawable);
    }

    /**
     * The font size is applied in dp, not sp. An empty font name gives a null typeface from
     * getTypefaceForFontName, and a name with no matching font file in the assets makes that call
     * throw.
     */
    public static void setFontAndColorForEditText(EditText editText,
                                                  Font font,
                                                  int color) {
        Typeface typeface = DSAssetHelper.getTypefaceForFontName(font.getName());
        editText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (font.getSize()));
        editText.setTextColor(color);
        editText.setTypeface(typeface);
    }

    /**
     * SRC_IN keeps the drawable's alpha and replaces its colors with the given color. A null
     * drawable, such as the icon of a menu item that has none, is ignored.
     */
    public static void setTintColorForDrawable(Drawable drawable, int color) {
        if (drawable != null) {
            drawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
    }

    public static void setTintColorForMenuItemIcon(MenuItem item, int color) {
        setTintColorForDrawable(item.getIcon(), color);
    }

    /**
     * Holds the source asset path between copyAssets and to(). Each call to to() walks the source
     * again with a fresh walker and visitor, so one instance can copy to several destinations.
     */
    public static class CopyAssetsTo {

        private String source;

        public CopyAssetsTo(String source) {
            super();
            this.source = source;
        }

        public void to(String destination) {
            LOG.debug("Copying assets from " + source + " to " + destination);
            // The walker calls the visitor once per asset directory level, and the visitor copies
            // into the destination and then prunes it.
            DSAssetsCopyVisitor visitor = new DSAssetsCopyVisitor(destination);
            DSAssetsWalker walker = new DSAssetsWalker(source);
            walker.walk(visitor);
        }
    }

    public static CopyAssetsTo copyAssets(String source) {
        CopyAssetsTo copyAssetsTo = new CopyAssetsTo(source);
        return copyAssetsTo;
    }
}
