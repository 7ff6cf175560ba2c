/*
 * Stand-in for the support library's FragmentManager (obfuscated name "v"): hands the work on to
 * the framework FragmentManager of the activity.
 */
package android.support.v4.b;

import android.app.FragmentManager;

public class v {

    private final FragmentManager manager;

    public v(FragmentManager manager) {
        this.manager = manager;
    }

    /** The framework manager that does the work. */
    public FragmentManager getFragmentManager() {
        return manager;
    }
}
