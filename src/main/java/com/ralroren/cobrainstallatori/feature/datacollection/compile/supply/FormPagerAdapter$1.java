package com.ralroren.cobrainstallatori.feature.datacollection.compile.supply;

class FormPagerAdapter$1 {
    /**
     * One slot per FormPageType constant, sized from the enum's value count.
     */
    static final int[] $SwitchMap$com$cobra$cobrainstallatori$feature$datacollection$compile$supply$FormPageFragment$FormPageType = new int[FormPageFragment.FormPageType.values().length];
}
