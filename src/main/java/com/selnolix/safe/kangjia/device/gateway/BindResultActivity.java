/*
 * Fills the shared bind-result layout from three resource ids that each subclass supplies. init
 * reads them once and writes them into the title bar, the image and the text.
 */
package com.selnolix.safe.kangjia.device.gateway;

import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.selnolix.safe.R;
import com.selnolix.safe.base.BaseActivity;

/**
 * A result page: the subclass gives its title, icon and text.
 */
public abstract class BindResultActivity extends BaseActivity {

    @BindView(R.id.img_result)
    ImageView mImgResult;
    @BindView(R.id.tv_result)
    TextView mTvResult;

    /**
     * String resource id for the title bar, passed to setTitleText in init.
     */
    public abstract int getTitleTextId();

    public abstract int getIconId();

    public abstract int getContentTextId();

    @Override
    public int getLayoutId() {
        return R.layout.activity_bind_result;
    }

    @Override
    public void init() {
        setTitleText(getTitleTextId());
        // Each id must be a resource of the matching kind: a drawable here, strings for the title
        // and text.
        mImgResult.setImageResource(getIconId());
        mTvResult.setText(getContentTextId());
    }
}
