/*
 * Lets a user edit six alarm thresholds and a report interval for one device, send them through
 * RetrofitHelper, and then poll once per second until the device side confirms them or ten ticks
 * pass. Starting values arrive as string extras set by toActivity and are read in init; the user
 * changes the six thresholds only with plus and minus buttons that step by 5 or 10 within per-type
 * bounds, while the interval is typed. Each save copies the pending values into saveSetting and
 * disables its controls, and the save button's disabled state then serves as the in-progress flag
 * checked by every timer tick and poll. A successful confirmation poll moves the pending values
 * into the confirmed fields; running out of ticks puts the confirmed fields back on screen. The
 * report and alarm saves run the same countdown independently, each with its own counter.
 */
package com.selnolix.safe.kangjia.device.activity;

import android.content.Context;
import android.content.Intent;
import android.text.InputFilter;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.selnolix.safe.R;
import com.selnolix.safe.base.BaseActivity;
import com.selnolix.safe.kangjia.bean.DataInfo;
import com.selnolix.safe.kangjia.http.RetrofitHelper;
import com.selnolix.safe.kangjia.http.subscriber.CommonSubscriber;
import com.selnolix.safe.utils.RxUtil;
import com.selnolix.safe.widget.InputFilterMinMax;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

public class PMDeviceSettingActivity extends BaseActivity {


    /**
     * Each of the six measurements has a trio of views: an add button, a TextView holding the
     * current threshold as decimal text, and a reduce button. The middle view's text is the only
     * store of the value being edited, and it is parsed back with Integer.valueOf on every step.
     */
    @BindView(R.id.tv_tips_pm25_add)
    TextView tvPm25Add;
    @BindView(R.id.activity_pm_setting_tv_alarm_pm25)
    TextView tvAlarmPm25;
    @BindView(R.id.tv_tips_pm25_reduce)
    TextView tvPm25Reduce;
    @BindView(R.id.tv_tips_pm10_add)
    TextView tvPm10Add;
    @BindView(R.id.activity_pm_setting_tv_alarm_pm10)
    TextView tvAlarmPm10;
    @BindView(R.id.tv_tips_pm10_reduce)
    TextView tvPm10Reduce;

    @BindView(R.id.tv_tips_tvoc_add)
    TextView tvTvocAdd;
    @BindView(R.id.activity_pm_setting_tv_alarm_tvoc)
    TextView tvAlarmTvoc;
    @BindView(R.id.tv_tips_tvoc_reduce)
    TextView tvTvocReduce;

    @BindView(R.id.tv_tips_co2_add)
    TextView tvCo2Add;
    @BindView(R.id.activity_pm_setting_tv_alarm_co2)
    TextView tvAlarmCo2;
    @BindView(R.id.tv_tips_co2_reduce)
    TextView tvCo2Reduce;

    @BindView(R.id.tv_tips_methanal_add)
    TextView tvMethanalAdd;
    @BindView(R.id.activity_pm_setting_tv_alarm_methanal)
    TextView tvAlarmMethanal;
    @BindView(R.id.tv_tips_methanal_reduce)
    TextView tvMethanalReduce;

    @BindView(R.id.tv_tips_aldehyde_add)
    TextView tvAldehydeAdd;
    @BindView(R.id.activity_pm_setting_tv_alarm_aldehyde)
    TextView tvAlarmAldehyde;
    @BindView(R.id.tv_tips_aldehyde_reduce)
    TextView tvAldehydeReduce;

    /**
     * Report interval controls; the save button's enabled flag marks whether a report-time save is
     * still waiting for confirmation.
     */
    @BindView(R.id.activity_pm_setting_tv_save_report)
    TextView tvSaveReport;
    @BindView(R.id.activity_pm_setting_edit_report)
    EditText editReport;


    /**
     * The alarm save button's enabled flag is the in-progress marker for the alarm-value save;
     * ticks and polls act only while it is disabled.
     */
    @BindView(R.id.activity_pm_setting_tv_save_alarm)
    TextView tvSaveAlarm;
    @BindView(R.id.tv_right)
    TextView tvRight;
    @BindView(R.id.iv_right)
    ImageView ivRight;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.iv_back)
    ImageView ivBack;


    /**
     * Last confirmed values. They are set from the launching intent, replaced only when a
     * confirmation poll succeeds, and written back to the screen when a countdown expires.
     */
    private String device_id, pm25, pm10, tvoc, CO2, methanal, aldehyde, time;
    /**
     * Selectors for add and reduce and keys into saveSetting. They must stay final with literal
     * initializers, because they serve as string switch case labels, which need compile-time
     * constants.
     */
    private final String TYPE_PM25 = "PM2.5";
    private final String TYPE_PM10 = "PM1.0";
    private final String TYPE_TVOC = "TVOC";
    private final String TYPE_CO2 = "CO2";
    private final String TYPE_METHANAL = "methanal";
    private final String TYPE_ALDEHYDE = "aldehyde";
    private final String TYPE_TIME = "time";

    /**
     * Lower bounds for the reduce buttons. A reduce that lands on or below its bound disables that
     * button; for example, PM2.5 at 105 minus 5 gives 100, which is <= 100.
     */
    private final int MIN_PM25 = 100;
    private final int MIN_PM10 = 90;
    private final int MIN_TVOC = 900;
    private final int MIN_CO2 = 900;
    private final int MIN_METHANAL = 140;
    private final int MIN_ALDEHYDE = 440;

    /**
     * Upper bounds for the add buttons, used the same way. For example, methanal at 170 plus 10
     * gives 180, which reaches the bound and disables its add button.
     */
    private final int MAX_PM25 = 120;
    private final int MAX_PM10 = 100;
    private final int MAX_TVOC = 1000;
    private final int MAX_CO2 = 1100;
    private final int MAX_METHANAL = 180;
    private final int MAX_ALDEHYDE = 440;

    /**
     * Number of one-second ticks a save waits for confirmation before reverting.
     */
    private final int TIME_ENABLE = 10;

    /**
     * Remaining ticks for the report and alarm countdowns; each counter is decremented only by its
     * own timer tick.
     */
    private int saveReportTime = TIME_ENABLE;
    private int saveAlarmTime = TIME_ENABLE;


    /**
     * Pending values awaiting confirmation, keyed by the TYPE_ constants. The report save uses the
     * time key and the alarm save uses the six others, so the two countdowns never overwrite each
     * other's entries.
     */
    private HashMap<String, String> saveSetting = new HashMap<>();


    /**
     * Every extra is passed as a string. The six thresholds must be decimal integer text, because
     * init's stepper setup parses them with Integer.valueOf, and a null or non-numeric value makes
     * that parse throw NumberFormatException.
     */
    public static void toActivity(Context mContext, String device_id, String pm25, String pm10, String tvoc, String CO2, String methanal, String aldehyde, String time) {
        Intent intent = new Intent(mContext, PMDeviceSettingActivity.class);
        intent.putExtra("device_id", device_id);
        intent.putExtra("pm25", pm25);
        intent.putExtra("pm10", pm10);
        intent.putExtra("tvoc", tvoc);
        intent.putExtra("CO2", CO2);
        intent.putExtra("methanal", methanal);
        intent.putExtra("aldehyde", aldehyde);
        intent.putExtra("time", time);
        mContext.startActivity(intent);
    }


    @Override
    public int getLayoutId() {
        return R.layout.activity_pmdevice_setting;
    }

    @Override
    public void init() {
        tvTitle.setText(R.string.info_seting_device_parameter);
        device_id = getIntent().getStringExtra("device_id");
        pm25 = getIntent().getStringExtra("pm25");
        pm10 = getIntent().getStringExtra("pm10");
        tvoc = getIntent().getStringExtra("tvoc");
        CO2 = getIntent().getStringExtra("CO2");
        methanal = getIntent().getStringExtra("methanal");
        aldehyde = getIntent().getStringExtra("aldehyde");
        time = getIntent().getStringExtra("time");
        // The interval field gets an InputFilterMinMax built with 1 and 1440; saveReportTime
        // separately ignores an empty field.
        editReport.setFilters(new InputFilter[]{new InputFilterMinMax(1, 1440)});
        tvAlarmPm25.setText(pm25);
        tvAlarmPm10.setText(pm10);
        tvAlarmTvoc.setText(tvoc);
        tvAlarmCo2.setText(CO2);
        tvAlarmMethanal.setText(methanal);
        tvAlarmAldehyde.setText(aldehyde);
        editReport.setText(time);

        // Button states must be computed after the values are displayed, because both methods read
        // the numbers back from the TextViews.
        initAddStutas();
        initReduceStutas();
    }

    @OnClick({R.id.iv_back, R.id.activity_pm_setting_tv_save_alarm, R.id.tv_tips_pm25_add, R.id.tv_tips_pm10_add, R.id.tv_tips_tvoc_add, R.id
            .tv_tips_co2_add, R.id.tv_tips_methanal_add, R.id.tv_tips_aldehyde_add, R.id.tv_tips_pm25_reduce, R.id.tv_tips_pm10_reduce, R.id
            .tv_tips_tvoc_reduce, R.id.tv_tips_co2_reduce, R.id.tv_tips_methanal_reduce, R.id.tv_tips_aldehyde_reduce, R.id
            .activity_pm_setting_tv_save_report})
    public void onViewClicked(View view) {
        // Each add or reduce button passes its own type constant; back closes the screen without
        // saving anything.
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.activity_pm_setting_tv_save_alarm:
                saveAlarmValue();
                break;

            case R.id.tv_tips_pm25_add:
                add(TYPE_PM25);
                break;
            case R.id.tv_tips_pm10_add:
                add(TYPE_PM10);
                break;
            case R.id.tv_tips_tvoc_add:
                add(TYPE_TVOC);
                break;
            case R.id.tv_tips_co2_add:
                add(TYPE_CO2);
                break;
            case R.id.tv_tips_methanal_add:
                add(TYPE_METHANAL);
                break;
            case R.id.tv_tips_aldehyde_add:
                add(TYPE_ALDEHYDE);
                break;


            case R.id.tv_tips_pm25_reduce:
                reduce(TYPE_PM25);
                break;
            case R.id.tv_tips_pm10_reduce:
                reduce(TYPE_PM10);
                break;
            case R.id.tv_tips_tvoc_reduce:
                reduce(TYPE_TVOC);
                break;
            case R.id.tv_tips_co2_reduce:
                reduce(TYPE_CO2);
                break;
            case R.id.tv_tips_methanal_reduce:
                reduce(TYPE_METHANAL);
                break;
            case R.id.tv_tips_aldehyde_reduce:
                reduce(TYPE_ALDEHYDE);
                break;
            case R.id.activity_pm_setting_tv_save_report:
                saveReportTime();
                break;


        }
    }

    /**
     * Enables each add button only if one more step stays within its maximum. It uses the step
     * sizes that add applies: 5 for the two PM types and 10 for the rest. For example, PM2.5 at
     * 115 gives 120, which is not above 120, so add stays enabled; at 116 it gives 121 and add is
     * disabled.
     */
    private void initAddStutas() {
        int pm25 = Integer.valueOf(tvAlarmPm25.getText().toString()) + 5;
        tvPm25Add.setEnabled(pm25 > MAX_PM25 ? false : true);

        int pm10 = Integer.valueOf(tvAlarmPm10.getText().toString()) + 5;
        tvPm10Add.setEnabled(pm10 > MAX_PM10 ? false : true);

        int tvoc = Integer.valueOf(tvAlarmTvoc.getText().toString()) + 10;
        tvTvocAdd.setEnabled(tvoc > MAX_TVOC ? false : true);

        int co2 = Integer.valueOf(tvAlarmCo2.getText().toString()) + 10;
        tvCo2Add.setEnabled(co2 > MAX_CO2 ? false : true);

        int methanal = Integer.valueOf(tvAlarmMethanal.getText().toString()) + 10;
        tvMethanalAdd.setEnabled(methanal > MAX_METHANAL ? false : true);

        int aldehyde = Integer.valueOf(tvAlarmAldehyde.getText().toString()) + 10;
        tvAldehydeAdd.setEnabled(aldehyde > MAX_ALDEHYDE ? false : true);

    }

    /**
     * Mirror of initAddStutas for the reduce buttons: each is enabled only if one step down stays
     * at or above its minimum. For example, CO2 at 910 gives 900, which is allowed, while 905
     * gives 895 and is blocked.
     */
    private void initReduceStutas() {
        int pm25 = Integer.valueOf(tvAlarmPm25.getText().toString()) - 5;
        tvPm25Reduce.setEnabled(pm25 < MIN_PM25 ? false : true);

        int pm10 = Integer.valueOf(tvAlarmPm10.getText().toString()) - 5;
        tvPm10Reduce.setEnabled(pm10 < MIN_PM10 ? false : true);

        int tvoc = Integer.valueOf(tvAlarmTvoc.getText().toString()) - 10;
        tvTvocReduce.setEnabled(tvoc < MIN_TVOC ? false : true);

        int co2 = Integer.valueOf(tvAlarmCo2.getText().toString()) - 10;
        tvCo2Reduce.setEnabled(co2 < MIN_CO2 ? false : true);

        int methanal = Integer.valueOf(tvAlarmMethanal.getText().toString()) - 10;
        tvMethanalReduce.setEnabled(methanal < MIN_METHANAL ? false : true);

        int aldehyde = Integer.valueOf(tvAlarmAldehyde.getText().toString()) - 10;
        tvAldehydeReduce.setEnabled(aldehyde < MIN_ALDEHYDE ? false : true);

    }


    /**
     * Steps one threshold up and disables its add button once the new value reaches the maximum.
     * It also re-enables reduce, since the value just moved up. It does not check the bound before
     * stepping; it relies on the add button already being disabled at the limit. An unmatched type
     * changes nothing.
     */
    private void add(String type) {
        switch (type) {
            case TYPE_PM25:
                int pm25 = Integer.valueOf(tvAlarmPm25.getText().toString()) + 5;
                if (pm25 >= MAX_PM25) tvPm25Add.setEnabled(false);
                tvAlarmPm25.setText(pm25 + "");
                tvPm25Reduce.setEnabled(true);
                break;
            case TYPE_PM10:
                int pm10 = Integer.valueOf(tvAlarmPm10.getText().toString()) + 5;
                if (pm10 >= MAX_PM10) tvPm10Add.setEnabled(false);
                tvAlarmPm10.setText(pm10 + "");
                tvPm10Reduce.setEnabled(true);
                break;
            case TYPE_TVOC:
                int tvoc = Integer.valueOf(tvAlarmTvoc.getText().toString()) + 10;
                if (tvoc >= MAX_TVOC) tvTvocAdd.setEnabled(false);
                tvAlarmTvoc.setText(tvoc + "");
                tvTvocReduce.setEnabled(true);
                break;
            case TYPE_CO2:
                int co2 = Integer.valueOf(tvAlarmCo2.getText().toString()) + 10;
                if (co2 >= MAX_CO2) tvCo2Add.setEnabled(false);
                tvAlarmCo2.setText(co2 + "");
                tvCo2Reduce.setEnabled(true);
                break;
            case TYPE_METHANAL:
                int methanal = Integer.valueOf(tvAlarmMethanal.getText().toString()) + 10;
                if (methanal >= MAX_METHANAL) tvMethanalAdd.setEnabled(false);
                tvAlarmMethanal.setText(methanal + "");
                tvMethanalReduce.setEnabled(true);
                break;
            case TYPE_ALDEHYDE:
                int aldehyde = Integer.valueOf(tvAlarmAldehyde.getText().toString()) + 10;
                if (aldehyde >= MAX_ALDEHYDE) tvAldehydeAdd.setEnabled(false);
                tvAlarmAldehyde.setText(aldehyde + "");
                tvAldehydeReduce.setEnabled(true);
                break;
        }
    }

    /**
     * Steps one threshold down, following add's pattern with the roles swapped. For example, TVOC
     * at 910 becomes 900, which is <= 900, so its reduce button is disabled and add is re-enabled.
     */
    private void reduce(String type) {
        switch (type) {
            case TYPE_PM25:
                int pm25 = Integer.valueOf(tvAlarmPm25.getText().toString()) - 5;
                if (pm25 <= MIN_PM25) tvPm25Reduce.setEnabled(false);
                tvAlarmPm25.setText(pm25 + "");
                tvPm25Add.setEnabled(true);
                break;
            case TYPE_PM10:
                int pm10 = Integer.valueOf(tvAlarmPm10.getText().toString()) - 5;
                if (pm10 <= MIN_PM10) tvPm10Reduce.setEnabled(false);
                tvAlarmPm10.setText(pm10 + "");
                tvPm10Add.setEnabled(true);
                break;
            case TYPE_TVOC:
                int tvoc = Integer.valueOf(tvAlarmTvoc.getText().toString()) - 10;
                if (tvoc <= MIN_TVOC) tvTvocReduce.setEnabled(false);
                tvAlarmTvoc.setText(tvoc + "");
                tvTvocAdd.setEnabled(true);
                break;
            case TYPE_CO2:
                int co2 = Integer.valueOf(tvAlarmCo2.getText().toString()) - 10;
                if (co2 <= MIN_CO2) tvCo2Reduce.setEnabled(false);
                tvAlarmCo2.setText(co2 + "");
                tvCo2Add.setEnabled(true);
                break;
            case TYPE_METHANAL:
                int methanal = Integer.valueOf(tvAlarmMethanal.getText().toString()) - 10;
                if (methanal <= MIN_METHANAL) tvMethanalReduce.setEnabled(false);
                tvAlarmMethanal.setText(methanal + "");
                tvMethanalAdd.setEnabled(true);
                break;
            case TYPE_ALDEHYDE:
                int aldehyde = Integer.valueOf(tvAlarmAldehyde.getText().toString()) - 10;
                if (aldehyde <= MIN_ALDEHYDE) tvAldehydeReduce.setEnabled(false);
                tvAlarmAldehyde.setText(aldehyde + "");
                tvAldehydeAdd.setEnabled(true);
                break;
        }
    }


    /**
     * Starts a report-interval save. An empty field is ignored; otherwise the controls are locked,
     * the counter is reset, the entered text is stashed under the time key and the request is
     * sent. Only a successful response starts the countdown; an error or a failed result unlocks
     * the controls and keeps the typed text.
     */
    private void saveReportTime() {
        if (editReport.getText().toString().equals("")) return;
        setReportEnable(false);
        // Reset before the request, because a previous countdown that ended by confirmation leaves
        // the counter above zero.
        saveReportTime = TIME_ENABLE;
        // Captured here so that checkSaveReportTimeResult commits exactly the value that was sent.
        saveSetting.put(TYPE_TIME, editReport.getText().toString());
        showLoadingDialog();
        Subscription subscription = RetrofitHelper.getInstance().setPMDeviceReportTime(device_id, editReport.getText().toString()).compose(RxUtil
                .<DataInfo>rxSchedulerHelper()).subscribe(new CommonSubscriber<DataInfo>() {
            @Override
            public void onError(Throwable e) {
                dismiss();
                doFailed();
                setReportEnable(true);
            }

            @Override
            public void onNext(DataInfo dataInfo) {
                dismiss();
                // Success here means only that the request was accepted; time is not updated until
                // a confirmation poll succeeds.
                if (dataInfo.success()) {
                    sendTimeReport();
                } else {
                    showToast(dataInfo.msg());
                    setReportEnable(true);
                }
            }
        });
        addSubscrebe(subscription);
    }

    /**
     * One step of the report countdown. With ticks left, it schedules a single one-second timer on
     * the main thread. When that timer fires while the save button is still disabled, it
     * decrements the counter, shows it on the button and hands off to checkSaveReportTimeResult,
     * which schedules the next tick. If a confirmation re-enabled the button in between, the tick
     * does nothing and the chain ends.
     */
    private void sendTimeReport() {
        // Countdown ran out without confirmation: restore the last confirmed value
        if (saveReportTime == 0) {
            editReport.setText(time);
            setReportEnable(true);
            // The button label, which was showing the countdown, goes back to its normal text.
            tvSaveReport.setText(R.string.info_setting_pm25_save_setting);
            return;
        }
        // Timer errors are ignored; the enabled check inside onNext stops a tick from acting after
        // the save has already finished.
        Subscription subscription = Observable.timer(1, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(new
                                                                                                                                CommonSubscriber<Long>() {
                                                                                                                                    @Override
                                                                                                                                    public void onError
                                                                                                                                            (Throwable e) {

                                                                                                                                    }

                                                                                                                                    @Override
                                                                                                                                    public void onNext
                                                                                                                                            (Long aLong) {
                                                                                                                                        if (!tvSaveReport
                                                                                                                                                .isEnabled()) {
                                                                                                                                            saveReportTime--;
                                                                                                                                            tvSaveReport
                                                                                                                                                    .setText(""
                                                                                                                                                            + saveReportTime);
                                                                                                                                            checkSaveReportTimeResult();
                                                                                                                                        }
                                                                                                                                    }
                                                                                                                                });
        addSubscrebe(subscription);
    }

    /**
     * Locks or unlocks the interval field and its save button together. The button's enabled flag
     * is what ticks and polls test to see whether the save is still pending.
     */
    private void setReportEnable(boolean is) {
        tvSaveReport.setEnabled(is);
        editReport.setEnabled(is);
    }

    /**
     * Schedules the next tick before polling, so the countdown advances whether the poll succeeds,
     * fails or never answers; poll errors are ignored. Trace with the counter starting at 10:
     * ticks bring it from 9 down to 0, giving ten polls. At 0, however, sendTimeReport restores
     * the old value and re-enables the button before the tenth poll is sent, so that poll's
     * success is ignored.
     */
    private void checkSaveReportTimeResult() {
        sendTimeReport();
        Subscription subscription = RetrofitHelper.getInstance().setPMDeviceReportTimeResult(device_id).compose(RxUtil
                .<DataInfo>rxSchedulerHelper()).subscribe(new CommonSubscriber<DataInfo>() {
            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(DataInfo dataInfo) {
                // A successful poll commits the pending interval as the new confirmed value. The
                // enabled check drops results that arrive after a timeout or after an earlier
                // confirmation.
                if (dataInfo.success()) {
                    if (!tvSaveReport.isEnabled()) {
                        time = saveSetting.get(TYPE_TIME);
                        editReport.setText(time);
                        setReportEnable(true);
                        tvSaveReport.setText(R.string.info_setting_pm25_save_setting);
                    }
                }
            }
        });
        addSubscrebe(subscription);

    }

    /**
     * Starts an alarm-threshold save. It locks every stepper and the save button, snapshots the
     * six displayed values, resets the counter and sends all six as text. On an error or a failed
     * result, the controls are unlocked and the stepper limits recomputed, leaving the user's
     * edited values on screen.
     */
    private void saveAlarmValue() {
        setAlarmEnable(false);
        saveAlarmSetting();
        saveAlarmTime = TIME_ENABLE;
        showLoadingDialog();
        Subscription subscription = RetrofitHelper.getInstance().setPMDeviceAlarmValue(device_id, tvAlarmPm25.getText().toString(), tvAlarmPm10
                .getText().toString(), tvAlarmTvoc.getText().toString(), tvAlarmCo2.getText().toString(), tvAlarmMethanal.getText().toString(),
                tvAlarmAldehyde.getText().toString()).compose(RxUtil.<DataInfo>rxSchedulerHelper()).subscribe(new CommonSubscriber<DataInfo>() {
            @Override
            public void onError(Throwable e) {
                dismiss();
                doFailed();
                setAlarmEnable(true);
                // setAlarmEnable(true) turns on every stepper, so the limit checks must run after
                // it to disable the steppers that sit at a bound.
                initAddStutas();
                initReduceStutas();
            }

            @Override
            public void onNext(DataInfo dataInfo) {
                dismiss();
                if (dataInfo.success()) {
                    // Unlike the report save, the starting count appears on the button at once,
                    // before the first tick.
                    tvSaveAlarm.setText(saveAlarmTime + "");
                    sendTimeAlarm();
                } else {
                    showToast(dataInfo.msg());
                    setAlarmEnable(true);
                    initAddStutas();
                    initReduceStutas();
                }
            }
        });
        addSubscrebe(subscription);
    }

    /**
     * Same one-second countdown as sendTimeReport, keyed on the alarm save button. On expiry, the
     * six confirmed values replace the unconfirmed edits, and the stepper states are recomputed
     * after the blanket enable.
     */
    private void sendTimeAlarm() {
        // Countdown ran out without confirmation: restore the last confirmed values
        if (saveAlarmTime == 0) {
            tvAlarmPm25.setText(pm25);
            tvAlarmPm10.setText(pm10);
            tvAlarmTvoc.setText(tvoc);
            tvAlarmCo2.setText(CO2);
            tvAlarmMethanal.setText(methanal);
            tvAlarmAldehyde.setText(aldehyde);
            tvSaveAlarm.setText(R.string.info_setting_pm25_save_setting);
            setAlarmEnable(true);
            initAddStutas();
            initReduceStutas();
            return;
        }
        Subscription subscription = Observable.timer(1, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(new
                                                                                                                                CommonSubscriber<Long>() {
                                                                                                                                    @Override
                                                                                                                                    public void onError
                                                                                                                                            (Throwable e) {

                                                                                                                                    }

                                                                                                                                    @Override
                                                                                                                                    public void onNext
                                                                                                                                            (Long aLong) {
                                                                                                                                        // Only a still-disabled save button means the alarm
                                                                                                                                        // save is pending; once it is enabled, late ticks
                                                                                                                                        // neither decrement the counter nor poll again.
                                                                                                                                        if (!tvSaveAlarm
                                                                                                                                                .isEnabled()) {
                                                                                                                                            saveAlarmTime--;
                                                                                                                                            tvSaveAlarm.setText
                                                                                                                                                    ("" + saveAlarmTime);
                                                                                                                                            checkSaveAlarmValueResult();
                                                                                                                                        }
                                                                                                                                    }
                                                                                                                                });
        addSubscrebe(subscription);
    }

    /**
     * Toggles the save button and all twelve steppers together. Enabling ignores the per-type
     * bounds, so callers follow it with initAddStutas and initReduceStutas.
     */
    private void setAlarmEnable(boolean is) {
        tvSaveAlarm.setEnabled(is);
        tvPm25Add.setEnabled(is);
        tvPm10Add.setEnabled(is);
        tvTvocAdd.setEnabled(is);
        tvCo2Add.setEnabled(is);
        tvMethanalAdd.setEnabled(is);
        tvAldehydeAdd.setEnabled(is);
        tvPm25Reduce.setEnabled(is);
        tvPm10Reduce.setEnabled(is);
        tvTvocReduce.setEnabled(is);
        tvCo2Reduce.setEnabled(is);
        tvMethanalReduce.setEnabled(is);
        tvAldehydeReduce.setEnabled(is);
    }

    /**
     * Snapshots the six displayed thresholds so that a later poll commits exactly what was sent,
     * even though the TextViews are overwritten on timeout.
     */
    private void saveAlarmSetting() {
        saveSetting.put(TYPE_PM25, tvAlarmPm25.getText().toString());
        saveSetting.put(TYPE_PM10, tvAlarmPm10.getText().toString());
        saveSetting.put(TYPE_TVOC, tvAlarmTvoc.getText().toString());
        saveSetting.put(TYPE_CO2, tvAlarmCo2.getText().toString());
        saveSetting.put(TYPE_METHANAL, tvAlarmMethanal.getText().toString());
        saveSetting.put(TYPE_ALDEHYDE, tvAlarmAldehyde.getText().toString());
    }

    /**
     * Like checkSaveReportTimeResult, it queues the next tick first and then polls, ignoring poll
     * errors. On success while the save is still pending, the snapshot becomes the confirmed
     * values and is redisplayed, so any later timeout reverts to these.
     */
    private void checkSaveAlarmValueResult() {
        sendTimeAlarm();
        Subscription subscription = RetrofitHelper.getInstance().setPMDeviceAlarmValueResult(device_id).compose(RxUtil
                .<DataInfo>rxSchedulerHelper()).subscribe(new CommonSubscriber<DataInfo>() {
            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(DataInfo dataInfo) {
                if (dataInfo.success()) {
                    if (!tvSaveAlarm.isEnabled()) {
                        tvSaveAlarm.setText(R.string.info_setting_pm25_save_setting);
                        pm25 = saveSetting.get(TYPE_PM25);
                        pm10 = saveSetting.get(TYPE_PM10);
                        tvoc = saveSetting.get(TYPE_TVOC);
                        CO2 = saveSetting.get(TYPE_CO2);
                        methanal = saveSetting.get(TYPE_METHANAL);
                        aldehyde = saveSetting.get(TYPE_ALDEHYDE);
                        tvAlarmPm25.setText(pm25);
                        tvAlarmPm10.setText(pm10);
                        tvAlarmTvoc.setText(tvoc);
                        tvAlarmCo2.setText(CO2);
                        tvAlarmMethanal.setText(methanal);
                        tvAlarmAldehyde.setText(aldehyde);
                        setAlarmEnable(true);
                        initAddStutas();
                        initReduceStutas();
                    }
                }
            }
        });
        addSubscrebe(subscription);
    }
}
