/*
 * A screen listing validations with a filter bar; filter changes are stored in currentFilter and
 * forwarded to the list fragment from the layout.
 */
package com.ralroren.cobrainstallatori.feature.datacollection;

import android.os.Bundle;
import android.view.View;

import com.ralroren.cobrainstallatori.R;
import com.ralroren.cobrainstallatori.common.TopBarFragmentActivity;
import com.ralroren.cobrainstallatori.customview.OperationFilterWidget;
import com.ralroren.cobrainstallatori.model.FilterListOptions;

public class SelectDataCollectionActivity extends TopBarFragmentActivity {

	@Override
	protected void onResume() {
		super.onResume();
		// Started on every resume, so returning to this screen triggers a foreground sync.
		startForegroundSyncJob();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	private ValidationsListFragment validationsListFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_select_data_collection);

		overridePendingTransition(R.anim.animation_enter, R.anim.animation_exit);

		// Must follow setContentView, since the fragment is declared in that layout; both filter
		// callbacks use it.
		validationsListFragment = (ValidationsListFragment) getSupportFragmentManager().findFragmentById(R.id.validations_list_fragment);

		showTopBarNotifications();
		showTopBarOptionsButton();
		setTopBarBackButtonListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				SelectDataCollectionActivity.this.finish();
			}
		});

		showTopBarSosIcon();
		initializeFilter();

	}

	@Override
	protected void initializeFilter() {
		// Runs setup once: later calls keep the existing widget and listener.
		if (filterWidget == null) {
			filterWidget = (OperationFilterWidget) findViewById(R.id.operation_filter_widget);
			if (filterWidget != null) {
				filterWidget.setOperationFilterListener(this);
				filterWidget.enableCalendarFilter(true);
				filterWidget.enablePlateFilter(true);
				filterWidget.enableVinFilter(true);
				// Restores whatever filter is current when the widget is first set up.
				filterWidget.setInitialFilter(currentFilter);
			}
		}
	}

	@Override
	public void onNewFilter(FilterListOptions newFilter) {
		currentFilter = newFilter;
		// Stored first so the activity's copy matches what the list shows.
		validationsListFragment.onNewFilter(currentFilter);
	}

	@Override
	public void onCancelFilterPressed() {
		validationsListFragment.onCancelFilterPressed();
	}
}
