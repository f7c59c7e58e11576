/*
 * Shows one feedback entry: the time as the title, the content text and, when present, its images
 * in a non-scrolling grid, all read from the intent that toActivity fills.
 */
package com.selnolix.safe.kangjia.user.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.selnolix.safe.R;
import com.selnolix.safe.base.BaseActivity;
import com.selnolix.safe.kangjia.user.adapter.FeedbackDetailGridAdapter;
import com.selnolix.safe.kangjia.user.widget.NoScrollGridView;

import java.util.ArrayList;
import java.util.List;

public class FeedbackDetailActivity extends BaseActivity {

    @BindView(R.id.title)
    TextView mTitle;
    @BindView(R.id.m_content)
    TextView mContent;
    @BindView(R.id.m_feedback_image)
    NoScrollGridView mFeedbackImage;

    private FeedbackDetailGridAdapter mAdapter;

    /**
     * The cast requires list to be an ArrayList, or it throws ClassCastException; the image extra
     * must also be present, because initData calls size() on it.
     */
    public static void toActivity(Context context, String time, String content, List<String> list) {
        Intent mIntent = new Intent(context, FeedbackDetailActivity.class);
        mIntent.putStringArrayListExtra("image", (ArrayList<String>) list);
        mIntent.putExtra("time", time);
        mIntent.putExtra("content", content);
        context.startActivity(mIntent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_feedback_detail;
    }

    @Override
    public void init() {
        // The grid adapter must exist before initData hands it the images.
        initGrid();
        initData();
    }

    private void initData() {
        Intent mIntent = getIntent();
        String time = mIntent.getStringExtra("time");
        String content = mIntent.getStringExtra("content");
        List<String> mImage = mIntent.getStringArrayListExtra("image");
        mTitle.setText(time);
        mContent.setText(content);
        // With no images, the grid keeps whatever visibility the layout gives it.
        if (mImage.size() > 0) {
            mFeedbackImage.setVisibility(View.VISIBLE);
            mAdapter.setData(mImage);
        }
    }

    private void initGrid() {
        mAdapter = new FeedbackDetailGridAdapter(this);
        mFeedbackImage.setAdapter(mAdapter);
    }

    @OnClick(R.id.feedback_back)
    public void onViewClicked() {
        finish();
    }
}
