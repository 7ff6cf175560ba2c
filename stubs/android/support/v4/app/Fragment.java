/*
 * Stand-in for the support library's Fragment: the framework Fragment, whose onCreate,
 * onCreateView, getArguments, getContext and getActivity the code calls.
 */
package android.support.v4.app;

public class Fragment extends android.app.Fragment {
}
