package com.ralroren.cobrainstallatori.feature.screencode.model

/**
 * One evaluation of the verification, read from the screen code's additionalInfo
 * (verificationEvaluation.*[n]).
 */
class VerificationEvaluationObj {
    var description: String? = null
    var message: String? = null
    var failureDetail: String? = null
    var outcome: String? = null
    var outcomeText: String? = null
}
