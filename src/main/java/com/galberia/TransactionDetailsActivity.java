/*
 * Balance screen shown after a POS check-in. On creation it clears the pending POS check-in
 * preference, then shows the session's cached balance or, when none is cached, fetches it, caches
 * it and shows it, or shows the parsed error text instead. The request handle is kept so onDestroy
 * can cancel a fetch still running.
 */
package com.galberia;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.galberia.aurelios.R;
import com.galberia.constants.AppConstants;
import com.galberia.core.SessionManager;
import com.galberia.helpers.PrefsHelper;
import com.galberia.models.BalanceDetails;
import com.galberia.network.RequestHandle;
import com.galberia.network.VolleyErrorParser;

import java.text.DecimalFormat;

/**
 * The balance details after a POS check-in: shows the session's balance (fetched when none is
 * cached) and marks the pending POS check-in as seen.
 */
public class TransactionDetailsActivity extends Activity {

    private RequestHandle<BalanceDetails> balanceRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_details);
        ((TextView) findViewById(R.id.details_title)).setText(R.string.str_transaction_details);
        // Cleared as soon as the screen opens, whether or not the balance then loads.
        PrefsHelper.getInstance(this).putBoolean(AppConstants.POS_CHECKIN_PENDING, false);
        BalanceDetails cached = SessionManager.getInstance().getBalanceDetails();
        // A cached balance skips the network entirely, leaving balanceRequest null.
        if (cached != null) {
            showBalance(cached);
            return;
        }
        balanceRequest = BalanceDetails.getBalance(getApplicationContext(), new Response.Listener<BalanceDetails>() {
            @Override
            public void onResponse(BalanceDetails response) {
                // Cached in the session so a later opening of this screen shows it without a
                // request.
                SessionManager.getInstance().setBalanceDetails(response);
                showBalance(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ((TextView) findViewById(R.id.details_text)).setText(new VolleyErrorParser(error).getErrorMessage());
            }
        });
    }

    private void showBalance(BalanceDetails balance) {
        ((TextView) findViewById(R.id.details_text)).setText(
                getString(R.string.str_checkin_balance, new DecimalFormat("0.##").format(balance.getTotalCredits())));
    }

    @Override
    protected void onDestroy() {
        if (balanceRequest != null) {
            // Cancels a fetch still running when the screen closes.
            balanceRequest.cancel();
        }
        super.onDestroy();
    }

    public void onDoneClick(View view) {
        finish();
    }
}
