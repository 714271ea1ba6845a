/*
 * Shows FeedbackFragment on top of a colour-filled root layout and receives its rating through the
 * FeedbackListener callback. setupViews colours the root, posts the fragment transaction to the
 * main looper and installs a touch listener on the content view. A rating makes the background
 * transparent and stores the value in the inherited selectedRating. Back presses go to
 * dismissFeedback.
 */
package com.galberia.aurelios;

import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentTransaction;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.galberia.base.BaseActivity;

public class CustomFeedbackActivity extends BaseActivity implements FeedbackFragment.FeedbackListener {
    RelativeLayout rootLayout;

    @Override
    protected void setupViews() {
        super.setupViews();
        rootLayout = (RelativeLayout) findViewById(R.id.LinearLayout1);
        rootLayout.setBackgroundColor(Color.parseColor("#8C000000"));
        showFeedbackFragment();
        // While a gesture is in progress the parent is asked not to intercept touches, and it is
        // released on ACTION_UP. Returning false leaves the event to the view's normal handling.
        contentView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                view.getParent().requestDisallowInterceptTouchEvent(true);
                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_UP:
                        view.getParent().requestDisallowInterceptTouchEvent(false);
                        break;
                }
                return false;
            }
        });

    }

    private void showFeedbackFragment() {
        final Handler handler = new Handler(Looper.getMainLooper());
        // The fragment is added without a container view and put on the back stack.
        // executePendingTransactions makes it take effect inside the posted task instead of later.
        handler.post(new Runnable() {
            @Override
            public void run() {
                FeedbackFragment feedbackFragment = new FeedbackFragment();
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                ft.add(feedbackFragment, null).addToBackStack(null);
                ft.commit();
                getSupportFragmentManager().executePendingTransactions();
            }
        });
    }

    @Override
    protected void onFeedbackClosed() {

    }

    @Override
    public void onBackPressed() {
        // Back always goes through dismissFeedback instead of the default behaviour.
        dismissFeedback();
    }

    @Override
    public void onFeedbackRated(int rating) {
        rootLayout.setBackgroundColor(Color.TRANSPARENT);
        selectedRating = rating;
    }

    @Override
    protected void onStartSetup() {
        super.onStartSetup();
    }
}
