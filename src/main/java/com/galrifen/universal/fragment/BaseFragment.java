/*
 * Base for fragments hosted by a BaseActivity: each helper casts getActivity() to BaseActivity and
 * forwards the call, so the host must be that type. initViews and setViewData are empty hooks that
 * subclasses may override.
 */
package com.galrifen.universal.fragment;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.galrifen.universal.BaseActivity;

public abstract class BaseFragment extends Fragment {

    protected void initViews(View view) {

    }

    protected void setViewData() {

    }

    protected void showMessage(int title) {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            ((BaseActivity) activity).showMessage(title);
        }
    }


    /**
     * A null title is dropped. Any exception from the cast or the forwarded call is caught and
     * ignored.
     */
    protected void showMessage(String title) {
        if (title != null)
            try {
                ((BaseActivity) getActivity()).showMessage(title);
            } catch (Exception e) {
            }

    }

    protected void showProgressDialog() {
        ((BaseActivity) getActivity()).showProgressDialog();
    }

    protected void hideProgressDialog() {
        ((BaseActivity) getActivity()).hideProgressDialog();
    }

    protected void hideKeyBoard() {
        ((BaseActivity) getActivity()).hideKeyBoard();
    }


}
