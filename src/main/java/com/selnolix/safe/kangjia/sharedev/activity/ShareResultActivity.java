/*
 * Shows how a share attempt ended, based on a boolean extra: a success image and text with a blue
 * confirm button, or a failure image and text with a red back button. On success it also asks
 * AppManager to kill ChoiceShareUserActivity and ChoiceShareDevActivity. The back row and the
 * button both just finish the screen.
 */
package com.selnolix.safe.kangjia.sharedev.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.selnolix.safe.R;
import com.selnolix.safe.base.BaseActivity;
import com.selnolix.safe.utils.AppManager;

public class ShareResultActivity extends BaseActivity {

    public static void toActivity(Context context, boolean isSuccess) {
        Intent intent = new Intent(context, ShareResultActivity.class);
        intent.putExtra("isSuccess", isSuccess);
        context.startActivity(intent);
    }

    boolean isSuccess = false;
    @BindView(R.id.activity_share_result_ll_back)
    LinearLayout mLlBack;
    @BindView(R.id.activity_share_result_img_result)
    ImageView mImgResult;
    @BindView(R.id.activity_share_result_tv_result)
    TextView mTvResult;
    @BindView(R.id.activity_share_result_btn_sure)
    Button mBtnSure;

    @Override
    public int getLayoutId() {
        return R.layout.activity_share_result;
    }

    @Override
    public void init() {
        // A missing extra defaults to false, so the failure layout is shown.
        isSuccess = getIntent().getBooleanExtra("isSuccess", false);
        if (isSuccess) {
            mImgResult.setImageResource(R.mipmap.succeed);
            mTvResult.setText(R.string.share_success);
            mBtnSure.setText(R.string.common_sure);
            mBtnSure.setBackgroundResource(R.drawable.shape_solid_blue);
            // Only the success path asks AppManager to kill the two earlier choice screens; after
            // a failure they are left alone.
            AppManager.getInstance().killActivity(ChoiceShareUserActivity.class);
            AppManager.getInstance().killActivity(ChoiceShareDevActivity.class);
        } else {
            mImgResult.setImageResource(R.mipmap.failure);
            mTvResult.setText(R.string.share_fail);
            mBtnSure.setText(R.string.back);
            mBtnSure.setBackgroundResource(R.drawable.shape_red);
        }
    }

    @OnClick({R.id.activity_share_result_btn_sure, R.id.activity_share_result_ll_back})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.activity_share_result_ll_back:
                finish();
                break;
            // The button has no outcome-specific action and finishes the screen in both cases,
            // just like the back row.
            case R.id.activity_share_result_btn_sure:
                finish();
                break;
        }
    }
}
