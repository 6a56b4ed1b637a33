package com.ralroren.cobrainstallatori.feature.test.process.policy;

import com.ralroren.cobrainstallatori.model.phases.Phase;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class CommandPolicy {

    protected List<Phase> enabledPhases = new ArrayList<>();
    protected List<Phase> canDoCommandList;

    /**
     * Method defining if the specified command can be done, from current state contained in verification model
     */

    public boolean canDoCommand(Phase selectedPhase, List<Phase> phasePerformedList) {
        // Throws on a null phase. canDoCommandList is null until refreshConditions has run, so
        // call that first.
        if (selectedPhase == null) throw new IllegalArgumentException("Selected phase is null");

        // Membership uses Phase.equals, so only the phases the last refresh put in the list are
        // allowed.
        if (canDoCommandList.contains(selectedPhase)) return true;
        else return false;
    }

    public boolean canSkipPhase(Phase selectedPhase, List<Phase> phasePerformedList) {
        if (selectedPhase == null) throw new IllegalArgumentException("Selected phase is null");

        if (canDoCommandList.contains(selectedPhase)) {
            // Reads the skip flag from the stored phase, not from the argument, as the two may
            // differ.
            Phase commandForPhase = canDoCommandList.get(canDoCommandList.indexOf(selectedPhase));
            return commandForPhase.isCanSkip();
        }
        return false;
    }

    /**
     * Method to allow excluding some phases from the model
     */
    public void excludePhases(List<Phase> excludedPhases) {
        // A null list excludes nothing.
        if (excludedPhases != null) {
            for (Phase excludedPhase : excludedPhases) {
                excludePhase(excludedPhase);
            }
        }
    }

    /**
     * Exclusions only touch canDoCommandList. refreshConditions may replace that list, so
     * exclusions must be applied again after each refresh.
     */
    public void excludePhase(Phase excludedPhase) {
        if (excludedPhase == null) return;

        // Removing through the iterator avoids ConcurrentModificationException while looping.
        Iterator<Phase> iterator = canDoCommandList.iterator();
        while (iterator.hasNext()) {
            Phase phase = iterator.next();
            // Matches on id and sequence together, so the same check at another sequence stays
            // enabled.
            if (phase.getPhaseId() == excludedPhase.getPhaseId() && phase.getSequence() == excludedPhase.getSequence()) {
                iterator.remove();
            }
        }
    }

    /**
     * This method must be called every time a phase is added to the process, for it to be refreshed properly.
     */
    public abstract void refreshConditions(List<Phase> phasePerformed);


    /**
     * Determines when the selected operation can be closed
     *
     * @return true if we can close the operation(the user ended the work), false otherwise
     */
    public abstract boolean canCloseOperation(List<Phase> phasePerformedList);

    public List<Phase> getEnabledPhases() {
        return enabledPhases;
    }

    /**
     * Keeps the caller's list itself, so later changes to it show through here.
     */
    public void setEnabledPhases(List<Phase> enabledPhases) {
        this.enabledPhases = enabledPhases;
    }


}
