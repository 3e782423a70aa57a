/*
 * A fragment that shows a layout chosen by name at runtime. newInstance stores the name in the
 * argument bundle, and onCreateView looks it up and inflates it.
 */
package tk.zalderen.deblock.android;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class TutorialFragment extends Fragment
{
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    // The layout name is turned into a resource id in the app's own package, so a name with no
    // matching layout resolves to 0.
    return inflater.inflate(getResources().getIdentifier(getArguments().getString("layout"), "layout", getActivity().getPackageName()), container, false);
  }
  
  public static TutorialFragment newInstance(final String layoutName)
  {
    TutorialFragment f = new TutorialFragment();
    
    Bundle b = new Bundle();
    b.putString("layout", layoutName);
    
    // The name travels in the arguments bundle rather than a field, so it is still there when the
    // system recreates the fragment.
    f.setArguments(b);
    
    return f;
  }
}
