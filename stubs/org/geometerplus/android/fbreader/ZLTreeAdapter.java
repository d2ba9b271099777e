/*
 * Stand-in for the reading engine (FBReader's tree adapter): lists a tree's entries below its root,
 * children of open entries included; a click on an entry with children opens or closes it.
 */
package org.geometerplus.android.fbreader;

import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.geometerplus.zlibrary.core.tree.ZLTree;

public abstract class ZLTreeAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
	private final ListView myParent;
	private final ZLTree<?> myRoot;
	private final Set<ZLTree<?>> myOpenItems = new HashSet<ZLTree<?>>();
	private final List<ZLTree<?>> myItems = new ArrayList<ZLTree<?>>();

	protected ZLTreeAdapter(ListView parent, ZLTree<?> root) {
		myParent = parent;
		myRoot = root;
		myOpenItems.add(root);
		rebuild();
		parent.setAdapter(this);
		parent.setOnItemClickListener(this);
	}

	private void rebuild() {
		myItems.clear();
		addOpenSubtrees(myRoot);
		notifyDataSetChanged();
	}

	private void addOpenSubtrees(ZLTree<?> tree) {
		for (ZLTree<?> subtree : tree.subtrees()) {
			myItems.add(subtree);
			if (myOpenItems.contains(subtree)) {
				addOpenSubtrees(subtree);
			}
		}
	}

	public final boolean isOpen(ZLTree<?> tree) {
		return myOpenItems.contains(tree);
	}

	public final void expandOrCollapseTree(ZLTree<?> tree) {
		if (!tree.hasChildren()) {
			return;
		}
		if (!myOpenItems.remove(tree)) {
			myOpenItems.add(tree);
		}
		rebuild();
	}

	/**
	 * Opens the entry's parents and scrolls the list to it; null does nothing.
	 */
	public final void selectItem(ZLTree<?> tree) {
		if (tree == null) {
			return;
		}
		for (ZLTree<?> parent = tree.Parent; parent != null; parent = parent.Parent) {
			myOpenItems.add(parent);
		}
		rebuild();
		final int index = myItems.indexOf(tree);
		if (index >= 0) {
			myParent.setSelection(index);
		}
	}

	@Override
	public int getCount() {
		return myItems.size();
	}

	@Override
	public ZLTree<?> getItem(int position) {
		return myItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		runTreeItem(getItem(position));
	}

	/**
	 * True when the click was used to open or close the entry.
	 */
	protected boolean runTreeItem(ZLTree<?> tree) {
		if (!tree.hasChildren()) {
			return false;
		}
		expandOrCollapseTree(tree);
		return true;
	}

	protected final void setIcon(ImageView imageView, ZLTree<?> tree) {
		if (tree.hasChildren()) {
			imageView.setVisibility(View.VISIBLE);
			imageView.setImageResource(isOpen(tree) ? android.R.drawable.arrow_up_float : android.R.drawable.arrow_down_float);
		} else {
			imageView.setVisibility(View.INVISIBLE);
		}
	}
}
