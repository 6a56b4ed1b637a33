/*
 * Three-valued enum whose declaration order gives YES, OPT and NO the ordinals 0, 1 and 2.
 */
package com.ralroren.cobrainstallatori.model.datacollection.validate

enum class Visibility {
    YES, OPT, NO
}
