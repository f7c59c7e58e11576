/*
 * Screen for requesting an installation. The user fills in name, phone and remark fields, picks a
 * province, city and district from a wheel picker, and submits. initEdit watches the name, phone
 * and specifiy fields, and the commit button's background and clickability follow both that
 * watcher and the address label. Submitting sends the token and field texts to addInstall on
 * RetrofitHelper while a loading dialog shows. Success broadcasts on RxBus and closes the screen;
 * a server refusal only shows its message.
 */
package com.selnolix.safe.kangjia.user.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.selnolix.safe.R;
import com.selnolix.safe.base.BaseActivity;
import com.selnolix.safe.kangjia.bean.DataInfo;
import com.selnolix.safe.kangjia.bean.LoginUserBean;
import com.selnolix.safe.kangjia.http.RetrofitHelper;
import com.selnolix.safe.kangjia.http.subscriber.CommonSubscriber;
import com.selnolix.safe.kangjia.user.EditTextChangeListener;
import com.selnolix.safe.kangjia.user.util.EditCheckUtil;
import com.selnolix.safe.utils.RxBus;
import com.selnolix.safe.utils.RxUtil;
import com.lljjcoder.citypickerview.widget.CityPicker;

import rx.Subscription;

/**
 * 申请安装
 */
public class NewInstallctivity extends BaseActivity {

    @BindView(R.id.et_name)
    EditText mEtName;
    @BindView(R.id.et_phone)
    EditText mEtPhone;
    @BindView(R.id.et_specifiy)
    EditText mEtSpecifiy;
    @BindView(R.id.tv_adress)
    TextView mTvAdress;
    @BindView(R.id.et_remark)
    EditText mEtRemark;
    @BindView(R.id.btn_commit_normal)
    Button mBtnCommitNormal;

    /**
     * Launches this screen from any Context; no extras are passed, so the form starts empty from
     * the layout.
     */
    public static void toActivity(Context context) {
        Intent intent = new Intent(context, NewInstallctivity.class);
        context.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_new_install;
    }

    @Override
    public void init() {
        // Only the commit-button watcher is wired here; no request is made until the commit button
        // is pressed.
        initEdit();
    }

    private void addInstall() {
        // Both onError and onNext call dismiss, so the dialog opened here is hidden whatever the
        // outcome of the request.
        showLoadingDialog();
        // The address sent is whatever mTvAdress shows, which is the concatenated picker result;
        // the specifiy field is watched for content but its text is not passed to this call.
        Subscription subscription = RetrofitHelper.getInstance()
                .addInstall(getToken(), mEtName.getText().toString(), mEtPhone.getText().toString(), mTvAdress.getText().toString(), mEtRemark.getText().toString())
                .compose(RxUtil.rxSchedulerHelper())
                .subscribe(new CommonSubscriber<DataInfo>() {
                    @Override
                    public void onError(Throwable e) {
                        dismiss();
                        // Failures of the call itself go to doFailed from BaseActivity rather than
                        // being shown here.
                        doFailed();
                    }

                    @Override
                    public void onNext(DataInfo addInstallBean) {
                        dismiss();
                        if (addInstallBean.success()) {
                            showToast(addInstallBean.msg());
                            // A bare Object is posted on RxBus before finish, so subscribers
                            // elsewhere can react to a completed submission.
                            RxBus.getDefault().post(new Object());
                            finish();
                        } else {
                            // On a refused request only the message is shown, and the form keeps
                            // its input for another try.
                            showToast(addInstallBean.msg());
                        }
                    }
                });
        addSubscrebe(subscription);
    }

    /**
     * Reads the access token from the LoginUserBean singleton on each call, so each submit uses
     * whatever token is current at that moment.
     */
    private String getToken() {
        return LoginUserBean.getInstance().getAccess_token();
    }

    /**
     * 初始化编辑框监听
     */
    private void initEdit() {
        // The helper is given the commit button and the three edit fields to watch; the enable
        // decision itself lives in the listener passed to setChangeListener below.
        EditCheckUtil.textChangeListener mTextChange = new EditCheckUtil.textChangeListener(mBtnCommitNormal);
        mTextChange.addAllEditText(mEtName, mEtPhone, mEtSpecifiy);
        EditCheckUtil.setChangeListener(new EditTextChangeListener() {
            @Override
            public void textChange(boolean isHanContent) {
                // The button is red and clickable when the watched fields report content and
                // the address label no longer shows the placeholder prompt. This runs when a
                // watched field changes; picking an address re-runs it through the name field.
                if (isHanContent && !mTvAdress.getText().equals(getString(R.string.please_select_address))) {
                    mBtnCommitNormal.setBackgroundResource(R.drawable.shape_red);
                    mBtnCommitNormal.setClickable(true);
                } else {
                    mBtnCommitNormal.setBackgroundResource(R.drawable.shape_gray);
                    mBtnCommitNormal.setClickable(false);
                }
            }
        });
    }

    /**
     * One handler serves the commit button, the back control and the address row, choosing the
     * action by the clicked view's id.
     */
    @OnClick({R.id.btn_commit_normal, R.id.new_install_back, R.id.re_select_address})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.re_select_address:
                selectAddress();
                break;
            case R.id.btn_commit_normal:
                addInstall();
                break;
            case R.id.new_install_back:
                finish();
                break;

        }
    }

    /**
     * 选择地区
     */
    private void selectAddress() {
        // The picker shows province, city and district wheels with seven visible rows, and only
        // the province wheel wraps around. Colors are passed as string resources, while the item
        // text color is a color resource id.
        CityPicker cityPicker = new CityPicker.Builder(this)
                .textSize(14)
                .title(getString(R.string.user_address))
                .titleBackgroundColor(getString(R.string.color_white))
                .confirTextColor(getString(R.string.color_515151))
                .cancelTextColor(getString(R.string.color_515151))
                .province(getString(R.string.province))
                .city(getString(R.string.city))
                .district(getString(R.string.district))
                .textColor(R.color.color_black)
                .provinceCyclic(true)
                .cityCyclic(false)
                .districtCyclic(false)
                .visibleItemsCount(7)
                .itemPadding(10)
                .onlyShowProvinceAndCity(false)
                .build();
        // The listener attached next receives the confirmed choice.
        cityPicker.show();
        cityPicker.setOnCityItemClickListener(new CityPicker.OnCityItemClickListener() {
            @Override
            public void onSelected(String... citySelected) {
                String province = citySelected[0];
                String city = citySelected[1];
                String distrit = citySelected[2];
                // Parts are joined with no separator, so picking A, B and C shows ABC. This also
                // replaces the placeholder text that the commit check compares against.
                mTvAdress.setText(province + city + distrit);
                // Giving the name field its own text fires its watcher without changing what the
                // user typed.
                mEtName.setText(mEtName.getText());
            }
        });
    }
}
