/*
 * Shows a tree of Position items as a vertical cascade of spinners, one per level, where each
 * spinner lists the children of the item picked in the spinner above it. Picking an item notifies
 * the external listener, removes every deeper spinner, and, when the item has a position code,
 * adds a spinner for its children through explode. spinnersMap and adaptersMap are keyed by level
 * and must stay contiguous from 0, because the next level number is taken from the map size.
 * setSelectedPosition rebuilds the chain from the top level down to a given node and preselects
 * each level, tagging spinners so that those programmatic selections are ignored once.
 */
package com.ralroren.cobrainstallatori.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;

import com.ralroren.cobrainstallatori.R;
import com.ralroren.cobrainstallatori.feature.datacollection.compile.deviceposition.DevicePositionAdapter;
import com.ralroren.cobrainstallatori.model.Position;
import com.ralroren.cobrainstallatori.utils.LogWrapper;
import com.gaurav.tree.LinkedTree;
import com.gaurav.tree.NodeNotFoundException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SpinnersTreeView extends LinearLayout {
    private static final String TAG = SpinnersTreeView.class.getSimpleName();

    private Map<Integer, TreeSpinner> spinnersMap;
    private Map<Integer, ArrayAdapter> adaptersMap;

    private OnItemSelectedListener onItemSelectedListener;

    private Context context;
    private LinkedTree<Position> dataTree;
    private boolean isEmpty;
    private Position currentRoot;
    private Position selectedPosition;

    private LayoutInflater inflater;

    public SpinnersTreeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SpinnersTreeView(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        spinnersMap = new HashMap<>();
        adaptersMap = new HashMap<>();
        setOrientation(LinearLayout.VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);

        // Everything inflated here is removed again by setDataTree, which starts with
        // removeAllViews.
        inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.spinners_tree_view, this, true);
    }

    public void setDataTree(LinkedTree<Position> dataTree) {
        this.removeAllViews();

        spinnersMap.clear();
        adaptersMap.clear();
        selectedPosition = null;
        // Stays true only while the root turns out to have no children.
        isEmpty = true;

        if(dataTree == null) {
            this.dataTree = new LinkedTree<>();
            currentRoot = null;
        }else{
            this.dataTree = dataTree;
            currentRoot = dataTree.root();
        }
        try {
            List<Position> children = this.dataTree.children(this.dataTree.root());
            // Computed before buildLevel inserts its placeholder entry, so it reflects real
            // children only.
            isEmpty = children.isEmpty();
            this.buildLevel(0, children);
        } catch (NodeNotFoundException e) {
            LogWrapper.e(TAG, e.getLocalizedMessage());
        }
    }

    private TreeSpinner createSpinner() {
        // attachToRoot is false so the inflater returns the spinner itself, which the cast needs;
        // addView then appends it last, keeping screen order equal to level order.
        TreeSpinner spinner = (TreeSpinner) inflater.inflate(R.layout.vf_spinner_standard, this, false);
        addView(spinner);
        return spinner;
    }


    private void buildLevel(final int level, final List<Position> children) {

        final DevicePositionAdapter newSpinnerAdapter = new DevicePositionAdapter(context, R.layout.standard_spinner_item);
        // empty placeholder entry shown first in every spinner
        Position select = new Position();
        // Because of this placeholder, adapter positions are one higher than the children's
        // indexes, so the first child sits at position 1.
        children.add(0, select);
        newSpinnerAdapter.setItems(children);
        adaptersMap.put(level, newSpinnerAdapter);

        TreeSpinner spinner = createSpinner();

        spinner.setLevel(level);
        spinnersMap.put(level, spinner);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                // a tag equal to the position marks a programmatic selection to be ignored once
                if (parent.getTag() != null && (int) parent.getTag() == position) {
                    // Clearing the tag means only the first matching event is skipped; later user
                    // picks of the same entry are handled normally.
                    parent.setTag(null);
                    return;
                }
                Position item = newSpinnerAdapter.getItem(position);
                if (onItemSelectedListener != null) {
                    // The external listener is told before deeper spinners are removed and before
                    // any new level is added.
                    onItemSelectedListener.onItemSelected(item, isLeaf(item));
                }
                int index = ((TreeSpinner) parent).getLevel();

                // Drops every level below the one that changed, so a new level can be appended at
                // the right index.
                resetSpinnerAtLevel(index);

                boolean isLeaf = item.getPositionCode() == null;

                if (!isLeaf) {
                    explode(item);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        spinner.setAdapter(newSpinnerAdapter);
    }

    public void explode(Position node) {
        try {
            List<Position> children = dataTree.children(node);
            if (children.size() > 0) {
                // A node with no children adds no level and leaves currentRoot and
                // selectedPosition unchanged.
                currentRoot = node;
                selectedPosition = null;
                // After resetSpinnerAtLevel the map holds levels 0..n-1, so its size n is the next
                // free level.
                buildLevel(spinnersMap.size(), children);
            }
        } catch (NodeNotFoundException e) {
            // non gestito
        }
    }

    private void buildTreeForNode(Position node) {
        this.removeAllViews();
        spinnersMap.clear();
        adaptersMap.clear();
        List<Position> ancestors = new ArrayList<>();
        // Collects the path from the top-level item down to node, with the tree root left out.
        ancestors.add(node);

        try {
            Position parent = dataTree.parent(node);
            // Example for root > A > B > node: the loop adds B, then A, and stops when parent is
            // the root, giving [A, B, node]; a top-level node gives just [node].
            while (dataTree.parent(parent) != null) {
                ancestors.add(0, parent);
                parent = dataTree.parent(parent);
            }
            buildLevel(0, dataTree.children(dataTree.root()));

            int position = adaptersMap.get(0).getPosition(ancestors.get(0));
            spinnersMap.get(0).setSelection(position);
            // The tag equals the selected position so the listener recognises the event caused by
            // setSelection and skips it instead of rebuilding deeper levels.
            spinnersMap.get(0).setTag(position);
            if (ancestors.size() > 1) {
                // Level 1 is only created when the path goes deeper than the top level.
                explode(ancestors.get(0));
            }
        } catch (NodeNotFoundException e) {
            LogWrapper.e(TAG, e.getLocalizedMessage());
        }


        for (int i = 1; i < ancestors.size(); i++) {
            Position p = ancestors.get(i);
            int pos = adaptersMap.get(i).getPosition(p);
            spinnersMap.get(i).setSelection(pos);
            spinnersMap.get(i).setTag(pos);
            // The last node on the path is only selected; it is not expanded, so its children get
            // no spinner.
            if (i < ancestors.size() - 1) {

                explode(p);
            }
        }
    }

    public void setSelectedPosition(Position node) {
        this.selectedPosition = node;
        buildTreeForNode(selectedPosition);
    }

    private void resetSpinnerAtLevel(int i) {

        // Size is read once because removing entries shrinks the map; with levels 0 to 3 and i =
        // 1, levels 2 and 3 are removed.
        int size = spinnersMap.size();
        for (int j = i + 1; j < size; j++) {
            removeView(spinnersMap.get(j));
            spinnersMap.remove(j);
            adaptersMap.remove(j);
        }
    }

    private boolean isLeaf(Position node) {
        if (node == null) {
            throw new IllegalArgumentException("node is null or positionCode is null");
        }
        // An item without a position code is reported as not a leaf; otherwise it is a leaf only
        // when the tree gives it no children.
        if (node.getPositionCode() == null) {
            return false;
        }

        try {
            return dataTree.children(node).isEmpty();
        } catch (NodeNotFoundException e) {
            // A node missing from the tree is reported as not a leaf.
            return false;
        }
    }

    public boolean isEmpty() {
        // Reflects only the last setDataTree call; setSelectedPosition does not update it.
        return isEmpty;
    }

    public void setOnItemSelectedListener(OnItemSelectedListener onItemSelectedListener) {
        this.onItemSelectedListener = onItemSelectedListener;
    }

    public interface OnItemSelectedListener {
        /**
         * Receives the picked item and whether isLeaf considers it a leaf.
         */
        void onItemSelected(Position node, boolean leaf);
    }

}
