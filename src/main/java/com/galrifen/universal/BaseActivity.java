/*
 * Base activity that gives subclasses helpers for hiding the soft keyboard, one blocking progress
 * dialog, adding or replacing fragments, toasts, a one-button message dialog and an exit prompt.
 * The progress dialog lives in a single field, so showProgressDialog and hideProgressDialog act on
 * the same instance.
 */
package com.galrifen.universal;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.support.annotation.IdRes;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDelegate;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import app.serviceprovider.Utils;

import com.rennelia.videodownloader.R;

public abstract class BaseActivity extends AppCompatActivity {

    static {
        // Runs once at class load, before any subclass inflates a layout, so AppCompat can load
        // vector drawables referenced from other resources.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    /**
     * The only progress dialog tracked; it is replaced on each show and left non-null after
     * hiding.
     */
    private Dialog mProgressDialog;

    public void hideKeyBoard() {
        // Hiding the keyboard needs a window token, so fall back from the focused view to the
        // content view, then to the decor root.
        View view = getCurrentFocus();
        if (view == null) {
            view = findViewById(android.R.id.content);
        }
        if (view == null) {
            view = getWindow().getDecorView().getRootView();
        }
        if (view == null) {
            return;
        }

        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null) {
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public void showProgressDialog() {
        try {
            // Dismiss any earlier dialog first so repeated calls do not stack dialogs whose
            // reference is lost.
            if (mProgressDialog != null) {
                mProgressDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            mProgressDialog = new Dialog(BaseActivity.this, R.style.TransDialog);
            mProgressDialog.setContentView(R.layout.view_progress_dialog);
            // Back presses cannot close it; only hideProgressDialog or another show removes it.
            mProgressDialog.setCancelable(false);
            mProgressDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void hideProgressDialog() {
        try {
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void addFragment(Fragment fragment, boolean addToBackStack, @IdRes int containerViewId) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        if (addToBackStack) {
            // The back-stack name uses toString ("class ..."), while the tag below uses getName,
            // so the two strings differ for one fragment.
            ft.addToBackStack(fragment.getClass().toString());
        }
        // Tagged with the class name so findFragmentByTag can locate it later.
        ft.add(containerViewId, fragment, fragment.getClass().getName());
        ft.commit();
    }

    public void replaceFragment(Fragment frg, @IdRes int containerViewId) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // No back-stack entry, so Back does not restore the replaced fragment.
        ft.replace(containerViewId, frg, frg.getClass().getName());
        ft.commit();
    }

    public void showMessage(int resId) {
        final Resources res = getResources();
        // Returns silently without resources; the toast uses the application context, unlike the
        // String overload.
        if (res == null)
            return;
        Toast.makeText(getApplicationContext(), res.getString(resId), Toast.LENGTH_SHORT).show();
    }

    public void showMessage(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }


    protected void showDialogMessage(String message) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(BaseActivity.this);
        alertDialogBuilder.setMessage(message);
        alertDialogBuilder.setPositiveButton(getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        arg0.cancel();
                    }
                });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    protected void showExitPrompt(final Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(context.getResources().getString(az.plainpie.R.string.app_name));
        builder.setIcon(R.drawable.app_icon);
        builder.setMessage("Want to exit from app?");
        // MORE APPS closes the prompt and passes this activity to Utils.moreApps.
        builder.setPositiveButton("MORE APPS", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                Utils utils = new Utils();
                utils.moreApps(BaseActivity.this);
            }
        });
        // EXIT finishes this activity, not the context that built the dialog.
        builder.setNegativeButton("EXIT", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int arg1) {
                dialog.cancel();
                finish();
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

}
