/*
 * Layers a SurfaceView over a content view and, on its own drawing thread, animates a ring of
 * labelled menu items, a plus button, a menu button, a fading backdrop and static location and
 * reset icons. Each animation is an AnimationCallback paired with an AnimState. AnimView calls
 * onStart when the animation is added, onResize whenever the surface changes size, and onFrame on
 * each frame whose scheduled time has come; the returned CallAgain decides when it runs next.
 * startAnimation builds the menu from menuLabels and the XML values read by OverlayParams,
 * registering tap rectangles in hitRegions, and endAnimation plays everything back and removes
 * them. Taps reach hitTest, which passes the index of the first matching region to that region's
 * MenuListener.
 */
package za.co.dravidex.thetreeapp.ui.view;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Picture;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;

import org.w3c.dom.Element;

import za.co.dravidex.thetreeapp.containers.AppContainer;
import za.co.dravidex.thetreeapp.utils.BaseApp;
import za.co.dravidex.thetreeapp.utils.SVGHelper;
import za.co.dravidex.thetreeapp.utils.Stopwatch;
import za.co.dravidex.thetreeapp.utils.XmlLayoutReader;

import static za.co.dravidex.thetreeapp.utils.XmlLayoutReader.getFloatAttribute;

/**
 * Overlay to animate smart search buttons as well as search query removal.
 */
public class AnimatingOverlay extends ViewGroup {

    static final String TAG = "AnimatingOverlay";
    /**
     * Asset name of the XML parameters file loaded into config; OverlayParams reads its elements
     * from there.
     */
    private static final String PARAMS_FILE = "smart_search_overlay_params.xml";
    private final AnimView overlayView;
    /**
     * Stays null when the parameters file cannot be read.
     */
    private XmlLayoutReader config;
    private static String CIRCLE_IMAGE = "circle1.svg";
    MenuButtonAnimator menuButtonAnimator;

    /**
     * Icons shown while the menu is open: startAnimation creates them and endAnimation finishes
     * them.
     */
    StaticItem treeItem;
    StaticItem locationItem;
    StaticItem resetItem;

    /**
     * True between startAnimation and endAnimation. hitTest reads it on the UI thread, and
     * PlusButtonAnimator.onFrame reads it on the drawing thread.
     */
    private boolean animating;

    private final View contentView;
    private final View anchorView;

    /**
     * onLayout sets these. center is the bottom-middle point raised by bottomMargin, and
     * centerOffset is half the width less that margin; drawPointer sweeps its dot on a circle of
     * that radius.
     */
    private Rect bounds = new Rect();
    private Point center = new Point();
    private int widthPx, heightPx;
    int centerOffset;
    int circleRadius = 30;
    int bottomMargin = 40;

    private boolean visible = true;
    private PlusButtonAnimator plusButton;
    /**
     * Field initializers run before the constructor body, so params already exists when the
     * constructor builds PlusButtonAnimator, whose constructor reads from it.
     */
    private OverlayParams params = new OverlayParams();
    private BackgroundBlanker blanker = new BackgroundBlanker();


    /**
     * One label of the circular menu. configure computes two rects on the same angle: endRect, a
     * half-size rect one tenth of the radius from the centre, and startRect, a full-size rect at
     * the full radius. Opening moves the item outward from endRect to startRect. startReturn then
     * either spins the item once round the centre or, for the chosen item, pulls it back, holds it
     * enlarged and sends it toward the top middle.
     */
    class MenuItemAnimator implements AnimationCallback {
        private Bitmap bitmap;
        private Picture picture;
        final String label;
        final int index;
        private RectF offscreenRect;
        ItemListener itemListener;
        /**
         * spin holds the full circle radius given to configure, and angle holds the item's
         * position as a fraction of a turn.
         */
        private float spin;
        private float angle;
        private PointF center;
        private float size;
        /**
         * Holds an absolute Stopwatch time, not an offset: startAnimation passes Stopwatch.now(),
         * and onStart copies it into startTime.
         */
        private long startDelay;
        private RectF startRect = new RectF();
        private RectF endRect = new RectF();
        AnimState animState;
        boolean returning = false;
        float speed;
        /**
         * Length in milliseconds of both the opening and the return.
         */
        int durationMs = 1000;
        boolean expanded = false;

        public MenuItemAnimator(String label, int index, Bitmap bitmap) {
            this.label = label;
            this.index = index;
            this.bitmap = bitmap;
        }

        @Override
        public void onStart(AnimState animState) {
            // speed turns elapsed milliseconds into a 0..1 ratio; with 1000 ms, 250 ms elapsed
            // gives 0.25.
            speed = 1.0f / durationMs;
            this.animState = animState;
            // Progress counts from the moment given to configure, which every item shares.
            animState.startTime = startDelay;
            animState.schedule(0, true);
            animState.picture = picture;
            animState.bitmap = bitmap;
            // The first frame starts at endRect, the small rect near the centre.
            animState.bounds.set(endRect);
        }

        @Override
        public void onResize(AnimState state) {
            // Only notifies itemListener when one is set. endRect and startRect keep the pixel
            // values configure gave them.
            if (itemListener != null) {
                itemListener.onItemChanged(this);
            }
        }

        @Override
        public CallAgain onFrame(AnimState state) {
            long elapsed = state.getProgress();
            // Elapsed time is clamped to the duration, so the last frame lands exactly on the
            // target rect.
            boolean finished = elapsed > durationMs;
            if (finished) {
                elapsed = durationMs;
            }
            float fRatio = elapsed * speed;
            if (!returning) {
                // Opening: the item grows and moves outward from endRect to startRect.
                lerpRect(endRect, startRect, state.bounds, easeInOut(fRatio));
            } else if (expanded) {
                // Chosen item on return: the first 40% of the time moves it from startRect to the
                // enlarged endRect (fRatio * 2.5 reaches 1 at 0.4). The next 20% holds it there,
                // and the rest moves it toward offscreenRect.
                if (fRatio < 0.4f) {
                    lerpRect(startRect, endRect, state.bounds, easeInOut(fRatio * 2.5f));
                } else if (fRatio < 0.6f) {
                    state.bounds.set(endRect);
                } else {
                    // xRatio runs from 0 at fRatio 0.6 to 0.6 at fRatio 1. easeInOut(0.6) is about
                    // 0.65, doubled to about 1.31, so by the end the lerp carries the rect beyond
                    // offscreenRect.
                    float xRatio = (fRatio - 0.6f) * 1.5f;
                    lerpRect(endRect, offscreenRect, state.bounds, easeInOut(xRatio) * 2);
                }
            } else {
                // Other items on return: easeInOut(fRatio * 0.5) runs from 0 to 0.5, and doubling
                // it gives one full turn. The item therefore circles the centre once at the full
                // radius and full size.
                setCircleRect(state.bounds, angle + easeInOut(fRatio*0.5f) * 2, center.x, center.y, spin, size, size);
            }
            if (finished) {
                // A returning item is removed from the view once its time is up. An opened item
                // stays drawn and paused until startReturn reschedules it.
                return returning ? CallAgain.Never : CallAgain.Pause;
            }
            return CallAgain.ASAP;
        }

        /**
         * Must run before the item goes to addAnimation, because onStart copies picture and
         * endRect.
         */
        public void configure(Picture picture, PointF centerPt,
                              float size, float radius, float fromAngle, long startDelay) {
            this.returning = false;
            this.picture = picture;
            this.size = size;
            this.spin = radius;
            this.angle = fromAngle;
            this.startDelay = startDelay;
            // compute the circletarget rect
            setCircleRect(endRect, fromAngle, centerPt.x, centerPt.y, radius * 0.1f, size * 0.5f, size * 0.5f);
            // and the start rect bigger
            setCircleRect(startRect, fromAngle, centerPt.x, centerPt.y, radius , size, size);
            this.center = centerPt;
            // A zero-size rect at the top middle of the surface, using the width known when
            // configure runs.
            offscreenRect = new RectF(widthPx / 2, 0, widthPx / 2, 0);
        }

        /**
         * Needs onStart to have run, since it reuses animState. The 50 px growth per side is
         * applied to the current endRect, so a second call on the same item adds another 50 px.
         */
        public void startReturn(boolean expanded, long baseDelay) {
            this.expanded = expanded;
            if (expanded) {
                endRect.left -= 50;
                endRect.top -= 50;
                endRect.right += 50;
                endRect.bottom += 50;
            }
            // Removes this item's tap region so it cannot be chosen while it leaves.
            registerRegion(null, index, null);
            returning = true;
            // All items receive the same baseDelay from endAnimation, so they leave together.
            animState.startTime = baseDelay;
            animState.schedule(0, true);
        }
    }

    /**
     * Interpolates each edge on its own: ratio 0 gives start, 1 gives end, and ratios outside 0..1
     * extrapolate.
     */
    private static void lerpRect(RectF start, RectF end, RectF result, float ratio) {
        result.left = lerp(start.left, end.left, ratio);
        result.right = lerp(start.right, end.right, ratio);
        result.top = lerp(start.top, end.top, ratio);
        result.bottom = lerp(start.bottom, end.bottom, ratio);
    }

    private static float lerp(float start, float end, float t) {
        return start + (end-start)*t;
    }

    /**
     * Place a rect of the given size on a circle around (cx, cy);
     * the angle is a fraction of a full turn.
     */
    static void setCircleRect(RectF rect, float angle, float cx, float cy, float radius, float width, float height) {
        // With y growing downward, angle 0 puts the rect directly below (cx, cy) and 0.25 puts it
        // to the left. For radius 100, angle 0.25 gives x = cx - 100 and y = cy.
        double radians = (float) (angle * Math.PI * 2);
        float x = (float) (cx - Math.sin(radians) * radius);
        float y = (float) (cy + Math.cos(radians) * radius);
        float halfWidth = width * 0.5f;
        float halfHeight = height * 0.5f;
        rect.left = x - halfWidth;
        rect.right = x + halfWidth;
        rect.top = y - halfHeight;
        rect.bottom = y + halfHeight;
    }

    public void setMenuItems(List<String> items) {

    }


    static float baseScale = 0.3f;
    static float scalePerPixel = 0.3f / 320;
    static float segmentAngle = (float) Math.toRadians(120);


    static Bitmap centerBitmap;
    static Paint bitmapPaint = new Paint();

    static {
        bitmapPaint.setFlags(Paint.FILTER_BITMAP_FLAG);
    }

    /**
     * contentView is added before overlayView, so the overlay draws above it and receives touches
     * first. The order of addAnimation calls is the draw order: the blanker goes first and lies
     * beneath the buttons. When onTop is set, the plus button is added after the menu button and
     * so draws above it.
     */
    @SuppressWarnings("deprecation")
    public AnimatingOverlay(Context context, final View contentView, View anchorView, MenuListener menuListener) {
        super(context);
        this.contentView = contentView;
        this.listener = menuListener;
        this.anchorView = anchorView;
        overlayView = new AnimView(context);

        addView(contentView);
        addView(overlayView);

        assets = BaseApp.getInstance().getResources().getAssets();
        pictureLoader = new SVGHelper(assets);

        // Loaded before any addAnimation call, because each call runs onStart at once and the
        // animators' onStart methods read their values through params from config.
        try {
            config = new XmlLayoutReader(PARAMS_FILE);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "Cant load smart search config params:" + e.getMessage());
        };

        overlayView.addAnimation(blanker);
        plusButton = new PlusButtonAnimator();
        menuButtonAnimator = new MenuButtonAnimator();
        if (plusButton.onTop) {
            overlayView.addAnimation(menuButtonAnimator);
            overlayView.addAnimation(plusButton);
        } else {
            overlayView.addAnimation(plusButton);
            overlayView.addAnimation(menuButtonAnimator);
        }
    }

    interface ItemListener {
        void onItemChanged(AnimationCallback animator);
    }


    /**
     * Moves the menu button image between the state1 and state2 rects of the tree element.
     * playForward heads for state2 and playReverse for state1, each continuing from the point the
     * previous run had reached.
     */
    private class MenuButtonAnimator implements AnimationCallback {
        Element stateElement;
        /**
         * Starts true, and onStart sets startTime to 0, so the first frame finds the run long
         * finished and pauses at fromRect.
         */
        boolean reversing = true;
        RectF fromRect = new RectF();
        RectF toRect = new RectF();
        private AnimState state;
        private int durationMs;
        private float inverseDuration;

        @Override
        public void onStart(AnimState state) {
            stateElement = params.getTreeElement();
            this.durationMs = params.getDuration(stateElement);
            this.inverseDuration = 1.0f/durationMs;
            this.state = state;
            // isSvgSupported returns false, so the picture is skipped and the bitmap named by
            // image_bitmap is loaded.
            if (isSvgSupported()) {
                state.picture = params.loadPicture(stateElement);
            }
            if (state.picture == null) {
                state.bitmap = params.loadImageBitmap(stateElement);
            }
            state.startTime = 0;
        }

        @Override
        public void onResize(AnimState state) {
            // interpolate from the state1 rect to the state2 rect,
            // which sits just above the anchor view
            Element e1 = params.getState1(stateElement);
            Element e2 = params.getState2(stateElement);
            // The width follows the image's aspect ratio, so onStart must already have loaded the
            // image.
            this.fromRect = params.getScaledRect(e1, aspectRatio(this.state));
            this.toRect = params.getScaledRect(e2, aspectRatio(this.state));
            int top = anchorView.getTop();
            float h = this.toRect.height();
            toRect.bottom = top;
            toRect.top = top - h;
            RectF startFrom = new RectF(fromRect);
            // the start rect ends at the middle of the anchor view
            float bottom = top + anchorView.getHeight() * 0.5f;
            // fromRect is moved down by diff and keeps its size, so its bottom sits at the
            // anchor's vertical middle.
            float diff = bottom - fromRect.bottom;
            fromRect.bottom = bottom;
            fromRect.top += diff;
            startFrom.bottom = heightPx;
            Log.d(TAG, " menu button size set to  " + fromRect);
        }

        /**
         * Mirrors progress when the direction changes mid-run. With a 400 ms duration and 100 ms
         * played, startTime becomes now minus 300, so progress reads 300, and the reversed formula
         * durationMs - elapsed gives 100, the same spot. A finished run simply restarts from zero.
         */
        private void updateTiming() {
            long current = state.getElapsed();
            if (current < durationMs) {
                state.startTime = Stopwatch.now() - durationMs + current;
            } else {
                state.restart();
            }
        }
        @Override
        public CallAgain onFrame(AnimState state) {
            long elapsed = state.getProgress();
            boolean finished = elapsed > durationMs;
            if (finished) {
                elapsed = durationMs;
            }
            // When reversing, the count runs down, so the ratio goes from 1 to 0 and the button
            // moves from toRect back to fromRect.
            float fDone = reversing ? durationMs - elapsed : elapsed;
            float fRatio = easeInOut(fDone * inverseDuration);
            Log.d(TAG, String.format("sinefract? in = %f, out = %f", fDone * inverseDuration, fRatio));
            lerpRect(fromRect, toRect, this.state.bounds, fRatio);
            return finished ? CallAgain.Pause : CallAgain.ASAP;
        }

        public void playForward() {
            reversing = false;
            updateTiming();
            state.schedule(0, true);
        }

        public void playReverse() {
            reversing = true;
            updateTiming();
            state.schedule(0, true);
        }
    }

    /**
     * Cosine ease-in-out: maps 0..1 to 0..1, slow at both ends.
     */
    public static float easeInOut(float ratio) {
        return 0.5f - 0.5f * (float) Math.cos(ratio * Math.PI);
    }

    /**
     * Passes expanded to the plus button; startAnimation and endAnimation both pass false, which
     * collapses it.
     */
    private void setBlanking(boolean expand, boolean expanded) {
        plusButton.setExpanded(expanded);
    }

    /**
     * Covers the area above the anchor view with a white picture whose alpha is rebuilt every
     * frame. With fadeIn true the alpha falls from 255 to 0; with fadeIn false it rises from 0 to
     * 255. startAnimation passes false and endAnimation passes true.
     */
    class BackgroundBlanker implements AnimationCallback {
        private int durationMs;
        private AnimState state;
        RectF clipRect;
        private boolean fadeIn = true;
        private float inverseDuration;

        private Picture blankPicture(int alpha) {
            // Alpha 255 gives 0xffffffff, opaque white; 128 gives 0x80ffffff.
            int color = (alpha << 24) | 0xffffff;
            return pictureLoader.drawText(" ", color, color, false);
        }

        @Override
        public void onStart(AnimState state) {
            this.state = state;
            state.picture = blankPicture(0);
            this.durationMs = params.getDuration(params.getTreeElement());
            this.inverseDuration = 1.0f/ durationMs;
            // startTime 0 makes the first frame read as finished, so with fadeIn true it draws
            // alpha 0 and pauses.
            state.startTime = 0;
        }

        @Override
        public void onResize(AnimState state) {
            // blanker covers the area from the anchor view to the top
            clipRect = new RectF(0, 0, widthPx, anchorView.getTop());
        }

        @Override
        public CallAgain onFrame(AnimState state) {
            long elapsed = state.getProgress();
            boolean finished = elapsed > durationMs;
            if (finished) {
                elapsed = durationMs;
            }
            float fRatio = (fadeIn ? durationMs - elapsed : elapsed) * inverseDuration;
            // Shares clipRect by reference. clipRect is null until onResize runs, and drawFrame
            // does not draw a state whose bounds are null.
            state.bounds = clipRect;
            // For example, a ratio of 0.5 gives alpha 127.
            int alpha = (int) (fRatio * 255.0f);
            state.picture = blankPicture(alpha);
            Log.d(TAG, "backgroundblanker alpha = " + alpha);
            return finished ? CallAgain.Pause : CallAgain.ASAP;
        }

        /**
         * Restarts from zero rather than mirroring, so a change of direction mid-fade jumps to the
         * start of the new fade, for example straight to alpha 255 when blanking turns true.
         */
        public void setBlanking(boolean blanking) {
            this.fadeIn = blanking;
            state.restart();
            state.schedule(0, true);
        }
    }

    /**
     * Draws the plus button centred horizontally on the anchor view and acts as its tap target
     * under id -1. When collapsed it flips between startRect and endRect; when expanded it wobbles
     * by a 10 degree rotation that alternates each frame until the duration ends. A tap toggles
     * the menu.
     */
    private class PlusButtonAnimator implements AnimationCallback, MenuListener {
        private AnimState state;
        private Element element;
        private boolean reversing;
        RectF startRect, endRect;
        float scale = 1.0f;
        boolean onTop = false;
        private float sizeRatio;
        private int durationMs;
        private float aspect;
        private float inverseDuration;

        /**
         * elapsed is read before restart because restart resets it. When collapsing mid-run,
         * startTime is set so that progress begins at durationMs - elapsed instead of 0. For
         * example, with 300 ms and 100 played it begins at 200.
         */
        private void setExpanded(boolean expand) {
            long elapsed = state.getElapsed();
            state.restart();
            reversing = expand;
            if (!expand && elapsed < durationMs) {
                state.startTime = Stopwatch.now() - durationMs + elapsed;
            }
            state.schedule(0, true);
        }

        public PlusButtonAnimator() {
            element = params.getMenuButtonElement();
            durationMs = params.getDuration(element);
            inverseDuration = 1.0f / durationMs;
            // Only the exact string "true" puts the button above the menu button.
            String value = element.getAttribute("ontop");
            onTop = "true".equals(value);
        }

        @Override
        public void onStart(AnimState state) {
            this.state = state;
            params.loadInto(element, state);
            // Float.valueOf throws NumberFormatException when the size attribute is not a number.
            sizeRatio = Float.valueOf(element.getAttribute("size"));
            // A bitmap takes precedence over a picture for the aspect ratio, matching drawFrame,
            // where a bitmap's size also overrides a picture's.
            if (state.bitmap != null) {
                aspect = (float) state.bitmap.getWidth() / state.bitmap.getHeight();
            } else {
                aspect = (float) state.picture.getWidth() / state.picture.getHeight();
            }
        }

        @Override
        public void onResize(AnimState state) {
            // Example: a 100 px high anchor with size 0.6 gives a 60 px button. Since 0.6 is below
            // 1, its bottom is raised 20 px from the anchor's bottom, centring it vertically. A
            // NaN size also takes that branch, because the test is !(>= 1).
            int anchorHeight = anchorView.getHeight();
            int buttonHeight = (int) (anchorHeight * sizeRatio);
            int end = anchorView.getBottom();
            if (!(sizeRatio >= 1.0f)) {
                end -= (anchorHeight - buttonHeight) / 2;
            }
            int start = end - buttonHeight;
            int width = (int) (buttonHeight * aspect);

            float left = (widthPx - width) * 0.5f;
            float right = (widthPx + width) * 0.5f;
            // startRect swaps top and bottom, so its height is negative. As the lerp runs to
            // endRect, the height passes through zero at fraction 0.5, and because drawFrame
            // scales by bounds.height(), the image is drawn upside down until then, so the button
            // appears to flip over.
            startRect = new RectF(left, end, right, start);
            endRect = new RectF(left, start, right, end);

            Log.d(TAG, "STATEDEBUG  plusbutton recalc. size= " + endRect);

            // Re-registers the tap region with the new rect on every resize.
            setRegion(endRect);
        }

        @Override
        public CallAgain onFrame(AnimState state) {
            CallAgain next = CallAgain.ASAP;
            long elapsed = state.getProgress();
            if (elapsed > durationMs) {
                elapsed = durationMs;
                // Rotation returns to 0 when the run ends, so the wobble stops upright.
                state.rotation = 0;
                next = CallAgain.Pause;
            }
            if (reversing) {
                if (next != CallAgain.Pause) {
                    // While expanded, the rotation alternates between -10 and +10 degrees on each
                    // frame.
                    state.rotation = state.rotation < 0 ? 10 : -10;
                }
            } else {
                // The direction follows the outer animating flag, not reversing: with the menu
                // open the button goes from startRect to endRect, otherwise it goes back.
                long t = animating ? elapsed : durationMs - elapsed;
                float fraction = easeInOut(inverseDuration * t);
                lerpRect(startRect, endRect, state.bounds, fraction);
            }
            return next;
        }

        public void setRegion(RectF rect) {
            registerRegion(this, -1, rect);
        }

        /**
         * If the menu is open, closes it with no chosen item; otherwise opens it.
         */
        @Override
        public void onSelected(int index) {
            if (AnimatingOverlay.this.animating) {
                restartOverlay();
            } else {
                startAnimation();
            }
        }
    };


    /**
     * A fixed picture or bitmap drawn at a given rect. onFrame always pauses, but drawFrame paints
     * every state on every frame, so the item stays visible and unchanged until clearItem marks it
     * done.
     */
    class StaticItem implements AnimationCallback {
        private final RectF rect;
        private AnimState state;
        private Bitmap bitmap;
        private Picture picture;

        public StaticItem(RectF treeImageRect, Bitmap bitmap) {
            this.rect = treeImageRect;
            this.bitmap = bitmap;
        }

        @Override
        public void onStart(AnimState state) {
            this.state = state;
            // bounds is the constructor's rect object itself, not a copy.
            state.bounds = this.rect;
            state.bitmap = bitmap;
            state.picture = this.picture;
        }

        @Override
        public void onResize(AnimState state) {

        }

        @Override
        public CallAgain onFrame(AnimState state) {
            return CallAgain.Pause;
        }

        /**
         * Needs onStart to have run. finish makes drawFrame remove the state on its next pass. The
         * region removed is always id 101, the location icon's, whichever item this is called on.
         */
        void clearItem() {
            // remove from view list
            state.finish();
            registerRegion(null, 101, null);
        }

        public StaticItem(RectF rect, Picture p) {
            this.rect = rect;
            this.picture = p;
        }
    }


    /**
     * Regions are tried in ascending id order: the plus button at -1, then menu items from 0
     * upward, then 101 and 102. The first rect that strictly contains the point wins, so a point
     * exactly on an edge misses it.
     */
    private boolean hitTest(float x, float y) {
        for (MenuRegion region : hitRegions.values()) {
            RectF rect = region.rect;
            if (x > rect.left && x < rect.right &&
                y > rect.top && y < rect.bottom) {
                region.listener.onSelected(region.index);
                return true;
            }
        }
        // just eat any hits if we are playing, except where the overlay menu is
        return animating && y < anchorView.getTop();
    }

    private class MenuRegion {
        private MenuListener listener;
        RectF rect;
        int index;
        public MenuRegion(MenuListener listener, RectF startRect, int index) {
            this.listener = listener;
            this.rect = startRect;
            this.index = index;
        }
    }

    /**
     * Keyed by region id; putting an id that is already present replaces its region.
     */
    private TreeMap<Integer, MenuRegion> hitRegions = new TreeMap<>();


    /**
     * Uniform in [common1, common2), since Math.random returns values in [0, 1).
     */
    public static float randomFloat(float common1, float common2) {
        return (float) (Math.random() * (common2 - common1) + common1);
    }
    /**
     * Returns values from min to max - 1; randomInt(64, 192) gives 64..191.
     */
    public static int randomInt(int min, int max) {
        return min + (int) (Math.random() * (max-min));
    }


    /**
     * alpha fills the top byte and the low byte gets 64..191; the two middle bytes stay 0.
     */
    public static int randomAlpha(int alpha) {
        return (alpha << 24) | randomInt(64, 192);
    }

    /**
     * Red and green each get 16..191 and the low byte gets 16..63, under the given alpha.
     */
    public static int randomColor(int alpha) {
        return (alpha << 24) | (randomInt(16, 192) << 16)
                | (randomInt(16, 192) << 8)
                | randomInt(16,64);
    }

    /**
     * Runs drawFrame on its own thread, started from the constructor. The animation map is guarded
     * by this view's monitor: run holds it while drawing and releases it only inside wait.
     * addAnimation, surfaceChanged and requestRedraw calls from the UI thread therefore wait for
     * the current frame to finish.
     */
    private class AnimView extends SurfaceView implements SurfaceHolder.Callback, Runnable {

        private static final String LOG_TAG = "AnimView";
        Paint fillPaint = new Paint();
        Paint bitmapPaint = new Paint();
        private SurfaceHolder holder;
        /**
         * Keys come from nextKey, so iteration follows insertion order and later animations draw
         * on top.
         */
        private TreeMap<Integer, AnimState> animations = new TreeMap<>();
        int nextKey;
        /**
         * The counters start at 1 so logStats never divides by zero.
         */
        private int bitmapCount = 1;
        private int pictureCount = 1;
        private Stopwatch bitmapTimer = new Stopwatch();
        private Stopwatch pictureTimer = new Stopwatch();
        float pointerX, pointerY;
        Paint clearPaint;
        /**
         * 0 means no backdrop, and drawFrame skips it.
         */
        int backgroundColor;
        private boolean stopped = false;
        private boolean pending = false;
        private boolean redrawRequested = false;

        public AnimView(Context context) {
            super(context);
            // Keeps the surface above the window; drawFrame clears it to transparent each frame so
            // the content beneath shows through.
            setZOrderOnTop(true);
            attachHolder(getHolder());
            fillPaint.setStyle(Paint.Style.FILL);
            fillPaint.setAntiAlias(true);
            clearPaint = new Paint(fillPaint);
            clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

            // The thread starts before the surface exists; run retries lockCanvas every 100 ms
            // until it returns a canvas.
            Thread t = new Thread(this);
            t.start();

            this.bitmapPaint.setFlags(Paint.FILTER_BITMAP_FLAG);
        }

        /**
         * Skips a holder that is already attached, so its callback is not registered twice.
         */
        private void attachHolder(SurfaceHolder holder) {
            if (this.holder == holder) {
                return;
            }
            this.holder = holder;
            holder.setFormat(PixelFormat.TRANSLUCENT);
            holder.addCallback(this);
        }

        /**
         * Returns how many milliseconds run may sleep: 1 when any animation asked for ASAP, the
         * time to the nearest SeeParams deadline, or Integer.MAX_VALUE when none asked for either.
         * In the last case only a notify, from requestRedraw or quit, wakes the thread.
         */
        private synchronized int drawFrame(Canvas canvas) {
            int delayhint = Integer.MAX_VALUE;
            // The CLEAR mode wipes every pixel to transparent, which works with the translucent
            // format set in attachHolder.
            canvas.drawPaint(clearPaint);
            if (backgroundColor != 0) {
                canvas.drawColor(backgroundColor);
            }
            long now = Stopwatch.now();
            for (Iterator<Integer> it = animations.keySet().iterator(); it.hasNext(); ) {
                Integer key = it.next();
                AnimState state = animations.get(key);
                if (state.done) {
                    it.remove();
                    continue;
                }
                AnimationCallback animation = state.animation;
                // Every animation in this pass sees the same now, which getProgress uses.
                state.now = now;
                // Paused states have nextTime Long.MAX_VALUE, so they are skipped here but still
                // drawn below with their last bounds.
                if (now >= state.nextTime) {
                    CallAgain next = animation.onFrame(state);
                    switch (next) {
                        case ASAP:
                            delayhint = 1;
                            break;
                        case Never:
                            // Never removes the state before the drawing step, so that frame is
                            // not painted.
                            it.remove();
                            continue;
                        case Pause:
                            state.nextTime = Long.MAX_VALUE;
                            break;
                        case SeeParams:
                            delayhint = Math.min(delayhint, (int) (state.nextTime - now));
                            break;
                    }
                }


                Picture picture = state.picture;
                Bitmap bitmap = state.bitmap;
                if (picture != null || bitmap != null) {
                    int saved = canvas.save();
                    RectF bounds = state.bounds;
                    Log.d(LOG_TAG, String.format("Painting %d at %s", key, bounds));
                    float width = 0, height = 0;
                    if (picture != null) {
                        width = picture.getWidth();
                        height = picture.getHeight();
                    }
                    // When both are set, the bitmap's size is used for scaling and both are drawn.
                    if (bitmap != null) {
                        width = bitmap.getWidth();
                        height = bitmap.getHeight();
                    }
                    // Maps the image's own size onto bounds: a 100 x 50 bitmap in a 200 x 200 rect
                    // is scaled by 2 across and 4 down. The rotation is applied after scaling,
                    // about the image centre in image units.
                    if (width > 0 && height > 0 && bounds != null) {
                        canvas.translate(bounds.left, bounds.top);
                        canvas.scale(bounds.width() / width, bounds.height() / height);
                        float rotation = state.rotation;
                        canvas.rotate(rotation, width * 0.5f, height * 0.5f);
                        if (bitmap != null) {
                            bitmapTimer.resume();
                            canvas.drawBitmap(bitmap, 0, 0, bitmapPaint);
                            bitmapCount++;
                            bitmapTimer.stop();
                        }
                        if (picture != null) {
                            pictureTimer.resume();
                            picture.draw(canvas);
                            pictureCount++;
                            pictureTimer.stop();
                        }
                    }
                    canvas.restoreToCount(saved);
                }
            }
            return delayhint;
        }

        /**
         * Moves a dot over the upper half of a circle of radius centerOffset around center. The
         * angle in radians is the clock's low 16 bits divided by 1000, and the colour is derived
         * from bits 8 to 15 of the same value.
         */
        private void drawPointer(Canvas canvas) {
            canvas.drawPaint(clearPaint);
            long newTime = System.currentTimeMillis() & 0xffff;
            pointerX = (float) (centerOffset * Math.sin(newTime / 1000.0f) + center.x);
            pointerY = (float) (center.y - Math.abs(centerOffset * Math.cos(newTime / 1000.0f)));
            int alpha = (int) ((newTime >> 8) & 0xff);
            int red = (alpha << 8) - alpha;
            fillPaint.setColor(red - 0x10000);
            canvas.drawCircle(pointerX, pointerY, (float) circleRadius, fillPaint);
        }

        /**
         * Wakes run so it sees stopped and leaves its loop.
         */
        private synchronized void quit() {
            this.stopped = true;
            notifyAll();
        }

        /**
         * Calls onStart before storing the state, so the callback can set images, bounds and
         * startTime first. Both happen under the lock, so the draw thread never sees a half-set
         * state. onResize is not called here, so an animation added after sizing keeps the bounds
         * onStart gave it until the next size change.
         */
        public synchronized void addAnimation(AnimationCallback callback) {
            AnimState state = new AnimState(callback);
            callback.onStart(state);
            requestRedraw();
            animations.put(nextKey++, state);
        }

        public void logStats() {
            Log.i(LOG_TAG, String.format("performance stats: drawn %d bitmaps at %d average, %d pictures at %d",
                    bitmapCount, bitmapTimer.getElapsed() / bitmapCount,
                    pictureCount, pictureTimer.getElapsed() / pictureCount));
        }

        public void setBackdropColor(int color) {
            this.backgroundColor = color;
        }

        /**
         * Sets the flag as well as notifying, so a request made while run is drawing is not lost:
         * run checks the flag before it waits.
         */
        public synchronized void requestRedraw() {
            redrawRequested = true;
            notifyAll();
        }


        /**
         * Only ACTION_DOWN is tested. Returning false lets the touch go on to the content view
         * underneath, and the rest of that gesture is then not delivered here.
         */
        @Override
        public boolean onTouchEvent(MotionEvent event) {
            Log.d(LOG_TAG, "received touch event:" + event);
            int action = event.getActionMasked();
            if (action != MotionEvent.ACTION_DOWN) {
                return false;
            }
            float x = event.getX();
            float y = event.getY();
            return hitTest(x, y);
        }

        /**
         * wait releases the monitor, so other synchronized calls run only while the thread sleeps.
         * Any exception, interruption included, is printed and the loop continues; only quit ends
         * it.
         */
        @Override
        public synchronized void run() {
            int delayhint = 20;
            while (true) {
                try {
                    if (!redrawRequested) {
                        // Sleeps up to the hint from the previous frame, or 20 ms before the
                        // first.
                        wait(delayhint);
                    }
                    redrawRequested = false;
                    if (stopped) {
                        break;
                    }
                    SurfaceHolder holder = this.holder;
                    if (holder == null) {
                        // With no holder, sleeps until notified by requestRedraw or quit.
                        wait(0);
                        continue;
                    }
                    Canvas canvas;
                    canvas = holder.lockCanvas();
                    if (canvas == null) {
                        // lockCanvas returns null while the surface is not ready, so this retries
                        // after 100 ms.
                        wait(100);
                        continue;
                    }
                    try {
                        delayhint = drawFrame(canvas);
                    } finally {
                        // Posting in finally keeps the canvas from staying locked when a callback
                        // throws.
                        this.holder.unlockCanvasAndPost(canvas);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }

        @Override
        public synchronized void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            // let every animation recompute its bounds
            Log.d(LOG_TAG, "STATEDEBUG surfacechanged callback calledt");

            // Stores the size in the outer class before onResize runs, because OverlayParams
            // scales its fractions by widthPx and heightPx.
            widthPx = width;
            heightPx = height;
            for (AnimState state : animations.values()) {
                state.animation.onResize(state);
            }
            requestRedraw();
        }

        @Override
        public synchronized void surfaceCreated(SurfaceHolder holder) {
            Log.d(LOG_TAG, " STATEDEBUG surfacecreated callback calledt");
            attachHolder(holder);
        }

        @Override
        public synchronized void surfaceDestroyed(SurfaceHolder holder) {
            Log.d(LOG_TAG, "STATEDEBUG surface destroyed callback calledt");
            // While the holder is null, run waits instead of locking a canvas.
            this.holder = null;
        }
    }

    static boolean isEmpty(String v) {
        return v == null || v.length() == 0;
    }

    // overlay params
    private class OverlayParams {

        /**
         * Tag and attribute names in the parameters file. Positions and sizes read through them
         * are fractions of the surface width or height.
         */
        static final String TREE = "tree";
        static final String MENU_ITEMS = "menuitems";
        static final String LOCATION = "location";
        static final String RESET = "reset";

        static final String COUNTER = "counter";
        static final String MENU_BUTTON = "menubutton";

        static final String STATE1 = "state1";
        static final String STATE2 = "state2";

        static final String IMAGE = "image";
        static final String IMAGE_BITMAP = "image_bitmap";
        static final String COLOR = "color";
        static final String DURATION = "duration";

        /**
         * getCircleRect and startAnimation read RIGHT's attribute as the circle radius, a fraction
         * of the width.
         */
        static final String LEFT = "l";
        static final String RIGHT = "r";
        static final String TOP = "t";
        static final String BOTTOM = "b";
        static final String X_POS = "x";
        static final String Y_POS = "y";
        static final String HEIGHT = "h";
        static final String ROTATION = "rotation";


        /**
         * Returns a square with side 0.6 * h * width around the menu centre; for h 0.5 on a 1000
         * px wide surface, that is 300 px.
         */
        RectF getMenuBounds() {
            Element menuParams = config.findFirstByTag(null, MENU_ITEMS);
            float cx = getFloatAttribute(menuParams, X_POS) * widthPx;
            float cy = getFloatAttribute(menuParams, Y_POS) * heightPx;
            float halfSide = 0.3f * getFloatAttribute(menuParams, HEIGHT) * widthPx ;
            return new RectF(cx - halfSide, cy - halfSide, cx + halfSide, cy + halfSide);
        }
        /**
         * Parse a color as AARRGGBB; colors without an alpha byte are made opaque.
         * Returns -1 if the color can't be parsed.
         */
        int parseColor(Element params) {
            int color = -1;
            try {
                String colorStr = params.getAttribute(COLOR);
                color = (int) (long) Long.decode(colorStr);
                // A color without alpha becomes opaque: "#336699" gives 0xff336699. The value is
                // parsed as a long and truncated, so a value with alpha 0x80 or more, like
                // "0xff336699", keeps its alpha.
                int def = color & 0xff000000;
                if (def == 0) {
                    color |= 0xff000000;
                }
            } catch (Exception e) {
            }
            // Any parse failure leaves -1, which as a colour is 0xffffffff, opaque white.
            return color;
        }

        /**
         * Read the duration from a set of parameters.
         */
        int getDuration(Element params) {
            // Fractional milliseconds are dropped by the cast.
            return (int) getFloatAttribute(params, DURATION);
        }

        Element getElement(String n) {
            return config.findFirstByTag(null, n);
        }


        /**
         * Fetch the image file name from these params.
         */
        String getImage(Element params) {
            return params.getAttribute(IMAGE);
        }

        /**
         * Compute a square in pixels centered on the overlay's
         * circle of buttons.
         *
         * @param trig fraction of a full turn around the circle
         */
        RectF getCircleRect(float trig) {
            // Same placement as setCircleRect, with radius r * width and half side h / 2 * width.
            // For trig 0.5, cos gives -1, so the square sits straight above the centre.
            Element menuParams = config.findFirstByTag(null, MENU_ITEMS);
            float cx = getFloatAttribute(menuParams, X_POS) * widthPx;
            float cy = getFloatAttribute(menuParams, Y_POS) * heightPx;
            float radius = getFloatAttribute(menuParams, RIGHT) * widthPx ;
            float halfSide = 0.5f * getFloatAttribute(menuParams, HEIGHT) * widthPx;
            double angle = (float) (trig * Math.PI * 2);
            float x = (float) (cx - Math.sin(angle) * radius);
            float y = (float) (cy + Math.cos(angle) * radius);
            RectF rect = new RectF();
            rect.left = x - halfSide;
            rect.right = x + halfSide;
            rect.top = y - halfSide;
            rect.bottom = y + halfSide;
            return rect;
        }

        Element getLocationElement() {
            return getElement(LOCATION);
        }

        Element getMenuButtonElement() {
            return getElement(MENU_BUTTON);
        }

        Element getMenuItemsElement() {
            return getElement(MENU_ITEMS);
        }

        /**
         * Each edge is a fraction of the width (left, right) or of the height (top, bottom).
         */
        RectF getPaddingRect(Element params) {
            RectF rect = new RectF();
            rect.left = getFloatAttribute(params, LEFT) * widthPx;
            rect.right = getFloatAttribute(params, RIGHT) * widthPx;
            rect.top = getFloatAttribute(params, TOP) * heightPx;
            rect.bottom = getFloatAttribute(params, BOTTOM) * heightPx;
            return rect;
        }

        /**
         * The height is h times the surface height and the width is ratio times that. h 0.1 on a
         * 1000 px tall surface with ratio 2 gives a 200 x 100 px rect centred on (x * width, y *
         * height).
         */
        RectF getScaledRect(Element params, float ratio) {
            RectF rect = new RectF();
            float x = getFloatAttribute(params, X_POS) * widthPx;
            float y = getFloatAttribute(params, Y_POS) * heightPx;
            float halfHeight = getFloatAttribute(params, HEIGHT) * 0.5f * heightPx;

            float halfWidth = ratio * halfHeight;
            rect.left = x - halfWidth;
            rect.right = x + halfWidth;
            rect.top = y - halfHeight;
            rect.bottom = y + halfHeight;
            return rect;
        }

        /**
         * Draws each named layer, in argument order, stretched to fill a 200 x 200 bitmap, so
         * later layers cover earlier ones. Names ending in .svg load as pictures and others as
         * asset bitmaps; a layer that fails to load is skipped.
         */
        Bitmap renderLayers(Element params, String ... layers) {
            Bitmap result = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(result);
            for (String layer: layers) {
                int saved = canvas.save();
                String path = params.getAttribute(layer);
                if (path != null) {
                    if (path.endsWith(".svg")) {
                        Picture p = pictureLoader.loadSvg(path, null);
                        if (p == null) {
                            continue;
                        }
                        canvas.scale((float) 200 / p.getWidth(), (float) 200 / p.getHeight());
                        p.draw(canvas);
                    } else {
                        Bitmap bitmap = loadBitmap(path);
                        if (bitmap == null) {
                            continue;
                        }
                        canvas.scale((float) 200 / bitmap.getWidth(), (float) 200 / bitmap.getHeight());
                        canvas.drawBitmap(bitmap, 0, 0, bitmapPaint);
                    }
                    canvas.restoreToCount(saved);
                }
            }
            Bitmap out = Bitmap.createBitmap(result);
            result.recycle();
            return out;
        }

        Element getResetElement() {
            return getElement(RESET);
        }

        public Element getState1(Element element) {
            return config.findFirstByTag(element, "state1");
        }

        public Element getState2(Element element) {
            return config.findFirstByTag(element, "state2");
        }

        /**
         * A NaN reading counts as 0, so the first item then starts at angle 0.
         */
        float getRotation(Element params) {
            float value = getFloatAttribute(params, ROTATION);
            return Float.isNaN(value) ? 0 : value;
        }

        Element getTreeElement() {
            return getElement(TREE);
        }

        /**
         * x and y are fractions of the surface size: 0.5, 0.8 on 1080 x 1920 gives (540, 1536).
         */
        PointF getPoint(Element element) {
            float x = getFloatAttribute(element, X_POS) * widthPx;
            float y = getFloatAttribute(element, Y_POS) * heightPx;
            return new PointF(x, y);
        }

        Bitmap loadImageBitmap(Element params) {
            String name = params.getAttribute(IMAGE_BITMAP);
            if (name == null) {
                return null;
            }
            return loadBitmap(name);
        }

        public Picture loadPicture(Element element) {
            return pictureLoader.loadSvg(getImage(element), null);
        }

        /**
         * The picture is set only when image is non-empty, while bitmap is always overwritten and
         * may become null.
         */
        public void loadInto(Element element, AnimState state) {
            String name = params.getImage(element);
            if (!isEmpty(name)) {
                state.picture = pictureLoader.loadSvg(name, null);
            }
            state.bitmap = params.loadImageBitmap(element);
        }
    }
    private AssetManager assets;
    private final SVGHelper pictureLoader;

    /**
     * Reads from the app's assets and returns null when the asset cannot be opened, read or
     * decoded.
     */
    private Bitmap loadBitmap(String name) {
        try {
            InputStream in = assets.open(name);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inDither = true;
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
            in.close();
            return bitmap;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * Receives taps on the menu items and on regions 101 and 102.
     */
    private final MenuListener listener;

    public static boolean isSvgSupported() {
        return false;
    }

    public interface MenuListener {
        public void onSelected(int index);
    }


    /**
     * Shows the row field as text for one second, sliding its centre from the middle of the screen
     * toward the top-right corner. The text picture is rebuilt on every frame, and the animation
     * removes itself with Never once 1000 ms have passed.
     */
    class CounterAnimator implements AnimationCallback {
        int number;
        int row;

        public CounterAnimator(int number, int row) {
            this.number = number;
            this.row = row;
        }

        /**
         * startTime is the moment addAnimation created the state, since onStart leaves it
         * unchanged. fProgress reaches just under 0.5 at 999 ms.
         */
        public CallAgain onFrame(AnimState state) {
            long t = state.getProgress();
            if (t >= 1000) {
                return CallAgain.Never;
            }
            state.picture = pictureLoader.createTextPicture(row + "", 0xff404000);
            float pictureRatio = (float) state.picture.getWidth() / state.picture.getHeight();
            // half height is a fifth of the screen height
            float halfHeight = heightPx * 0.2f;
            float halfWidth = halfHeight * pictureRatio;
            float fProgress = t * 0.0005f;
            float x = widthPx * (0.5f + fProgress);
            float y = heightPx * (0.5f - fProgress);

            state.bounds.set(x - halfWidth, y - halfHeight, x + halfWidth, y + halfHeight);
            return CallAgain.ASAP;
        }

        @Override
        public void onStart(AnimState state) {

        }

        @Override
        public void onResize(AnimState state) {

        }

    }

    /**
     * Uses the picture first, then the bitmap, and otherwise 1, a square.
     */
    public static float aspectRatio(AnimState state) {
        if (state.picture != null) {
            return (float) state.picture.getWidth() / state.picture.getHeight();
        }
        if (state.bitmap != null) {
            return (float) state.bitmap.getWidth() / state.bitmap.getHeight();
        }
        return 1.0f;
    }

    /**
     * Tells drawFrame what to do after onFrame: ASAP redraws after about 1 ms, Never removes the
     * animation, Pause stops calling it until schedule sets nextTime again, and SeeParams waits
     * until the nextTime the callback set.
     */
    public enum CallAgain {
        ASAP,
        Never,
        Pause,
        SeeParams
    }

    /**
     * onStart runs once inside addAnimation, onResize on each surface size change, and onFrame on
     * the drawing thread when the state is due; all three run under AnimView's lock.
     */
    public interface AnimationCallback {
        void onStart(AnimState state);

        void onResize(AnimState state);

        CallAgain onFrame(AnimState state);
    }

    /**
     * Drawing and timing state of one animation on the overlay.
     */
    public class AnimState {
        /**
         * Picture, bitmap, bounds and rotation are what drawFrame paints; callbacks change them in
         * onFrame.
         */
        Picture picture;
        Bitmap bitmap;
        float rotation;
        /**
         * Set by finish; drawFrame removes the state on its next pass.
         */
        public boolean done;
        /**
         * Stopwatch time at which onFrame is next due. It starts at 0, so a new state is due at
         * once.
         */
        long nextTime;
        public long now;
        RectF bounds = new RectF();
        /**
         * Defaults to the creation time. Callbacks overwrite it, including with 0 to make a run
         * read as long finished.
         */
        public long startTime = Stopwatch.now();
        private AnimationCallback animation;

        public AnimState(AnimationCallback animation) {
            this.animation = animation;
        }

        /**
         * Uses the live clock, for callers outside a frame.
         */
        public long getElapsed() {
            return Stopwatch.now() - startTime;
        }

        /**
         * Uses now, which drawFrame sets just before onFrame; before the first frame, now is 0.
         */
        public long getProgress() {
            return now - startTime;
        }

        void finish() {
            done = true;
            schedule(0, true);
        }

        public void restart() {
            startTime = Stopwatch.now();
        }

        /**
         * With relative true, time is added to the current clock, so schedule(0, true) makes the
         * state due on the next frame, and the redraw request wakes the thread.
         */
        public void schedule(long time, boolean relative) {
            nextTime = relative ? time + Stopwatch.now() : time;
            overlayView.requestRedraw();
        }
    }


    /**
     * Holds the overlay's lock, the same one endAnimation uses, so the two do not interleave, and
     * a call while the menu is open does nothing. Layout uses widthPx from the last
     * surfaceChanged, so the surface must already be sized.
     */
    public void startAnimation() {
        synchronized (this) {
            if (animating) {
                return;
            }
            animating = true;
            // Collapses the plus button, fades the backdrop in and moves the menu button toward
            // its second state.
            setBlanking(false, false);
            blanker.setBlanking(false);
            overlayView.logStats();
            menuButtonAnimator.playForward();

            Element menuParams = params.getMenuItemsElement();
            String imageName = params.getImage(menuParams);
            Picture circleImage;
            Bitmap itemBitmap = null;
            // A named image is loaded as a picture. Otherwise the bitmap is loaded, wrapped as a
            // picture and also kept for the items.
            if (!isEmpty(imageName)) {
                circleImage = pictureLoader.loadSvg(imageName, null);
            } else {
                itemBitmap = params.loadImageBitmap(menuParams);
                circleImage = pictureLoader.bitmapToPicture(itemBitmap, true);

            }
            pictureLoader.setFont(BaseApp.getContainer().fonts.regularFont, 50);

            int argb = params.parseColor(menuParams);
            PointF centerPoint = params.getPoint(menuParams);
            float circleRadius = getFloatAttribute(menuParams, "r") * widthPx;
            float height = getFloatAttribute(menuParams, "h");
            // h is scaled by the screen width in dp: at 360 dp an h of 80 becomes 72, and at 500
            // dp it becomes 84. widthPx divided by the dp width gives pixels per dp, so at 1080 px
            // and 360 dp, 72 becomes 216 px.
            float sub = getResources().getConfiguration().screenWidthDp;

            if (sub < 400) {
                height = height * sub / 400;
            } else {
                height += 0.04f * (sub - 400);
            }
            float sizePx = widthPx/sub * height;
            long startTime = Stopwatch.now();
            menuItems.clear();
            // Items are spread evenly over a full turn, starting at the rotation parameter; four
            // labels sit a quarter turn apart.
            float stagger = 1.0f / (menuLabels.size());
            float angle = params.getRotation(menuParams);
            HashMap<String, SVGHelper.TextWrapper> wrappers = new HashMap<>();

            // The first pass finds the largest scale among the labels and the second gives it to
            // every wrapper, so all labels render at the same text scale.
            float maxwidth = 0;
            for (String label: menuLabels) {
                SVGHelper.TextWrapper wrapper = pictureLoader.new TextWrapper(label, argb, circleImage, true);
                wrappers.put(label, wrapper);
                maxwidth = Math.max(wrapper.getScale(), maxwidth);
            }

            int i = 0;
            for (String label: menuLabels) {
                MenuItemAnimator item = new MenuItemAnimator(label, i, itemBitmap);
                menuItems.add(item);
                SVGHelper.TextWrapper wrapper = wrappers.get(label);
                wrapper.setScale(maxwidth);
                Picture p = wrapper.render();
                // Every item shares startTime, so they open together.
                item.configure(p, centerPoint, sizePx, circleRadius, angle, startTime);
                overlayView.addAnimation(item);
                angle += stagger;
                // The tap target is the item's outer rect, held by reference and keyed by the
                // item's index.
                registerRegion(listener, item.index, item.startRect);
                i++;
            }

            Element locationParms = params.getLocationElement();
            PointF locationPoint = params.getPoint(locationParms);
            height = getFloatAttribute(locationParms, OverlayParams.HEIGHT);
            // The icon is a square with side sizePx times the location element's h.
            float widthOver2 = (float) (sizePx * 0.5 * height);
            RectF locationRect = new RectF(locationPoint.x - widthOver2, locationPoint.y - widthOver2, locationPoint.x + widthOver2, locationPoint.y + widthOver2);
            centerBitmap = params.renderLayers(locationParms, "image_bg", "image_fg");
            treeItem = new StaticItem(locationRect, centerBitmap);

            AppContainer app = BaseApp.getContainer();
            String txt = app.getLocationDescription();
            Picture textPic = pictureLoader.createTextPicture(txt, 0xff000000);
            // Keeps the text picture's aspect ratio at a height of widthOver2, half the icon's
            // side.
            float width = (float) textPic.getWidth() * widthOver2 / textPic.getHeight();
            // left serves as the top edge: it centres the text vertically on the location point,
            // and the text starts at the icon's right edge.
            float left = locationPoint.y - widthOver2 * 0.5f;
            RectF textRect = new RectF(locationRect.right, left, locationRect.right + width, left + widthOver2);
            locationItem = new StaticItem(textRect, textPic);


            overlayView.addAnimation(treeItem);
            overlayView.addAnimation(locationItem);
            // Only the icon, not the text, is tappable, under id 101.
            registerRegion(listener, 101, locationRect);

            // The reset icon, a square of side 0.8 * sizePx centred on the menu, with id 102,
            // appears only when the structure tree has filter nodes.
            if (app.getStructureTree().getFilterNodesInOrderAdded().size() > 0) {
                PointF resetPoint = centerPoint;
                widthOver2 = 0.4f * sizePx;
                RectF resetRect = new RectF(resetPoint.x - widthOver2, resetPoint.y - widthOver2, resetPoint.x + widthOver2, resetPoint.y + widthOver2);
                Element resetElement = params.getResetElement();
                Bitmap bitmap = params.renderLayers(resetElement, "image_bg", "image_fg");
                resetItem = new StaticItem(resetRect, bitmap);
                overlayView.addAnimation(resetItem);
                registerRegion(listener, 102, resetRect);
            }
        }


    }

    /**
     * end becomes CounterAnimator's row, which is the number drawn.
     */
    public void showCounter(int row, int end) {
        overlayView.addAnimation(new CounterAnimator(row, end));
    }
    /**
     * A null listener removes the id, and rect is then ignored.
     */
    public void registerRegion(MenuListener listener, int did, RectF rect) {
        if (listener == null) {
            hitRegions.remove(did);
        } else {
            hitRegions.put(did, new MenuRegion(listener, rect, did));
        }
    }

    /**
     * Ends the drawing thread. Only the constructor starts it, so no further frames are drawn
     * afterwards.
     */
    public void stopDrawing() {
        overlayView.quit();
    }

    /**
     * Starts the plus button's wobble.
     */
    public void expandPlusButton() {
        plusButton.setExpanded(true);
    }

    /**
     * Both children fill the same box.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        contentView.layout(left, top, right, bottom);
        overlayView.layout(left, top, right, bottom);
        bounds.set(left, top, right, bottom);
        int width = bounds.width();
        center.x = width >> 1;
        center.y = bounds.bottom - bottomMargin;
        centerOffset = (width >> 1) - bottomMargin;
    }

    /**
     * The overlay takes the content view's measured size.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measureChildWithMargins(contentView, widthMeasureSpec, 0, heightMeasureSpec, 0);
        setMeasuredDimension(contentView.getMeasuredWidth(), contentView.getMeasuredHeight());
    }

    public void onReset() {
    }

    /**
     * Takes effect on the next startAnimation; an index beyond the list size throws
     * IndexOutOfBoundsException.
     */
    public void insertMenuLabel(String label, int index) {
        menuLabels.add(index, label);
    }

    public void setLocationText(String txt) {
        locationText = txt;
    }

    private String locationText = "";
    ArrayList<MenuItemAnimator> menuItems = new ArrayList<MenuItemAnimator>();
    ArrayList<String> menuLabels = new ArrayList<String>();

    /**
     * Closes the menu first so the current items play their return, then keeps the caller's list
     * itself, so later changes to that list show in the next menu.
     */
    public void setMenuButtons(ArrayList<String> labels) {
        restartOverlay();
        this.menuLabels = labels;
        menuItems.clear();
    }

    public void restartOverlay() {
        endAnimation(-1);
    }

    /**
     * chosenSegment is a menu item index. -1, from restartOverlay, matches none, so every item
     * circles away. Synchronized on the overlay, sharing startAnimation's lock.
     */
    public synchronized void endAnimation(int chosenSegment) {
        if (!animating) {
            return;
        }
        animating = false;
        // Collapses the plus button and fades the backdrop out.
        setBlanking(true, false);
        blanker.setBlanking(true);
        if (menuButtonAnimator != null) {
            menuButtonAnimator.playReverse();
        }
        // baseTime is shared, so all items leave together.
        int i = 0;
        long baseTime = Stopwatch.now();
        for (MenuItemAnimator item : menuItems) {
            boolean expanded = i == chosenSegment;
            item.startReturn(expanded, baseTime);
            i++;
        }
        if (treeItem != null) {
            treeItem.clearItem();
        }
        if (locationItem != null) {
            locationItem.clearItem();
        }
        // resetItem is set to null and its id 102 region removed, so the next opening adds a reset
        // icon only if filter nodes exist then.
        if (resetItem != null) {
            resetItem.clearItem();
            registerRegion(null, 102, null);
            resetItem = null;
        }
    }

    public boolean isAnimating() {
        return animating;
    }
}
