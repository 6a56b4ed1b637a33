/*
 * Immutable value that pairs button text and an Android click listener with an integer weight.
 */
package com.ralroren.cobrainstallatori.feature.screencode.model

import android.view.View

data class ScreenCodeButton(val text: String, val action: View.OnClickListener, val weight: Int)
