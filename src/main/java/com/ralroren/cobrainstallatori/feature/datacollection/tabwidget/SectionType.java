package com.ralroren.cobrainstallatori.feature.datacollection.tabwidget;

/**
 * The sections (tabs) of the documents collection form. The declaration order is the tab order:
 * TabWidget, DynamicStepView and DataCollectionHelper index values() by tab index.
 */
public enum SectionType {
    GENERIC_DATA,
    INSTALLATION_POSITION,
    CAR_COLOR,
    SUPPLY_AND_SWITCHBOARD,
    ANTI_START,
    ATTACHMENTS,
    NOTES
}
