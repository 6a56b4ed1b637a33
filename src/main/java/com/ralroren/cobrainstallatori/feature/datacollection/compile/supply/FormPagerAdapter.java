/*
 * Supplies the form pages to a view pager and lets a single page be torn down and rebuilt on
 * demand. The constructor maps each position to a page type, and getItem reads that map.
 * mPageReferenceMap tracks page objects by position until destroyItem drops them. refreshFragment
 * removes a page's fragment, marks it and calls notifyDataSetChanged; getItemPosition then reports
 * the marked page as gone, so the pager asks getItem for it again. setPrimaryItem records the page
 * being shown as the current one.
 */
package com.ralroren.cobrainstallatori.feature.datacollection.compile.supply;

import android.content.pm.ActivityInfo;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.ralroren.cobrainstallatori.utils.LogWrapper;

import java.util.HashMap;
import java.util.Map;

public class FormPagerAdapter extends FragmentStatePagerAdapter {

    //Defines the maximum pages that the interface be composed of (positive, negative and switchboard)
    private final int MAX_PAGES_COUNT = 3;

    //defines the pages that are used by this adapter
    private int pagesCount = 3;

    private FormPageFragment currentFragment;
    private final FragmentManager fragmentManager;
    private boolean firstItemCreated = false;

    /**
     * Holds the position of the page to rebuild plus one, or null when no rebuild is pending;
     * getItemPosition reads and clears it.
     */
    private Integer fragmentTypeToReplace;

    //screen orientation, updated when a page is refreshed
    private int orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;

    //binds fragment position to fragment type/class
    private Map<Integer, FormPageFragment.FormPageType> positionToFragmentTypeMap = new HashMap<>();

    //binds the fragment position with the fragment object
    private Map<Integer, Fragment> mPageReferenceMap = new HashMap<>();

    public FormPagerAdapter(FragmentManager fm) {
        super(fm);
        this.fragmentManager = fm;
        this.pagesCount = MAX_PAGES_COUNT;
        mapPositionToFragmentTypes();
    }

    private void mapPositionToFragmentTypes() {

        int firstPage = 0, index = 0;

        // Assigns the enum values in order: with three pages, positions 0, 1 and 2 map to
        // POSITIVE, NEGATIVE and SWITCHBOARD.
        for (; index < pagesCount; firstPage++) {

            FormPageFragment.FormPageType type = FormPageFragment.FormPageType.values()[firstPage];
            positionToFragmentTypeMap.put(index, type);
            index++;
            
            if (firstPage >= MAX_PAGES_COUNT) {
                break;
            }
        }
    }

    public void refreshFragment(int position) {
        refreshFragment(position, null);
    }
    
    public void refreshFragment(int position, Integer newSensorialStatus) {

        Fragment fragmentToRefresh = mPageReferenceMap.get(position);

        // With no stored reference for the position, the call does nothing, so neither the
        // orientation nor the pager changes.
        if (fragmentToRefresh != null) {

            fragmentTypeToReplace = position + 1;

            fragmentManager
                    .beginTransaction()
                    .remove(fragmentToRefresh)
                    .commit();

            //updates orientation (if given)
            if (newSensorialStatus != null) {
                this.orientation = newSensorialStatus;
            }

            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemPosition(Object object) {
        // For example, refreshFragment(1) stores 2, so only the object stored for position 1
        // matches. Clearing the marker means every other page, and any later check, falls through
        // to the default position.
        if (fragmentTypeToReplace != null && object == mPageReferenceMap.get(fragmentTypeToReplace - 1)) {
            fragmentTypeToReplace = null;
            return POSITION_NONE;
        }
        return super.getItemPosition(object);
    }

    @Override
    public Fragment getItem(int position) {

        FormPageFragment.FormPageType fragmentType = positionToFragmentTypeMap.get(position);
        Fragment item = null;

        switch (fragmentType) {

            default:
                LogWrapper.w("Cobra Installatori", (position + 1) + " : " + "Form page not found!");
                mPageReferenceMap.put(position, null);
                break;
        }
        return item;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
        mPageReferenceMap.remove(Integer.valueOf(position));
    }

    public Fragment getItemAtPosition(int position) {
        return mPageReferenceMap.get(position);
    }

    @Override
    public int getCount() {
        return pagesCount;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        // The cast requires every page the pager shows to be a FormPageFragment.
        currentFragment = (FormPageFragment) object;
    }

    public FormPageFragment getCurrentFragment() {
        return currentFragment;
    }

    public int getPagesCount() {
        return pagesCount;
    }

    /**
     * Changes only the count; the position-to-type map built in the constructor stays as it was.
     */
    public void setPagesCount(int pagesCount) {
        this.pagesCount = pagesCount;
    }
}
