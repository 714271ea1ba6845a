package com.galberia.offerui;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galberia.helpers.AlertDialogHelper;
import com.galberia.models.UserReward;
import com.galberia.utils.DateFormatter;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * SDK page of one reward in the detail pager. The subclass binds the views; the host activity
 * continues the redeem once a reward is chosen.
 */
public abstract class OfferDetailFragment extends Fragment implements View.OnClickListener {

    public interface OnRewardSelectedListener {
        void onRewardSelected(UserReward reward);
    }

    protected View rootView;
    protected FragmentActivity activity;
    protected DateFormatter dateHelper;
    protected UserReward reward;
    protected ImageLoader imageLoader;
    protected DisplayImageOptions imageOptions;
    protected TextView redeemButton, titleView, descriptionView, dateView;
    protected ImageView pictureView;
    protected OnRewardSelectedListener listener;
    protected AlertDialogHelper confirmDialog;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        listener = (OnRewardSelectedListener) context;
    }
}
