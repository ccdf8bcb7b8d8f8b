package app.pager;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.core.content.res.ResourcesCompat;

import com.cyronia.quickstocks.R;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Dialog that pages through fragment classes with prev/next buttons and dot indicators. The host
 * must implement DialogListener, and the class list must be set before the view is created unless
 * it comes from saved state.
 */
public class ViewPagerDialogFragment extends AppCompatDialogFragment {

    /**
     * Fractions of the window size, where 0 means wrap content. Example: 0.8 on a 1080-pixel width
     * gives 864.
     */
    private float portraitWidthPct = 0f;
    private float portraitHeightPct = 0f;
    private float landscapeWidthPct = 0f;
    private float landscapeHeightPct = 0f;

    private ViewPager2 viewPager;
    private Button prevButton;
    private Button nextButton;
    private FragmentClassAdapter adapter;
    private LinearLayout indicatorLayout;
    private ImageView[] indicators;
    private int pageCount;
    private DialogListener listener;

    private String prevText;
    private String nextText;
    private String doneText;

    /**
     * Handed back unchanged in onDialogDone and kept across recreation through saved state.
     */
    private int userData = -1;
    private ArrayList<Class<? extends Fragment>> fragmentClasses;

    final ViewPager2.OnPageChangeCallback pageChangeListener = new ViewPager2.OnPageChangeCallback() {

        @Override
        public void onPageSelected(int position) {
            super.onPageSelected(position);

            Drawable inactiveIndicator =
                    ResourcesCompat.getDrawable(getResources(), R.drawable.viewpager_dialog_dot_inactive, null);

            // Resets every dot, then highlights the selected one. position must be below pageCount
            // or the array index throws.
            for (int i = 0; i < pageCount; i++) {
                indicators[i].setImageDrawable(inactiveIndicator);
            }
            indicators[position].setImageDrawable(
                    ResourcesCompat.getDrawable(getResources(), R.drawable.viewpager_dialog_dot_active, null));

            // Prev is off on the first page. On the last page next shows the done text, and its
            // click ends the dialog.
            prevButton.setEnabled(position != 0);

            if (position == adapter.getItemCount() - 1) {
                // Custom text wins, and null falls back to the resource string.
                nextButton.setText(doneText == null ? getString(R.string.viewpager_dialog_done) : doneText);
            } else {
                nextButton.setText(nextText == null ? getString(R.string.viewpager_dialog_next) : nextText);
            }
        }
    };

    private void applyDialogSize() {
        float widthPct = portraitWidthPct;
        float heightPct = portraitHeightPct;
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            widthPct = landscapeWidthPct;
            heightPct = landscapeHeightPct;
        }

        // With both values 0 the window is left alone. A single positive value sets only that
        // dimension and the other wraps content. Example: 0.9 × 1000 px gives 900, because the
        // cast truncates.
        if (widthPct > 0 || heightPct > 0) {
            // Runs from onResume and onConfigurationChanged, so the size follows the current
            // orientation.
            Window window = getDialog().getWindow();
            Point size = new Point();
            window.getWindowManager().getDefaultDisplay().getSize(size);
            int width = widthPct > 0 ? (int) (size.x * widthPct) : WindowManager.LayoutParams.WRAP_CONTENT;
            int height = heightPct > 0 ? (int) (size.y * heightPct) : WindowManager.LayoutParams.WRAP_CONTENT;
            window.setLayout(width, height);
            window.setGravity(Gravity.CENTER);
        }
    }

    private void setupIndicators() {
        pageCount = adapter.getItemCount();
        indicators = new ImageView[pageCount];
        Drawable inactiveIndicator =
                ResourcesCompat.getDrawable(getResources(), R.drawable.viewpager_dialog_dot_inactive, null);
        for (int i = 0; i < pageCount; i++) {
            indicators[i] = new ImageView(getContext());
            indicators[i].setImageDrawable(inactiveIndicator);
            LinearLayout.LayoutParams params =
                    new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT);
            // These margins are raw pixels, not dp.
            params.setMargins(4, 0, 4, 0);
            indicatorLayout.addView(indicators[i], params);
        }
        // Needs at least one page, because slot 0 is read unconditionally.
        indicators[0].setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.viewpager_dialog_dot_active, null));
    }

    // implemented by the hosting activity
    public interface DialogListener {

        void onDialogDone(ViewPagerDialogFragment dialog, int userData);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails at attach time if the host cannot receive the done callback.
        if (context instanceof DialogListener) {
            listener = (DialogListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement MSViewPagerDialogFragment.Listener");
        }
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.viewpager_dialog, container);

        prevButton = v.findViewById(R.id.viewpager_dialog_prev);
        prevButton.setText(prevText == null ? getString(R.string.viewpager_dialog_prev) : prevText);
        prevButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The page callback disables this button on page 0.
                viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
            }
        });

        nextButton = v.findViewById(R.id.viewpager_dialog_next);
        nextButton.setText(nextText == null ? getString(R.string.viewpager_dialog_next) : nextText);
        nextButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // On the last page, dismiss() runs before the listener gets userData. On other pages
                // this advances by one.
                if (viewPager.getCurrentItem() == adapter.getItemCount() - 1) {
                    dismiss();
                    listener.onDialogDone(ViewPagerDialogFragment.this, userData);
                } else {
                    viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
                }
            }
        });

        // Instantiate a ViewPager and a PagerAdapter.
        viewPager = v.findViewById(R.id.viewpager_dialog_pager);

        // A restored list replaces the one from setFragmentClasses, so a recreated dialog still
        // has its pages.
        if (savedInstanceState != null) {
            Serializable s = savedInstanceState.getSerializable(STATE_ARRAYLIST_FRAGMENT_CLASSES);
            if (s != null) {
                fragmentClasses = (ArrayList<Class<? extends Fragment>>) s;
            }
        }

        adapter = new FragmentClassAdapter(this, fragmentClasses);
        viewPager.setAdapter(adapter);

        indicatorLayout = v.findViewById(R.id.viewpager_dialog_indicators);
        // Must follow creation of the adapter, because the dot count comes from it.
        setupIndicators();

        int position = 0;
        if (savedInstanceState != null) {
            position = savedInstanceState.getInt(STATE_INT_PAGER_POSITION);
            portraitWidthPct = savedInstanceState.getFloat(STATE_FLOAT_PORTRAIT_PCT_WIDTH);
            portraitHeightPct = savedInstanceState.getFloat(STATE_FLOAT_PORTRAIT_PCT_HEIGHT);
            landscapeWidthPct = savedInstanceState.getFloat(STATE_FLOAT_LANDSCAPE_PCT_WIDTH);
            landscapeHeightPct = savedInstanceState.getFloat(STATE_FLOAT_LANDSCAPE_PCT_HEIGHT);
            userData = savedInstanceState.getInt(STATE_INT_USERDATA);
        }

        // Called directly so the buttons and dots match the starting position before the pager
        // reports any change.
        pageChangeListener.onPageSelected(position);
        viewPager.registerOnPageChangeCallback(pageChangeListener);

        setCancelable(false);

        // fragmentClasses must be non-null here. INVISIBLE rather than GONE keeps their space in
        // the layout.
        if (fragmentClasses.size() < 2) {
            prevButton.setVisibility(View.INVISIBLE);
            indicatorLayout.setVisibility(View.INVISIBLE);
        }
        return v;
    }

    @Override
    public void onPause() {
        super.onPause();
        viewPager.unregisterOnPageChangeCallback(pageChangeListener);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the host reference so a detached fragment does not hold the activity.
        listener = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        applyDialogSize();
    }

    final static private String STATE_INT_PAGER_POSITION = "STATE_INT_PAGER_POSITION";
    final static private String STATE_FLOAT_PORTRAIT_PCT_WIDTH = "STATE_FLOAT_PORTRAIT_PCT_WIDTH";
    final static private String STATE_FLOAT_PORTRAIT_PCT_HEIGHT = "STATE_FLOAT_PORTRAIT_PCT_HEIGHT";
    final static private String STATE_FLOAT_LANDSCAPE_PCT_WIDTH = "STATE_FLOAT_LANDSCAPE_PCT_WIDTH";
    final static private String STATE_FLOAT_LANDSCAPE_PCT_HEIGHT =
            "STATE_FLOAT_LANDSCAPE_PCT_HEIGHT";
    final static private String STATE_ARRAYLIST_FRAGMENT_CLASSES =
            "STATE_ARRAYLIST_FRAGMENT_CLASSES";
    final static private String STATE_INT_USERDATA = "STATE_INT_USERDATA";

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keys and types must match the reads in onCreateView.
        outState.putInt(STATE_INT_PAGER_POSITION, viewPager.getCurrentItem());
        outState.putFloat(STATE_FLOAT_PORTRAIT_PCT_WIDTH, portraitWidthPct);
        outState.putFloat(STATE_FLOAT_PORTRAIT_PCT_HEIGHT, portraitHeightPct);
        outState.putFloat(STATE_FLOAT_LANDSCAPE_PCT_WIDTH, landscapeWidthPct);
        outState.putFloat(STATE_FLOAT_LANDSCAPE_PCT_HEIGHT, landscapeHeightPct);
        // ArrayList and Class are both Serializable, so the list is stored as is.
        outState.putSerializable(STATE_ARRAYLIST_FRAGMENT_CLASSES, fragmentClasses);
        outState.putInt(STATE_INT_USERDATA, userData);
    }

    /**
     * Must be called before the view is created. A null list throws in the ArrayList copy
     * constructor.
     */
    public void setFragmentClasses(ArrayList<Class<? extends Fragment>> fragmentClasses) {
        // copy, so later changes to the caller's list don't affect this one
        this.fragmentClasses = new ArrayList<>(fragmentClasses);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        applyDialogSize();
    }

    /**
     * Values are fractions, not 0–100 percents, because they multiply the pixel size directly.
     * Non-positive means wrap content.
     */
    public void setSizePercents(float portraitWidthPct, float portraitHeightPct,
                                float landscapeWidthPct, float landscapeHeightPct) {
        this.portraitWidthPct = portraitWidthPct;
        this.portraitHeightPct = portraitHeightPct;
        this.landscapeWidthPct = landscapeWidthPct;
        this.landscapeHeightPct = landscapeHeightPct;
    }
}
