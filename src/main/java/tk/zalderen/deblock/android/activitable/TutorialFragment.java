/*
 * Fragment that shows a tutorial page whose layout is chosen by resource name through its
 * arguments Bundle.
 */
package tk.zalderen.deblock.android.activitable;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class TutorialFragment extends Fragment {
	public TutorialFragment() {}
	
	public static TutorialFragment newInstance(String layoutName) {
		TutorialFragment f = new TutorialFragment();
		Bundle args = new Bundle();
		args.putString("layout", layoutName);
		f.setArguments(args);
		return f;
	}
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Resolves the stored name to a layout id in the host app's package when the view is
        // created, then inflates it without attaching it to container.
        return inflater.inflate(getResources().getIdentifier(getArguments().getString("layout"), "layout", getActivity().getPackageName()), container, false);
    }

}
