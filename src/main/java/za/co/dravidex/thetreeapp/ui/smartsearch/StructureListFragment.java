/*
 * Lists the structure nodes under one top-level branch of the shared tree, chosen by position. The
 * list is redrawn on each resume and whenever the local broadcast "structure_tree_changed"
 * arrives. The list is built once in onCreateView, so setPosition must be called before the view
 * is created.
 */
package za.co.dravidex.thetreeapp.ui.smartsearch;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.util.ArrayList;

import za.co.BotanicalTreePro.R;
import za.co.dravidex.thetreeapp.adapters.StructureNodeAdapter;
import za.co.dravidex.thetreeapp.ui.utils.FragmentBase;
import za.co.dravidex.thetreeapp.utils.BaseApp;

public class StructureListFragment extends FragmentBase {

	static final String TAG = "SmartSearchStFr";

	StructureNodeAdapter adapter;
	ArrayList<StructureNode> structures;
	int position;
	private BroadcastReceiver receiver;

	public StructureListFragment() {
	}

	private void loadStructures() {
		StructureTree tree = BaseApp.getContainer().getStructureTree();
		StructureNode root = BaseApp.getContainer().getStructureTree().root;
		// Example: position 0 builds the list for the root's first child. A position outside
		// root.children throws IndexOutOfBoundsException.
		structures = tree.buildList(root.children.get(position));
	}

	@Override
	public void onResume() {
		super.onResume();
		// This redraws the rows from the same list without rebuilding structures, so it shows node
		// state that has changed, not new nodes.
		adapter.notifyDataSetChanged();
	}

	public void setPosition(int position) {
		this.position = position;
	}

	@Override
	protected String getTitleText() {
		return null;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View root = inflater.inflate(R.layout.fragment_smartsearch_structures,
				container, false);

		this.setHasOptionsMenu(true);

		this.loadStructures();

		adapter = new StructureNodeAdapter(getActivity(), this.structures);
		ListView list = (ListView) root
				.findViewById(R.id.guided_search_structure_list);
		list.setAdapter(adapter);

		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				adapter.notifyDataSetChanged();
			}
		};

		// Registered in onCreateView and unregistered in onDestroyView, so the receiver lives only
		// as long as the view.
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(
				receiver, new IntentFilter(
						"structure_tree_changed"));

		return root;
	}

	@Override
	public void onDestroyView() {
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(
				receiver);
		super.onDestroyView();
	}
}
