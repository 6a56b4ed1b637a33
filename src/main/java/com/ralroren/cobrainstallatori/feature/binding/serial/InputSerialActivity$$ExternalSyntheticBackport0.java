package com.ralroren.cobrainstallatori.feature.binding.serial;

/**
 * Declares no members, so it has no state or behaviour of its own.
 */
public final class InputSerialActivity$$ExternalSyntheticBackport0 {
}
