/*
 * Deprecated enum naming two policy kinds: dynamic verification model and ordered commands.
 */
package com.ralroren.cobrainstallatori.feature.test.process.policy;

@Deprecated
public enum OperationPolicyType {
    DYNAMIC_VERIFICATION_MODEL,
    ORDERED_COMMANDS
}
