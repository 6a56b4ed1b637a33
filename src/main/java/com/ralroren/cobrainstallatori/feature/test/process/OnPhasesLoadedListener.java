/*
 * Contract for receiving the list of phases once they have been loaded.
 */
package com.ralroren.cobrainstallatori.feature.test.process;

import com.ralroren.cobrainstallatori.model.phases.Phase;

import java.util.List;

public interface OnPhasesLoadedListener {
    void onPhasesLoaded(List<Phase> phaseList);
}
