/*
 * Carries one nullable response code on top of whatever BaseFilterable supplies.
 */
package com.ralroren.cobrainstallatori.feature.screencode.model

import com.ralroren.cobrainstallatori.model.BaseFilterable

class ExecuteOperation : BaseFilterable() {
    var responseCode: String? = null
}
