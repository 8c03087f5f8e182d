package fragments;

import constants.FragmentNames;

/**
 * The settings screen; nothing shows more of it yet.
 */
public class SettingsFragment extends BaseFragment {

	public SettingsFragment() {
		setFragmentName(FragmentNames.SETTINGS);
	}
}
