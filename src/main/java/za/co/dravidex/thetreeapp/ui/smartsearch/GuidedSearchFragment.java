/*
 * Runs a step-by-step search over the shared StructureTree. Each page lists the nodes the tree
 * gives for its current node, and a tap either toggles a leaf, asks for a measured limit, or moves
 * into a child. Every action changes the tree and then calls refresh, which reloads the list,
 * heading, option hint and buttons and then runs animateProgress. The page history lives in the
 * tree: addHistory is called before the current node changes, and goBack pops it. When the tree
 * has no list, or the selected count drops to one, control passes to SmartSearchFragment with
 * shouldLoadPreviousItem set, so the next refresh first steps back one page.
 */
package za.co.dravidex.thetreeapp.ui.smartsearch;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Iterator;

import za.co.BotanicalTreePro.R;
import za.co.dravidex.thetreeapp.MainActivity;
import za.co.dravidex.thetreeapp.adapters.StructureNodeAdapter2;
import za.co.dravidex.thetreeapp.db.services.TreeService;
import za.co.dravidex.thetreeapp.dialogs.MeasureController;
import za.co.dravidex.thetreeapp.listeners.IndexListener;
import za.co.dravidex.thetreeapp.ui.utils.FragmentBase;
import za.co.dravidex.thetreeapp.utils.BaseApp;

public class GuidedSearchFragment extends FragmentBase implements
		MainActivity.BackButtonHandler {

	final static String TAG = "GuidedSearchFr";
	final static String FRAGMENT_TAG = "GuidedSearchFragment";

	TextView resetButton;
	TextView nextButton;
	TextView prevButton;
	ListView structureList;
	TextView optionsText;
	TextView headText;
	StructureNodeAdapter2 adapter;
	ValueAnimator animator;
	/**
	 * The last selected count that was animated; an animation runs only when the count differs
	 * from this, and it starts at 0 for the first page.
	 */
	int lastCount = 0;
	/**
	 * Read once when the fragment is built; applySizeLimit and goBack read the container's tree
	 * again directly.
	 */
	StructureTree tree = BaseApp.getContainer().getStructureTree();
	/**
	 * Set again in onCreateView, before refresh runs; updatePrevButton and the lifecycle methods
	 * use this field.
	 */
	private MainActivity activity = (MainActivity) getActivity();
	StructureNode currentNode;

	private void refresh() {
		// The flag is cleared before goBack so the step back happens once; goBack calls refresh
		// again, and that call no longer sees the flag.
		if (tree.shouldLoadPreviousItem) { 
			tree.shouldLoadPreviousItem = false;
			goBack();
			return;
		}

		// Kept as a field because onItemClicked, goToJumpTarget and applySizeLimit push it onto
		// the history before the page changes.
		currentNode = tree.getCurrentGuidedSearchStructureNode();

		adapter.clear();

		ArrayList<StructureNode> list = tree.getLatestGuidedSearchList();
		if (list != null) {
			adapter.addAll(list);
		}else{
			// With no list to show, the fragment leaves, and the flag makes the next visit step
			// back one page.
			tree.shouldLoadPreviousItem = true;
			openTreeView();
			return;
		}

		headText.setText(currentNode.description);

		// These run after addAll because updateNextButton scans the adapter's new items.
		this.updateOptionsText();
		this.updatePrevButton();
		this.updateNextButton();

		// This may leave the fragment when exactly one item is selected.
		animateProgress();
	}

	/**
	 * Picks one of three paths by the node's shape: a leaf (no children) toggles isChecked; a
	 * child-countable node sets or clears a size limit; any other node is entered as a new page or
	 * has its children unchecked. unmark is true only from onIndexRemoved.
	 */
	private void onItemClicked(final int position, final boolean unmark) {
		final StructureNode node = adapter.getItem(position);

		if (node.children == null) {
			node.isChecked = !node.isChecked;
			tree.handleChangedNode(node);
			tree.setReachableNodes(false);

			// A checked jump leaf moves the page to jumpGUID. The current node goes into the
			// history only after the move succeeds, so a failed jump leaves the history unchanged
			// before the fragment leaves.
			if (node.isJump && node.isChecked) {
				if (tree.setCurrentGuidedSearchStructureGUID(node.jumpGUID)) {
				//Go Ahead!
				} else {
					Log.w(TAG, "jump specified but not found: " + node);
					Toast.makeText(getActivity(), R.string.error_wrong_jumpguid, Toast.LENGTH_LONG).show();
					openTreeView();
					return;
				}

				tree.addHistory(currentNode);
			}

		} else if (node.isChildCountable) {

			// Removing a marked countable node clears its limit with -1; applySizeLimit treats
			// only a limit above 0 as checked.
			if (node.isMarked && unmark) {
				node.sizeLimit = -1;
				tree.handleChangedNode(node);

			} else {
				// The dialog answers later; the refresh at the end of this method runs before any
				// value is chosen, and applySizeLimit does its own refresh or animation.
				new MeasureController((MainActivity) getActivity(),
						node, new MeasureController.ValueListener() {
							@Override
							public void onValueSelected(int value) {
								applySizeLimit(node, value);
							}

						});
			}

		} else {
			if (node.isMarked && unmark) {
				tree.uncheckAllChildren(node);

			} else {
				// The history is pushed before the current node changes, so goBack returns to this
				// page.
				tree.addHistory(currentNode);

				tree.setCurrentGuidedSearchStructureGUID(node.GUID);
			}
		}

		this.refresh();
	}

	private void openTreeView() {
		MainActivity activity = (MainActivity) getActivity();

		// The back handler is cleared so the back key is no longer sent to this fragment's goBack
		// once the other fragment shows.
		activity.setBackButtonHandler(null);
		BaseApp.getContainer().treeNavigator.reset();
		activity.showFragment(new SmartSearchFragment(),
				"SmartSearchTreeFragment");
	}

	/**
	 * Only the first checked item, in list order, is consulted. For example, with B checked and
	 * jumpGUID null and C checked with a jumpGUID, the null from B gives the error toast. Next is
	 * enabled only when some item is checked.
	 */
	private void goToJumpTarget() {
		String jumpGUID = null;
		for (int i = 0; i < adapter.getCount(); i++) {
			StructureNode node = adapter.getItem(i);
			if (node.isChecked) {
				jumpGUID = node.jumpGUID;
				break;
			}
		}

		if (jumpGUID == null) {
			Toast.makeText(getActivity(), R.string.error_no_jumpguid, Toast.LENGTH_LONG).show();
			openTreeView();
			return;
		}

		if (tree.setCurrentGuidedSearchStructureGUID(jumpGUID)) {
			tree.addHistory(currentNode);
		} else {
			Toast.makeText(getActivity(), R.string.error_wrong_jumpguid, Toast.LENGTH_LONG).show();
			openTreeView();
			return;
		}

		this.refresh();
	}

	/**
	 * Does nothing when there is no history. The filters of every checked item on the current page
	 * are removed first, and isJump is true if any of those removals reports a jump.
	 */
	private void goBack() {
		if (tree.hasHistory()) {
			boolean isJump = false;
			for (int i = 0; i < adapter.getCount(); i++) {
				StructureNode node = adapter.getItem(i);
				if (node.isChecked) {
					// removeFilter is called before the || so that every checked node loses its
					// filter even after a jump has been seen.
					isJump = tree.removeFilter(node) || isJump;
				}
			}

			// The popped node becomes the current page again.
			StructureNode node = tree.getPrevFromHistory();
			tree.setCurrentGuidedSearchStructureGUID(node.GUID);

			if (isJump) {
				BaseApp.getContainer().getStructureTree().setReachableNodes(false);
			}

			refresh();
		}
	}

	private void reset() {
		tree.reset();
		this.refresh();
	}

	/**
	 * Counts the selected items with TreeService. A count of exactly 1 leaves for the tree view.
	 * Otherwise, a count that changed runs a 500 ms animator with keyframes 0, newCount and
	 * newCount; for example, 5 climbs to 5 by the middle of the run and then holds. At the end it
	 * calls onSetupDone on the activity.
	 */
	private void animateProgress() {
		TreeService ts = new TreeService();
		final int newCount = ts.getSelectedCount();

		if (newCount == 1) {
			tree.shouldLoadPreviousItem = true;
			openTreeView();

		} else if (lastCount != newCount) {
			lastCount = newCount;

			ValueAnimator warningAnimator = ValueAnimator.ofInt(0, newCount,
					newCount);
			// Kept so that onDestroyView can stop it.
			animator = warningAnimator;
			
			warningAnimator.setDuration(500);
			warningAnimator
					.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
						@Override
						public void onAnimationUpdate(ValueAnimator animation) {
							// the animated value is read but not shown
							int animProgress = (Integer) animation.getAnimatedValue();
						}
					});
			warningAnimator.addListener(new Animator.AnimatorListener() {
				@Override
				public void onAnimationStart(Animator animation) {
				}

				@Override
				public void onAnimationEnd(Animator animation) {
					MainActivity activity = (MainActivity) getActivity();
					activity.onSetupDone();
				}

				@Override
				public void onAnimationCancel(Animator animation) {
				}

				@Override
				public void onAnimationRepeat(Animator animation) {
				}
			});
			warningAnimator.start();
		}
	}

	/**
	 * Called from the MeasureController callback. For example, limit 3 marks the node checked with
	 * sizeLimit 3, and 0 unchecks it. A checked jump node moves the page and does a full refresh;
	 * otherwise only the progress count is updated and the list is not rebuilt.
	 */
	private void applySizeLimit(StructureNode node, int limit) {
		if (node != null && node.isChildCountable) {
			node.isChecked = (limit > 0);
			node.sizeLimit = limit;
			BaseApp.getContainer().getStructureTree().handleChangedNode(node);
			BaseApp.getContainer().getStructureTree().setReachableNodes(false);

			if (node.isJump && node.isChecked) {
				tree.addHistory(currentNode);
				tree.setCurrentGuidedSearchStructureGUID(node.jumpGUID);
				refresh();
				return;
			}

			animateProgress();
		}
	}

	/**
	 * Next is enabled when at least one listed item is checked.
	 */
	private void updateNextButton() {
		for (int i = 0; i < adapter.getCount(); i++) {
			StructureNode node = adapter.getItem(i);
			if (node.isChecked) {
				nextButton.setEnabled(true);
				return;
			}
		}

		nextButton.setEnabled(false);
	}

	private void updatePrevButton() {
		boolean hasPrev = tree.hasHistory();
		prevButton.setEnabled(hasPrev);

		// The back key is sent to consumeBack only while there is history; otherwise the activity
		// handles it.
		if (hasPrev) {
			activity.setBackButtonHandler(this);
		} else {
			activity.setBackButtonHandler(null);
		}
	}

	/**
	 * Shows the multiple-options hint if any child is not a jump. If all children are jumps, or
	 * there are no children, it shows the single-option hint.
	 */
	private void updateOptionsText() {
		ArrayList<StructureNode> children = currentNode.children;

		if (children != null) {
			boolean hasNonJump = false;
			Iterator<StructureNode> iter = children.iterator();

			while (iter.hasNext() && hasNonJump == false) {
				StructureNode n = iter.next();
				if (!n.isJump) {
					hasNonJump = true;
				}
			}

			if (hasNonJump) {
				optionsText.setText(R.string.guided_search_multiple_options);
			} else {
				optionsText.setText(R.string.guided_search_single_option);
			}
		} else {
			optionsText.setText(R.string.guided_search_single_option);
		}
	}

	@Override
	public void onPause() {
		activity.setBackButtonHandler(null);
		super.onPause();
	}

	@Override
	public void onResume() {
		// The page is rebuilt on each resume, so tree changes made elsewhere show up.
		this.refresh();

		if (tree.hasHistory()) {
			activity.setBackButtonHandler(this);
		}

		super.onResume();
	}

	@Override
	public void onStop() {
		activity.setBackButtonHandler(null);
		super.onStop();
	}

	@Override
	protected String getTitleText() {
		return null;
	}

	@Override
	public boolean consumeBack() {
		// This always reports the back key as handled; the handler is registered only while
		// history exists.
		goBack();
		return true;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.menu_search_for_trees, menu);
		menu.findItem(R.id.menu_view_trees).setOnMenuItemClickListener(
				new MenuItem.OnMenuItemClickListener() {
					@Override
					public boolean onMenuItemClick(MenuItem item) {
						openTreeView();
						return true;
					}
				});

		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// This must be set before the refresh below, because updatePrevButton uses it.
		activity = (MainActivity) getActivity();

		View root = inflater.inflate(R.layout.fragment_guided_search,
				container, false);

		structureList = (ListView) root
				.findViewById(R.id.guided_search_structure_list);
		optionsText = (TextView) root
				.findViewById(R.id.guided_search_selection_options);
		headText = (TextView) root
				.findViewById(R.id.guided_search_head_structure);
		prevButton = (TextView) root.findViewById(R.id.guided_search_button_prev);
		nextButton = (TextView) root.findViewById(R.id.guided_search_button_next);
		resetButton = (TextView) root
				.findViewById(R.id.guided_search_button_reset);

		this.setHasOptionsMenu(true);

		adapter = new StructureNodeAdapter2(getActivity(),
				new IndexListener() {
					@Override
					public void onIndexSelected(int position) {
						onItemClicked(position, false);
					}

					@Override
					public void onIndexRemoved(int position) {
						onItemClicked(position, true);
					}
				});

		// The adapter is filled before it is attached to the list.
		this.refresh();

		structureList.setAdapter(adapter);

		resetButton.setOnClickListener(
                new View.OnClickListener() {
                	@Override
					public void onClick(View v) {
						reset();
					}
				});

		nextButton.setOnClickListener(
                new View.OnClickListener() {
                	@Override
					public void onClick(View v) {
						goToJumpTarget();
					}
				});

		prevButton.setOnClickListener(
                new View.OnClickListener() {
                	@Override
					public void onClick(View v) {
						goBack();
					}
				});

		return root;
	}

	@Override
	public void onDestroyView() {
		// Stops the last progress animation started by animateProgress and drops its listeners.
		if (animator != null) {
			animator.cancel();
			animator.removeAllListeners();
		}
		super.onDestroyView();
	}
}
