/*
 * Builds Android Pictures for display: SVG assets are parsed once per file name, cached, rendered
 * and recorded again through a colour filter; text is drawn into Pictures either on a solid block
 * or word-wrapped and scaled over another picture; and ColorMatrix filters are built from colours
 * packed as ARGB ints. The text methods share textPaint and the line metrics setFont derives from
 * it, so a font change goes through setFont before drawing.
 */
package za.co.dravidex.thetreeapp.utils;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Picture;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.Log;

import com.caverock.androidsvg.SVG;

import java.util.TreeMap;

public class SVGHelper {
    /**
     * Create a ColorFilter that filters a colour from the image based on the
     * difference between an old and a new colour.
     *
     * @param oldColour Original colour in SVG image
     * @param newColour Colour to replace original in image
     * @return New ColorFilter to apply to SVG image
     */
    public static ColorMatrixColorFilter createColorDiffFilter(final int oldColour, final int newColour) {
        int pos = 0;
        int neg = 0;
        // i takes 0, 8, 16 and 24, one byte per channel; each channel's difference goes into
        // exactly one of pos and neg, so neither spills out of its byte.
        for (int i=0 ; i < 32 ; i += 8) {
            int n = (newColour >>> i) & 0xFF;
            int o = (oldColour >>> i) & 0xFF;
            if (o > n) {
                pos |= ((o - n) << i);
            } else {
                neg |= ((n - o) << i);
            }
        }
        // Identity scales; each channel offset is neg minus pos, i.e. new minus old: old red 0x80
        // and new red 0x40 give a red offset of -64.
        return createColorMatrixFilter(0x10101010, neg, pos);
    }

    /**
     * Create a ColorFilter that filters a colour from the image based on the
     * difference between an old and a new colour.
     *
     * @param newColour Colour to replace original in image
     * @return New ColorFilter to apply to SVG image
     */
    public static ColorMatrixColorFilter createColorFilter(final int newColour, final int baseColour) {
        // Identity scales with per-channel offsets newColour minus baseColour, e.g. new red 0x90
        // over base red 0x80 adds 16 to red.
        return createColorMatrixFilter(0x10101010, newColour, baseColour);
    }

    /**
     * Indices 0, 6, 12 and 18 are the diagonal of the 4x5 row-major matrix, so red, green and blue
     * pass unchanged and alpha is multiplied by the factor, e.g. 0.5 halves opacity.
     */
    public static ColorMatrixColorFilter createAlphaFilter(final float alpha) {
        float[] array = new float[20];
        array[18] = alpha;
        array[12] = 1;
        array[6] = 1;
        array[0] = 1;
        return new ColorMatrixColorFilter(array);
    }

    /**
     * Each byte of oldColour is a channel scale in sixteenths and each offset is the byte-wise
     * difference newColour minus positiveComponent, ordered alpha, red, green, blue from high byte
     * to low.
     */
    public static ColorMatrixColorFilter createColorMatrixFilter(final int oldColour, final int newColour, final int positiveComponent) {
        ColorMatrix matrix = new ColorMatrix();
        float[] array = matrix.getArray();
        // 0x10101010 takes the identity branch; its 0x10 bytes would give the same 1.0 scales
        // anyway.
        if (oldColour != 0x10101010) {
            // 0.0625 is 1/16: a byte of 0x08 scales its channel by 0.5 and 0x20 by 2.
            array[18] = ((oldColour >>> 24) & 0xff) * .0625f;
            array[0] = ((oldColour >>> 16) & 0xff) * .0625f;
            array[6] = ((oldColour >>> 8) & 0xff) * .0625f;
            array[12] = (oldColour & 0xff) * .0625f;
        } else {
            array[18] = 1;
            array[12] = 1;
            array[6] = 1;
            array[0] = 1;
        }
        // Equal colours leave every offset at zero; each difference may be negative, down to -255.
        if (newColour != positiveComponent) {
            array[19] = ((newColour >>> 24) & 0xFF) - ((positiveComponent >>> 24) & 0xFF);
            array[4] = ((newColour >>> 16) & 0xFF) - ((positiveComponent >>> 16) & 0xFF);
            array[9] = ((newColour >>> 8) & 0xFF) - ((positiveComponent >>> 8) & 0xFF);
            array[14] = (newColour & 0xFF) - (positiveComponent & 0xFF);
        }
        return new ColorMatrixColorFilter(matrix);
    }

    public static ColorMatrixColorFilter createTintFilter(int tint) {
        // Zero offsets, so the tint only scales channels: 0x10081010 keeps alpha, green and blue
        // and halves red.
        return createColorMatrixFilter(tint, 0x00000000, 0x00000000);
    }

    /**
     * Non-static, so it measures with the enclosing helper's textPaint when constructed.
     */
    public class TextWrapper {
        private final String text;
        private final int color;
        private final Picture picture;
        private final boolean wordWrap;
        private float scale = 1;
        private final String[] lines;
        private final float lineHeight;
        private final float totalHeight;
        private final float topOffset;
        private final int pictureHeight;
        private final int pictureWidth;

        public TextWrapper(final String text, final int color, final Picture picture, final boolean wordWrap) {
            this.text = text;
            this.color = color;
            this.picture = picture;
            this.wordWrap = wordWrap;
            // With wordWrap every space starts a new line, so "red oak tree" becomes three lines.
            lines = wordWrap ? text.split(" ") : new String[]{text};
            final Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
            // fontMetrics.top is negative, so topOffset is the distance from a line's top to its
            // baseline and lineHeight adds the descent below it.
            topOffset = -fontMetrics.top;
            lineHeight = topOffset + fontMetrics.bottom;
            totalHeight = lineHeight * lines.length;
            float maxWidth = 0;
            for (String line : lines) {
                maxWidth = Math.max(maxWidth, textPaint.measureText(line));
            }
            pictureHeight = picture.getHeight();
            pictureWidth = picture.getWidth();
            // scale grows until the text block fits within 60% of the picture in both directions:
            // height 100 with a 90 high block gives 1.5, and the larger of the height and width
            // needs wins.
            if (totalHeight > pictureHeight * 0.6f) {
                scale = totalHeight / (pictureHeight * 0.6f);
            }
            if (maxWidth > pictureWidth * 0.6f) {
                scale = Math.max(scale, maxWidth / (pictureWidth * 0.6f));
            }
        }

        public Picture render() {
            Picture text = new Picture();
            Canvas innerCanvas = text.beginRecording(pictureWidth, pictureHeight);
            Paint paint2 = new Paint(textPaint);
            paint2.setTypeface(BaseApp.getContainer().fonts.boldFont);
            innerCanvas.drawPicture(picture);
            // The base picture is drawn before scaling, so only the text shrinks; text coordinates
            // then live in a space scale times the picture's size, and with centre-aligned
            // textPaint x is its horizontal middle.
            innerCanvas.scale(1 / scale, 1 / scale);
            // Centres the block vertically in the scaled space: height 100, scale 1.5 and block 90
            // put the first line's top at 30 of 150, so the block fills the middle 60%.
            float y = (pictureHeight * scale - totalHeight) * 0.5f + topOffset;
            float x = pictureWidth * 0.5f * scale;
            paint2.setColor(color);
            for (String line : lines) {
                innerCanvas.drawText(line, x, y, paint2);
                y += lineHeight;
            }
            text.endRecording();
            return text;
        }

        public float getScale() {
            return scale;
        }

        public void setScale(final float scale) {
            this.scale = scale;
        }
    }

    private static final float COLOR_SCALE = 1f/ 0x10;

    private static int channelDiff(final int n, final int o, final int offset) {
        return ((n >>> offset) & 0xFF) - ((o >>> offset) & 0xFF);
    }

    private static final String LOG_TAG = "SVGHelper";
    SVG svg;
    TreeMap<String,SVG> svgCache = new TreeMap<String, SVG>();

    private float lineSpacing;
    private float baseline;

    private Paint textPaint = new Paint();
    private AssetManager assets;

    public SVGHelper(AssetManager assetManager) {
        assets = assetManager;
        setFont(null, 40);
    }

    public void setFont(final Typeface typeFace, final float textSize) {
        textPaint = new Paint(Paint.LINEAR_TEXT_FLAG | Paint.SUBPIXEL_TEXT_FLAG | Paint.DITHER_FLAG | Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setTypeface(typeFace);
        textPaint.setTextSize(textSize);
        // baseline places text so its descent ends at the bottom of a lineSpacing-high box;
        // drawText relies on both values.
        lineSpacing = textPaint.getFontSpacing();
        baseline = lineSpacing - textPaint.getFontMetrics().bottom;
    }

    public Picture loadSvg(final String fileName, final ColorFilter colorFilter) {
        SVG svg = svgCache.get(fileName);
        // Only a successful load is cached; a failing file name is retried on each call and
        // meanwhile gets a red "<name>" text picture.
        if (svg == null) {
            Log.v(LOG_TAG, "attempting to load from asset:" + fileName);
            try {
                svg = SVG.getFromAsset(assets, fileName);
            } catch (Exception e) {
                Log.w(LOG_TAG, "cannot load svg:" + e);
                e.printStackTrace();
                return createTextPicture("<" + fileName + ">", 0xFFFF0000);
            }
            svgCache.put(fileName, svg);
        }
        // The filter is applied while the rendered picture is recorded again through a layer, so
        // the shared cached SVG stays unfiltered.
        Picture picture = svg.renderToPicture();
        Picture filtered = new Picture();
        Paint filterPaint = new Paint();
        filterPaint.setColorFilter(colorFilter);
        Canvas canvas = filtered.beginRecording(picture.getWidth(), picture.getHeight());
        canvas.saveLayer(null, filterPaint);
        canvas.drawPicture(picture);
        canvas.restore();
        filtered.endRecording();
        return filtered;
    }

    public Picture createTextPicture(final String text, final int color) {
        return drawText(text, color, 0, false);
    }

    public Picture drawText(final String text, final int color, final int blockColor, boolean outline) {

        final float measureText = textPaint.measureText(text);
        Picture picture = new Picture();

        // The picture is the text's measured width by one line spacing, truncated to whole pixels.
        Canvas innerCanvas = picture.beginRecording((int) measureText, (int) lineSpacing);
        Paint paint2 = new Paint(textPaint);
        int backgroundColor = blockColor;
        paint2.setColor(backgroundColor);
        // outline draws only the block's border, otherwise it is filled; createTextPicture's block
        // colour 0 is fully transparent.
        paint2.setStyle(outline ? Paint.Style.STROKE : Paint.Style.FILL_AND_STROKE);
        innerCanvas.drawRect(new RectF(0, 0, (int) measureText, (int) lineSpacing), paint2);
        paint2.setColor(color);
        // Centre alignment makes measureText / 2 the middle of the picture.
        innerCanvas.drawText(text, measureText / 2, baseline, paint2);
        picture.endRecording();
        return picture;
    }

    /**
     * draws the text word-wrapped and scaled to fit over the given picture
     */
    public Picture drawWrappedText(final String text, final int color, final Picture picture) {
        return new TextWrapper(text, color, picture, true).render();
    }

    public Picture bitmapToPicture(final Bitmap bitmap, boolean panEnabled) {

        Picture picture = new Picture();
        Canvas canvas = picture.beginRecording(bitmap.getWidth(), bitmap.getHeight());
        // With panEnabled the picture has the bitmap's size but nothing drawn in it.
        if (!panEnabled) canvas.drawBitmap(bitmap, 0, 0, null);
        picture.endRecording();
        return picture;
    }
}
