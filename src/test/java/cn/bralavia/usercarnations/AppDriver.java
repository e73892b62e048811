package cn.bralavia.usercarnations;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ClipData;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.blankj.utilcode.util.SPUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import cn.bralavia.usercarnations.common.Contacts;
import cn.bralavia.usercarnations.server.StubServer;

/**
 * Runs the app as its host would: the backend replacement on loopback, the permissions the manifest
 * asks for, the manifest's launcher activity, and every activity the app then starts, one above the
 * other, with results handed back to the activity that asked for them.
 */
public class AppDriver {
    private static StubServer.Running server;

    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private final List<ShadowActivity.IntentForResult> requests = new ArrayList<>();
    private final List<Intent> pending = new ArrayList<>();
    private boolean away;

    public AppDriver() {
        // SPUtils keeps its preferences in static state from one test to the next: each test starts without any
        SPUtils.getInstance().clear();
    }

    public static synchronized StubServer.Running server() throws Exception {
        if (server == null) {
            server = StubServer.start(0, 0);
        }
        Contacts.DEV_BASE_URL = server.baseUrl();
        Contacts.WEB_SOCKET_LOCATION_URL = server.wsUrl();
        return server;
    }

    /** Starts the manifest's launcher activity, and what it starts in turn. */
    public Activity launch() throws Exception {
        server();
        Application app = RuntimeEnvironment.getApplication();
        String[] asked = app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
        shadowOf(app).grantPermissions(asked);
        return start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()), null);
    }

    @SuppressWarnings("unchecked")
    private Activity start(Intent intent, ShadowActivity.IntentForResult request) throws Exception {
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        int mode = RuntimeEnvironment.getApplication().getPackageManager().getActivityInfo(intent.getComponent(), 0).launchMode;
        if (away) {
            // the app comes back to the foreground
            controller().restart();
            away = false;
        }
        for (int i = stack.size() - 1; i >= 0 && mode != ActivityInfo.LAUNCH_MULTIPLE; i--) {
            if (stack.get(i).get().getClass() == type && (mode != ActivityInfo.LAUNCH_SINGLE_TOP || i == stack.size() - 1)) {
                // singleTask / singleTop: the running instance gets the intent, what stands above it goes
                while (stack.size() > i + 1) {
                    top().finish();
                    close(stack.size() - 1);
                }
                controller().pause().newIntent(intent).resume();
                return settle();
            }
        }
        if (!stack.isEmpty()) {
            controller().pause();
        }
        stack.add(Robolectric.buildActivity(type, intent).setup());
        requests.add(request);
        return settle();
    }

    public Activity top() {
        return stack.get(stack.size() - 1).get();
    }

    private ActivityController<? extends Activity> controller() {
        return stack.get(stack.size() - 1);
    }

    /**
     * Lets the answers of the server reach the main thread, then follows what the screens did: a
     * started activity is opened on top, a finished one is closed and its result handed back.
     */
    public Activity settle() throws Exception {
        for (int quiet = 0, round = 0; quiet < 4 && round < 200; round++) {
            boolean ran = shadowOf(Looper.getMainLooper()).isIdle();
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
            quiet = ran && shadowOf(Looper.getMainLooper()).isIdle() && !requesting() ? quiet + 1 : 0;
        }
        Application app = RuntimeEnvironment.getApplication();
        // the shadow hands back the latest start first; startActivities' intents open in their order
        for (Intent started; (started = shadowOf(app).getNextStartedActivity()) != null; ) {
            pending.add(0, started);
        }
        Intent next = pending.isEmpty() ? null : pending.remove(0);
        if (next != null && next.getComponent() != null) {
            ShadowActivity.IntentForResult request = null;
            if (!stack.isEmpty()) {
                ShadowActivity.IntentForResult forResult = shadowOf(top()).peekNextStartedActivityForResult();
                if (forResult != null && forResult.intent.filterEquals(next)) {
                    request = shadowOf(top()).getNextStartedActivityForResult();
                }
            }
            return start(next, request);
        }
        for (int i = stack.size() - 1; i >= 0; i--) {
            if (stack.get(i).get().isFinishing()) {
                close(i);
                if (!stack.isEmpty() && i == stack.size() && !top().isFinishing()) {
                    controller().resume();
                }
                return settle();
            }
        }
        return stack.isEmpty() ? null : top();
    }

    /** Whether a request to the server is still on its way (the app's requests run on RxJava's io threads). */
    private static boolean requesting() {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().startsWith("RxCachedThreadScheduler") && thread.getState() == Thread.State.RUNNABLE) {
                return true;
            }
        }
        return false;
    }

    /** Destroys a finished activity and hands its result to the one that asked for it. */
    private void close(int i) {
        ActivityController<? extends Activity> done = stack.remove(i);
        ShadowActivity.IntentForResult request = requests.remove(i);
        ShadowActivity shadow = shadowOf(done.get());
        if (i == stack.size()) {
            done.pause();
        }
        done.stop().destroy();
        if (request != null && i > 0) {
            // by the request code it was asked with (Robolectric's receiveResult takes the code of the latest equal intent, from any screen)
            shadowOf(stack.get(i - 1).get()).internalCallDispatchActivityResult(null, request.requestCode, shadow.getResultCode(), shadow.getResultIntent());
        }
    }

    /** Logs in through the login screens with the code the server sent to this mobile. */
    public Activity login(String mobile) throws Exception {
        launch();
        type(R.id.etMobile, mobile);
        ((CheckBox) top().findViewById(R.id.cbRead)).setChecked(true);
        click(R.id.btnGetCode);
        type(R.id.etCode, server().backend.codeFor(mobile));
        return click(R.id.btnLogin);
    }

    /** Answers the device's camera or document picker, asked for by the top screen, with these files. */
    public Activity pick(File... files) throws Exception {
        ShadowActivity.IntentForResult asked = shadowOf(top()).getNextStartedActivityForResult();
        Intent answer = new Intent().setData(Uri.fromFile(files[0]));
        ClipData clip = ClipData.newRawUri("", Uri.fromFile(files[0]));
        for (int i = 1; i < files.length; i++) {
            clip.addItem(new ClipData.Item(Uri.fromFile(files[i])));
        }
        answer.setClipData(clip);
        shadowOf(top()).receiveResult(asked.intent, Activity.RESULT_OK, answer);
        return settle();
    }

    /** Types into a text field of the top screen. */
    public void type(int id, String text) {
        ((TextView) top().findViewById(id)).setText(text);
    }

    /** The toast shown last. */
    public static String toast() {
        android.widget.Toast toast = ShadowToast.getLatestToast();
        return toast == null ? null : toast.getView() == null ? ShadowToast.getTextOfLatestToast() : text(toast.getView());
    }

    private static String text(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            String text = text(((ViewGroup) view).getChildAt(i));
            if (text != null) {
                return text;
            }
        }
        return null;
    }

    public int stackSize() {
        return stack.size();
    }

    /** Clicks a view of the top screen and follows what it does. */
    public Activity click(int id) throws Exception {
        top().findViewById(id).performClick();
        return settle();
    }

    /** Presses HOME: the app goes to the background (its top screen stopped) until it starts a screen. */
    public void home() {
        controller().pause().stop();
        away = true;
    }

    /** Presses back on the top screen. */
    public Activity back() throws Exception {
        top().onBackPressed();
        return settle();
    }

    /** Each visible view's id and text, as the screen shows them. */
    public static String screen(Activity activity) {
        StringBuilder out = new StringBuilder(activity.getClass().getSimpleName()).append('\n');
        print(activity.getWindow().getDecorView(), activity, out);
        return out.toString();
    }

    private static void print(View view, Activity activity, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view.getId() != View.NO_ID && view.getId() > 0x7f000000) {
            String text = view instanceof TextView ? ": " + ((TextView) view).getText() : "";
            out.append("  ").append(activity.getResources().getResourceEntryName(view.getId())).append(text).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), activity, out);
            }
        }
    }
}
