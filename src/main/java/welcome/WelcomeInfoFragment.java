/*
 * A static page with no logic beyond inflating one layout.
 */
package welcome;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.cyronia.quickstocks.R;

/**
 * First page of the new-user dialog: what the app does and how to use the list.
 */
public class WelcomeInfoFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself. Passing container still applies its layout params.
        return inflater.inflate(R.layout.fragment_welcome_info, container, false);
    }
}
