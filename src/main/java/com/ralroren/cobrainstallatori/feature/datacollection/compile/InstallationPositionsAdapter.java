/*
 * Backs a ListView that shows one level of a LinkedTree of Position at a time, the children of
 * currentRoot. setDataTree starts at the children of the tree root, explode moves down into a
 * node's children, drillUp moves back up, and setSelectedPosition jumps to the level that holds a
 * given node. selectedPosition is the row drawn with the highlight color, and isFirstLevel records
 * whether the shown rows are the root's direct children. A NodeNotFoundException from the tree is
 * swallowed, so a call with an unknown node leaves the state as it was.
 */
package com.ralroren.cobrainstallatori.feature.datacollection.compile;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralroren.cobrainstallatori.R;
import com.ralroren.cobrainstallatori.model.Position;
import com.gaurav.tree.LinkedTree;
import com.gaurav.tree.NodeNotFoundException;

import java.util.ArrayList;
import java.util.List;

public class InstallationPositionsAdapter extends BaseAdapter {
    // ================================= FIELDS ==================================

    private LayoutInflater mInflater;

    /**
     * Linked tree of the positions.
     * To know the children of a node, simply call dataTree.children(node).
     */
    private LinkedTree<Position> dataTree;

    /**  current visible root elem. */
    private Position currentRoot;

    /**
     * The first level flag.
     * The flag indicates that if the list is started to visualize the first level elements
     */
    private boolean isFirstLevel = true;

    /**
     * list of positions to visualize in the ListView
     */
    private List<Position> visibleListData = new ArrayList<Position>();

    /** The Selected position. */
    private Position selectedPosition;

    /**
     * Needed for the highlight color resource in getView.
     */
    private Context context;

    // ================================= CONSTRUCTOR ==============================
    public InstallationPositionsAdapter(Context context) {
        super();
        this.mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context = context;
    }

    // ================================= PUBLIC METHODS ==============================
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = new ViewHolder();

        // Rows are recycled: a new row is inflated and given a ViewHolder only when the list has
        // no view to reuse.
        if (convertView == null) {
            LayoutInflater vi = ((Activity) context).getLayoutInflater();
            // Inflated with no parent, so the row's layout parameters come from the ListView when
            // it is attached.
            convertView = mInflater.inflate(
                    R.layout.installation_position_list_row, null);

            holder = new ViewHolder();
            holder.positionLabel = (TextView) convertView
                    .findViewById(R.id.position_label);

            convertView.setTag(holder);
        } else {
            // View already defined, retrieve view holder
            holder = (ViewHolder) convertView.getTag();
        }

        Position positionRow = visibleListData.get(position);

        String des = positionRow.getPositionDescription();

        holder.positionLabel.setText(des);

        // The match uses Position.equals, so an equal object from another source also gets the
        // highlight.
        if (selectedPosition != null && positionRow.equals(selectedPosition)) {
            holder.positionLabel.setBackgroundColor(context.getResources()
                    .getColor(R.color.red_cobra));
        } else {
            // The background is reset explicitly because recycled rows may still carry the
            // highlight from an earlier position.
            holder.positionLabel.setBackgroundColor(Color.TRANSPARENT);
        }

        return convertView;
    }

    /**
     * Set the data tree of the list
     *
     * @param dataTree {@link LinkedTree} of {@link Position}
     *                 {@link InstallationPositionsAdapter#dataTree}
     */
    public void setDataTree(LinkedTree<Position> dataTree) {
        // Any selection is cleared before the new tree is shown.
        selectedPosition = null;

        if (dataTree == null) {
            // A null tree is replaced by an empty one, so later tree calls find no nodes and the
            // list shows nothing.
            this.dataTree = new LinkedTree<>();
            this.currentRoot = null;
            this.visibleListData = new ArrayList<>();
            this.isFirstLevel = true;
            notifyDataSetChanged();

        } else {
            // Set data Tree
            this.dataTree = dataTree;
            // Set current root
            try {
                currentRoot = dataTree.root();
                // The root itself is never a row; the list starts with its direct children.
                visibleListData = dataTree.children(currentRoot);
                isFirstLevel = true;
                notifyDataSetChanged();
            } catch (NodeNotFoundException e) {
            }
        }
    }

    public boolean isLeaf(Position position) {
        try {
            // Returns false for a node that is not in the tree, so unknown nodes are not treated
            // as leaves.
            return dataTree.children(position).isEmpty();
        } catch (NodeNotFoundException nfe) {
            return false;
        }
    }

    /**
     * Shows the siblings of position with position highlighted; the tree root has no parent, so
     * passing it changes nothing.
     */
    public void setSelectedPosition(Position position) {

        try {
            Position parent = this.dataTree.parent(position);

            if (parent != null) {
                this.selectedPosition = position;

                this.visibleListData = this.dataTree.children(parent);
                this.currentRoot = parent;

                // The level is first when the new root has no parent, meaning its children are the
                // root's children.
                if (dataTree.parent(currentRoot) == null) {
                    isFirstLevel = true;
                } else {
                    isFirstLevel = false;
                }
                notifyDataSetChanged();
            }

        } catch (NodeNotFoundException nfe) {

        }
    }

    /**
     * Opens a node's children as the new list; a leaf has no children, so the call then changes
     * nothing and the selection stays.
     */
    public void explode(Position position) {
        try {
            List<Position> children = dataTree.children(position);
            if (children.size() > 0) {
                visibleListData = children;

                currentRoot = position;
                notifyDataSetChanged();
                isFirstLevel = false;

                selectedPosition = null;
            }

        } catch (NodeNotFoundException nfe) {

        }

    }

    /**
     * Goes one level up and highlights the node that was just left. Example: with root R, child A
     * and grandchild B, explode(A) shows B with isFirstLevel false; drillUp then shows R's
     * children with A highlighted, and parent(R) is null, so isFirstLevel becomes true. At the
     * first level parent(R) is null and nothing happens.
     */
    public void drillUp() {
        try {
            Position parent = dataTree.parent(currentRoot);
            if (parent != null) {
                // current root is selected
                selectedPosition = currentRoot;

                visibleListData = dataTree.children(parent);
                currentRoot = parent;

                // the reached node is the first level
                if (dataTree.parent(currentRoot) == null) {
                    isFirstLevel = true;
                }

                notifyDataSetChanged();
            }
        } catch (NodeNotFoundException nfe) {
        }

    }

    @Override
    public int getCount() {
        return visibleListData.size();
    }

    @Override
    public Position getItem(int position) {
        return visibleListData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the row index, so ids are only stable while the same level is shown.
        return position;
    }

    public boolean isFirstLevel() {
        return isFirstLevel;
    }

    public Position getSelectedPosition() {
        return selectedPosition;
    }

    /**
     * Update the adapter to change the background color of the selected
     * row.
     *
     * @param selectedListPosition the clicked position
     */
    public void setSelectedListPosition(int selectedListPosition) {
        // Redraw the selected row
        selectedPosition = visibleListData.get(selectedListPosition);
        // The index refers to the rows shown now; an index outside visibleListData makes List.get
        // throw.
        notifyDataSetChanged();
    }

    public int getPosition(Position elem) {
        // Returns -1 when the element is not in the level shown now.
        return visibleListData.indexOf(elem);
    }


    // =================================== INNER CLASS ======================================

    /**
     * The Class ViewHolder.
     */
    private static class ViewHolder {

        /**
         * The position label.
         */
        TextView positionLabel;

    }

}
