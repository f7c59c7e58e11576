// Stand-in for RxPermissions (RxJava 1 line, not served): asks Android for the permissions and emits
// true once when all are granted, false otherwise. Missing ones are requested through a headless
// fragment that hands on the answer.
package com.tbruyelle.rxpermissions;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.subjects.PublishSubject;

public class RxPermissions {
    private static final String TAG = "RxPermissions";
    private final Activity activity;

    public RxPermissions(Activity activity) {
        this.activity = activity;
    }

    public Observable<Boolean> request(String... permissions) {
        List<String> missing = new ArrayList<>();
        for (String p : permissions) {
            if (ContextCompat.checkSelfPermission(activity, p) != PackageManager.PERMISSION_GRANTED) missing.add(p);
        }
        if (missing.isEmpty()) return Observable.just(true);
        // Gives false without asking when the activity is not a FragmentActivity, unlike
        // RxPermissions, which asks from any Activity.
        if (!(activity instanceof FragmentActivity)) return Observable.just(false);
        RequestFragment f = new RequestFragment();
        ((FragmentActivity) activity).getSupportFragmentManager().beginTransaction().add(f, TAG).commitNow();
        // Asks at once, not on subscription as RxPermissions does, so a subscriber added after the
        // answer gets only completion.
        f.requestPermissions(missing.toArray(new String[0]), 42);
        return f.result;
    }

    public static class RequestFragment extends Fragment {
        final PublishSubject<Boolean> result = PublishSubject.create();

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            boolean all = grantResults.length > 0;
            for (int g : grantResults) all &= g == PackageManager.PERMISSION_GRANTED;
            result.onNext(all);
            result.onCompleted();
            getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }
}
