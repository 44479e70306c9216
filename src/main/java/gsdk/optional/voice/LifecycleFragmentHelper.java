package gsdk.optional.voice;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;

/**
 * Adds and removes the LifecycleFragment that follows an activity for a voice room.
 */
final class LifecycleFragmentHelper {
    private static final String TAG = "gsdk_voice_lifecycle";

    private LifecycleFragmentHelper() {
    }

    static void attach(Activity activity, LifecycleFragment.Listener listener) {
        LifecycleFragment fragment = new LifecycleFragment();
        fragment.setListener(listener);
        // Added at once, so a detach that follows finds it by its tag.
        activity.getFragmentManager().beginTransaction().add(fragment, TAG).commitNowAllowingStateLoss();
    }

    static void detach(Activity activity) {
        if (activity == null) {
            return;
        }
        FragmentManager manager = activity.getFragmentManager();
        Fragment fragment = manager.findFragmentByTag(TAG);
        if (fragment != null) {
            // Not committed at once: detach may run inside the fragment's own onDestroy.
            manager.beginTransaction().remove(fragment).commitAllowingStateLoss();
        }
    }
}
