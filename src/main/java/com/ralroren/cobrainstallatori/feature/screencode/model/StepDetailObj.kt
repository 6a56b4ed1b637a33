package com.ralroren.cobrainstallatori.feature.screencode.model

/**
 * One step detail of the screen code's additionalInfo (stepDetail.code/description/value[n]).
 */
class StepDetailObj {
    var code: String? = null
    var description: String? = null
    var value: String? = null
}
