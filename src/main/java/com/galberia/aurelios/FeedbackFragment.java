/*
 * Dialog for a rating and a comment. Every rating change goes to the host activity if it
 * implements FeedbackListener, with the fraction dropped. Send posts the current rating and
 * comment to /api/v1/feedback through ApiRequest; on success it thanks the user and closes. Both
 * that success path and cancelling close through closeScreen. closeScreen asks a BaseActivity host
 * to dismiss the feedback, and otherwise dismisses the dialog itself.
 */
package com.galberia.aurelios;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.galberia.api.ApiConfig;
import com.galberia.api.ApiRequest;
import com.galberia.base.BaseActivity;
import com.galberia.core.NetworkClient;
import com.galberia.network.VolleyErrorParser;

import java.util.HashMap;

/**
 * The feedback dialog: a star rating, which the host hears of at once, and a comment. Send stores
 * both on the server and closes the feedback screen; cancelling the dialog closes it too.
 */
public class FeedbackFragment extends DialogFragment {

    /**
     * Optional for the host: a host that does not implement it simply gets no rating events.
     */
    public interface FeedbackListener {
        void onFeedbackRated(int rating);
    }

    private RatingBar ratingBar;
    private EditText commentInput;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_feedback, container, false);
        ratingBar = (RatingBar) view.findViewById(R.id.feedback_rating);
        commentInput = (EditText) view.findViewById(R.id.feedback_comment);
        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar bar, float rating, boolean fromUser) {
                // fromUser is not checked, so changes made in code are reported too; a rating of
                // 3.5 stars is reported as 3.
                if (getActivity() instanceof FeedbackListener) {
                    ((FeedbackListener) getActivity()).onFeedbackRated((int) rating);
                }
            }
        });
        view.findViewById(R.id.feedback_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendFeedback();
            }
        });
        return view;
    }

    private void sendFeedback() {
        HashMap<String, String> body = new HashMap<>();
        // Same truncation as the listener: 4.5 stars posts "4".
        body.put("rating", String.valueOf((int) ratingBar.getRating()));
        body.put("comment", commentInput.getText().toString());
        NetworkClient.getInstance().addToRequestQueue(new ApiRequest(Request.Method.POST,
                ApiConfig.getApiBaseUrl() + "/api/v1/feedback", String.valueOf(System.currentTimeMillis()), body,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The answer may arrive after the fragment has left its activity; then
                        // nothing is shown and nothing is closed.
                        if (getActivity() == null) {
                            return;
                        }
                        Toast.makeText(getActivity(), R.string.str_feedback_thanks, Toast.LENGTH_SHORT).show();
                        closeScreen();
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On failure the dialog stays open with its text intact, so Send can be
                        // tried again.
                        if (getActivity() != null) {
                            Toast.makeText(getActivity(), new VolleyErrorParser(error).getErrorMessage(), Toast.LENGTH_LONG).show();
                        }
                    }
                }));
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        closeScreen();
    }

    private void closeScreen() {
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).dismissFeedback();
        } else {
            // The state-loss variant, because the close can come from a network callback after the
            // activity has saved its state.
            dismissAllowingStateLoss();
        }
    }
}
