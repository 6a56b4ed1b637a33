package com.ralroren.cobrainstallatori.common;

/**
 * Marker of the presenters of the MVP screens (see NewsContract).
 */
public interface BasePresenter {
}
