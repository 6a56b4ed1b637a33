/*
 * Mutable pair of a reason id and its description, with public fields.
 */
package com.ralroren.cobrainstallatori.feature.plannedactions.actions;

public class ReasonData {

	public long reasonId;
	public String reasonDescription;

}
