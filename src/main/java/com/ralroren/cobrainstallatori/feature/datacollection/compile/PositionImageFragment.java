/*
 * Fragment subclass with no members, so it behaves exactly like Fragment.
 */
package com.ralroren.cobrainstallatori.feature.datacollection.compile;

import androidx.fragment.app.Fragment;

public class PositionImageFragment extends Fragment {
}
