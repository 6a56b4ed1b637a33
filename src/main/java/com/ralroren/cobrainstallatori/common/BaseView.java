package com.ralroren.cobrainstallatori.common;

/**
 * View side of an MVP contract: it receives the presenter that drives it.
 */
public interface BaseView<T extends BasePresenter> {

    void setPresenter(T presenter);
}
