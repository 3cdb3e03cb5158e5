/*
 * Shows BaseListItem rows grouped under header texts, with a search filter that narrows the rows
 * and can rank them by fuzzy score, and a section index rebuilt from whatever the filter keeps.
 * allItems is the full set taken at construction. Each filter run rebuilds items from allItems on
 * the Filter's worker thread. publishResults then copies items into the ArrayAdapter's own storage
 * through reload and recomputes sectionPositions and sections. Header ids and section lookups read
 * those two fields, so they follow the last published filter. Each getFilter call raises the
 * previous filter's ThreadSafeFlag, so a run that has been replaced skips rebuilding items.
 */
package za.co.dravidex.thetreeapp.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.SectionIndexer;

import java.util.ArrayList;
import java.util.HashMap;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

import za.co.BotanicalTreePro.R;
import za.co.dravidex.thetreeapp.db.services.CommonNameService;
import za.co.dravidex.thetreeapp.db.services.SightingService;
import za.co.dravidex.thetreeapp.listitems.BaseListItem;
import za.co.dravidex.thetreeapp.ui.utils.TreeFragmentBase;
import za.co.dravidex.thetreeapp.utils.ThreadSafeFlag;

/**
 * Adapter that handles the SectionIndexer, StickyHeaders and Filtering in one,
 * so that the effect of the search on the NAME headers
 * is represented in the index/sections.
 * 
 * Also marks adapter items with their fuzzy search scores.
 */

public class GenericArrayAdapter<T extends BaseListItem>
													extends ArrayAdapter<T>
													implements StickyListHeadersAdapter, Filterable,
																SectionIndexer
{
	private static final String TAG = "GenericArray";
	/**
	 * The working list that filtering clears and refills. It is the same list object the caller
	 * passed in, and reload copies it into the adapter.
	 */
	private ArrayList<T> items;
	/**
	 * Copy of the constructor list. Every filter starts from it, so items added to the caller's
	 * list later never reach a filter.
	 */
	private ArrayList<T> allItems;
	/**
	 * The last filter text, replayed by refilter.
	 */
	private CharSequence constraint;
	/**
	 * Flag of the most recently created Filter. It is set to true once a newer getFilter call
	 * replaces it.
	 */
	private ThreadSafeFlag filterTask;
	private boolean fuzzy;
	/**
	 * Rows whose score is below this are dropped, unless they are collapsed. It defaults to 0.
	 */
	private int minLevel;
	
	/**
	 * Maps each header text to the position of the first item under that header.
	 * Concrete List Items take care of their own rendering; the adapter only uses
	 * their getters/setters in order to be able to group Header Items.
	 */
	private HashMap<String, Integer> sectionPositions = new HashMap<String, Integer>();
	/**
	 * Header texts in order of first appearance. Index i here equals the sortOrder of every item
	 * under that header.
	 */
	private Object[] sections;
	
	/**
	 * Monitor shared by performFiltering and reload, so the worker thread never refills items
	 * while reload copies it.
	 */
	private final String lock = ";fdgjf;ognj";

	/**
	 * 
	 * @param ctx
	 * @param objects
	 * @param withFuzzyFiltering
	 */
	
	public GenericArrayAdapter(Context ctx,
							ArrayList<T> objects,
						    boolean withFuzzyFiltering) {
		// Starts with empty adapter storage; reload below fills it. getView never asks the
		// superclass for a row, so rows come from the items' own bind methods.
		super(ctx,R.layout.fragment_my_trees_header);
		fuzzy = withFuzzyFiltering;
		this.items = objects;
		// Must run before buildSectionIndex, which reads positions from adapter storage through
		// getCount and getItem.
		reload();
		buildSectionIndex();
		allItems = new ArrayList<T>(objects);
	}
	

	/**
	 * Returns null for any position outside 0..getCount()-1. Callers turn that null into section 0
	 * or header id 0.
	 */
	private synchronized BaseListItem getItemAt(int position){
		BaseListItem item = null;
		if (position < 0 || position >= getCount()){
			return null;
		} else {
			item = (BaseListItem) this.getItem(position);
		}
		return item;
	}
	
	
	/**
	 * builds the index for jumping to the right sections of the Headers,
	 * according to inserted BaseListItems.getHeaderText()
	 * 
	 * assumes that all non-header children of a header are immediately
	 * following it
	 */
	private void buildSectionIndex(){
		ArrayList<String> headerList = new ArrayList<String>();
		sectionPositions.clear();
		
		int size = getCount();
		for(int i=0; i<size; i++){	
			BaseListItem item = getItemAt(i);
			if (item == null) {
				continue;
			}
			String text = item.getHeaderText();
			if (text == null) {
				// Items with no header text are grouped under "undefined", the same key
				// getHeaderId uses.
				text = "undefined";
			}
			//only the first item of each header is added to sectionPositions
			if (!sectionPositions.containsKey(text)){
				sectionPositions.put(text, i);
				headerList.add(text);
			}
			// Example: header texts A, A, B, A give sectionPositions A→0, B→2, sections [A, B] and
			// sortOrder 0, 0, 1, 0. The last A gets section 0 even though it is not next to the
			// other A rows.
			item.sortOrder = headerList.indexOf(text);
		}
		sections = new Object[headerList.size()];
		for (int i=0; i<headerList.size(); i++){
			sections[i] = headerList.get(i);							
		}
	}
	
	private synchronized void reload(){
		synchronized(lock){
			clear();
			addAll(items);
		}
	}
	
	@Override
	@NonNull 
	public synchronized Filter getFilter() {
		// Marks the previous filter as replaced so its run stops before touching items.
		if (filterTask != null){
			filterTask.setFlag(true);
		}
		filterTask = new ThreadSafeFlag();
		// Each Filter keeps its own flag, so a later getFilter call that swaps filterTask can
		// still interrupt this run.
		final ThreadSafeFlag task = filterTask;
		Filter f = new Filter(){
			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				synchronized(lock){
					// Stored so refilter and setMinLevel can replay the same text later.
					GenericArrayAdapter.this.constraint = constraint;
					FilterResults result = new FilterResults();
					HashMap<Integer,Integer> fuzzyIdScoreMap = null;
					HashMap<String,Integer> fuzzyNoteGuidMap = null;
					String filterText = null;
					String lowerCaseTitle = null;
					boolean doFuzzy = false;
					boolean doOrder = false;
					Log.d(TAG,"start filtering for:>"+constraint+"<");
					// A null or empty constraint leaves filterText null. Every item that passes
					// minLevel is then kept, with its selection cleared.
					if (constraint != null && constraint.length() > 0){
						filterText = constraint.toString();
						if (fuzzy){
							doFuzzy = true;
							doOrder = true;
							// Fuzzy mode builds two lookups: scores keyed by optional id, and a
							// note-search map whose keys are compared against titles below.
							fuzzyIdScoreMap = CommonNameService.fuzzySearch(filterText, task);
							SightingService s = new SightingService();
							fuzzyNoteGuidMap = s.searchTreeGuidsByNote(filterText);
						}else {
							// Non-fuzzy mode does a case-insensitive substring match on the title.
							filterText = filterText.toLowerCase();
						}
					}
					// If a newer filter has raised this flag, items is left as it was, and the
					// publish step shows the previous list again.
					if (!task.isFlag()){
						items.clear();
						for (T tli:allItems){
							// Collapsed items are always kept, whatever their score or the text,
							// and their selection and score are not reset.
							if (tli.collapsed){
								items.add(tli);
								continue;
							}
							if (tli.score < minLevel){
								continue;
							}
							if (filterText != null){
								if (doFuzzy){
									String title = tli.getTitle();								
									Integer fuzzyScore = fuzzyIdScoreMap.get(tli.getOptionalId());
									// Matches by fuzzy id score or by title among note-search
									// keys; id matches get their fuzzy score, other matches a score of 0.
									if (fuzzyScore != null || fuzzyNoteGuidMap.containsKey(title)){
										// Example: an id match with fuzzy score 7 becomes selected
										// with score 7. A match found only through the note map
										// becomes selected with score 0.
										if (fuzzyScore != null){
											tli.setSelectedAndScore(true, fuzzyScore);
										} else {
											tli.setSelectedAndScore(true, 0);
										}
									} else {
										continue;
									}
								}else {
									lowerCaseTitle = tli.getTitle().toLowerCase();
									if (lowerCaseTitle.contains(filterText)){
										
									}else {
										continue;
									}
								}
							}else {
								// With no search text, selection is cleared so a highlight from an
								// earlier search does not stay.
								tli.setSelectedAndScore(false, 0);
							}
							items.add(tli);
						}// for all items
						
						Log.d(TAG,"start fuzzy order for:>"+constraint+"<");
						if (doOrder){
							if (!items.isEmpty()){
								// Only fuzzy runs reorder. The bucketed list is copied back into
								// items, because publishResults reads items.
								ArrayList<T> result3 = TreeFragmentBase.bucketByFuzzyScore(items);
								items.clear();
								items.addAll(result3);
							}
						}
						
						Log.d(TAG,"Done filtering for:>"+constraint+"<");
					} else {
						Log.d(TAG,"interrupted filtering for:>"+constraint+"<");
					}

					// The FilterResults object is returned empty. The outcome travels through
					// items instead.
					return result;
				}
			}

			@Override
			protected void publishResults(CharSequence constraint,FilterResults results) {
				// Runs on the UI thread. reload has to run first, since buildSectionIndex reads
				// the refreshed adapter storage.
				reload();
				buildSectionIndex();
			}
		};
		return f;
	}

	public void setVisibleFlag(boolean b) {
				
	}
	
	@Override
	public int getPositionForSection(int selection) {
		// A section index past the end maps to position 0.
		if (selection>= sections.length){
			return 0;
		}
		return sectionPositions.containsKey(sections[selection].toString()) ? sectionPositions.get(sections[selection].toString()) : 0;
	}

	@Override
	public int getSectionForPosition(int position) {
		BaseListItem item = getItemAt(position);
		if (item == null){
			return 0;
		} else {
			// sortOrder is the section number that buildSectionIndex assigned to this item's
			// header.
			return item.sortOrder;
		}
	}

	@Override
	public Object[] getSections() {
		return sections;
	}

	
	/**
	 * We delegate everything to the BaseListItem concrete implementation
	 */
	@NonNull
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		try{
			BaseListItem item = getItemAt(position);
			
			if (item != null){
				// The item inflates and binds its own view. On a null item or an exception, the
				// recycled view, which may be null, is returned as it is.
				return item.bindItemView(getContext(), convertView, parent, item);
			} else {
				return convertView;
			}
		}catch (Exception e) {
			e.printStackTrace();
			return convertView;
		}
	}
	
	/**
	 * Sections by NAME, header headerId's by position
	 */
	@Override
	public long getHeaderId(int position) {
		BaseListItem item = getItemAt(position);
		if (item == null){
			return 0;
		} else {
			// The id is the position of the first item with this header, so every row of a header
			// shares one id. Example: if header B first appears at position 2, every B row gets id
			// 2.
			String text = item.getHeaderText() == null ? "undefined" : item.getHeaderText();
			return sectionPositions.containsKey(text) ? sectionPositions.get(text) : 0;
		}
	}
	
	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		try{
			BaseListItem item = getItemAt(position);
			if (item != null){
				view = item.bindHeaderView(getContext(), convertView, parent, item);
			}
		}catch (Exception e) {
			e.printStackTrace();
			return convertView;
		}
		return view;
	}

	public int getMinLevel() {
		return minLevel;
	}

	public void refilter() {
		Log.d(TAG,"running filter on previous constraint? filtering for:>"+constraint+"<");
		// Creates a new Filter, which raises the previous one's flag, and reapplies the stored
		// constraint.
		getFilter().filter(constraint);
	}

	public void setConstraint(String string) {
		constraint = string;
		refilter();
	}

	public void updateSections(boolean force) {
		sections = getSections();
	}

	public void setFuzzy(boolean b) {
		fuzzy = b;
		// Only changes the mode used by the next filter run. Nothing is refiltered here.
		sections = getSections();
	}


	public void setMinLevel(int minLevel) {
		this.minLevel = minLevel;
		refilter();
	}


	public GenericArrayAdapter(Context ctx,
							ArrayList<T> listItems,
							int minLevel, String constraint) {
		// This constructor always enables fuzzy filtering, then sets minLevel and constraint and
		// starts a filter run straight away.
		this(ctx, listItems,true);
		this.minLevel = minLevel;
		this.constraint = constraint;
		refilter();
	}
}
