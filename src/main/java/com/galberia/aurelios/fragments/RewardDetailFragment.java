/*
 * Shows one user reward on a detail screen and starts its redemption. newInstance stores the
 * reward in the argument bundle under a fixed key, and onCreateView reads it back. It then
 * inflates the detail layout, loads the thumbnail through the shared image loader and fills in the
 * title, description and expiry text. A tap on the redeem button first checks that a network is
 * available, then opens a confirmation dialog. Only a positive answer hands the fragment and the
 * reward to the hosting CustomNewsOffersV2DetailActivity, so the fragment must be hosted by that
 * activity.
 */
package com.galberia.aurelios.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.galberia.aurelios.CustomNewsOffersV2DetailActivity;
import com.galberia.aurelios.R;
import com.galberia.helpers.AlertDialogHelper;
import com.galberia.models.UserReward;
import com.galberia.offerui.OfferDetailFragment;
import com.galberia.utils.DateFormatter;
import com.galberia.utils.NetworkUtils;

public class RewardDetailFragment extends OfferDetailFragment {

    /**
     * Returns the base offer-detail type so callers can treat it like any offer detail. The reward
     * must be Serializable to go into the bundle, and the key written here must match the one read
     * in onCreateView.
     */
    public static OfferDetailFragment newInstance(UserReward reward) {
        OfferDetailFragment fragment = new RewardDetailFragment();
        Bundle args = new Bundle();
        args.putSerializable("userReward_key", reward);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                  Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.fragment_news_offers_v2_detail,
                container, false);
        activity = getActivity();
        dateHelper = new DateFormatter(activity);
        // Requires the arguments set by newInstance. Without them this throws.
        reward = (UserReward) getArguments().getSerializable(
                "userReward_key");

        imageLoader = ImageLoader.getInstance();
        // Images are cached both in memory and on disk. An empty thumbnail URI or a failed load
        // shows the placeholder drawable instead.
        imageOptions = new DisplayImageOptions.Builder().cacheInMemory(true)
                .showImageForEmptyUri(R.drawable.offer_placeholer)
                .showImageOnFail(R.drawable.offer_placeholer).cacheOnDisk(true).build();

        redeemButton = (TextView) rootView
                .findViewById(R.id.fragment_newsdetailv2_btnRedeem);
        pictureView = (ImageView) rootView
                .findViewById(R.id.fragment_newsdetailv2_pic);
        titleView = (TextView) rootView
                .findViewById(R.id.fragment_newsdetailv2_title);
        descriptionView = (TextView) rootView
                .findViewById(R.id.fragment_newsdetailv2_desc);
        dateView = (TextView) rootView
                .findViewById(R.id.fragment_newsdetailv2_date);

        imageLoader.displayImage(
                reward
                        .getThumbnail(),
                pictureView, imageOptions);

        titleView.setText(reward.getName());
        descriptionView.setText(reward.getDescription());

        // The shared detail layout may start with the button hidden, so this screen forces it
        // visible.
        if (redeemButton.getVisibility() != View.VISIBLE) {
            redeemButton.setVisibility(View.VISIBLE);
        }
        dateView.setText(reward.getExpiryDate());

        // The fragment itself is the click listener, and onClick dispatches on the view id.
        redeemButton.setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.fragment_newsdetailv2_btnRedeem:
                Context context = getActivity();
                // Redemption needs the network. Without a connection only a short toast appears
                // and no dialog opens.
                if (NetworkUtils.isNetworkAvailable(context)) {
                    confirmRedeem();
                } else {
                    Toast.makeText(getActivity(),
                            getString(R.string.str_unableToConnect),
                            Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    public void showReward(UserReward reward) {
        // listener is inherited and must be set before this is called.
        listener.onRewardSelected(reward);
    }

    protected void confirmRedeem() {
        confirmDialog = new AlertDialogHelper(
                getActivity());
        // Cancelling does nothing. Confirming casts the host to CustomNewsOffersV2DetailActivity,
        // which throws ClassCastException under any other host. The password argument is not used.
        confirmDialog.showConfirmDialog(getString(R.string.str_redeem), getString(R.string.reddem_confirmation_msg), true,
                new AlertDialogHelper.DialogCallback() {
                    @Override
                    public void onNegativeClick() {
                    }

                    @Override
                    public void onPositiveClick(String password) {
                        ((CustomNewsOffersV2DetailActivity) getActivity()).prepareRedeem(RewardDetailFragment.this, reward);
                    }
                });
    }
}
