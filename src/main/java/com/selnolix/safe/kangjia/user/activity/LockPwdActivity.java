/*
 * Settings screen for a door-opening password with two switches: one turns device auth on or off,
 * the other turns on fingerprint verification, which can be enabled only while device auth is on.
 * A tap does not commit directly. The shared listener snaps the switch back and opens a
 * SetPwdPopup, then the screen waits for a SetPwdEvent or CancelSetEvent on the Rx bus. That event
 * drives a server call (authAdd, authCheck or updateStatus), and the result sets the switches and
 * the UserBean flags. The isCanSwitch and isCanFPSwitch flags are cleared around code-driven
 * setChecked calls so the listener ignores those changes.
 */
package com.selnolix.safe.kangjia.user.activity;

import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.selnolix.safe.R;
import com.selnolix.safe.base.BaseActivity;
import com.selnolix.safe.kangjia.bean.DataInfo;
import com.selnolix.safe.kangjia.http.RetrofitHelper;
import com.selnolix.safe.kangjia.http.subscriber.CommonSubscriber;
import com.selnolix.safe.kangjia.user.BiometricPrompt.BiometricPromptManager;
import com.selnolix.safe.kangjia.user.event.CancelSetEvent;
import com.selnolix.safe.kangjia.user.event.SetPwdEvent;
import com.selnolix.safe.kangjia.user.info.UserBean;
import com.selnolix.safe.kangjia.user.widget.SetPwdPopup;
import com.selnolix.safe.utils.RxUtil;

import rx.Subscription;
import rx.functions.Action1;

public class LockPwdActivity extends BaseActivity {


	@BindView(R.id.iv_right)
	ImageView ivRight;
	@BindView(R.id.tv_right)
	TextView tvRight;
	@BindView(R.id.switch_message)
	Switch mSwitchMessage;
	@BindView(R.id.iv_back)
	ImageView ivBack;
	@BindView(R.id.tv_title)
	TextView tvTitle;
	@BindView(R.id.re_revise_pwd)
	FrameLayout reRevisePwd;
	@BindView(R.id.set_pwd)
	LinearLayout setPwd;
	@BindView(R.id.fl_fingerprint)
	FrameLayout flFingerprint;
	@BindView(R.id.tv_fingerprint)
	TextView tvFingerprint;
	@BindView(R.id.switch_fingerprint)
	Switch switchFingerprint;
	/**
	 * These are the status codes sent to the server: OPEN_AUTH goes with turning auth on,
	 * CLOSE_AUTH with turning it off.
	 */
	private int OPEN_AUTH = 1;
	private int CLOSE_AUTH = 0;
	/**
	 * Copies of UserBean flags read in init; has_device_auth_password decides whether turning the
	 * auth switch on first asks for a new password.
	 */
	private boolean is_operate_device_auth;
	private boolean has_device_auth_password;
	/**
	 * While one of these is false, switchListener ignores changes to the matching switch, so code
	 * can set that switch without opening a popup.
	 */
	private boolean isCanSwitch = true;
	private boolean isCanFPSwitch = true;
	BiometricPromptManager biometricPromptManager;

	public static void toActivity(Context context) {
		Intent intent = new Intent(context, LockPwdActivity.class);
		context.startActivity(intent);
	}


	/**
	 * The single popup in use; each show method replaces it, and the server callbacks dismiss it
	 * or call showWarm on it.
	 */
	SetPwdPopup reviseNeeknamePopup;

	@Override
	public int getLayoutId() {
		return R.layout.activity_lock_pwd;
	}

	@Override
	public void init() {
		setTitleText(R.string.open_door_pwd);
		biometricPromptManager = new BiometricPromptManager(this);
		
		is_operate_device_auth = UserBean.getInstance().isIs_operate_device_auth();
		has_device_auth_password = UserBean.getInstance().isHas_device_auth_password();

		// The fingerprint row is enabled only when device auth is on and biometric prompts are
		// usable.
		if (is_operate_device_auth) {
			isCanSwitch = false;
			mSwitchMessage.setChecked(true);
			isCanSwitch = true;
			if (biometricPromptManager.isBiometricPromptEnable()){
				tvFingerprint.setEnabled(true);
				switchFingerprint.setEnabled(true);
				switchFingerprint.setClickable(true);
			}else {
				tvFingerprint.setEnabled(false);
				switchFingerprint.setEnabled(false);
				switchFingerprint.setClickable(false);
			}
		} else {
			isCanFPSwitch = false;
			mSwitchMessage.setChecked(false);
			isCanFPSwitch = true;
			tvFingerprint.setEnabled(false);
			switchFingerprint.setEnabled(false);
			switchFingerprint.setClickable(false);
		}

		// When isEmpty() is true, getPwd() is shown as toast text. Otherwise the type decides: ADD
		// stores a new password, while CLOSE and FINGERPRINT verify the password before acting.
		addRxBusSubscribe(SetPwdEvent.class, new Action1<SetPwdEvent>() {
			@Override
			public void call(SetPwdEvent setPwdEvent) {
				if (setPwdEvent.isEmpty()) {
					showToast(setPwdEvent.getPwd());
				} else {
					if (setPwdEvent.getType() == SetPwdEvent.Type.ADD) {
						setPwd(setPwdEvent.getPwd());
					} else if (setPwdEvent.getType() == SetPwdEvent.Type.CLOSE) {
						checkPwd(setPwdEvent.getPwd(), SetPwdEvent.Type.CLOSE);
					} else if (setPwdEvent.getType() == SetPwdEvent.Type.FINGERPRINT) {
						checkPwd(setPwdEvent.getPwd(), SetPwdEvent.Type.FINGERPRINT);
					}
				}
			}
		});
		addRxBusSubscribe(CancelSetEvent.class, new Action1<CancelSetEvent>() {
			@Override
			public void call(CancelSetEvent cancelSetEvent) {
				// Mute the switch listener while restoring the previous state
				mSwitchMessage.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

					}
				});
				// Cancel restores the auth switch to its state before the tap: off when adding was
				// cancelled, on when closing was. A cancelled FINGERPRINT needs nothing, because
				// its switch was already reset to off.
				if (cancelSetEvent.getType() == SetPwdEvent.Type.ADD) {
					mSwitchMessage.setChecked(false);
				}
				if (cancelSetEvent.getType() == SetPwdEvent.Type.CLOSE) {
					mSwitchMessage.setChecked(true);
				}
				// The real listener must be put back here, or later taps on the auth switch would
				// do nothing.
				mSwitchMessage.setOnCheckedChangeListener(switchListener);
			}
		});
		// The listeners are attached last, so the setChecked calls above do not trigger them.
		mSwitchMessage.setOnCheckedChangeListener(switchListener);
		switchFingerprint.setOnCheckedChangeListener(switchListener);
	}
	/**
	 * Fingerprint availability is checked again on every resume. If it is usable, the row is shown
	 * and is enabled only while device auth is on. If only hardware and a secure keyguard exist,
	 * the row is shown but disabled.
	 * Otherwise it is hidden.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (biometricPromptManager.isBiometricPromptEnable()){
			flFingerprint.setVisibility(View.VISIBLE);
			isCanFPSwitch = false;
			// The guard keeps this sync from the stored flag from opening the verify popup.
			switchFingerprint.setChecked(UserBean.getInstance().isIs_verify_fingerprint());
			isCanFPSwitch = true;
			boolean authOn = UserBean.getInstance().isIs_operate_device_auth();
			tvFingerprint.setEnabled(authOn);
			switchFingerprint.setEnabled(authOn);
			switchFingerprint.setClickable(authOn);
		}else {
			if (biometricPromptManager.isAboveApi23()&&biometricPromptManager.isHardwareDetected()&&biometricPromptManager.isKeyguardSecure()){
				flFingerprint.setVisibility(View.VISIBLE);
				tvFingerprint.setEnabled(false);
				switchFingerprint.setEnabled(false);
				switchFingerprint.setClickable(false);
			}else {
				flFingerprint.setVisibility(View.GONE);
			}
		}
	}
	/**
	 * Verifies the password with authCheck. On success, CLOSE calls updateHasStatus(CLOSE_AUTH,
	 * false), and FINGERPRINT turns the switch on and saves is_verify_fingerprint. An error or a
	 * non-success reply shows the popup warning and undoes the tap: the auth switch goes back on,
	 * or the fingerprint switch goes back off.
	 */
	private void checkPwd(String pwd, final SetPwdEvent.Type type) {
		showLoadingDialog();
		Subscription subscription = RetrofitHelper.getInstance().authCheck(pwd)
				.compose(RxUtil.<DataInfo>rxSchedulerHelper())
				.subscribe(new CommonSubscriber<DataInfo>() {
					@Override
					public void onError(Throwable e) {
						dismiss();
						if (reviseNeeknamePopup != null) {
							reviseNeeknamePopup.showWarm(true);
						}
						if (type == SetPwdEvent.Type.CLOSE) {
							isCanSwitch = false;
							mSwitchMessage.setChecked(true);
							isCanSwitch = true;
						} else if (type == SetPwdEvent.Type.FINGERPRINT) {
							isCanFPSwitch = false;
							switchFingerprint.setChecked(false);
							isCanFPSwitch = true;
						}
					}

					@Override
					public void onNext(DataInfo dataInfo) {
						dismiss();
						if (dataInfo.success()) {
							if (reviseNeeknamePopup != null) {
								reviseNeeknamePopup.dismiss();
							}
							if (type == SetPwdEvent.Type.CLOSE) {
								updateHasStatus(CLOSE_AUTH, false);
							} else if (type == SetPwdEvent.Type.FINGERPRINT) {
								isCanFPSwitch = false;
								switchFingerprint.setChecked(true);
								isCanFPSwitch = true;
								UserBean.getInstance().setIs_verify_fingerprint(true);
								UserBean.getInstance().save();
							}
						} else {
							if (reviseNeeknamePopup != null) {
								reviseNeeknamePopup.showWarm(true);
							}
							if (type == SetPwdEvent.Type.CLOSE) {
								isCanSwitch = false;
								mSwitchMessage.setChecked(true);
								isCanSwitch = true;
							} else if (type == SetPwdEvent.Type.FINGERPRINT) {
								isCanFPSwitch = false;
								switchFingerprint.setChecked(false);
								isCanFPSwitch = true;
							}
						}
					}
				});
		addSubscrebe(subscription);
	}

	/**
	 * Opens the ADD popup centred on set_pwd, raised by 300 pixels, with the window dimmed to
	 * alpha 0.7; on dismiss the window returns to alpha 1 and the dim flag is cleared.
	 * showVerifyFingerprint and checkPwd() repeat this with the FINGERPRINT and CLOSE types.
	 */
	private void showSetPwd() {
		if (reviseNeeknamePopup != null && reviseNeeknamePopup.isShowing()) {
			reviseNeeknamePopup.dismiss();
		}
		reviseNeeknamePopup = new SetPwdPopup(LockPwdActivity.this, SetPwdEvent.Type.ADD);
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = 0.7f;
		getWindow().setAttributes(lp);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		reviseNeeknamePopup.showAtLocation((View) findViewById(R.id.set_pwd), Gravity.CENTER, 0, -300);
		reviseNeeknamePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				WindowManager.LayoutParams lp = getWindow().getAttributes();
				lp.alpha = 1f;
				getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
				getWindow().setAttributes(lp);
			}
		});
		reviseNeeknamePopup.showInput();
	}
	private void showVerifyFingerprint() {
		if (reviseNeeknamePopup != null && reviseNeeknamePopup.isShowing()) {
			reviseNeeknamePopup.dismiss();
		}
		reviseNeeknamePopup = new SetPwdPopup(LockPwdActivity.this, SetPwdEvent.Type.FINGERPRINT);
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = 0.7f;
		getWindow().setAttributes(lp);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		reviseNeeknamePopup.showAtLocation((View) findViewById(R.id.set_pwd), Gravity.CENTER, 0, -300);
		reviseNeeknamePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				WindowManager.LayoutParams lp = getWindow().getAttributes();
				lp.alpha = 1f;
				getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
				getWindow().setAttributes(lp);
			}
		});
		reviseNeeknamePopup.showInput();
	}

	/**
	 * This overload only opens the CLOSE popup; the password the user enters comes back through
	 * SetPwdEvent to checkPwd(String, Type).
	 */
	private void checkPwd() {
		if (reviseNeeknamePopup != null && reviseNeeknamePopup.isShowing()) {
			reviseNeeknamePopup.dismiss();
		}
		reviseNeeknamePopup = new SetPwdPopup(LockPwdActivity.this, SetPwdEvent.Type.CLOSE);
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = 0.7f;
		getWindow().setAttributes(lp);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		reviseNeeknamePopup.showAtLocation((View) findViewById(R.id.set_pwd), Gravity.CENTER, 0, -300);
		reviseNeeknamePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				WindowManager.LayoutParams lp = getWindow().getAttributes();
				lp.alpha = 1f;
				getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
				getWindow().setAttributes(lp);
			}
		});
		reviseNeeknamePopup.showInput();
	}

	/**
	 * Dispatches by view id. Turning fingerprint on resets the switch to off and asks for the
	 * password, while turning it off saves the flag at once. For the auth switch: with no stored
	 * password the switch is reset to off and a new password is requested. With a password,
	 * turning on calls updateHasStatus at once, and turning off resets the switch to on and asks
	 * for the password.
	 */
	CompoundButton.OnCheckedChangeListener switchListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			switch (buttonView.getId()){
				case R.id.switch_fingerprint:
					if (!isCanFPSwitch) {
						break;
					}
					if (isChecked) {
						isCanFPSwitch = false;
						switchFingerprint.setChecked(false);
						isCanFPSwitch = true;
						showVerifyFingerprint();
					} else {
						UserBean.getInstance().setIs_verify_fingerprint(false);
						UserBean.getInstance().save();
					}
					break;
				case R.id.switch_message:
					if (!isCanSwitch) {
						break;
					}
					if (!has_device_auth_password) {
						isCanSwitch = false;
						mSwitchMessage.setChecked(false);
						isCanSwitch = true;
						showSetPwd();
					} else {
						if (isChecked) {
							updateHasStatus(OPEN_AUTH, true);
						} else {
							isCanSwitch = false;
							mSwitchMessage.setChecked(true);
							isCanSwitch = true;
							checkPwd();
						}
					}
					break;
			}

		}
	};

	/**
	 * Sends a new password with authAdd. On success it dismisses the popup and calls
	 * updateStatus(OPEN_AUTH). An error or a non-success reply shows a toast and leaves the auth
	 * switch off.
	 */
	private void setPwd(String pwd) {
		Subscription subscription = RetrofitHelper.getInstance().authAdd(pwd)
				.compose(RxUtil.<DataInfo>rxSchedulerHelper())
				.subscribe(new CommonSubscriber<DataInfo>() {
					@Override
					public void onError(Throwable e) {
						showToast(R.string.warm_pwd_set_fail);
						isCanSwitch = false;
						mSwitchMessage.setChecked(false);
						isCanSwitch = true;
					}

					@Override
					public void onNext(DataInfo dataInfo) {
						if (dataInfo.success()) {
							if (reviseNeeknamePopup != null) {
								reviseNeeknamePopup.dismiss();
							}
							updateStatus(OPEN_AUTH);
						} else {
							showToast(dataInfo.msg());
							isCanSwitch = false;
							mSwitchMessage.setChecked(false);
							isCanSwitch = true;
						}
					}
				});
		addSubscrebe(subscription);
	}


	/**
	 * Runs after a password is created. On success it marks the password as existing, turns the
	 * auth switch on, enables the fingerprint row and saves both flags to UserBean; otherwise the
	 * switch stays off. The server message is shown as a toast whenever a reply arrives.
	 */
	public void updateStatus(int status) {
		Subscription subscription = RetrofitHelper.getInstance().updateStatus(status)
				.compose(RxUtil.<DataInfo>rxSchedulerHelper())
				.subscribe(new CommonSubscriber<DataInfo>() {


					@Override
					public void onError(Throwable e) {
						doFailed();
						showError(e.getMessage());
						isCanSwitch = false;
						mSwitchMessage.setChecked(false);
						isCanSwitch = true;
					}

					@Override
					public void onNext(DataInfo dataInfo) {
						dismiss();
						showToast(dataInfo.msg());
						if (dataInfo.success()) {
							has_device_auth_password = true;
							isCanSwitch = false;
							mSwitchMessage.setChecked(true);
							isCanSwitch = true;
							switchFingerprint.setEnabled(true);
							switchFingerprint.setClickable(true);
							tvFingerprint.setEnabled(true);
							UserBean.getInstance().setHas_device_auth_password(true);
							UserBean.getInstance().setIs_operate_device_auth(true);
							UserBean.getInstance().save();
						} else {
							isCanSwitch = false;
							mSwitchMessage.setChecked(false);
							isCanSwitch = true;

						}
					}
				});
		addSubscrebe(subscription);
	}


	/**
	 * Sends the status, then on success stores b as is_operate_device_auth and sets the switch to
	 * b. Turning off also clears and disables fingerprint verification; turning on enables the
	 * fingerprint row only if biometric prompts are usable. Any failure shows a toast and sets the
	 * switch to !b. For example, closing with b=false and getting a network error leaves the
	 * switch on.
	 */
	public void updateHasStatus(int status, final boolean b) {
		Subscription subscription = RetrofitHelper.getInstance().updateStatus(status)
				.compose(RxUtil.<DataInfo>rxSchedulerHelper())
				.subscribe(new CommonSubscriber<DataInfo>() {


					@Override
					public void onError(Throwable e) {
						showToast(R.string.warm_pwd_set_status_fail);
						dismiss();
						isCanSwitch = false;
						mSwitchMessage.setChecked(!b);
						isCanSwitch = true;
					}

					@Override
					public void onNext(DataInfo dataInfo) {
						dismiss();
						if (dataInfo.success()) {
							UserBean.getInstance().setIs_operate_device_auth(b);
							if (!b) {
								UserBean.getInstance().setIs_verify_fingerprint(false);
								// This call is not guarded, so if the switch was on,
								// switchListener also sees the change to off and saves
								// is_verify_fingerprint as false.
								switchFingerprint.setChecked(false);
								switchFingerprint.setEnabled(false);
								switchFingerprint.setClickable(false);
								tvFingerprint.setEnabled(false);
							} else {
								if (biometricPromptManager.isBiometricPromptEnable()) {
									switchFingerprint.setEnabled(true);
									switchFingerprint.setClickable(true);
									tvFingerprint.setEnabled(true);
								} else {
									switchFingerprint.setEnabled(false);
									switchFingerprint.setClickable(false);
									tvFingerprint.setEnabled(false);
								}
							}

							UserBean.getInstance().save();
							isCanSwitch = false;
							mSwitchMessage.setChecked(b);
							isCanSwitch = true;
						} else {
							showToast(R.string.warm_pwd_set_status_fail);
							isCanSwitch = false;
							mSwitchMessage.setChecked(!b);
							isCanSwitch = true;
						}
					}
				});
		addSubscrebe(subscription);
	}


	/**
	 * A fingerprint-row click only shows a toast, and only when hardware and a secure keyguard
	 * exist but no fingerprint is enrolled.
	 */
	@OnClick({R.id.iv_back, R.id.re_revise_pwd,R.id.fl_fingerprint})
	public void onViewClicked(View view) {
		switch (view.getId()) {
			case R.id.iv_back:
				finish();
				break;
			case R.id.re_revise_pwd:
				RevisePwdActivity.toActivity(this);
				break;
			case R.id.fl_fingerprint:
				if (biometricPromptManager.isAboveApi23()&&biometricPromptManager.isHardwareDetected()&&biometricPromptManager.isKeyguardSecure()){
					if (!biometricPromptManager.hasEnrolledFingerprints()){
						showToast(R.string.warm_no_fingerprint_add);
					}
				}
				break;

		}
	}

}
