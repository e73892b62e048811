/*
 * Sets up the app-wide libraries and the database once per process. It then counts started
 * activities so that other code can ask whether the app is in the foreground. getDaoSession hands
 * out the one DaoSession made here. Of the lifecycle callbacks, only start and stop do any work;
 * the others are empty.
 */
package cn.bralavia.usercarnations.base;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import cn.bralavia.usercarnations.model.DaoMaster;
import cn.bralavia.usercarnations.model.DaoSession;
import cn.jpush.android.api.JPushInterface;

import com.baidu.mapapi.SDKInitializer;
import com.blankj.utilcode.util.Utils;

public class MyApplication extends Application implements Application.ActivityLifecycleCallbacks {
    private DaoSession daoSession;
    // Activities started and not yet stopped; above 0 the app is in the foreground.
    private int startedCount;

    @Override
    public void onCreate() {
        super.onCreate();
        Utils.init(this);
        JPushInterface.init(this);
        SDKInitializer.initialize(this);
        // greenDAO's DevOpenHelper opens or creates usercarnations.db, and on a schema version
        // change it drops and recreates all tables, which loses rows such as stored CommonTypeBean
        // counts.
        DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(this, "usercarnations.db");
        daoSession = new DaoMaster(helper.getWritableDb()).newSession();
        registerActivityLifecycleCallbacks(this);
    }

    public DaoSession getDaoSession() {
        return daoSession;
    }

    public boolean isForeground() {
        return startedCount > 0;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // When one screen opens another, the new one starts before the old one stops. The count
        // goes 1, 2, 1 and so never drops to 0 during the switch.
        startedCount++;
    }

    @Override
    public void onActivityStopped(Activity activity) {
        startedCount--;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
