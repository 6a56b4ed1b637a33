/*
 * Hosts the quality-implementation list fragment and the operation filter widget, and passes each
 * filter change to the fragment after storing it in the inherited currentFilter. When the free-OBD
 * function is enabled, an add button appears that opens the compilation screen as FREE_OBD. List
 * taps are handled inside the fragment. The device back key goes to HomeActivity, while the top
 * bar back button only finishes this screen.
 */
package com.ralroren.cobrainstallatori.feature.quality;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;

import com.ralroren.cobrainstallatori.R;
import com.ralroren.cobrainstallatori.common.TopBarFragmentActivity;
import com.ralroren.cobrainstallatori.customview.OperationFilterWidget;
import com.ralroren.cobrainstallatori.feature.home.HomeActivity;
import com.ralroren.cobrainstallatori.feature.quality.compilation.QICompilationActivity;
import com.ralroren.cobrainstallatori.model.FilterListOptions;
import com.ralroren.cobrainstallatori.model.quality.QualityImplementationType;
import com.ralroren.cobrainstallatori.preferences.PFmanager;
import com.ralroren.cobrainstallatori.roles.FunctionType;

public class SelectQualityImplementation extends TopBarFragmentActivity {

    private QualityImplementationListFragment listFragment;

    private ArrayAdapter<String> listAdapter;

    private ImageButton addNewQualityImplementation;

    private ViewGroup addNewItemContainer;

    @Override
    protected void onResume() {
        super.onResume();
        startForegroundSyncJob();
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    /**
     * @see android.app.Activity#onCreate(Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_quality_implementation);
        this.overridePendingTransition(R.anim.animation_enter, R.anim.animation_exit);
        // The fragment is declared in the layout, so it exists right after setContentView and is
        // looked up by id rather than added.
        listFragment = (QualityImplementationListFragment) getSupportFragmentManager().findFragmentById(R.id.list_fragment);
        addNewItemContainer = (ViewGroup)findViewById(R.id.addNewItemContainer);
        // The add container stays hidden unless the preferences enable the free-OBD function.
        if(PFmanager.getInstance().isFunctionEnabled(FunctionType.MOS_QUALITY_IMPLEMENTATION_FREEOBD)){
            addNewItemContainer.setVisibility(View.VISIBLE);
        }else {
            addNewItemContainer.setVisibility(View.GONE);
        }
        addNewQualityImplementation = (ImageButton) findViewById(R.id.addNewQualityImplementation);

        addNewQualityImplementation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //add free obd
                Intent createNewCompilationInputIntent =  new Intent(SelectQualityImplementation.this, QICompilationActivity.class);
                // Only the type is sent. Unlike a list tap, there is no selected operation code.
                createNewCompilationInputIntent.putExtra("com.ralroren.cobrainstallatori.EXTRA_QUALITY_IMPLEMENTATION_TYPE", QualityImplementationType.FREE_OBD);
                SelectQualityImplementation.this.startActivity(createNewCompilationInputIntent);

            }
        });

        // shows the top bar notifications button
        showTopBarNotifications();

        // shows the top bar options button
        showTopBarOptionsButton();


        //back button closes this screen
        setTopBarBackButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                SelectQualityImplementation.this.finish();
            }
        });
        initializeFilter();
    }

    /**
     * Initializes the filter for this activity's context.
     */
    @Override
    protected void initializeFilter() {

        // The widget is looked up and configured only once per activity instance. If the layout
        // has no such widget, it stays null and is looked for again on the next call.
        if (filterWidget == null) {
            filterWidget = (OperationFilterWidget) findViewById(R.id.operation_filter_widget);

            if (filterWidget != null) {
                filterWidget.setOperationFilterListener(this);

                filterWidget.enableCalendarFilter(true);

                filterWidget.enablePlateFilter(true);

                filterWidget.enableVinFilter(false);

                // Restores the filter last stored by onNewFilter, or whatever value the inherited
                // field starts with.
                filterWidget.setInitialFilter(currentFilter);
            }
        }
    }


    @Override
    public void onBackPressed() {
        // FLAG_ACTIVITY_CLEAR_TOP brings an existing HomeActivity to the front and finishes the
        // activities above it in the task. super then finishes this one.
        Intent goToHome = new Intent(this, HomeActivity.class);
        goToHome.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        startActivity(goToHome);
        super.onBackPressed();
    }

    @Override
    public void onNewFilter(FilterListOptions filterOptions) {
        // Stored before forwarding, so initializeFilter can give the same filter to a widget set
        // up later.
        currentFilter = filterOptions;
        listFragment.onNewFilter(currentFilter);
    }

    @Override
    public void onCancelFilterPressed() {
        listFragment.onCancelFilterPressed();
    }
}
