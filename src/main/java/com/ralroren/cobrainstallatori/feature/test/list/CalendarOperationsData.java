/*
 * Carries a three-level nested map of integer keys ending in integer values, read and replaced
 * whole through a getter and setter without copying.
 */
package com.ralroren.cobrainstallatori.feature.test.list;

import java.util.Map;

public class CalendarOperationsData {

    Map<Integer, Map<Integer, Map<Integer, Integer>>> dailyOperationsMap;

    public Map<Integer, Map<Integer, Map<Integer, Integer>>> getDailyOperationsMap() {
        return dailyOperationsMap;
    }

    public void setDailyOperationsMap(Map<Integer, Map<Integer, Map<Integer, Integer>>> dailyOperationsMap) {
        this.dailyOperationsMap = dailyOperationsMap;
    }
}
