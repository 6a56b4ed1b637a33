/*
 * Describes one phase, identified by phaseId and sequence, the only fields that equals and
 * hashCode compare. Each phase owns a Command that is created empty at construction. The transient
 * fields hold runtime state and are skipped by Java serialization. isCanSkip derives skippability
 * from the attached CheckModel.
 */
package com.ralroren.cobrainstallatori.model.phases;

import com.ralroren.cobrainstallatori.model.CheckModel;

public class Phase {

    /**
     * Created here so that a new Phase reports INACTIVE through command.getStatus() instead of
     * hitting a null command.
     */
    private Command command = new Command();
    private String phaseId;
    private Integer sequence;

    private transient CheckModel checkModel;
    private transient boolean skip;
    private transient boolean canSkip;
    private transient Command.Status autoValidateStatus;

    public Phase() {
    }

    public Phase(String phaseId, Integer sequence) {
        this();
        this.phaseId = phaseId;
        this.sequence = sequence;
    }

    public Command getCommand() {
        return command;
    }

    public void setCommand(Command command) {
        this.command = command;
    }

    /**
     * Command.getStatus maps a null status to INACTIVE, so this is true only for OK; it throws
     * NullPointerException if setCommand(null) was called.
     */
    public boolean isCommandOK() {
        return command.getStatus() != null && command.getStatus() == Command.Status.OK;
    }

    public boolean isSkip() {
        return skip;
    }

    public void setSkip(boolean skip) {
        this.skip = skip;
    }

    /**
     * Follows the attached CheckModel's isOptional; with no CheckModel the phase cannot be
     * skipped.
     */
    public boolean isCanSkip() {
        if (getCheckModel() != null) {
            return getCheckModel().isOptional();
        }
        return false;
    }

    public String getPhaseId() {
        return phaseId;
    }

    public void setPhaseId(String phaseId) {
        this.phaseId = phaseId;
    }

    public Integer getSequence() {
        return sequence;
    }

    public void setSequence(Integer sequence) {
        this.sequence = sequence;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Mixes phaseId and then sequence with the multiplier 31, counting null as 0; e.g. phaseId
        // null and sequence 2 give 31*(31*1+0)+2 = 963.
        result = prime * result + ((phaseId == null) ? 0 : phaseId.hashCode());
        result = prime * result + ((sequence == null) ? 0 : sequence.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        Phase other = (Phase) obj;
        // Null-safe match: two null phaseIds are equal, null against non-null is not; sequence
        // follows the same rule.
        if (phaseId == null) {
            if (other.phaseId != null)
                return false;
        } else if (!phaseId.equals(other.phaseId))
            return false;
        if (sequence == null) {
            if (other.sequence != null)
                return false;
        } else if (!sequence.equals(other.sequence))
            return false;
        return true;
    }

    public CheckModel getCheckModel() {
        return checkModel;
    }

    public void setCheckModel(CheckModel checkModel) {
        this.checkModel = checkModel;
    }

    public Command.Status getAutoValidateStatus() {
        // An unset status reads as INACTIVE, the same default Command.getStatus uses.
        return autoValidateStatus == null ? Command.Status.INACTIVE : autoValidateStatus;
    }

    public void setAutoValidateStatus(Command.Status autoValidateStatus) {
        this.autoValidateStatus = autoValidateStatus;
    }
}
