/*
 * Forwards five lifecycle steps of the hosting activity to a Listener. Each override calls super
 * first and then, if a listener is set, passes getActivity() to the matching method. The listener
 * is held only in memory, so only an instance given one by setListener reports anything.
 */
package gsdk.optional.voice;

import android.app.Activity;
import android.app.Fragment;

/**
 * A fragment with no view that hands its activity's lifecycle to a listener.
 */
public class LifecycleFragment extends Fragment {
    public interface Listener {
        void onStart(Activity activity);

        void onResume(Activity activity);

        void onPause(Activity activity);

        void onStop(Activity activity);

        void onDestroy(Activity activity);
    }

    /** Null in a fragment the system recreated, which then reports nothing. */
    private Listener listener;

    /**
     * Callbacks that run before this is called pass by unreported.
     */
    void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (listener != null) {
            listener.onStart(getActivity());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (listener != null) {
            listener.onResume(getActivity());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (listener != null) {
            listener.onPause(getActivity());
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (listener != null) {
            listener.onStop(getActivity());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (listener != null) {
            listener.onDestroy(getActivity());
        }
    }
}
