package com.talvetix.app;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import androidx.fragment.app.ListFragment;

import com.talvetix.kzth.R;

/**
 * Base for list screens that swap between a progress indicator and the list. The subclass supplies
 * a layout with views `progressContainer` and `listContainer`, which `setListShown` requires. An
 * `android.R.id.empty` text view is optional.
 */
public abstract class ListWithProgressFragment
        extends ListFragment
{
    public final int _layoutResourceId;

    public ListWithProgressFragment(int layoutResourceId)
    {
        _layoutResourceId = layoutResourceId;
    }

    public TextView _emptyText;
    public View _progressContainer;
    public View _listContainer;
    /**
     * Starts true, so `setListShown(true)` does nothing until the list has first been hidden,
     * whatever the layout shows initially.
     */
    public boolean _listShown = true;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState)
    {
        View root = inflater.inflate(_layoutResourceId, container, false);

        _progressContainer = root.findViewById(R.id.progressContainer);
        _listContainer = root.findViewById(R.id.listContainer);

        // May be null when the layout has no empty view. `setEmptyText` allows for that.
        _emptyText = root.findViewById(android.R.id.empty);

        return root;
    }

    public void setEmptyText(CharSequence text)
    {
        if (_emptyText != null) _emptyText.setText(text);
    }

    /**
     * Control whether the list is being displayed.  You can make it not
     * displayed if you are waiting for the initial data to show in it.  During
     * this time an indeterminant progress indicator will be shown instead.
     *
     * @param shown       If true, the list view is shown; if false, the progress
     *                    indicator.  The initial value is true.
     * @param animate     If true, an animation will be used to transition to the
     *                    new state.
     */
    public final void setListShown(boolean shown, boolean animate)
    {
        // Repeating the current state returns early, so animations never replay.
        if (_listShown == shown) return;
        _listShown = shown;

        if (shown) {
            if (animate) {
                _progressContainer.startAnimation(AnimationUtils.loadAnimation(getActivity(),
                                                                               android.R.anim.fade_out));
                _listContainer.startAnimation(AnimationUtils.loadAnimation(getActivity(),
                                                                           android.R.anim.fade_in));
            }

            _progressContainer.setVisibility(View.GONE);
            _listContainer.setVisibility(View.VISIBLE);
        } else {
            if (animate) {
                _progressContainer.startAnimation(AnimationUtils.loadAnimation(getActivity(),
                                                                               android.R.anim.fade_in));
                _listContainer.startAnimation(AnimationUtils.loadAnimation(getActivity(),
                                                                           android.R.anim.fade_out));
            }

            _progressContainer.setVisibility(View.VISIBLE);
            // `INVISIBLE` rather than `GONE` keeps the list's space in the layout while the
            // progress shows.
            _listContainer.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Control whether the list is being displayed.  You can make it not
     * displayed if you are waiting for the initial data to show in it.  During
     * this time an indeterminant progress indicator will be shown instead.
     *
     * @param shown       If true, the list view is shown; if false, the progress
     *                    indicator.  The initial value is true.
     *
     * @see #setListShownNoAnimation
     */
    public void setListShown(boolean shown)
    {
        // Animates by default.
        setListShown(shown, true);
    }

    /**
     * Like {@link #setListShown}, but no animation is used when transitioning from the
     * previous state.
     */
    public void setListShownNoAnimation(boolean shown)
    {
        setListShown(shown, false);
    }
}
