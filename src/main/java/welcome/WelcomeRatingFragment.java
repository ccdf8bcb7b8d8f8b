/*
 * Inflates the rating page and wires its single button to open this app's store listing.
 */
package welcome;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.cyronia.quickstocks.R;

import util.StoreLinks;

/**
 * Page of the new-user dialog that asks for a rating and opens the app's store page.
 */
public class WelcomeRatingFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_welcome_rating, container, false);
        // The view's context and this app's own package name are used, so the link always points
        // to the installed app's listing.
        view.findViewById(R.id.welcome_rating_button).setOnClickListener(
                v -> StoreLinks.openStoreListing(v.getContext(), v.getContext().getPackageName()));
        return view;
    }
}
