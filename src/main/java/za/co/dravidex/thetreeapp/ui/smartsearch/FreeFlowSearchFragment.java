/*
 * Lets the user narrow a search by walking a shared StructureTree one level at a time: the list
 * shows the visible children of currentNode, and tapping a row toggles a feature, asks for a size
 * value, or moves deeper. Each change to the tree's selection is followed by a ReachableNodesTask,
 * which recomputes reachable nodes off the main thread and then runs a ReloadCallback. That
 * callback either moves up the tree, rebuilds the screen, or hands over to SmartSearchFragment
 * once fewer than two ids stay selected. Root children become overlay tabs, a review mode lists
 * the active filters in the order they were added, and each forward move pushes the previous node
 * onto the tree's history so the back button can retrace it. Moves can be animated by drawing the
 * screen into bitmaps and sliding those copies; the animation is prepared first and started later
 * by refreshScreen.
 */
package za.co.dravidex.thetreeapp.ui.smartsearch;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import za.co.BotanicalTreePro.R;
import za.co.dravidex.thetreeapp.MainActivity;
import za.co.dravidex.thetreeapp.adapters.FreeFlowAdapter;
import za.co.dravidex.thetreeapp.db.services.TreeService;
import za.co.dravidex.thetreeapp.dialogs.MeasureController;
import za.co.dravidex.thetreeapp.location.LocationWireframeFragment;
import za.co.dravidex.thetreeapp.listeners.IndexListener;
import za.co.dravidex.thetreeapp.ui.utils.FragmentBase;
import za.co.dravidex.thetreeapp.ui.view.AnimatingOverlay;
import za.co.dravidex.thetreeapp.utils.BaseApp;

/**
 * Registers itself with MainActivity as the smart-search fragment and, only while the tree has
 * history, as the back-button handler. It also receives menu choices from the AnimatingOverlay it
 * builds in onCreateView.
 */
public class FreeFlowSearchFragment extends FragmentBase implements MainActivity.BackButtonHandler, AnimatingOverlay.MenuListener {
    /**
     * Fixed menu results handled by onSelected; any other value that reaches onSelected is treated
     * as a position in tabNodes.
     */
    public static final int MENU_RESULT_NODE = 100;
    public static final int MENU_RESULT_LOCI = 101;
    public static final int MENU_RESULT_RESET = 102;
    public static final String TAG_FREE_FLOW = "FreeFlowFragment";
    static final String TAG_SEARCH_LOG = "FreeFlowSearchFr";
    /**
     * Tree held by the app container, so selections, filters, history and the restore flag outlive
     * this fragment and are read again when onCreateView runs.
     */
    StructureTree structureTree = BaseApp.getContainer().getStructureTree();
    /**
     * Forward moves go through navigateTo, which pushes the node left behind onto history; back,
     * reset and restore assign this field directly.
     */
    StructureNode currentNode;
    ListView structureList;
    FreeFlowAdapter adapter;
    TextView selectionOptionsText;
    RelativeLayout currentStructureArea;
    ImageView currentStructureArrow;
    RelativeLayout progressBar;
    TextView headText;
    /**
     * Set while a snapshot animation is prepared or running. refreshScreen starts the prepared
     * animatorSet only when this is true, and onItemClicked clears it first so an old set is not
     * replayed.
     */
    boolean animating;
    /**
     * Built by animateItemOut or animateCurrentOut but not started there; startAnimation runs it
     * after the list has been rebuilt behind the snapshot.
     */
    AnimatorSet animatorSet;
    /**
     * Screen snapshots above and below the split line; the end listener recycles them once the
     * animation finishes.
     */
    Bitmap topBitmap;
    Bitmap bottomBitmap;
    RelativeLayout animArea;
    RelativeLayout animMovingArea;
    ImageView animImageTop;
    ImageView animImageBottom;
    private ImageView hotspotImage;
    /**
     * Root children whose description starts with "Hidden"; updateMenuButtons leaves them out of
     * the tabs.
     */
    HashSet<StructureNode> hiddenNodes = new HashSet<StructureNode>();
    /**
     * Set before a reachability run whose result may leave too few matches; consumeNeedsReload
     * reads and clears it when the run finishes.
     */
    private boolean needsReload;
    private MainActivity mainActivity;
    /**
     * Default callback after a reachability run: rebuilds the screen unless the result count sent
     * the user to SmartSearchFragment. Exceptions are logged here instead of escaping from the
     * task's completion.
     */
    private ReloadCallback reloadCallback = new ReloadCallback() {
        @Override
        public void run() {
            try {
                if (!consumeNeedsReload()) {
                    refreshScreen();
                }
            } catch (Exception e) {
                Log.e("FreeFlowFragment", "data viewing throwing exceptions!");
                e.printStackTrace();
            }
        }
    };
    /**
     * True until the overlay's intro animation has played. refreshScreen plays it once and clears
     * the flag; setting the flag again replays the intro on the next refresh.
     */
    private boolean firstShow = true;
    private AnimatingOverlay overlay;
    private boolean reviewMode;
    /**
     * Last count from TreeService; a previous value of zero suppresses the counter animation in
     * refreshSelectionCount.
     */
    private int selectionCount;
    private TextView critCountText;
    private TextView multDoneText;
    /**
     * Root child offered as the distinct-features shortcut. It is hidden from the tabs and the
     * header link while selectionCount is above distinctLimit, which is read from resources.
     */
    private StructureNode distinctNode;
    private int distinctLimit;
    private TextView distinctFeaturesText;
    /**
     * Tab targets in the same order as the labels handed to the overlay, so a tab index maps
     * straight into this list.
     */
    ArrayList<StructureNode> tabNodes = new ArrayList<StructureNode>();
    private TabLayout.OnTabSelectedListener tabListener = new TabLayout.OnTabSelectedListener() {
        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            selectTab(tab.getPosition());
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {

        }

        @Override
        public void onTabReselected(TabLayout.Tab tab) {

        }
    };
    /**
     * Index of the selected tab; navigateTo stores it on the node being left, so a node restored
     * from history brings its tab back.
     */
    private int tabPosition = 0;
    private View resetButton;
    private View reviewButton;
    private View normalButton;
    private View greenBottomView;

    /**
     * Builds the callback for a changed item. If the item is now checked, the view moves to the
     * node named by jumpID when that node exists. Otherwise it climbs jump levels from
     * currentNode, or one level when jump is 0 and every child is selected. For example, with
     * root, A, B, C and currentNode C, jump 2 lands on A. With currentNode A, jump 1 hits the root
     * at once and stays on A.
     */
    private ReloadCallback createChildCallback(final StructureNode childUl) {
        return new ReloadCallback() {
            @Override
            public void run() {
                progressBar.setVisibility(View.GONE);

                if (childUl.isChecked) {
                    StructureNode targetNode = currentNode;

                    if (childUl.jumpID > 0) {
                        targetNode = structureTree.getStructureNode(childUl.jumpID);
                        if (targetNode == null) {
                            Log.e("FreeFlowFragment", "ERROR jump id defined but not found: " + childUl.jumpID);
                            targetNode = currentNode;
                        }
                    }
                    // Only climbs when no valid jumpID target has replaced currentNode.
                    if (targetNode == currentNode) {
                        int moveUpSteps = childUl.jump;
                        if (moveUpSteps == 0 && currentNode.allChildrenSelected())
                            moveUpSteps = 1;
                        // Post-decrement: jump 2 runs the body twice with moveUpSteps at 1 and
                        // then 0 inside it, so the root check below always stores true.
                        while (moveUpSteps-- > 0) {
                            StructureNode parent = targetNode.parent;
                            if (parent == structureTree.root) {
                                firstShow = moveUpSteps >= 0;
                                break;
                            }
                            targetNode = parent;
                        }
                    }
                    // When the climb reached the root, firstShow is now true, so the slide-out is
                    // skipped and refreshScreen plays the overlay intro instead.
                    if (targetNode != currentNode) {
                        if (!firstShow)
                            animateCurrentOut();
                        navigateTo(targetNode);
                    }
                }
                // Runs whether or not the item ended up checked, so unchecking a leaf just
                // rebuilds the list in place.
                if (!consumeNeedsReload())
                    refreshScreen();
            }
        };
    }

    /**
     * Selection count as text, used as the activity's alternate search title and as the footer
     * text.
     */
    private String getTitleText2() {
        return Integer.toString(selectionCount);
    }

    /**
     * Hands over to SmartSearchFragment. Setting shouldLoadPreviousItem and pushing currentNode
     * lets onCreateView put the user back on this node when the fragment is created again.
     */
    private void openSmartSearchTree() {
        structureTree.shouldLoadPreviousItem = true;
        structureTree.addHistory(currentNode);
        BaseApp.getContainer().treeNavigator.reset();
        SmartSearchFragment fragment = new SmartSearchFragment();
        mainActivity.showFragment(fragment, "SmartSearchTreeFragment");
    }

    /**
     * Steps to the parent with the slide-out animation. At a top-level node, whose parent is root,
     * it stays put and sets firstShow so the refresh replays the overlay intro. The list is
     * rebuilt and the animation started here, then refreshScreen rebuilds it once more.
     */
    private void goBackOneLevel() {
        if (currentNode.parent != structureTree.root) {
            animateCurrentOut();
            navigateTo(currentNode.parent);
            populateData2();
            adapter.notifyDataSetChanged();
            startAnimation();
        } else {
            firstShow = true;
        }
        refreshScreen();
    }

    /**
     * Dispatches a row tap; removeSelection is true when the row's remove action fired. In review
     * mode the row is a filter. Otherwise a leaf toggles its check, and a child-countable node
     * clears its size limit or opens MeasureController for a value. A marked node with remove
     * clears its children, and any other node is entered as the new currentNode.
     */
    private void onItemClicked(final int pos, boolean removeSelection) {
        animating = false;
        final StructureNode item = adapter.getItem(pos);

        if (reviewMode) {
            onReviewItemClicked(item, removeSelection);
            return;
        }

        // needsReload makes the finished reachability run check whether enough selected ids remain
        // before refreshing.
        if (item.children == null) {
            item.isChecked = !item.isChecked;
            structureTree.handleChangedNode(item);
            needsReload = true;
            runReachability(createChildCallback(item));
        } else if (item.isChildCountable) {
            if (item.isChecked && removeSelection) {
                // A sizeLimit of -1 marks no limit, matching the negative-value case in
                // applySizeLimit.
                item.sizeLimit = -1;
                item.isChecked = false;
                structureTree.handleChangedNode(item);
                runReachability(reloadCallback);
            } else {
                // Pushes and flags the current node as before any hand-over. needsReload makes the
                // run that follows the chosen value check the result count.
                structureTree.shouldLoadPreviousItem = true;
                structureTree.addHistory(currentNode);
                needsReload = true;
                new MeasureController(mainActivity, item, new MeasureController.ValueListener() {
                    @Override
                    public void onValueSelected(int value) {
                        applySizeLimit(item, value);
                    }
                });
            }
        } else if (item.isMarked && removeSelection) {
            structureTree.uncheckAllChildren(item);
            runReachability(reloadCallback);
        } else {
            // The snapshot is taken before navigateTo changes the list, so the tapped row's
            // position still matches what is on screen.
            animateItemOut(pos);
            navigateTo(item);
            // Entering a category attribute also adds it as a filter, which needs a reachability
            // run before the screen is rebuilt.
            if (item.categoryAttribute) {
                structureTree.addFilter(item);
                needsReload = true;
                runReachability(reloadCallback);
            } else {
                refreshScreen();
            }
        }
    }

    /**
     * Saves the current tab on the node being left, pushes it onto history, switches node, then
     * registers the back handler now that history exists. Callers rebuild the screen themselves.
     */
    private void navigateTo(StructureNode item) {
        currentNode.tabPos = tabPosition;
        structureTree.addHistory(currentNode);
        currentNode = item;
        updateHistoryState();
    }

    /**
     * Called when a reachability run ends. It hides the progress overlay and, if needsReload was
     * set, clears the flag and opens SmartSearchFragment when fewer than two ids are selected. It
     * returns true only in that case, telling the caller to skip refreshScreen. For example,
     * selectedIds of size 1 returns true, while size 2 or needsReload false returns false.
     */
    private boolean consumeNeedsReload() {
        progressBar.setVisibility(View.GONE);
        if (!needsReload)
            return false;
        needsReload = false;

        if (BaseApp.getContainer().selectedIds.size() < 2) {
            openSmartSearchTree();
            return true;
        }
        return false;
    }

    /**
     * True when str keeps at least one character after trim: " a " gives true, while "   " or null
     * gives false.
     */
    public static boolean isNotBlank(String str) {
        return str != null && str.trim().length() > 0;

    }

    /**
     * Prepares, but does not start, a split animation for entering the tapped row. The screen is
     * drawn into a top bitmap ending just below that row and a bottom bitmap for the rest; the two
     * halves slide apart while animMovingArea rises behind them. Any running set is ended first,
     * so its end listener hides the images and recycles the old bitmaps before these fields are
     * reused.
     */
    private void animateItemOut(final int pos) {
        if (animatorSet != null && animatorSet.isRunning())
            animatorSet.end();

        animating = true;
        // getChildAt takes an index among the visible rows, so the adapter position is offset by
        // the first visible one; a row scrolled out of view falls back to the whole list.
        View lv = structureList.getChildAt(pos - structureList.getFirstVisiblePosition());
        if (lv == null)
            lv = structureList;

        // Split line in animArea coordinates, one pixel below the row: a row bottom of 300 in a
        // list whose top is 120 gives 421.
        final int splitHeight = 1 + lv.getBottom() + structureList.getTop();
        final int totalWidth = animArea.getWidth();
        final int totalHeight = animArea.getHeight();
        // Skipped when animArea has no size yet or the split falls below it; animating is cleared
        // so refreshScreen will not start the previous set.
        if (totalWidth < 1 || totalHeight < 1 || totalHeight < splitHeight) {
            Log.w("FreeFlowFragment", "Something wrong with anim layout; wont work");
            animating = false;
            return;
        }
        // The bottom bitmap starts two pixels above the split so the halves overlap without a gap.
        // With a split of 421 and a height of 1000, it is 581 tall and drawn with the canvas
        // shifted up 419.
        final int overlap = 2;
        topBitmap = Bitmap.createBitmap(totalWidth, splitHeight, Bitmap.Config.ARGB_8888);
        Canvas topCanvas = new Canvas(topBitmap);
        animArea.layout(0, 0, totalWidth, splitHeight);
        animArea.draw(topCanvas);

        bottomBitmap = Bitmap.createBitmap(totalWidth, totalHeight - (splitHeight - overlap), Bitmap.Config.ARGB_8888);
        Canvas bottomCanvas = new Canvas(bottomBitmap);

        bottomCanvas.translate(0, -(splitHeight - overlap));
        animArea.layout(0, splitHeight, totalWidth, totalHeight);
        animArea.draw(bottomCanvas);
        animImageTop.setImageBitmap(topBitmap);
        animImageTop.invalidate();

        animImageBottom.setImageBitmap(bottomBitmap);
        animImageBottom.invalidate();

        // The top half slides from 0 to -split over one second while the moving area follows its
        // lower edge. Alpha goes from 0.5 at value 0 to 1.0 at value -split.
        ValueAnimator top = ValueAnimator.ofInt(0, -splitHeight);
        top.setDuration(1000L);
        top.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int marginTopValue = (Integer) animation.getAnimatedValue();
                animImageTop.setTop(marginTopValue);
                animMovingArea.setTop(marginTopValue + splitHeight);
                animMovingArea.setAlpha((float) (-(float) marginTopValue / splitHeight) / 2.0f + 0.5f);

            }
        });

        // The bottom half slides from just above the split down to the measured height of
        // animArea.
        ValueAnimator bot = ValueAnimator.ofInt(splitHeight - overlap, animArea.getMeasuredHeight());
        bot.setDuration(1000L);
        bot.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int marginTopValue = (Integer) animation.getAnimatedValue();
                animImageBottom.setTop(marginTopValue);
            }
        });

        animatorSet = new AnimatorSet();
        animatorSet.play(top).with(bot);
        // Images are made visible only when the set starts, so a prepared but unstarted set leaves
        // the screen unchanged.
        animatorSet.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {
                animImageBottom.setVisibility(View.VISIBLE);
                animImageTop.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                animImageBottom.setVisibility(View.GONE);
                animImageTop.setVisibility(View.GONE);
                recycleBitmaps();
                animating = false;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
    }

    /**
     * Prepares a one-second downward slide of a snapshot of the whole screen, used when leaving
     * currentNode for a node that is not a tapped row. The snapshot is shown at once, covering the
     * list while it is rebuilt behind it.
     */
    private void animateCurrentOut() {
        if (animatorSet != null && animatorSet.isRunning())
            animatorSet.end();

        animating = true;

        int totalWidth = animArea.getMeasuredWidth();
        int totalHeight = animArea.getHeight();
        if (totalWidth < 1 || totalHeight < 1) {
            Log.w("FreeFlowFragment", "Something wrong with anim layout; wont work");
            return;
        }
        topBitmap = Bitmap.createBitmap(totalWidth, totalHeight, Bitmap.Config.ARGB_8888);
        Canvas topCanvas = new Canvas(topBitmap);
        animArea.layout(0, 0, totalWidth, totalHeight);
        animArea.draw(topCanvas);

        animImageTop.setImageBitmap(topBitmap);
        animImageTop.setVisibility(View.VISIBLE);

        ValueAnimator top = ValueAnimator.ofInt(0, animArea.getMeasuredHeight());
        top.setDuration(1000L);
        top.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int marginTopValue = (Integer) animation.getAnimatedValue();
                animImageTop.setTop(marginTopValue);

            }
        });

        // The listener sits on the single animator, so ending the set from another method still
        // hides the image and frees the bitmap.
        top.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                animImageTop.setVisibility(View.GONE);
                recycleBitmaps();
                animating = false;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });

        animatorSet = new AnimatorSet();
        animatorSet.play(top);
    }

    /**
     * Images are cleared before the bitmaps are recycled, so no view is left drawing a recycled
     * bitmap.
     */
    private void recycleBitmaps() {
        animImageBottom.setImageBitmap(null);
        animImageTop.setImageBitmap(null);
        if (bottomBitmap != null)
            bottomBitmap.recycle();

        if (topBitmap != null)
            topBitmap.recycle();
    }

    /**
     * Clears all selections and filters, marks nodes reachable on the main thread, and returns to
     * the first root child in normal mode with the overlay intro.
     */
    private void resetSearch() {
        structureTree.reset();
        structureTree.setReachableNodes(true);

        refreshSelectionCount();

        currentNode = structureTree.root.children.get(0);
        firstShow = true;
        exitReviewMode();
        refreshScreen();
    }

    /**
     * A removal drops the filter the way its type needs: a leaf is unchecked, a size limit is
     * cleared, or children are unchecked. An empty filter list then resets the whole search.
     * Otherwise the review list is rebuilt and reachability is recomputed on the main thread
     * before the counter refresh. A plain tap leaves review mode and opens the filter's parent
     * node.
     */
    private void onReviewItemClicked(StructureNode item, boolean removeSelection) {
        if (removeSelection) {
            if (item.children == null) {
                item.isChecked = false;
                structureTree.handleChangedNode(item);
            } else if (item.isChildCountable) {
                item.isChecked = false;
                item.sizeLimit = -1;
                structureTree.handleChangedNode(item);
            } else {
                structureTree.uncheckAllChildren(item);
            }
            List<StructureNode> more = structureTree.getFilterNodesInOrderAdded();
            if (more.size() == 0) {
                resetSearch();
            } else {
                showReviewList();
                structureTree.setReachableNodes(false);
                refreshSelectionCount();
            }
        } else {
            exitReviewMode();
            navigateTo(item.parent);
            refreshScreen();
        }
    }

    /**
     * Registers for back presses only when history exists; onPause and onStop clear the
     * registration.
     */
    private void updateHistoryState() {
        if (structureTree.hasHistory())
            mainActivity.setBackButtonHandler(this);
    }

    /**
     * Reads the selected count and animates the counter from the old value to the new one, except
     * when the old value is 0 or nothing changed. For example, 0 to 57 shows nothing, while 57 to
     * 12 animates. It also updates the activity's alternate title and returns the new count.
     */
    private int refreshSelectionCount() {
        TreeService treeService = new TreeService();
        int newCount = treeService.getSelectedCount();
        int lastCount = selectionCount;
        if (lastCount != newCount && lastCount != 0) {
            overlay.showCounter(lastCount, newCount);
        }
        selectionCount = newCount;
        mainActivity.setSearchAltText(getTitleText2());
        return newCount;
    }

    /**
     * Receives the value chosen in MeasureController. A value of zero or more checks the item with
     * that limit, a negative one unchecks it, and the follow-up callback may move up the tree as
     * it does for a leaf.
     */
    private void applySizeLimit(StructureNode item, int size) {
        if (item != null && item.isChildCountable) {
            item.sizeLimit = size;
            if (size >= 0)
                item.isChecked = true;
            else
                item.isChecked = false;
            structureTree.handleChangedNode(item);
            runReachability(createChildCallback(item));
        }
    }

    private void showArrow() {
        setArrowVisible(true);
    }

    /**
     * Recomputes reachability off the main thread; the given callback runs on the main thread once
     * that work completes.
     */
    private void runReachability(ReloadCallback reloadCallback) {
        new ReachableNodesTask(structureTree, reloadCallback).execute();
    }

    /**
     * Shows only the button that leads to the other mode.
     */
    private void updateModeViews() {
        setPlainTitle(getTitleText());
        reviewButton.setVisibility(reviewMode ? View.GONE : View.VISIBLE);
        normalButton.setVisibility(reviewMode ? View.VISIBLE : View.GONE);
    }

    private void setArrowVisible(boolean showIt) {
        currentStructureArrow.setVisibility(showIt ? View.VISIBLE : View.GONE);
    }

    /**
     * Starts a set prepared by animateItemOut or animateCurrentOut; a set that is already running
     * is left alone.
     */
    private void startAnimation() {
        if (animatorSet != null && !animatorSet.isRunning())
            animatorSet.start();
    }

    /**
     * navigateTo runs before tabPosition changes, so the node left behind keeps the tab it was
     * shown under.
     */
    private void selectTab(int position) {
        StructureNode node = tabNodes.get(position);
        navigateTo(node);
        tabPosition = position;
        populateData2();
    }

    /**
     * Rebuilds the list and header for currentNode in normal mode: the visible children plus a
     * blank placeholder row, the hotspot if the adapter binds one, the header text, and the
     * counters and buttons. It logs and bails out when the tree has no root children yet.
     */
    private void populateData2() {
        if (structureTree.root == null || structureTree.root.children == null) {
            Log.e(TAG_SEARCH_LOG, "populateData() ... Structure tree root or children not existing");
            return;
        }

        adapter.clear();
        adapter.setSelectionMode(false);
        structureList.smoothScrollToPositionFromTop(0, 0, 0);

        adapter.incrementGeneration();

        ArrayList<StructureNode> childNodes = structureTree.getVisibleChildren(currentNode);
        if (childNodes != null) {
            childNodes.add(new StructureNode.DummyForListDisplay("  "));
            adapter.addAll(childNodes);
        }

        boolean showIt = FreeFlowAdapter.bindHotspotClick(hotspotImage, currentNode);
        hotspotImage.setVisibility(showIt ? View.VISIBLE : View.GONE);

        // An empty or whitespace-only question falls back to the node's description.
        String descriptionToShow = currentNode.questionDescription;
        if (descriptionToShow == null || descriptionToShow.trim().length() < 1)
            descriptionToShow = currentNode.description;

        headText.setText(descriptionToShow);

        // When the distinct id resource is set, the done link stays hidden. Otherwise it shows on
        // non-jump nodes with at least one selected child.
        boolean distinctEnabled = loadDistinctNode();
        boolean showMultDone = !distinctEnabled && !currentNode.isJump && currentNode.anyChildSelected();
        multDoneText.setVisibility(showMultDone ? View.VISIBLE : View.GONE);

        boolean showDistinct;
        int selectionCount = refreshSelectionCount();
        showDistinct = distinctNode != null && distinctEnabled;
        // The distinct-features link hides when the count is above the limit, for example a limit
        // of 20 with 35 selected. It also hides when currentNode.isDescOf(distinctNode) holds.
        if (showDistinct && selectionCount > this.distinctLimit)
            showDistinct = false;

        if (showDistinct && currentNode.isDescOf(distinctNode))
            showDistinct = false;

        distinctFeaturesText.setVisibility(showDistinct ? View.VISIBLE : View.GONE);
        List<StructureNode> more = structureTree.getFilterNodesInOrderAdded();
        int moreCount = more.size();
        // INVISIBLE rather than GONE keeps these views' space in the layout when there are no
        // filters.
        critCountText.setVisibility(moreCount > 0 ? View.VISIBLE : View.INVISIBLE);

        resetButton.setVisibility(moreCount > 0 ? View.VISIBLE : View.INVISIBLE);
        reviewButton.setVisibility(moreCount > 0 ? View.VISIBLE : View.INVISIBLE);
        critCountText.setText(Integer.toString(moreCount));
        showArrow();
    }

    private void exitReviewMode() {
        reviewMode = false;
        updateModeViews();
    }

    /**
     * Reads the distinct node id from resources; a value below 1 disables it and leaves
     * distinctNode as initDistinctAndHiddenNodes found it. Otherwise distinctNode is replaced by
     * the lookup result, which may be null, and true is still returned.
     */
    private boolean loadDistinctNode() {
        int nodeId = getResources().getInteger(R.integer.smartsearch_distinct_id);
        if (nodeId < 1)
            return false;
        distinctNode = structureTree.getStructureNode(nodeId);
        return true;
    }

    /**
     * Public hook to restart and reset the overlay; it does nothing before onCreateView has built
     * the overlay.
     */
    public void stopOverlayAnimations() {
        if (overlay != null) {
            overlay.restartOverlay();
            overlay.onReset();
        }
    }

    @Override
    public void onPause() {
        Log.d("FreeFlowFragment", "STATEDEBUG " + "onPause ");
        // Back presses stop reaching this fragment while it is paused; onResume registers it again
        // if history exists.
        mainActivity.setBackButtonHandler(null);
        super.onPause();
    }

    @Override
    protected String getTitleText() {
        return getString(reviewMode ? R.string.title_review_search : R.string.title_tree_search);
    }

    @Override
    public void onResume() {
        Log.d("FreeFlowFragment", "STATEDEBUG " + "onresume ");
        // Rebuilds the list from the shared tree's current state on each resume.
        populateData2();
        updateHistoryState();
        super.onResume();
    }

    @Override
    public void onStop() {
        Log.d("FreeFlowFragment", "STATEDEBUG " + "onstop ");
        mainActivity.setBackButtonHandler(null);
        super.onStop();
    }

    /**
     * Replaces the list with the active filters in the order they were added, with the adapter in
     * selection mode, and hides the node-specific parts of the header.
     */
    public void showReviewList() {
        adapter.clear();
        adapter.setSelectionMode(true);
        structureList.smoothScrollToPositionFromTop(0, 0, 0);

        adapter.incrementGeneration();

        List<StructureNode> nodes = structureTree.getFilterNodesInOrderAdded();

        adapter.addAll(nodes);
        adapter.add(new StructureNode.DummyForListDisplay("  "));
        headText.setText(R.string.search_current_selections);
        hotspotImage.setVisibility(View.GONE);
        setArrowVisible(false);
        multDoneText.setVisibility(View.GONE);
        distinctFeaturesText.setVisibility(View.GONE);
        critCountText.setVisibility(View.INVISIBLE);
    }

    /**
     * A tap on the footer opens the tree search; the footer text is the selection count.
     */
    @Override
    protected String getFooterText(View view) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSmartSearchTree();
            }
        });
        return getTitleText2();
    }

    /**
     * Rebuilds the list and tabs, plays the overlay intro once when firstShow is set, then starts
     * any animation prepared before the navigation.
     */
    public void refreshScreen() {
        populateData2();
        updateMenuButtons();
        if (firstShow) {
            firstShow = false;
            overlay.startAnimation();
        }
        if (animating)
            startAnimation();
    }

    /**
     * Rebuilds tabNodes and the overlay labels from the root children. It skips hidden and
     * unreachable nodes, and the distinct node while selectionCount exceeds distinctLimit. Both
     * lists are filled together, so overlay index i is tabNodes.get(i).
     */
    public void updateMenuButtons() {
        if (BaseApp.getContainer().getStructureTree().root == null || BaseApp.getContainer().getStructureTree().root.children == null) {
            Log.e(TAG_SEARCH_LOG, "getPageTitle() ... Trying to get a title while the StructureTree isn't initialized");
            return;
        }
        tabNodes.clear();

        ArrayList<String> itemDescriptions;
        itemDescriptions = new ArrayList<>();
        for (StructureNode node : BaseApp.getContainer().getStructureTree().root.children) {
            if ((node == distinctNode && selectionCount > distinctLimit)
                    || hiddenNodes.contains(node))
                continue;
            if (node.isUnreachable)
                continue;
            tabNodes.add(node);
            itemDescriptions.add(node.description);
        }
        overlay.setMenuButtons(itemDescriptions);
    }

    /**
     * Pops the previous node and returns false when history is empty, so the activity handles back
     * itself. No navigateTo is called here, so nothing is pushed in return.
     */
    @Override
    public boolean consumeBack() {
        StructureNode item = structureTree.getPrevFromHistory();
        if (item == null) {
            return false;
        }
        currentNode = item;
        refreshScreen();
        updateHistoryState();
        return true;
    }

    @Override
    public void onSelected(int menuResult) {
        // Any menu choice leaves review mode first.
        exitReviewMode();
        switch (menuResult) {
            case MENU_RESULT_NODE: {
                List<StructureNode> nodes = structureTree.getFilterNodesInOrderAdded();
                // In this case menuResult equals MENU_RESULT_NODE, so nodePos is 0 and the first
                // filter added is used; with no filters the size check logs and does nothing.
                int nodePos = menuResult - MENU_RESULT_NODE;
                if (nodePos >= nodes.size()) {
                    Log.w("FreeFlowFragment", "123 sent invalid node number? " + nodePos);
                } else {
                    StructureNode node = nodes.get(nodePos);
                    // Opens the filter's parent node, as a plain tap in review mode does.
                    node = node.parent;
                    navigateTo(node);
                    refreshScreen();
                }
                break;
            }
            case MENU_RESULT_LOCI: {
                    Log.d("FreeFlowFragment", "onMenuResult: goto loci");
                    // Flags and pushes the current node so onCreateView can restore it if this
                    // fragment is created again.
                    structureTree.shouldLoadPreviousItem = true;
                    structureTree.addHistory(currentNode);
                    mainActivity.showFragment(new LocationWireframeFragment(true), "WFLocationFragment");
                break;
            }
            case MENU_RESULT_RESET: {
                resetSearch();
                break;
            }
            default: {
                // A tab choice ends the overlay's menu animation, and the value indexes tabNodes.
                overlay.endAnimation(menuResult);
                selectTab(menuResult);
                break;
            }
        }
    }

    /**
     * Builds the layout, wires the listeners, picks the starting node and starts the first
     * reachability run with the progress overlay shown. The list is filled by onResume and again
     * by refreshScreen once that run's callback fires.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.d("FreeFlowFragment", "STATEDEBUG " + "ondcreateview ");
        mainActivity = (MainActivity) getActivity();

        View view = inflater.inflate(R.layout.fragment_free_flow_search, container, false);

        greenBottomView = view.findViewById(R.id.green_bottom);
        overlay = new AnimatingOverlay(mainActivity, view, greenBottomView, this);

        mainActivity.setSmartSearchFragment(this);
        structureList = (ListView) view.findViewById(R.id.free_flow_list_structures);
        headText = (TextView) view.findViewById(R.id.free_flow_head_structure);

        selectionOptionsText = (TextView) view.findViewById(R.id.free_flow_selection_options);
        selectionOptionsText.setVisibility(View.GONE);

        currentStructureArea = (RelativeLayout) view.findViewById(R.id.free_flow_current_structure_area);
        currentStructureArrow = (ImageView) view.findViewById(R.id.free_flow_current_structure_arrow);
        hotspotImage = (ImageView) view.findViewById(R.id.free_flow_current_structure_hotspot);

        progressBar = (RelativeLayout) view.findViewById(R.id.free_flow_rl_progress_bar);

        multDoneText = (TextView) view.findViewById(R.id.free_flow_mult_done);
        multDoneText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBackOneLevel();
            }
        });

        // Count above which the distinct shortcut is hidden in both the header and the tabs.
        distinctLimit = getResources().getInteger(R.integer.smartsearch_count_distinct);
        distinctFeaturesText = (TextView) view.findViewById(R.id.free_flow_disting_features);
        initDistinctAndHiddenNodes();
        // The listener is attached only if a root child matched by prefix. It reads the field when
        // tapped, so it follows any node that loadDistinctNode puts there later.
        if (distinctNode != null) {
            distinctFeaturesText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    navigateTo(distinctNode);
                    populateData2();
                }
            });
        }

        critCountText = (TextView) view.findViewById(R.id.free_flow_crit_count);

        animArea = (RelativeLayout) view.findViewById(R.id.free_flow_anim_area);
        animMovingArea = (RelativeLayout) view.findViewById(R.id.free_flow_anim_moving_area);
        animImageTop = (ImageView) view.findViewById(R.id.free_flow_anim_image_top);
        animImageBottom = (ImageView) view.findViewById(R.id.free_flow_anim_image_bottom);

        setHasOptionsMenu(true);

        // Restore path: a hand-over set shouldLoadPreviousItem and pushed a node, which is popped
        // here with its tab and without the intro animation. Otherwise the screen starts on the
        // first root child.
        if (structureTree.shouldLoadPreviousItem && structureTree.hasHistory()) {
            currentNode = structureTree.getPrevFromHistory();
            tabPosition = currentNode.tabPos;
            structureTree.shouldLoadPreviousItem = false;
            firstShow = false;
        } else {
            currentNode = structureTree.root.children.get(0);
        }
        adapter = new FreeFlowAdapter(getActivity(),
                new IndexListener() {
                    @Override
                    public void onIndexSelected(int position) {
                        onItemClicked(position, false);
                    }

                    @Override
                    public void onIndexRemoved(int position) {
                        onItemClicked(position, true);
                    }
                }
        );
        structureList.setAdapter(adapter);
        // 0 is View.OVER_SCROLL_ALWAYS.
        structureList.setOverScrollMode(0);

        currentStructureArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBackOneLevel();
            }
        });

        // swallows taps while the progress overlay is shown
        progressBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        resetButton = view.findViewById(R.id.free_flow_reset);
        reviewButton = view.findViewById(R.id.free_flow_review);
        normalButton = view.findViewById(R.id.free_flow_normal);
        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetSearch();
            }
        });
        // Shared by the review and normal buttons: toggles the mode, then shows the filter list or
        // returns to the normal list after a fresh reachability run.
        final View.OnClickListener cb = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    overlay.restartOverlay();
                reviewMode = !reviewMode;
                if (reviewMode)
                    showReviewList();
                else
                    runReachability(reloadCallback);
                updateModeViews();
            }
        };

        reviewButton.setOnClickListener(cb);
        normalButton.setOnClickListener(cb);
        greenBottomView = view.findViewById(R.id.green_bottom);
        // Stays up until consumeNeedsReload hides it when the first run finishes.
        progressBar.setVisibility(View.VISIBLE);
        runReachability(reloadCallback);
        // The overlay wraps the inflated view and is returned as the fragment's root view.
        return overlay;
    }

    @Override
    public void onDestroyView() {
        Log.d("FreeFlowFragment", "STATEDEBUG " + "ondestroyview ");
        // Ending a running set fires its end listener, which hides the snapshots and recycles the
        // bitmaps before the views are torn down.
        if (animatorSet != null && animatorSet.isRunning())
            animatorSet.end();
        if (overlay != null)
            overlay.stopDrawing();
        super.onDestroyView();
    }

    /**
     * Scans root children by description prefix, skipping nodes without a description; a later
     * "Disting" match replaces an earlier one.
     */
    private void initDistinctAndHiddenNodes() {
        for (StructureNode node : structureTree.root.children) {
            if (node.description != null && node.description.startsWith("Disting"))
                distinctNode = node;
            else if (node.description != null && node.description.startsWith("Hidden"))
                hiddenNodes.add(node);
        }
    }

    /**
     * Work run on the main thread after a reachability run completes.
     */
    private interface ReloadCallback {
        void run();
    }

    /**
     * Holds only the tree and the callback; it recomputes reachability in the background and then
     * calls back.
     */
    private static class ReachableNodesTask extends AsyncTask<Void, Void, Void> {
        ReloadCallback callback;
        StructureTree tree;

        ReachableNodesTask(StructureTree tree, ReloadCallback callback) {
            this.tree = tree;
            this.callback = callback;
        }

        @Override
        protected Void doInBackground(Void... params) {
            tree.setReachableNodes(false);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // A cancelled task or a null callback ends without any further action.
            if (!isCancelled() && callback != null) {
                callback.run();
            }
        }
    }
}
