package com.solsanor.onesafe.fragments;

import android.content.Context;

import androidx.fragment.app.Fragment;

/**
 * Extension of basic fragment to expose useful logout capability
 */
public class LBFragment extends Fragment {

    protected String LOG_TAG = getClass().getSimpleName();

    /**
     * Execute any secure logic requires to exit the secure part of the app
     *
     * @param context Any context. Usually getActivity() or getContext()
     */
    public void logout(Context context) {
    }

}
