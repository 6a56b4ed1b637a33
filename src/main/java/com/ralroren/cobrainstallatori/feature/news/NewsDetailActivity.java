/*
 * Shows the body of one news item and closes it from a back button. The body comes from intent
 * extras, which are read at creation and again when a new intent reaches the running activity. An
 * optional notification id extra also removes that dashboard notification and deletes the stored
 * news with that id. The activity creates a NewsPresenter, hands it the body and sends it the back
 * button click. Its view methods set the trimmed text and finish the activity.
 */
package com.ralroren.cobrainstallatori.feature.news;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ralroren.cobrainstallatori.R;
import com.ralroren.cobrainstallatori.common.TopBarFragmentActivity;
import com.ralroren.cobrainstallatori.data.dao.DashboardNewsDao;
import com.ralroren.cobrainstallatori.utils.NotificationUtils;

public class NewsDetailActivity extends TopBarFragmentActivity implements NewsContract.View {

    public static final String EXTRA_NEWS_BODY = "EXTRA_NEWS_BODY";
    public static final String EXTRA_NOTIFICATION_ID = "EXTRA_NOTIFICATION_ID";
    private String newsBody = "";
    private int notificationId;
    private TextView newsBodyText;
    private Button backButton;
    private NewsContract.Presenter presenter;

    /**
     * Reads the current intent's extras. With no extras at all nothing changes, so newsBody keeps
     * its previous value, which starts empty. A bundle without the body key throws, and an id
     * extra clears both the notification and the stored news for that id.
     */
    private void processIntentExtras() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if (extras.containsKey(EXTRA_NEWS_BODY)) {
                this.newsBody = extras.getString(EXTRA_NEWS_BODY);
            } else {
                throw new IllegalArgumentException("EXTRA_NEWS_BODY mandatory");
            }

            if (extras.containsKey(EXTRA_NOTIFICATION_ID)) {
                notificationId = extras.getInt(EXTRA_NOTIFICATION_ID);
                NotificationUtils.removeDashboardNotification(this, notificationId);
                DashboardNewsDao.deleteNews(this, notificationId);
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent must come first because processIntentExtras reads getIntent(); without it the
        // old extras would be parsed again.
        setIntent(intent);
        processIntentExtras();
        // The presenter already exists here, since onCreate runs on this instance before any
        // onNewIntent.
        this.presenter.initView(this.newsBody);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_news_detail);
        // Extras are parsed before any view lookup, so a missing body throws before the screen is
        // wired.
        processIntentExtras();
        this.presenter = new NewsPresenter(this);
        newsBodyText = (TextView) findViewById(R.id.news_body);
        backButton = (Button) findViewById(R.id.bt_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                presenter.end();
            }
        });
        // Called last so that newsBodyText and the button are in place before the presenter
        // receives the body.
        this.presenter.initView(this.newsBody);
    }

    /**
     * Left empty: this screen sets up no filter.
     */
    @Override
    protected void initializeFilter() {
    }

    @Override
    public void setPresenter(NewsContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void initNewsBody(String newsBody) {
        // newsBody must be non-null here, or trim() throws.
        newsBodyText.setText(newsBody.trim());
    }

    @Override
    public void goBack() {
        finish();
    }
}
