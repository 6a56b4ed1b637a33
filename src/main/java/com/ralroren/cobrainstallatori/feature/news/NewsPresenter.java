package com.ralroren.cobrainstallatori.feature.news;

/**
 * Drives the news detail screen: shows the body and closes the screen. Calls made after
 * onViewDestroyed are ignored.
 */
public class NewsPresenter implements NewsContract.Presenter {

    private NewsContract.View view;

    public NewsPresenter(NewsContract.View view) {
        this.view = view;
        view.setPresenter(this);
    }

    @Override
    public void initView(String newsBody) {
        if (view != null) {
            view.initNewsBody(newsBody);
        }
    }

    @Override
    public void end() {
        if (view != null) {
            view.goBack();
        }
    }

    @Override
    public void onViewDestroyed() {
        view = null;
    }
}
