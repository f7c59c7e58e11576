/*
 * Renames a device control. toActivity passes a title, control id, device id and current name as
 * string extras. init shows the title, prefills the input with at most the last 15 characters and
 * raises the keyboard. The confirm button validates the text, disables itself and calls setName,
 * which sends the two ids and the name through RetrofitHelper.setDeviceControlName. On success an
 * UpdataControlListEvent carrying the same three values is posted on RxBus and the screen closes;
 * otherwise the server message is shown and the button becomes usable again.
 */
package com.selnolix.safe.kangjia.device.activity;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.selnolix.safe.R;
import com.selnolix.safe.base.BaseActivity;
import com.selnolix.safe.kangjia.bean.DataInfo;
import com.selnolix.safe.kangjia.event.UpdataControlListEvent;
import com.selnolix.safe.kangjia.http.RetrofitHelper;
import com.selnolix.safe.kangjia.http.subscriber.CommonSubscriber;
import com.selnolix.safe.utils.RxBus;
import com.selnolix.safe.utils.RxUtil;

import rx.Subscription;

public class EditNameActivity extends BaseActivity {
    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.iv_right)
    ImageView ivRight;
    @BindView(R.id.tv_right)
    TextView tvRight;
    @BindView(R.id.activity_edit_name_edt_name)
    EditText edtName;
    @BindView(R.id.activity_edit_name_btn_sure)
    Button btnSure;
    private String control_id;
    private String device_id;

    /**
     * All four extras are read in init under these same keys. name must not be null, because init
     * calls length() on it.
     */
    public static void toActivity(Context context, String title, String control_id, String device_id, String name) {
        Intent intent = new Intent(context, EditNameActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("control_id", control_id);
        intent.putExtra("device_id", device_id);
        intent.putExtra("name", name);
        context.startActivity(intent);
    }


    @Override
    public int getLayoutId() {
        return R.layout.activity_edit_name;
    }

    @Override
    public void init() {
        String title = getIntent().getStringExtra("title");
        String name = getIntent().getStringExtra("name");
        control_id = getIntent().getStringExtra("control_id");
        device_id = getIntent().getStringExtra("device_id");
        tvTitle.setText(title);
        // Keeps only the last 15 characters. For example, a 20-character name becomes substring(5,
        // 20).
        if (name.length() > 15) {
            name = name.substring(name.length() - 15, name.length());
        }
        edtName.setText(name);
        // The trimmed name's length equals the text just set, so the cursor lands at the end.
        edtName.setSelection(name.length());
        edtName.requestFocus();
        // Run 200 ms later on the view's queue, so focus is requested again and the soft keyboard
        // shown after init has returned.
        edtName.postDelayed(new Runnable() {
            @Override
            public void run() {
                edtName.requestFocus();
                // 自动弹出键盘
                InputMethodManager inputManager = (InputMethodManager)
                        edtName.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(edtName, 0);
            }
        }, 200);

    }

    @OnClick({R.id.iv_back, R.id.activity_edit_name_btn_sure})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.activity_edit_name_btn_sure:
                // Validation has two steps. An empty string shows the empty-name toast. A string
                // that is empty once all spaces are removed, such as "  ", shows the all-space
                // toast.
                final String name = edtName.getText().toString();
                if (TextUtils.isEmpty(name)) {
                    showToast(R.string.neekname_noempty);
                    return;
                }
                //检查所输入的字符串是否全为空格
                if (TextUtils.isEmpty(name.replace(" ",""))){
                    showToast(R.string.neekname_no_all_space);
                    return;
                }
                setName(name);
                // The button stays disabled while the request is pending, so further taps send
                // nothing. Both the error callback and the result callback turn it back on.
                btnSure.setEnabled(false);
                break;
        }
    }

    /**
     * 修改设备墙控名字
     *
     * @param name
     */
    private void setName(final String name) {
        // name is final so the success callback can place the same text into the posted event.
        showLoadingDialog();
        Subscription subscription = RetrofitHelper.getInstance().setDeviceControlName(control_id, device_id, name)
                .compose(RxUtil.rxSchedulerHelper())
                .subscribe(new CommonSubscriber<DataInfo>() {
                    @Override
                    public void onError(Throwable e) {
                        btnSure.setEnabled(true);
                        dismiss();
                        doFailed();
                    }

                    @Override
                    public void onNext(DataInfo dataInfo) {
                        dismiss();
                        btnSure.setEnabled(true);
                        if (dataInfo.success()) {
                            // The event carries the same control id, device id and name that were
                            // sent to the server, so subscribers see the stored value.
                            RxBus.getDefault().post(new UpdataControlListEvent(control_id, device_id, name));
                            finish();
                        } else {
                            showToast(dataInfo.msg());
                        }
                    }
                });
        addSubscrebe(subscription);
    }
}
