/*
 * Screen with two swipeable pages, one built by SendShareFragment and one by RecieveShareFragment,
 * with a tab strip above them and an add icon in the toolbar. init sets up the toolbar and then
 * calls initTab. initTab builds matching lists of page fragments and tab labels, hands both to
 * ShareMachineVPAdapter on a ViewPager and links the TabLayout to that pager. The add icon opens
 * ChoiceShareDevActivity and back closes the screen.
 */
package com.selnolix.safe.kangjia.user.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.OnClick;

import com.google.android.material.tabs.TabLayout;
import com.selnolix.safe.R;
import com.selnolix.safe.base.BaseActivity;
import com.selnolix.safe.kangjia.sharedev.activity.ChoiceShareDevActivity;
import com.selnolix.safe.kangjia.user.adapter.ShareMachineVPAdapter;
import com.selnolix.safe.kangjia.user.fragment.RecieveShareFragment;
import com.selnolix.safe.kangjia.user.fragment.SendShareFragment;

import java.util.ArrayList;
import java.util.List;

public class ShareMachineActivity extends BaseActivity {
    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.iv_right)
    ImageView ivRight;
    @BindView(R.id.tv_right)
    TextView tvRight;
    @BindView(R.id.tab_share_machine)
    TabLayout mTabShareMachine;
    @BindView(R.id.vp_share_machine)
    ViewPager mVpShareMachine;
    
    /**
     * Starts this screen from any Context; no extras are passed, so the screen builds its pages
     * without any input.
     */
    public static void toActivity(Context context) {
        Intent intent = new Intent(context, ShareMachineActivity.class);
        context.startActivity(intent);
    }
    
    @Override
    public int getLayoutId() {
        return R.layout.activity_share_machine;
    }
    
    @Override
    public void init() {
        tvTitle.setText(R.string.share_machine);
        // The shared right-hand icon is switched to the add image and made visible here, because
        // its click is what opens device selection in onViewClicked.
        ivRight.setImageResource(R.mipmap.device_icon_add);
        ivRight.setVisibility(View.VISIBLE);
        
        
        initTab();
        
    }
    
    private void initTab() {
        List<Fragment> fragmentList = new ArrayList<>();
        List<String> listTab = new ArrayList<>();
        listTab.add(getString(R.string.share_send_dev));
        listTab.add(getString(R.string.share_receive_dev));

        for (int i = 0; i < listTab.size(); i++) {
            mTabShareMachine.addTab(mTabShareMachine.newTab().setText(listTab.get(0)));
        }
        // Keep fragmentList in the same order as listTab, with index 0 for send and index 1 for
        // receive, since both lists go to the adapter side by side.
        SendShareFragment mSendFragment = SendShareFragment.newInstance();
        RecieveShareFragment mRecieveFragment = RecieveShareFragment.newInstance();

        fragmentList.add(mSendFragment);
        fragmentList.add(mRecieveFragment);

        FragmentManager manager = getSupportFragmentManager();
        ShareMachineVPAdapter adapter = new ShareMachineVPAdapter(manager,fragmentList,listTab);
        mVpShareMachine.setAdapter(adapter);
        // Must run after setAdapter, so the tab strip follows the pager's pages and tapping a tab
        // switches the page.
        mTabShareMachine.setupWithViewPager(mVpShareMachine);

    }
    
    
    @OnClick({R.id.iv_back, R.id.iv_right})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
                case R.id.iv_right:
                    ChoiceShareDevActivity.toActivity(this);

                    break;
        }
    }
}
