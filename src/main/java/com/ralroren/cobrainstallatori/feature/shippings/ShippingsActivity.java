/*
 * Shows the user's outbound shippings by hosting a list fragment under the shared top bar, and
 * opens a shipping's detail screen when a row is tapped. The fragment reports taps through its
 * Callback interface. When the detail screen returns RESULT_OK, the activity asks the fragment to
 * reload its list. A foreground sync job from the base class is started on every resume.
 */
package com.ralroren.cobrainstallatori.feature.shippings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;

import com.ralroren.cobrainstallatori.R;
import com.ralroren.cobrainstallatori.common.TopBarFragmentActivity;
import com.ralroren.cobrainstallatori.feature.shippings.detail.ShippingDetailActivity;
import com.ralroren.cobrainstallatori.model.shippings.OutboundShipping;
import com.ralroren.cobrainstallatori.preferences.PFmanager;
import com.ralroren.cobrainstallatori.roles.FunctionType;

public class ShippingsActivity extends TopBarFragmentActivity implements ShippingsFragment.Callback {

    private ShippingsFragment shippingsFragment;
    /**
     * Registered as a field initializer so the launcher exists before the activity reaches
     * STARTED, which registerForActivityResult requires; results are routed to
     * onShippingDetailResult.
     */
    private final ActivityResultLauncher<Intent> launcher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this::onShippingDetailResult);

    @Override
    protected void onResume() {
        super.onResume();
        startForegroundSyncJob();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shippings);
        overridePendingTransition(R.anim.animation_enter, R.anim.animation_exit);

        // Must run after setContentView, because the fragment is declared in the layout and is
        // looked up by its id.
        shippingsFragment = (ShippingsFragment) getSupportFragmentManager().findFragmentById(R.id.shippings_fragment);
        super.showTopBarNotifications();
        super.showTopBarOptionsButton();
        super.setTopBarBackButtonListener(v -> finish());
        super.showTopBarSosIcon();
    }

    @Override
    protected void initializeFilter() {
    }

    @Override
    public void onShippingClick(OutboundShipping shipping) {
        // A tap does nothing unless the detail function is enabled; only the shipping id is passed
        // to the detail screen.
        if (PFmanager.getInstance().isFunctionEnabled(FunctionType.MOS_SHIPPING_DETAIL)) {
            launcher.launch(ShippingDetailActivity.Launcher.createIntent(this, shipping.getShippingId()));
        }
    }

    private void onShippingDetailResult(@NonNull ActivityResult result) {
        // Cancel or back leaves the list as it was; only an OK result triggers a reload.
        if (result.getResultCode() == Activity.RESULT_OK) {
            shippingsFragment.refreshList();
        }
    }

}
