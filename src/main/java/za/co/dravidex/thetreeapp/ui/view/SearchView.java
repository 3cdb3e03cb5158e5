/*
 * Search bar built from an inflated layout that passes text edits and search-key submits to a
 * QueryListener, with an optional back and reset row set up on each call to show. attachOverlay
 * must run before show is called with a non-null hint, because show brings the overlay to the
 * front. Touches on that overlay drag the bar's height between zero and its full laid-out height.
 * The chosen height reaches layout through currentHeight, which onMeasure puts in place of the
 * measured height. show and resetState clear the drag state, so each appearance starts at full
 * height.
 */
package za.co.dravidex.thetreeapp.ui.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import za.co.BotanicalTreePro.R;
import za.co.dravidex.thetreeapp.MainActivity;

public class SearchView extends RelativeLayout {

    private static final String TAG = "SearchView";
    QueryListener queryListener;

    /**
     * Only resHintText is used; the hint is looked up through this view's context, and sName and
     * activity are not read.
     */
    public void setHintFromResource(final String sName, int resHintText, final MainActivity activity) {
        searchText.setHint(getContext().getString(resHintText));
    }

    public SearchParams getParams() {
        // Copies the text into a new Editable together with the selection bounds, so later typing
        // in the field leaves the snapshot unchanged; set restores from it.
        return new SearchParams(Editable.Factory.getInstance().newEditable(searchText.getText()),
                searchText.getSelectionStart(), searchText.getSelectionEnd());
    }

    public String getText() {
        return searchText.getText().toString();
    }

    public interface BackCallback {
        public void onBackClick(boolean restore, View view);

        public String getBackLabel();

        public boolean isResettable();
    }

    public void hide() {
        setVisibility(View.GONE);
        // The listener is dropped before the text is cleared, so emptying the field does not send
        // an empty query through onQueryTextChange.
        setOnQueryTextListener(null);
        searchText.setText("");
    }

    /**
     * Snapshot made by getParams and read field by field in set.
     */
    public class SearchParams {
        public SearchParams(Editable text, int selectionStart, int selectionEnd) {
            this.text = text;
            this.selectionStart = selectionStart;
            this.selectionEnd = selectionEnd;
        }

        Editable text;
        int selectionStart;
        int selectionEnd;

        public String getText2() {
            return text.toString();
        }
    }

    public interface QueryListener {
        boolean onQueryTextChange(String newText);

        boolean onQueryTextSubmit(String query);
    }

    public void show(String hint, final BackCallback backCallback) {
        // A null hint only hides the view; the back row, listeners and drag state are left as they
        // were.
        setVisibility(hint != null ? View.VISIBLE : View.GONE);
        if (hint != null) {
            // Zeroing maxHeight makes the next overlay touch take the current laid-out height as
            // the new full height.
            resetState();

            // A non-null label turns on the back row; backCallback must be non-null whenever hint
            // is.
            String label = backCallback.getBackLabel();
            boolean singlePlantMode = label != null;
            backButton.setVisibility(singlePlantMode ? View.VISIBLE : View.GONE);

            if (singlePlantMode) {
                backText.setText(label);
                backButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // true marks the back button and false the reset button; both pass
                        // backButton as the view.
                        backCallback.onBackClick(true, backButton);
                    }
                });

                // The reset button and its spacer are set only when a back label exists; otherwise
                // they keep their previous visibility.
                boolean resettable = backCallback.isResettable();
                backResetButton.setVisibility(resettable ? View.VISIBLE : View.GONE);
                backSpace.setVisibility(resettable ? View.VISIBLE : View.GONE);
                if (resettable) {
                    backResetButton.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            backCallback.onBackClick(false, backButton);
                        }
                    });

                }
            }
            // -1 tells onMeasure to keep the measured height, so the bar reappears at its full
            // size.
            currentHeight = -1;
            searchText.setHint(hint);
            setScaleY(1);
            // Needs overlayView set by attachOverlay, since it is dereferenced here.
            overlayView.bringToFront();
        }
    }

    /***
     * handles touches on the overlay: vertical drags resize the search view,
     * and all events are forwarded to the parent while the search view is visible
     *
     * @param parent the view to delegate touches to if currently visible
     */
    public void attachOverlay(View overlay, final ViewGroup parent) {
        this.overlayView = overlay;
        overlay.setOnTouchListener(new OnTouchListener() {
            View target = parent;

            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                Log.d(TAG, "Overlay handling touch event:" + motionEvent);
                if (SearchView.this.getVisibility() == View.VISIBLE) {
                    // maxHeight of zero means no height is known yet, so the first touch after
                    // show reads the laid-out height.
                    if (0 == maxHeight) {
                        maxHeight = SearchView.this.getHeight();
                        currentHeight = maxHeight;
                        scaleFactor = 1.0f / (float) maxHeight;
                    }
                    switch (motionEvent.getActionMasked()) {
                        case MotionEvent.ACTION_DOWN:
                            // Each gesture starts from the current height, which ACTION_UP
                            // restores if a drag ends with no net movement.
                            lastTouchY = motionEvent.getRawY();
                            dragging = false;
                            restoreHeight = currentHeight;
                            dragOffset = 0;
                            break;
                        case MotionEvent.ACTION_MOVE:
                            float rawY = motionEvent.getRawY();
                            dragDelta = rawY - lastTouchY;
                            // Example: maxHeight 200, currentHeight 200, lastTouchY 500 and rawY
                            // 470 give dragDelta -30 and moveTo 170; with touchSlop 24, a move of
                            // -30 passes the slop, the height becomes 170 and dragOffset becomes
                            // -30.
                            int moveTo = currentHeight + (int) dragDelta;
                            moveTo = Math.max(Math.min(moveTo, maxHeight), 0);
                            int move = moveTo - currentHeight;
                            // lastTouchY advances only when a move is applied, so small moves add
                            // up until they pass touchSlop; once dragging, any nonzero move
                            // applies.
                            if (move != 0 && (dragging || Math.abs(move) > touchSlop)) {
                                lastTouchY = rawY;
                                dragging = true;
                                setHeight(moveTo);
                                dragOffset += move;
                                Log.d(TAG, "moving by:" + move + "slop is " + touchSlop + " raw y " + rawY);
                            }

                            // Reaching either end clears dragging, so a release there does not
                            // snap again.
                            if (moveTo == 0 || moveTo == maxHeight) {
                                lastTouchY = rawY;
                                dragging = false;
                                dragOffset = 0;
                            }
                            break;
                        case MotionEvent.ACTION_UP:
                            if (dragging) {
                                // Release snaps by the sign of dragOffset: a net upward drag
                                // collapses to zero, a net downward drag expands to maxHeight.
                                if (dragOffset < 0) {
                                    setHeight(0);
                                } else if (dragOffset > 0) {
                                    setHeight(maxHeight);
                                } else {
                                    setHeight(restoreHeight);
                                }
                            }
                            break;
                    }
                    // The offset is only logged; the event goes to the parent with its coordinates
                    // unchanged.
                    int offset = restoreHeight - currentHeight;
                    if (offset != 0) {
                        Log.d(TAG, "offsetting event y location by " + offset);
                    }

                    // While visible, every event is forwarded to the parent and consumed here;
                    // when hidden, returning false lets the overlay's own touch handling run.
                    target.dispatchTouchEvent(motionEvent);
                    return true;
                }
                return false;
            }

            private void setHeight(int height) {
                Log.d(TAG, "Setting height of searchview to " + height);
                // requestLayout makes onMeasure report this height.
                currentHeight = height;
                requestLayout();
                invalidate();
            }
        });
    }

    /**
     * currentHeight is not touched here; show sets it to -1 after calling this.
     */
    private void resetState() {
        maxHeight = 0;
        restoreHeight = 0;
        dragOffset = 0;
        scaleFactor = 1;
        lastTouchY = 0;
        dragDelta = 0;
        dragging = false;
    }

    /**
     * Full height captured on the first overlay touch after show; zero until then.
     */
    int maxHeight;

    View clearButton;
    AlegreyaEditText searchText;

    ImageView icon;
    private View backButton;
    private Font1View backText;
    private View backSpace;
    private Font1View backResetButton;
    View overlayView;
    int restoreHeight = 0;
    int dragOffset = 0;
    float scaleFactor = 1.0f;
    float lastTouchY = 0;
    float dragDelta = 0;
    boolean dragging = false;
    private int touchSlop;
    /**
     * Height forced by drags; -1 leaves the measured height in place.
     */
    int currentHeight = -1;

    public SearchView(Context context) {
        super(context);
        initViews();
    }

    public SearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public SearchView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    private void initViews() {
        // Platform distance a finger must travel before a move counts as a drag.
        this.touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        inflate(getContext(), R.layout.view_search, this);
        searchText = (AlegreyaEditText) findViewById(R.id.search_text);
        backButton = findViewById(R.id.search_back);
        backText = (Font1View) findViewById(R.id.search_back_text);
        backSpace = findViewById(R.id.search_back_space);
        backResetButton = (Font1View) findViewById(R.id.search_back_reset);
        clearButton = findViewById(R.id.search_clear);
        final View view = findViewById(R.id.search_box);
        // Tapping the search box empties the text, which reaches the listener as an empty
        // onQueryTextChange.
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                searchText.getText().clear();
            }
        });
        searchText.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                // Fires for every change, including setText and set, whenever a listener is
                // attached.
                if (null != queryListener) {
                    queryListener.onQueryTextChange(s.toString());
                }
            }
        });
        searchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search action is handled: the keyboard is hidden, the text is submitted
                // and true consumes the action; other actions return false and get the default
                // handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    InputMethodManager imm = (InputMethodManager)
                            getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(searchText.getWindowToken(), 0);
                    if (null != queryListener) {
                        queryListener.onQueryTextSubmit(searchText.getText().toString());
                    }
                    return true;
                }
                return false;
            }
        });
    }

    public static boolean isVisibleView(SearchView view) {
        return view != null && view.getVisibility() == View.VISIBLE;
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        super.onMeasure(widthSpec, heightSpec);
        if (currentHeight >= 0) {
            // Keeps the width from the last layout and replaces only the height.
            setMeasuredDimension(getWidth(), currentHeight);
        }
    }

    public void set(SearchParams params) {
        // A null snapshot leaves the field unchanged.
        if (params == null) return;
        searchText.setText(params.text);
        searchText.setSelection(params.selectionStart, params.selectionEnd);
    }

    public void setOnQueryTextListener(QueryListener l) {
        queryListener = l;
    }

    public void setText(String s) {
        searchText.setText(s);

    }
}
