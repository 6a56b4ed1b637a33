/*
 * Lists the menu sections the navigation drawer offers; NavigationDrawerAdapter gives each one its
 * label and icon.
 */
package com.ralroren.cobrainstallatori.feature.menu;

public enum MenuSectionType {
    HOME,
    BINDING,
    TEST,
    QUALITY_IMPLEMENTATION,
    DOCUMENTS_COLLECTION,
    DISCLAIMER_INFO,
    FAILED_INSTALLATION,
    TICKET_MANAGEMENT,
    PLANNED_ACTIONS,
    UNINSTALLATION,
    MAINTENACE,
    MASSIVE_INSTALLATION,
    LOGOUT,
    SHIPPINGS,
    PROFILE
}
