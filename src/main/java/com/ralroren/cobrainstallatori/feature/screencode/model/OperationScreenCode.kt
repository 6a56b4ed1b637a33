/*
 * Mutable holder extending BaseFilterable with a response code, a screen code, and lists of
 * actions and messages.
 */
package com.ralroren.cobrainstallatori.feature.screencode.model

import com.ralroren.cobrainstallatori.model.BaseFilterable

import java.util.ArrayList

class OperationScreenCode : BaseFilterable() {
    var responseCode: String? = null
    var screenCode: String? = null
    /**
     * Every field starts as null, so readers must handle absent lists and a missing map.
     */
    var actions: ArrayList<String>? = null
    var message: ArrayList<String>? = null
    var addictionalInfo: Map<String, String>? = null
}
