/*
 * Value key made of a phaseId and a sequence, hashed and compared with the same formula and null
 * rules as Phase. A lookup by id and sequence therefore behaves like one keyed by Phase. A
 * PhaseKey is still never equal to a Phase, because equals requires the exact same class.
 */
package com.ralroren.cobrainstallatori.model.phases;

public class PhaseKey {
    private String phaseId;
    private Integer sequence;

    public PhaseKey(String phaseId, Integer sequence) {
        this.phaseId = phaseId;
        this.sequence = sequence;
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

    /**
     * Both setters change fields that feed hashCode, so a key changed after insertion into a
     * HashMap or HashSet can no longer be found there.
     */
    public void setSequence(Integer sequence) {
        this.sequence = sequence;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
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
        PhaseKey other = (PhaseKey) obj;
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

}
