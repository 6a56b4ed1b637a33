/*
 * Pairs a news presenter with its view: the presenter takes the body text and close requests, and
 * the view shows text or goes back.
 */
package com.ralroren.cobrainstallatori.feature.news;

import com.ralroren.cobrainstallatori.common.BasePresenter;
import com.ralroren.cobrainstallatori.common.BaseView;

public class NewsContract {
    public interface Presenter extends BasePresenter {

        void initView(String newsBody);

        void end();

        void onViewDestroyed();
    }

    public interface View extends BaseView<Presenter> {

        void initNewsBody(String newsBody);

        void goBack();
    }
}
