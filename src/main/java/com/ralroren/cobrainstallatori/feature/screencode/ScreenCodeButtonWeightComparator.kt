/*
 * Orders ScreenCodeButton items by ascending weight, so a sort puts lower weights first; equal
 * weights compare as 0.
 */
package com.ralroren.cobrainstallatori.feature.screencode

import com.ralroren.cobrainstallatori.feature.screencode.model.ScreenCodeButton

class ScreenCodeButtonWeightComparator : Comparator<ScreenCodeButton> {
    override fun compare(lhs: ScreenCodeButton, rhs: ScreenCodeButton): Int {
        return compareValues(lhs.weight, rhs.weight)
    }
}
