/*
 * Minimal base screen that hands all view setup to the subclass right after creation; it sets no
 * layout of its own.
 */
package com.galberia;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

/**
 * SDK base of the step after a sign-up: the app routes the new user on in setupViews.
 */
public abstract class BaseInviteCodeActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupViews();
    }

    protected abstract void setupViews();
}
