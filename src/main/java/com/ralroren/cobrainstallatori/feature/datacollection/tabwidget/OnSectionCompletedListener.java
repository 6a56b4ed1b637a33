/*
 * Callback that receives the SectionType of a section that has been completed.
 */
package com.ralroren.cobrainstallatori.feature.datacollection.tabwidget;

public interface OnSectionCompletedListener {


    public void onSectionCompleted(SectionType sectionType);


}
