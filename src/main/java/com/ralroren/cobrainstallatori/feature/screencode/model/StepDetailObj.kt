package com.ralroren.cobrainstallatori.feature.screencode.model

/**
 * One step detail of the current verification step (stepDetail.code/description/value[i]).
 */
class StepDetailObj {
    var code: String? = null
    var description: String? = null
    var value: String? = null
}
