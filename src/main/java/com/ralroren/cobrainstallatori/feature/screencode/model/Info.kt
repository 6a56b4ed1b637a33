package com.ralroren.cobrainstallatori.feature.screencode.model

/**
 * One key/value pair of the screen code's additionalInfo list. Both stay null when the JSON lacks
 * them.
 */
class Info {
    var key: String? = null
    var value: String? = null
}
