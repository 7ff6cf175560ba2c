/*
 * Stand-in for the support library's FragmentManager: hands the work on to the framework
 * FragmentManager of the activity.
 */
package android.support.v4.app;

public class FragmentManager {

    private final android.app.FragmentManager manager;

    public FragmentManager(android.app.FragmentManager manager) {
        this.manager = manager;
    }

    /** The framework manager that does the work. */
    public android.app.FragmentManager getFragmentManager() {
        return manager;
    }
}
