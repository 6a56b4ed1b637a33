package com.ralroren.cobrainstallatori.feature.screencode.model

/**
 * One verification result row (verificationEvaluation.description/message/failureDetails/outcome/
 * outcomeText[i]). The outcome (SUCCESS, FAILURE, WARNING, SKIPPED, NONE) colours the row.
 */
class VerificationEvaluationObj {
    var description: String? = null
    var message: String? = null
    var failureDetail: String? = null
    var outcome: String? = null
    var outcomeText: String? = null
}
