/*
 * Shared support Fragment base for the list fragments; adds no behavior.
 */
package com.gardetec.app.client.app;

import android.support.v4.app.Fragment;

public class BaseFragment extends Fragment {
}
