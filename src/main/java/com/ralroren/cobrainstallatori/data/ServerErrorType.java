/*
 * Declares four server error type constants, with no fields or behaviour.
 */
package com.ralroren.cobrainstallatori.data;

public enum ServerErrorType {
    E02, E03, E05, E010
}
