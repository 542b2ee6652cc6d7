package tz.co.wadau.tenzizarohoni.fragments;

import androidx.fragment.app.Fragment;

import com.arlib.floatingsearchview.FloatingSearchView;

/**
 * An abstract base with no members of its own; it carries only the callback below.
 */
public abstract class BaseExampleFragment extends Fragment {

    /**
     * Implemented by the activity that owns the drawer, so a search view can open it from its menu
     * button.
     */
    public interface BaseExampleFragmentCallbacks {

        void onAttachSearchViewToDrawer(FloatingSearchView searchView);
    }
}
