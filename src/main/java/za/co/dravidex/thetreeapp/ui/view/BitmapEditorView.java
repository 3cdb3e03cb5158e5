/*
 * Image view that draws its bitmap itself, using a scale and an offset, so the user can pan with
 * one finger and pinch-zoom with two. setBitmap, setViewSize, rotate and onWindowFocusChanged all
 * call initMeasures2, which picks a starting scale and centres the image. handleTouchEvent is not
 * an override and must be fed events by its owner; it updates offsetX, offsetY and scale, and
 * onDraw maps the bitmap through them. When a gesture leaves the image out of bounds,
 * animateToBounds slides the offsets back through the setCurrentX, setCurrentY and setCurrScale
 * property setters.
 */
package za.co.dravidex.thetreeapp.ui.view;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import za.co.dravidex.thetreeapp.utils.ImageLoader;

/**
 * A view that provides pan and zoom behavior on an image view.
 */
public class BitmapEditorView extends ImageView {

    static final String TAG = "BitmapEditorView";

    static final float MIN_SCALE_STEP = 0.01f;
    static final int ANIMATION_DURATION_MS = 400;

    /**
     * NO_TOUCH between gestures, SINGLE_TOUCH after the first finger lands, SINGLE_MOVE once it
     * drags, DOUBLE_TOUCH while pinching; INVALID follows a second finger lifting or a third
     * landing, and further moves and pointer downs are then ignored until the last finger goes up.
     */
    private enum TouchState {NO_TOUCH, SINGLE_TOUCH, SINGLE_MOVE, DOUBLE_TOUCH, INVALID};

    TouchState touchState;

    // pinch-zoom support
    int bitmapWidth;
    int bitmapHeight;
    /**
     * Screen pixels per bitmap pixel; onDraw scales by this before translating.
     */
    float scale;
    /**
     * True when initMeasures2 finds the width ratio is the smaller of the two.
     */
    boolean fitWidth;
    /**
     * A pinch is clamped between a fifth and five times the starting scale chosen by
     * initMeasures2.
     */
    float minScale;
    float maxScale;
    /**
     * Last touch position, the anchor for both pan deltas and the pinch focus.
     */
    float touchX;
    float touchY;
    /**
     * Finger distance at the previous pinch step; each move scales by the new distance over this
     * one, then replaces it.
     */
    float pinchStartDistance;
    /**
     * View-space position of the bitmap's top-left corner, in pixels.
     */
    float offsetX;
    float offsetY;

    Bitmap bitmap;
    boolean interactive = true;    // if false, touch events are ignored

    Context context;

    /**
     * Zero until set by setViewSize or filled from the laid-out size in onWindowFocusChanged.
     */
    int viewWidth = 0;
    int viewHeight = 0;

    /**
     * When set, initMeasures2 takes the scale from this metadata instead of fitting the bitmap to
     * the view.
     */
    private ImageLoader.ImageMetadata sourceSize;

    public BitmapEditorView(Context context) {
        super(context);
        touchState = TouchState.NO_TOUCH;
        viewWidth = 0;
        viewHeight = 0;
        this.context = context;
        bitmap = null;
    }

    private void animateToBounds( ) {
        // For each axis: if the scaled image is larger than the view, edges are pulled in so no
        // gap shows; if smaller, the image is kept wholly inside. For example, with a view 1000
        // wide and an image 1500 wide, offsetX 100 targets 0, and offsetX -700 (right edge at 800)
        // targets -500.
        double toOffsetX = 0;
        double toOffsetY = 0;
        double width = bitmapWidth * scale;
        double height = bitmapHeight * scale;

        // Keep the image within the view horizontally
        if ( width > viewWidth) {
            if ( offsetX > 0 ) {
                toOffsetX = 0;
            } else if ( offsetX + width < viewWidth ) {
                toOffsetX = viewWidth - width;
            } else {
                toOffsetX = offsetX;
            }
        } else {
            if ( offsetX < 0 ) {
                toOffsetX = 0;
            } else if ( offsetX + width > viewWidth ) {
                toOffsetX = viewWidth - width;
            } else {
                toOffsetX = offsetX;
            }
        }

        // Keep the image within the view vertically
        if ( height > viewHeight) {
            if ( offsetY > 0 ) {
                toOffsetY = 0;
            } else if ( offsetY + height < viewHeight ) {
                toOffsetY = viewHeight - height;
            } else {
                toOffsetY = offsetY;
            }
        } else {
            if ( offsetY < 0 ) {
                toOffsetY = 0;
            } else if ( offsetY + height > viewHeight ) {
                toOffsetY = viewHeight - height;
            } else {
                toOffsetY = offsetY;
            }
        }

        // The offsets animate through setCurrentX and setCurrentY, found by property name, so
        // those setter names must stay in step with these strings.
        ValueAnimator animX = ObjectAnimator.ofFloat(this, "currentX", offsetX, (float) toOffsetX);
        animX.setDuration(ANIMATION_DURATION_MS);
        ValueAnimator animY = ObjectAnimator.ofFloat(this, "currentY", offsetY, (float) toOffsetY);
        animY.setDuration(ANIMATION_DURATION_MS);
        // This animator runs from scale to the same scale, so it changes no value; its update
        // listener is what redraws the view on each frame.
        ValueAnimator animS = ObjectAnimator.ofFloat(this, "currScale", scale, scale);
        animS.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                refreshPicture2();
            }
        });
        animS.setDuration(ANIMATION_DURATION_MS);
        AnimatorSet animatorSet = new AnimatorSet();
        // All three animators start together, since each play call is anchored on animX.
        animatorSet.play(animX).with(animY);
        animatorSet.play(animX).with(animS);
        animatorSet.start();
    }

    private void initMeasures2() {
        if ( bitmap != null ) {
            bitmapHeight = bitmap.getHeight();
            bitmapWidth = bitmap.getWidth();
            float scaleX;
            float scaleY;
            // With metadata, the scale comes from the source's pixel size values. Otherwise it is
            // the ratio that fits the whole bitmap in the view: a 2000x1000 bitmap in a 1000x800
            // view gives scaleX 0.5 and scaleY 0.8, so scale is 0.5 and fitWidth is true. Before
            // the view size is known, viewWidth is 0 and the fit scale is 0.
            if ( sourceSize != null ) {
                // Use image resolution
                scaleX = (float) sourceSize.pixelWidthInches();
                scaleY = (float) sourceSize.pixelHeightInches();
            }
            else {
                // Fit to view
                scaleX = (float) viewWidth / (float) bitmapWidth;
                scaleY = (float) viewHeight / (float) bitmapHeight;
            }
            fitWidth = (scaleX < scaleY);
            scale = Math.min(scaleX, scaleY);
            maxScale= scale * 5;
            minScale= (float) (scale * 0.2); //allow shrinking to 20% the original image
            // Centres the scaled image; continuing the example, offsetX is (1000-1000)/2 = 0 and
            // offsetY is (800-500)/2 = 150.
            offsetX = (viewWidth - (bitmapWidth * scale)) / 2;
            offsetY = (viewHeight - (bitmapHeight * scale)) / 2;
        } else {
            Log.e(TAG, "initMeasures() ... origBitmap is null");
        }
    }

    private void refreshPicture2() {
        Log.v(TAG, "refreshPicture() ... currentX = " + offsetX + ", currentY = " + offsetY + "currScale = " + scale);
        invalidate();
    }

    public boolean handleTouchEvent(MotionEvent event) {
        // Every path returns true, consuming the event even when it is ignored.
        if (!interactive) {
            Log.v(TAG, "onTouchEvent () ... not reactive");
            return true;
        }

        if (bitmap == null) {
            Log.v(TAG, "onTouchEvent() ... bitmap doesn't exist");
            return true;
        }

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A first finger starts a gesture and records the anchor for panning.
                touchState = TouchState.SINGLE_TOUCH;
                touchX = event.getX();
                touchY = event.getY();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // Lifting one of two fingers ends the pinch; the image snaps back if it is under
                // the minimum scale or shows a gap, and the remaining finger is ignored until all
                // fingers are up.
                if ((scale < minScale) || (offsetX > 0) || (offsetY > 0) ||
                        (offsetX < (viewWidth - (bitmapWidth * scale))) ||
                        (offsetY < (viewHeight - (bitmapHeight * scale)))) {
                    animateToBounds();
                }
                touchState = TouchState.INVALID;
                break;

            case MotionEvent.ACTION_POINTER_DOWN:
                if (touchState == TouchState.INVALID) {
                    return true;
                }
                if (touchState == TouchState.DOUBLE_TOUCH) {
                    touchState = TouchState.INVALID;
                    return true;
                }
                if (touchState == TouchState.SINGLE_TOUCH) {
                    // Distance between the first two pointers; a pinch can begin whether or not
                    // the first finger has already moved.
                    float dx = event.getX(0) - event.getX(1);
                    float dy = event.getY(0) - event.getY(1);
                    pinchStartDistance = (float) Math.sqrt((dx * dx) + (dy * dy));
                    touchState = TouchState.DOUBLE_TOUCH;
                }
                if (touchState == TouchState.SINGLE_MOVE) {
                    float dx = event.getX(0) - event.getX(1);
                    float dy = event.getY(0) - event.getY(1);
                    pinchStartDistance = (float) Math.sqrt((dx * dx) + (dy * dy));
                    touchState = TouchState.DOUBLE_TOUCH;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (touchState == TouchState.INVALID) {
                    return true;
                }
                if ((touchState == TouchState.SINGLE_TOUCH) || (touchState == TouchState.SINGLE_MOVE)) {
                    // Panning adds the finger's travel since the last event to the offset, then
                    // makes the current point the new anchor.
                    offsetX = offsetX + event.getX() - touchX;
                    offsetY = offsetY + event.getY() - touchY;
                    touchX = event.getX();
                    touchY = event.getY();
                    invalidate();
                    touchState = TouchState.SINGLE_MOVE;
                }
                if (touchState == TouchState.DOUBLE_TOUCH) {
                    float dx = event.getX() - event.getX(1);
                    float dy = event.getY() - event.getY(1);
                    float newPinchDistance = (float) Math.sqrt((dx * dx) + (dy * dy));
                    // The factor is the new finger distance over the previous one, and the
                    // resulting scale is clamped to minScale..maxScale; pinchScale is then
                    // recomputed from the clamped value. For example, scale 1 with distance 100 to
                    // 150 gives 1.5, but with maxScale 1.2 both newScale and pinchScale become
                    // 1.2.
                    float pinchScale = newPinchDistance / pinchStartDistance;
                    float newScale = Math.max(minScale, Math.min(maxScale, scale * pinchScale));
                    pinchScale = newScale / scale;
                    float focusX = event.getX();
                    float focusY = event.getY();
                    // The image scales about the previous focus and then shifts by how far pointer
                    // 0 moved: offsetX 0, touchX 200, pinchScale 1.5 and focus 210 give
                    // (0-200)*1.5+210 = -90.
                    offsetX = ((offsetX - touchX) * pinchScale) + focusX;
                    offsetY = ((offsetY - touchY) * pinchScale) + focusY;
                    touchX = focusX;
                    touchY = focusY;
                    pinchStartDistance = newPinchDistance;
                    scale = newScale;
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_UP:
                // Only a one-finger drag snaps back on release; a tap without movement leaves the
                // image where it is.
                if (touchState == TouchState.SINGLE_MOVE) {
                    float width = bitmapWidth * scale;
                    float height = bitmapHeight * scale;
                    if  ((offsetX > 0) ||
                            (offsetX < (viewWidth - width)) ||
                            (offsetY > 0) ||
                            (offsetY < (viewHeight - height))
                            ) {
                        animateToBounds();
                    }
                }
                touchState = TouchState.NO_TOUCH;
                break;
        }
        return true;
    }

    /**
     * Rotate the currently held bitmap (if any).
     *
     * @param deg Degrees to rotate bitmap.
     */
    public void rotate(int deg) {
        // The rotated copy replaces the bitmap, and initMeasures2 resets scale and offsets, so any
        // zoom or pan is discarded.
        if (bitmap != null) {
            Matrix m = new Matrix();
            m.postRotate(deg);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
            initMeasures2();
            invalidate();
        }
    }

    /**
     * Replace the current bitmap with a new one.
     * @param bitmap The replacement bitmap.
     */
    public void setBitmap(Bitmap bitmap,ImageLoader.ImageMetadata size) {
        // The previous bitmap is recycled before it is replaced, so callers must not draw it
        // elsewhere after passing a new one.
        if ( this.bitmap != null ) {
            this.bitmap.recycle();
        }
        this.bitmap = bitmap;
        this.sourceSize = size;
        initMeasures2();
        invalidate();
    }

    public void setViewSize(int width, int height) {
        // These are RelativeLayout params, so this view must sit in a RelativeLayout; the given
        // size also becomes the fit target for initMeasures2.
        RelativeLayout.LayoutParams imageParams =
                new RelativeLayout.LayoutParams(width, height);
        setLayoutParams(imageParams);
        viewWidth = width;
        viewHeight = height;
        initMeasures2();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap != null) {
            // Scale is applied before translation, so the offsets are in view pixels, not bitmap
            // pixels.
            Matrix matrix = new Matrix();
            matrix.postScale(scale, scale);
            matrix.postTranslate(offsetX, offsetY);
            canvas.drawBitmap(bitmap, matrix, null);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // A size set through setViewSize is kept; otherwise the laid-out size is used.
        if (viewWidth <= 0) {
            viewWidth = getWidth();
        }
        if (viewHeight <= 0) {
            viewHeight = getHeight();
        }
        // A drawable set through the normal ImageView API is taken over as the bitmap and then
        // cleared, so super.onDraw stops drawing it beneath the custom drawing; the cast requires
        // any drawable to be a BitmapDrawable. This runs on every focus change, and each run
        // resets zoom and pan.
        BitmapDrawable bd = (BitmapDrawable) this.getDrawable();
        if (bd != null) {
            this.bitmap = bd.getBitmap();
        }
        initMeasures2();
        setImageBitmap(null);
        invalidate();
    }

    /**
     * Called by name from animateToBounds' animators; these setters change state without
     * redrawing, which the scale animator's listener does.
     */
    public void setCurrScale(float scale) {
        this.scale = scale;
    }

    public void setCurrentX(float offsetX) {
        this.offsetX = offsetX;
    }

    public void setCurrentY(float offsetY) {
        this.offsetY = offsetY;
    }

    public BitmapEditorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchState = TouchState.NO_TOUCH;
        this.context = context;
    }

    public BitmapEditorView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        touchState = TouchState.NO_TOUCH;
        this.context = context;
    }
}
