/*
 * Shows the installers list inside HomeActivity's sliding panel. onAttach requires the host to
 * implement Callbacks, and onActivityCreated creates the adapter. HomeActivity pushes new cursors
 * through reloadList and the current selection through setSelectedInstaller. A tap turns the
 * cursor row into an Installer and passes it to the host.
 */
package com.ralroren.cobrainstallatori.feature.home;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.ListFragment;

import com.ralroren.cobrainstallatori.R;
import com.ralroren.cobrainstallatori.data.dao.InstallerDAO;
import com.ralroren.cobrainstallatori.model.Installer;

public class InstallersListFragment extends ListFragment {

    /**
     * This is the host activity, set in onAttach. onListItemClick reports row taps to it.
     */
    private Callbacks mCallbacks;
    private InstallersCursorAdapter installersAdapter;

    public InstallersListFragment() {
        // required
    }

    public interface Callbacks {
        void onItemSelected(Installer installer);
    }

    @Override
    public void onViewCreated(@NonNull final View view, final Bundle savedInstanceState) {
        // The divider is a 1-pixel line in the standard separator colour.
        getListView().setDivider(new ColorDrawable(ContextCompat.getColor(getContext(), R.color.list_separator_standard)));
        getListView().setDividerHeight(1);
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onListItemClick(final ListView listView, final View view, final int position,
                                final long id) {
        // getItem returns the cursor already moved to the tapped position, so cursorToInstaller
        // reads that row.
        Cursor cursor = (Cursor) installersAdapter.getItem(position);
        final Installer installer = InstallerDAO.cursorToInstaller(cursor);
        mCallbacks.onItemSelected(installer);
    }

    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);
        // Attaching to a host that does not implement Callbacks fails at once, not at the first
        // tap.
        if (!(context instanceof Callbacks)) {
            throw new IllegalStateException(
                    "Activity must implement fragment's callbacks.");
        }
        mCallbacks = (Callbacks) context;
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        installersAdapter = new InstallersCursorAdapter(getActivity());
        setListAdapter(installersAdapter);
    }

    public void reloadList(final Cursor cursor) {
        // swapCursor hands back the old cursor without closing it, and null empties the list. The
        // loader keeps ownership of the cursors.
        installersAdapter.swapCursor(cursor);
    }

    public void setSelectedInstaller(final Installer installer) {
        // Highlights the row by the installer's local id, which the adapter compares with each
        // row's _ID.
        installersAdapter.setSelectedInstaller(installer.getId());
    }
}
