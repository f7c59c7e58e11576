/*
 * Shows doorbell record images and videos read from a local per-device folder, with one row per
 * date subfolder and a nested three-column grid of that folder's files. init builds the adapters
 * and starts the first load. Pull-to-refresh reloads page one through getDoorbellRecordImgs() and
 * load-more asks for the next page through getMoreImgs(); both go through the four-argument
 * loader, which answers its listener synchronously. Choose mode shows checkboxes and a bottom bar
 * whose select-all and delete act on the selected flags of the records in mImgDatas. Deletion
 * removes files and cached thumbnails on a worker thread, then refreshes.
 */
package com.selnolix.safe.kangjia.device.cateye.fragment;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import cn.garlefen.nimlib.entity.Doorbell;
import cn.garlefen.nimlib.http.OnHttpRequestListener;

import com.selnolix.safe.R;
import com.selnolix.safe.kangjia.device.cateye.activity.PicActivity;
import com.selnolix.safe.kangjia.device.cateye.activity.VideoActivity;
import com.selnolix.safe.kangjia.device.cateye.base.BaseCateyePushFragment;
import com.selnolix.safe.kangjia.device.cateye.bean.DoorbellImgRecord;
import com.selnolix.safe.kangjia.device.cateye.utils.FileUtil;
import com.selnolix.safe.utils.PictureUtils;
import com.selnolix.safe.utils.UIUtils;
import com.selnolix.safe.widget.CommonPopupWindow;
import com.mcxtzhang.commonadapter.rv.CommonAdapter;
import com.mcxtzhang.commonadapter.rv.ViewHolder;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class DoorbellRecordImgFragment extends BaseCateyePushFragment {

    /**
     * Built anew each time delete is tapped and kept in a field so its own button handler can
     * dismiss it.
     */
    CommonPopupWindow commonPopupWindow;
    @BindView(R.id.rv_content)
    RecyclerView rvContent;
    @BindView(R.id.srl_refresh)
    SmartRefreshLayout srlRefresh;
    @BindView(R.id.ll_none)
    LinearLayout llNone;

    /**
     * Outer adapter: each item is one date group, and binding it sets up that row's inner grid.
     */
    CommonAdapter<List<DoorbellImgRecord>> commonAdapter;
    private Doorbell mDoorbell;
    /**
     * Inner grid adapters cached by date folder name, so a row rebound for the same date reuses
     * its adapter and only swaps in the new record list.
     */
    Map<String, CommonAdapter> adapterMap;
    /**
     * Backing list shared with commonAdapter: a refresh replaces its contents in place and
     * load-more appends to it, so the adapter sees changes after notifyDataSetChanged.
     */
    List<List<DoorbellImgRecord>> mImgDatas;
    Map<String, GridLayoutManager> gridLayoutManagerMap;
    @BindView(R.id.cb_choose_all)
    CheckBox cbChooseAll;
    @BindView(R.id.ll_all_choose)
    LinearLayout llAllChoose;
    @BindView(R.id.ll_delete)
    LinearLayout llDelete;
    @BindView(R.id.fl_bottom)
    FrameLayout flBottom;

    /**
     * Last page loaded. A refresh sets it to 1, and it goes up only after a load-more succeeds, so
     * a failed load-more retries the same page.
     */
    private int mPage;
    /**
     * Counted in non-empty date groups, not in files.
     */
    private int mPageSize = 5;//每页条数
    private boolean mHasNext;//是否还有下一页

    @Override
    public void init() {
        // The maps and the backing list must exist before the first bind or load, so they are
        // created before the adapter and listeners.
        adapterMap = new HashMap<>();
        gridLayoutManagerMap = new HashMap<>();
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Every load reads this doorbell's device id, so the "doorbell" argument has to be
            // set.
            mDoorbell = (Doorbell) bundle.getSerializable("doorbell");
        }
        mImgDatas = new ArrayList<>();
        commonAdapter = new CommonAdapter<List<DoorbellImgRecord>>(getActivity(), mImgDatas, R.layout.adapter_cat_eye_push_img) {
            @Override
            public void convert(final ViewHolder viewHolder, final List<DoorbellImgRecord> doorbellImgRecords) {
                // The loader never returns an empty group, and every record in a group carries its
                // folder name as the date, so the first record names the row.
                final String date = doorbellImgRecords.get(0).getDate();
                viewHolder.setText(R.id.adapter_tv_data, date);
                // The per-row choose-all button shows only in choose mode and only sets flags to
                // true.
                viewHolder.setVisible(R.id.adapter_tv_choose_all,isChoose());
                viewHolder.setOnClickListener(R.id.adapter_tv_choose_all, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int size =doorbellImgRecords.size();
                        for(int i=0;i<size;i++){
                            doorbellImgRecords.get(i).setSelect(true);
                        }
                        // Rebinding the outer adapter redraws the nested grids, whose checkboxes
                        // read isSelect.
                        commonAdapter.notifyDataSetChanged();

                    }
                });
                CommonAdapter<DoorbellImgRecord> adapter = adapterMap.get(date);
                if (adapter == null) {
                    adapter = new CommonAdapter<DoorbellImgRecord>(getActivity(), doorbellImgRecords, R.layout.adapter_item_cat_eye_push_img) {
                        @Override
                        public void convert(final ViewHolder viewHolder, final DoorbellImgRecord doorbellImgRecord) {
                            viewHolder.setVisible(R.id.adapter_push_img_cb, isChoose());
                            viewHolder.setChecked(R.id.adapter_push_img_cb, doorbellImgRecord.isSelect());
                            ImageView imageView = viewHolder.getView(R.id.adapter_push_img);
                            // The path tag lets the background thumbnail task check that this
                            // recycled view still shows the same video before it sets the bitmap.
                            imageView.setTag(doorbellImgRecord.getFilePath());
                            if (!TextUtils.isEmpty(doorbellImgRecord.getFilePath())) {
                                // Videos show the play overlay and use a cached PNG named after
                                // the video file, e.g. "x.mp4" maps to "x.mp4.png" in the
                                // thumbnail folder; deleteChoose builds the same name to remove
                                // it.
                                if (doorbellImgRecord.getFilePath().endsWith(".MP4") || doorbellImgRecord.getFilePath().endsWith(".mp4")) {
                                    viewHolder.setVisible(R.id.adapter_push_img_play, true);
                                    String fileName = new File(doorbellImgRecord.getFilePath()).getName();
                                    File file = new File(FileUtil.getBaseThumbnailFileSrc() + File.separator + fileName + ".png");
                                    if (file.exists()) {
                                        Picasso.get().load("file://" + file.getPath()).resizeDimen(R.dimen.dp_130, R.dimen.dp_90).into(imageView);
                                    } else {
                                        // With no cached thumbnail yet, a frame is extracted in
                                        // the background, and that task also writes the file so
                                        // the next bind takes the Picasso branch.
                                        getNetVideoBitmap(doorbellImgRecord.getFilePath(), imageView, file.getPath());
                                    }

                                } else {
                                    viewHolder.setVisible(R.id.adapter_push_img_play, false);
                                    Picasso.get().load("file://" + doorbellImgRecord.getFilePath()).resizeDimen(R.dimen.dp_130, R.dimen.dp_90).into(imageView);
                                }
                            }

                            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // In choose mode a tap toggles the record's flag and updates
                                    // only this checkbox; otherwise it opens the video or picture
                                    // viewer, chosen by extension.
                                    if (isChoose()) {
                                        doorbellImgRecord.setSelect(!doorbellImgRecord.isSelect());
                                        viewHolder.setChecked(R.id.adapter_push_img_cb, doorbellImgRecord.isSelect());
                                    } else {
                                        String path = doorbellImgRecord.getFilePath();
                                        if (path.endsWith(".MP4") || path.endsWith(".mp4")) {
                                            VideoActivity.toActivity(getActivity(), doorbellImgRecord.getFilePath(), false);
                                        } else {
                                            PicActivity.toActivity(getActivity(), path, false);
                                        }
                                    }
                                }
                            });
                        }
                    };
                    adapterMap.put(date, adapter);
                }
                // setDatas runs even for a cached adapter because each load builds new group
                // lists, and the cached adapter would otherwise keep showing the old ones.
                adapter.setDatas(doorbellImgRecords);
                GridLayoutManager gridLayoutManager = gridLayoutManagerMap.get(date);
                if (gridLayoutManager == null) {
                    // A new three-column manager is made when none is found for the date, since
                    // one layout manager can serve only one RecyclerView.
                    gridLayoutManager = new GridLayoutManager(getActivity(), 3);
                }
                RecyclerView recyclerView = viewHolder.getView(R.id.adapter_recyclerView);
                recyclerView.setLayoutManager(gridLayoutManager);
                recyclerView.setAdapter(adapter);
                adapter.notifyDataSetChanged();
            }
        };

        // This listener also fires on programmatic setChecked calls, and it acts only in choose
        // mode.
        cbChooseAll.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChoose()) {
                    setAllSelect(cbChooseAll.isChecked());
                    commonAdapter.notifyDataSetChanged();
                }
            }
        });

        rvContent.setLayoutManager(new LinearLayoutManager(getActivity()));
        rvContent.setAdapter(commonAdapter);
        srlRefresh.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                getDoorbellRecordImgs();
            }
        });
        srlRefresh.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                getMoreImgs();
            }
        });
        // Loads page one once the adapters and listeners are in place.
        getDoorbellRecordImgs();
    }

    @Override
    public void setChoose(boolean choose) {
        // super.setChoose runs first so that isChoose already reports the new mode to the checkbox
        // listener and to the rebind below.
        super.setChoose(choose);
        flBottom.setVisibility(choose ? View.VISIBLE : View.GONE);
        // Leaving choose mode clears every selection and the select-all box, so choose mode starts
        // with nothing selected next time.
        if (!choose) {
            setAllSelect(false);
            cbChooseAll.setChecked(false);
        }
        commonAdapter.notifyDataSetChanged();
    }


    /**
     * Sets the flag on every record in every loaded group and skips null groups; callers must
     * notify the adapter afterwards.
     */
    private void setAllSelect(boolean isSelect) {
        int size = mImgDatas.size();
        for (int i = 0; i < size; i++) {
            List<DoorbellImgRecord> records = mImgDatas.get(i);
            if (records != null) {
                int s = records.size();
                for (int j = 0; j < s; j++) {
                    mImgDatas.get(i).get(j).setSelect(isSelect);
                }
            }
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_doorbell_record_msg;
    }

    @Override
    public boolean existDatas() {
        return false;
    }

    @OnClick({R.id.ll_all_choose, R.id.ll_delete})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.ll_all_choose:
                // Tapping the row flips the box and applies the new state to all loaded records.
                cbChooseAll.setChecked(!cbChooseAll.isChecked());
                setAllSelect(cbChooseAll.isChecked());
                commonAdapter.notifyDataSetChanged();
                break;
            case R.id.ll_delete:
                showDeleteDialog();
                break;
        }

    }

    /**
     * Reloads from page one and replaces the whole list. On failure, such as a missing or empty
     * folder, the old list stays and only the refresh spinner stops.
     */
    public void getDoorbellRecordImgs() {
        mPage = 1;
        getDoorbellRecordImgs(mDoorbell.getDeviceId(), mPage, mPageSize, new OnHttpRequestListener<List<List<DoorbellImgRecord>>>() {
            @Override
            public void onFailure(int code, String desc) {
                mHasNext = false;
                srlRefresh.finishRefresh();
            }

            @Override
            public void onSuccess(List<List<DoorbellImgRecord>> lists) {
                srlRefresh.finishRefresh();
                mImgDatas.clear();
                mImgDatas.addAll(lists);
                // The freshly built records also get selected while select-all is checked, so the
                // box stays consistent with the flags.
                if (isChoose() && cbChooseAll.isChecked()) {
                    setAllSelect(true);
                }
                commonAdapter.notifyDataSetChanged();
                // The empty view shows when no group was found, which includes a successful load
                // that returns zero groups.
                llNone.setVisibility(mImgDatas.size() > 0 ? View.GONE : View.VISIBLE);
                mHasNext = true;
            }
        });
    }


    public void getMoreImgs() {
        // Asks for the page after mPage; mPage itself moves up only in onSuccess.
        getDoorbellRecordImgs(mDoorbell.getDeviceId(), mPage + 1, mPageSize, new OnHttpRequestListener<List<List<DoorbellImgRecord>>>() {
            @Override
            public void onFailure(int code, String desc) {
                mHasNext = false;
                srlRefresh.finishLoadmore();
            }

            @Override
            public void onSuccess(List<List<DoorbellImgRecord>> lists) {
                mPage++;
                mHasNext = true;
                mImgDatas.addAll(lists);
                // Newly appended groups inherit an active "select all"; groups already shown keep
                // the user's choice.
                if (isChoose() && cbChooseAll.isChecked()) {
                    for (List<DoorbellImgRecord> records : lists) {
                        for (DoorbellImgRecord record : records) record.setSelect(true);
                    }
                }
                commonAdapter.notifyDataSetChanged();
                srlRefresh.finishLoadmore();
            }
        });
    }

    /**
     * Builds one page of groups from the device's record folder. Each date subfolder holding at
     * least one matching file becomes a group, in the order FileUtil.orderByDate gives. It calls
     * onFailure(-1, "") when the path is empty, when the folder is missing or empty, or when the
     * page starts past the folder's entry count; otherwise it calls onSuccess, possibly with an
     * empty list.
     */
    public void getDoorbellRecordImgs(String deviceId, int page, int pageSize, OnHttpRequestListener<List<List<DoorbellImgRecord>>> onHttpRequestListener) {
        String path = FileUtil.getDoorBellRecordFileSrc(deviceId);
        if (TextUtils.isEmpty(path)) {
            onHttpRequestListener.onFailure(-1, "");
            return;
        }
        File file = new File(path);
        if (!file.exists() || file.list() == null || file.list().length == 0) {
            onHttpRequestListener.onFailure(-1, "");
            return;
        }
        // Early exit on the raw entry count: with 8 entries and pageSize 5, page 2 (start 5)
        // passes and page 3 (start 10) fails.
        if ((page - 1) * pageSize > file.list().length) {
            onHttpRequestListener.onFailure(-1, "");
            return;
        }
        // Paging counts non-empty groups in this date-ordered array.
        File[] files = FileUtil.orderByDate(file);
        List<List<DoorbellImgRecord>> allLists = new ArrayList<>();
        int index = 0;
        // For page 3 with pageSize 5, the first 10 non-empty groups are skipped and groups 11 to
        // 15 are returned.
        int skip = (page - 1) * pageSize;
        for (int i = 0; i < files.length; i++) {
            Log.e("12313", "-[==" + files[i]);
            File fileD = new File(file.getAbsoluteFile() + File.separator + files[i].getName());
            if (!fileD.exists() || fileD.list() == null || fileD.list().length == 0) {
                continue;
            }
            List<DoorbellImgRecord> doorbellImgRecords = new ArrayList<>();
            for (int j = 0; j < fileD.list().length; j++) {
                // Only ".jpg", ".png" and lowercase ".mp4" are collected. A folder with none of
                // these is skipped.
                if (fileD.list()[j].endsWith(".jpg") || fileD.list()[j].endsWith(".png") || fileD.list()[j].endsWith(".mp4")) {
                    DoorbellImgRecord doorbellImgRecord = new DoorbellImgRecord();
                    // The folder name becomes the record's date, which the outer row shows as its
                    // header and uses as its adapterMap key.
                    doorbellImgRecord.setDate(files[i].getName());
                    File imgFile = new File(fileD.getAbsolutePath() + File.separator + fileD.list()[j]);
                    doorbellImgRecord.setFilePath(imgFile.getAbsolutePath());
                    doorbellImgRecords.add(doorbellImgRecord);
                }
            }
            if (doorbellImgRecords.isEmpty()) {
                continue;
            }
            // Groups shown on earlier pages are passed over.
            if (skip > 0) {
                skip--;
                continue;
            }
            allLists.add(doorbellImgRecords);
            index++;
            // Stops once pageSize groups are gathered; a short last page simply ends with the
            // array.
            if (index == pageSize) {
                break;
            }
        }
        onHttpRequestListener.onSuccess(allLists);
    }

    @Override
    public void deleteChoose() {
        // Gathers the selected records from all loaded groups into a separate list that is handed
        // to the worker thread.
        final List<DoorbellImgRecord> recordList = new ArrayList<>();
        int size = mImgDatas.size();
        for (int i = 0; i < size; i++) {
            List<DoorbellImgRecord> records = mImgDatas.get(i);
            if (records != null) {
                int s = records.size();
                for (int j = 0; j < s; j++) {
                    if (records.get(j).isSelect()) {
                        recordList.add(records.get(j));
                    }
                }
            }
        }
        // With nothing selected, only a toast appears, and no loading dialog or thread starts.
        if (recordList.size() <= 0) {
            showToast(getString(R.string.cat_eye_push_msg_tips_no_choose_delete));
            return;
        }
        showLoadingDialog();
        // Created on the calling UI thread, so the posted callback runs there after all files are
        // handled.
        final Handler handler = new Handler();
        new Thread(new Runnable() {
            @Override
            public void run() {
                Iterator<DoorbellImgRecord> it = recordList.iterator();
                while (it.hasNext()) {
                    DoorbellImgRecord doorbellImgRecord = it.next();
                    File file = new File(doorbellImgRecord.getFilePath());
                    // Uses the same thumbnail naming as the grid bind, so a video's cached PNG is
                    // removed along with it.
                    File thumbFile = new File(FileUtil.getBaseThumbnailFileSrc() + File.separator + file.getName()+".png");
                    file.delete();
                    if(thumbFile.exists()){
                        thumbFile.delete();
                    }
                    // This empties only the local copy; mImgDatas is rebuilt by the refresh that
                    // follows.
                    it.remove();
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        dismiss();
                        // autoRefresh triggers the refresh listener, which reloads page one from
                        // disk without the removed files.
                        srlRefresh.autoRefresh();
                    }
                });
            }
        }).start();
    }

    /**
     * Extracts a video frame on a new thread, scales it to the 130 by 90 dp thumbnail size, shows
     * it if the view's tag still equals videoUrl, and saves it to savePath. When no frame can be
     * read, nothing is shown or saved.
     */
    public void getNetVideoBitmap(final String videoUrl, final ImageView imageView, final String savePath) {
        final Bitmap[] bitmap = {null};
        final Handler handler = new Handler();
        new Thread(new Runnable() {
            @Override
            public void run() {
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                try {
                    //根据文件路径获取缩略图
                    retriever.setDataSource(videoUrl);
                    //获得第一帧图片
                    bitmap[0] = retriever.getFrameAtTime();
                } catch (RuntimeException e) {
                    e.printStackTrace();
                } finally {
                    try {
                        retriever.release();
                    } catch (java.io.IOException ignored) {
                    }
                }
                if (bitmap == null || bitmap[0] == null) {
                    return;
                }
                bitmap[0] = PictureUtils.compressImageFromBitmap(bitmap[0], UIUtils.dip2px(130), UIUtils.dip2px(90));
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The tag check skips views that were recycled for another record while
                        // the frame was being read.
                        if (bitmap[0] != null && videoUrl.equals(imageView.getTag())) {
                            imageView.setImageBitmap(bitmap[0]);
                        }
                    }
                });
                // Saving happens on the worker thread after the post, so the cache file is written
                // whether or not the view still matched.
                PictureUtils.saveBitmap(bitmap[0], savePath);
            }
        }).start();
    }

    private void showDeleteDialog() {
        // The right button confirms the deletion: it runs deleteChoose, then closes the popup.
        commonPopupWindow = new CommonPopupWindow.Builder(getActivity())
                .setTitle(getString(R.string.tips))
                .setContent(getString(R.string.cat_eye_push_msg_popup_tips_delete))
                .setRightBtnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        deleteChoose();
                        commonPopupWindow.dismiss();
                    }
                }).create();
        showPopup(commonPopupWindow);
    }

    private void showPopup(PopupWindow popupWindow) {
        // Dims the activity window to 0.4 alpha while the popup is up; the dismiss listener
        // restores full alpha and clears the dim flag.
        WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
        lp.alpha = 0.4f;
        getActivity().getWindow().setAttributes(lp);
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        // Anchored to the container that holds llNone, centred and lifted 100 pixels.
        popupWindow.showAtLocation((View) llNone.getParent(), Gravity.CENTER, 0, -100);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
                lp.alpha = 1f;
                getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                getActivity().getWindow().setAttributes(lp);
            }
        });

    }

}
