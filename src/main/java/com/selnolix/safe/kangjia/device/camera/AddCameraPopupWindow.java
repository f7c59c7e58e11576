/*
 * Popup that shows a device ID and a user name and lets the user edit a device name and a
 * password. The confirm button hands all four current field values to the registered
 * OnSureBtnCall. The constructor inflates and wires the views in init before setPopupWindow
 * installs them, so the setters can be used right after construction. A checkbox switches the
 * password between hidden and plain text.
 */
package com.selnolix.safe.kangjia.device.camera;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.selnolix.safe.R;

public class AddCameraPopupWindow extends PopupWindow {

    private View mView;
    private TextView tvId;
    private TextView tvName;
    private EditText edtDevName;
    private EditText edtPwd;
    private CheckBox cbPwd;
    private Button btnSure;

    /**
     * May be null; confirm clicks are then ignored.
     */
    private OnSureBtnCall onSureBtnCall;

    public interface OnSureBtnCall {
        void onClick(String deviceId, String devName, String userName, String pwd);
    }

    public void setID(String id) {
        tvId.setText(id);
    }

    public void setUserName(String userName) {
        tvName.setText(userName);
    }

    public void setDevName(String devName) {
        edtDevName.setText(devName);
        // Places the cursor after the given text.
        edtDevName.setSelection(devName.length());
    }

    public void setPwd(String pwd) {
        edtPwd.setText(pwd);
        edtPwd.setSelection(pwd.length());
    }

    public void setOnSureBtnCall(OnSureBtnCall onSureBtnCall) {
        this.onSureBtnCall = onSureBtnCall;
    }

    public AddCameraPopupWindow(Context context) {
        super(context);
        init(context);
        setPopupWindow();
    }

    private void init(Context context) {
        mView = LayoutInflater.from(context).inflate(R.layout.popup_add_camera, null);
        tvId = mView.findViewById(R.id.pop_tv_id);
        tvName = mView.findViewById(R.id.pop_tv_name);
        edtDevName = mView.findViewById(R.id.pop_edt_dev_name);
        edtPwd = mView.findViewById(R.id.pop_edt_pwd);
        btnSure = mView.findViewById(R.id.pop_btn_sure);
        cbPwd = mView.findViewById(R.id.pop_cb_pwd);

        btnSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != onSureBtnCall) {
                    // Arguments go in the order ID, device name, user name, password; the user
                    // name comes from the read-only name label, not from an editable field.
                    onSureBtnCall.onClick(tvId.getText().toString(), edtDevName.getText().toString(),
                            tvName.getText().toString(), edtPwd.getText().toString());
                }
            }
        });

        // Checked shows the password as plain text and unchecked masks it. The cursor is then
        // moved to the end, which is skipped when the field is empty.
        cbPwd.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    edtPwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    edtPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                if (!TextUtils.isEmpty(edtPwd.getText().toString()))
                    edtPwd.setSelection(edtPwd.getText().toString().length());
            }
        });
    }

    private void setPopupWindow() {
        this.setContentView(mView);
        // The popup wraps its content. It is focusable so the edit fields can take typing, and
        // outside touchable with a fully transparent background so taps outside can close it.
        this.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setFocusable(true);
        this.setOutsideTouchable(true);
        this.setBackgroundDrawable(new ColorDrawable(0x000000000));
    }
}
