/*
 * Resolves the current installer id, first from preferences and otherwise from the first row of
 * the installer table loaded through a LoaderManager. A stored value of -1 means no id is stored.
 * A stored id is passed to onSuccess at once on the calling thread; the loader path answers later,
 * through the loader callbacks.
 */
package com.ralroren.cobrainstallatori.feature.changepassword;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.Consumer;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ViewModelStoreOwner;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.ralroren.cobrainstallatori.data.dao.InstallerDAO;
import com.ralroren.cobrainstallatori.model.Installer;
import com.ralroren.cobrainstallatori.preferences.PFmanager;

public class GetInstallerIdTask {

    /**
     * The bound asks for both a lifecycle owner and a view model store owner because
     * LoaderManager.getInstance takes an object that is both; a Fragment or FragmentActivity fits.
     */
    public <T extends LifecycleOwner & ViewModelStoreOwner> void invoke(
            T contextLifecycle,
            final Context context,
            Consumer<Long> onSuccess,
            Consumer<Throwable> onError
    ) {
        if (PFmanager.getInstance().getInstallerId() != -1) {
            onSuccess.accept(PFmanager.getInstance().getInstallerId());
        } else{
            // restartLoader with id 0 drops any earlier loader under that id and starts a fresh
            // query on each call.
            LoaderManager.getInstance(contextLifecycle)
                    .restartLoader(0, null, new LoaderManager.LoaderCallbacks<Cursor>(){
                        @NonNull
                        @Override
                        public Loader<Cursor> onCreateLoader(int id, @Nullable Bundle args) {
                            return InstallerDAO.getAllInstallers(context);
                        }

                        @Override
                        public void onLoadFinished(@NonNull Loader<Cursor> loader, Cursor data) {

                            // An empty table is reported as a failure with a plain Exception
                            // carrying no message.
                            if (data.getCount() < 1)
                                onError.accept(new Exception());
                            else {
                                data.moveToFirst();
                                final Installer installer = InstallerDAO.cursorToInstaller(data);
                                onSuccess.accept(installer.getInstallerId());
                            }
                        }

                        @Override
                        public void onLoaderReset(@NonNull Loader<Cursor> loader) {

                        }
                    });
        } }
}
