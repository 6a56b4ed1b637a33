package com.ralroren.cobrainstallatori.feature.test.process.policy;

import com.ralroren.cobrainstallatori.model.CheckModel;
import com.ralroren.cobrainstallatori.model.VerificationModel;
import com.ralroren.cobrainstallatori.model.phases.Phase;

import java.util.ArrayList;
import java.util.List;

/**
 * The verification list requires to do only one command per time,
 * but the desired one is automatically suggested, basing on the current phases list
 */
public class DynamicVerificationModelPolicy extends CommandPolicy {

    private VerificationModel verificationModel;
    private int nextCheckSequence;

    /**
     * One enabled phase per check in the model. Their order follows the iteration order of the
     * check map.
     */
    public DynamicVerificationModelPolicy(VerificationModel verificationModel) {
        this.verificationModel = verificationModel;

        // Populate the enabled phases from the verification model
        for (CheckModel checkModel : verificationModel.getCheckModelMap().values()) {
            enabledPhases.add(new Phase(checkModel.getCheckId(), checkModel.getSequence()));
        }
    }

    @Override
    public void refreshConditions(List<Phase> phasePerformed) {
        // Enables at most one phase: the first performed one that is not skipped, not
        // auto-validated OK and has no OK command. An empty list enables nothing.
        canDoCommandList = new ArrayList<Phase>();
        for (Phase executedPhase : phasePerformed) {
            if (!executedPhase.isSkip() && !executedPhase.getAutoValidateStatus().isOK() && !executedPhase.isCommandOK()) {
                canDoCommandList.add(executedPhase);
                return;
            }
        }
    }

    @Override
    public boolean canCloseOperation(List<Phase> phasePerformedList) {
        // A null list never allows closing.
        if (phasePerformedList == null) return false;
        int phaseCompleted = 0;
        for (Phase phase : phasePerformedList) {
            if (phase.isSkip() || phase.getAutoValidateStatus().isOK()) {
                phaseCompleted++;
            } else if (!phase.isCommandOK()) {
                return false;
            }
        }

        // Compare against the enabled phases set of the internal verification model
        return (phasePerformedList.size() >= enabledPhases.size());
    }
}
