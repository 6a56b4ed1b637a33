/*
 * Scales a value by a percentage: 25 percent of 200 gives 50.
 */
package com.ralroren.cobrainstallatori.utils;

public class NumberUtils {

    public static float getPercentSize(float percent, float valueToCalculate){
        return (percent / 100f)*valueToCalculate;
    }
}
