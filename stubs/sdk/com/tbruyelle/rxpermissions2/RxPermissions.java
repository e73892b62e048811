// Stand-in for the RxPermissions library (com.tbruyelle.rxpermissions2): asks through the activity's runtime-permission request.
package com.tbruyelle.rxpermissions2;

import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;

public class RxPermissions {
    private static final String TAG = "RxPermissions";
    private final FragmentActivity activity;
    private boolean logging;

    public RxPermissions(FragmentActivity activity) {
        this.activity = activity;
    }

    public void setLogging(boolean logging) {
        this.logging = logging;
    }

    /** Emits one Permission per name, in the given order, asking the user for those not yet granted. */
    public Observable<Permission> requestEach(final String... names) {
        return Observable.create(emitter -> {
            List<String> missing = new ArrayList<>();
            for (String name : names) {
                if (ContextCompat.checkSelfPermission(activity, name) != PackageManager.PERMISSION_GRANTED) {
                    missing.add(name);
                }
            }
            if (missing.isEmpty()) {
                emit(names, emitter, null, new String[0], new int[0]);
                return;
            }
            if (logging) Log.d(TAG, "requesting " + missing);
            FragmentManager fm = activity.getSupportFragmentManager();
            // The library keeps a pending subject per permission name; this stub keeps one
            // emitter, so asking again before an answer arrives replaces the earlier request.
            Requester requester = (Requester) fm.findFragmentByTag(TAG);
            if (requester == null) {
                requester = new Requester();
                fm.beginTransaction().add(requester, TAG).commitNow();
            }
            requester.owner = this;
            requester.names = names;
            requester.emitter = emitter;
            requester.requestPermissions(missing.toArray(new String[0]), 42);
        });
    }

    /** The answers given in results count for the names asked; the others were granted before. */
    private void emit(String[] names, ObservableEmitter<Permission> emitter, Fragment asker, String[] asked, int[] results) {
        List<String> askedList = Arrays.asList(asked);
        for (String name : names) {
            int i = askedList.indexOf(name);
            boolean granted = i < 0 || i >= results.length
                    ? ContextCompat.checkSelfPermission(activity, name) == PackageManager.PERMISSION_GRANTED
                    : results[i] == PackageManager.PERMISSION_GRANTED;
            boolean rationale = !granted && asker != null && asker.shouldShowRequestPermissionRationale(name);
            if (logging) Log.d(TAG, name + (granted ? " granted" : " denied"));
            emitter.onNext(new Permission(name, granted, rationale));
        }
        emitter.onComplete();
    }

    /** Headless fragment that receives the activity's permission answer. */
    public static class Requester extends Fragment {
        RxPermissions owner;
        String[] names;
        ObservableEmitter<Permission> emitter;

        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
            // The request code is not checked here, unlike the library's fragment, which ignores
            // answers to codes other than 42.
            if (emitter != null && !emitter.isDisposed()) owner.emit(names, emitter, this, permissions, grantResults);
            emitter = null;
        }
    }
}
