/*
 * Stand-in for the support library's Fragment (obfuscated name "q"): the framework Fragment,
 * whose onCreate, onCreateView, getArguments, getContext and getActivity the code calls.
 */
package android.support.v4.b;

import android.app.Fragment;

public class q extends Fragment {
}
