/*
 * Base screen that inflates the feedback layout and lets subclasses hook in at three points:
 * setupViews after the layout is set, onStartSetup on every start, and onFeedbackClosed just
 * before finishing. contentView holds the inflated root for subclasses to search.
 */
package com.galberia.base;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.galberia.aurelios.R;

/**
 * Feedback overlay base: a see-through screen that hosts the feedback dialog. onCreate sets the
 * feedback layout and calls setupViews; dismissFeedback closes the dialog and the screen.
 */
public abstract class BaseActivity extends FragmentActivity {

    protected View contentView;
    protected int selectedRating;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept in contentView so that subclasses can find their views from the root in setupViews,
        // which runs only after this line.
        contentView = getLayoutInflater().inflate(R.layout.activity_feedback, null);
        setContentView(contentView);
        setupViews();
    }

    @Override
    protected void onStart() {
        super.onStart();
        onStartSetup();
    }

    protected void setupViews() {
    }

    protected void onStartSetup() {
    }

    protected void onFeedbackClosed() {
    }

    /**
     * Dismisses the feedback dialog, tells the subclass and closes the screen.
     */
    public void dismissFeedback() {
        // The instanceof test also skips any null entry the list may hold.
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            // dismissAllowingStateLoss still closes the dialog after the state has been saved,
            // where dismiss would throw.
            if (fragment instanceof DialogFragment) {
                ((DialogFragment) fragment).dismissAllowingStateLoss();
            }
        }
        // The subclass hook runs before finish, while the activity is still alive.
        onFeedbackClosed();
        finish();
    }
}
