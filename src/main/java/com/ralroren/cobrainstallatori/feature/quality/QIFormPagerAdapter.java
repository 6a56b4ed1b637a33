/*
 * Supplies the two quality form pages to a ViewPager, using a position-to-type map filled at
 * construction: a general page for position 0 and a photos page for position 1. Live fragments are
 * tracked by position as they are created, instantiated and destroyed. refreshFragment removes one
 * of them and notifies the pager, and getItemPosition then reports that fragment as gone once, so
 * the pager builds a fresh one. setPrimaryItem keeps the page now shown.
 */
package com.ralroren.cobrainstallatori.feature.quality;

import android.content.res.Configuration;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.ralroren.cobrainstallatori.feature.quality.QIFormFragment.FormPageType;
import com.ralroren.cobrainstallatori.feature.quality.compilation.general.QIGeneralFormFragment;
import com.ralroren.cobrainstallatori.feature.quality.compilation.photos.QIPhotosFormFragment;
import com.ralroren.cobrainstallatori.utils.LogWrapper;

import java.util.HashMap;
import java.util.Map;

public class QIFormPagerAdapter extends FragmentStatePagerAdapter {

    /**
     * Must not exceed the number of FormPageType constants, since the map indexes values() by
     * position.
     */
    private final int MAX_PAGES_COUNT = 2;
    private int pagesCount = MAX_PAGES_COUNT;
    private boolean firstItemCreated = false;
    private QIFormFragment currentFragment;

    private Map<Integer, FormPageType> positionToFragmentTypeMap = new HashMap<>();
    private Map<Integer, Fragment> mPageReferenceMap = new HashMap<>();

    private final FragmentManager fragmentManager;

    /**
     * Stored one-based: refreshFragment(1) stores 2, and getItemPosition compares against the
     * fragment at position 1. Null means no refresh is pending.
     */
    private Integer fragmentTypeToReplace;
    private int orientation = Configuration.ORIENTATION_PORTRAIT;

    public QIFormPagerAdapter(FragmentManager fm) {

        super(fm);   
        this.fragmentManager = fm;        
         
        this.pagesCount = MAX_PAGES_COUNT;
        
        mapPositionToFragmentTypes();

    }

    private void mapPositionToFragmentTypes() {

        int startingIndex = 0;

        for (int i = 0; i < MAX_PAGES_COUNT; i++) {
            FormPageType formPageType = FormPageType.values()[i + startingIndex];
            positionToFragmentTypeMap.put(i, formPageType);

            if (i + startingIndex >= MAX_PAGES_COUNT) {
                break;
            }
        }

    }

    public void refreshFragment(int position) {
        refreshFragment(position, null);
    }

    public void refreshFragment(int position, Integer orientation) {

        Fragment fragment = mPageReferenceMap.get(position);

        // There is nothing to refresh if the pager holds no fragment at this position.
        if (fragment == null) {
            return;
        }

        fragmentTypeToReplace = position + 1;

        fragmentManager.beginTransaction().remove(fragment).commit();
        if (orientation != null) {
            this.orientation = orientation;
        }
        // This makes the pager call getItemPosition for its live fragments, which is where the
        // removed fragment is reported as POSITION_NONE.
        notifyDataSetChanged();

    }

    @Override
    public Fragment getItem(int position) {

        Fragment fragment = null;

        FormPageType formPageType = positionToFragmentTypeMap.get(position);

        // Positions with no mapped type give null here, and switching on a null enum throws
        // NullPointerException.
        switch (formPageType) {
            case GENERAL:
                fragment = new QIGeneralFormFragment();
                break;
            case PICTURES:
                fragment = new QIPhotosFormFragment();
                break;
            default:
                LogWrapper.w("Cobra Installatori", (position + 1) + " : Form page not found!");
        }

        mPageReferenceMap.put(position, fragment);

        return fragment;

    }

    @Override
    public int getCount() {
        return pagesCount;
    }

    @Override
    public int getItemPosition(Object object) {
        if (fragmentTypeToReplace != null
                && object == mPageReferenceMap.get(fragmentTypeToReplace - 1)) {
            // Cleared so that only one fragment, in one notify pass, is reported as removed; all
            // others keep super's POSITION_UNCHANGED.
            fragmentTypeToReplace = null;
            return POSITION_NONE;
        }
        return super.getItemPosition(object);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position,
            Object object) {
        // Every page must be a QIFormFragment for this cast to hold.
        currentFragment = ((QIFormFragment) object);
    }

    public  QIFormFragment getCurrentFragment() {
        return currentFragment;
    }

    public int getPagesCount() {
        return pagesCount;
    }

    /**
     * A count above two reaches positions that getItem cannot map.
     */
    public void setPagesCount(int count) {
        pagesCount = count;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        mPageReferenceMap.put(Integer.valueOf(position), fragment);
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        mPageReferenceMap.remove(Integer.valueOf(position));
        super.destroyItem(container, position, object);
    }

    public Fragment getRegisteredFragment(int position) {
        return mPageReferenceMap.get(Integer.valueOf(position));
    }
}
