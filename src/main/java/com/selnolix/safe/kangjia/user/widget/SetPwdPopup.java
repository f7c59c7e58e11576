/*
 * Shows a popup with a grid password view for entering a password of the type passed in. Once the
 * grid is full, the entry is posted on RxBus as a SetPwdEvent carrying that type, or an error
 * message when it is empty. The popup does not check the password itself: the receiver answers by
 * calling showWarm to show or hide the warning line, and showInput opens the input on request.
 */
package com.selnolix.safe.kangjia.user.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.selnolix.safe.R;
import com.selnolix.safe.kangjia.user.event.SetPwdEvent;
import com.selnolix.safe.utils.RxBus;

public class SetPwdPopup extends PopupWindow {
    private View mView;
    /**
     * Holds the grid password view, although the field name refers to a nickname.
     */
    private GirdPasswordView mEtNeekname;
    private String noEmpty;
    private SetPwdEvent.Type mType;
    private TextView tvWarm;


    public SetPwdPopup(Context context, SetPwdEvent.Type type) {
        super(context);
        // The type is stored before init, so the listener created there finds it already set when
        // it posts events.
        mType = type;
        init(context);
        setPopupWindow();
    }

    private void init(Context context) {
        mView = LayoutInflater.from(context).inflate(R.layout.layout_set_pwd, null);

        tvWarm = mView.findViewById(R.id.tv_warm);
        mEtNeekname = mView.findViewById(R.id.pswView);
        noEmpty = context.getString(R.string.pwd_noempty);

        mEtNeekname.setOnPasswordChangedListener(new GirdPasswordView.OnPasswordChangedListener() {
            @Override
            public void onTextChanged(String psw) {
                // A warning shown through showWarm stays up until the entry is cut below 4
                // characters, for example after a deletion.
                if (psw.length() < 4) {
                    tvWarm.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onInputFinish(String psw) {
                // The listener reads the password back from the view instead of using psw; an
                // empty entry posts the error text with the flag set to true.
                if (!TextUtils.isEmpty(mEtNeekname.getPassWord().toString())) {
                    RxBus.getDefault().post(new SetPwdEvent(mEtNeekname.getPassWord().toString(), false, mType));
                } else {
                    RxBus.getDefault().post(new SetPwdEvent(noEmpty, true, mType));
                }
            }
        });
    }

    /**
     * Both public helpers check their views for null and otherwise delegate to them.
     */
    public void showInput() {
        if (mEtNeekname != null) {
            mEtNeekname.showInput();
        }
    }

    public void showWarm(boolean isShow) {
        if (tvWarm != null) {
            tvWarm.setVisibility(isShow ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * 设置popupWindow
     */
    private void setPopupWindow() {
        this.setContentView(mView);
        this.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setFocusable(true);
        this.setBackgroundDrawable(new ColorDrawable(0));
    }
}
