package cn.bralavia.usercarnations;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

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
    private final List<Intent> requests = new ArrayList<>();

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
    private Activity start(Intent intent, Intent request) throws Exception {
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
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
            quiet = ran && shadowOf(Looper.getMainLooper()).isIdle() ? quiet + 1 : 0;
        }
        Application app = RuntimeEnvironment.getApplication();
        Intent next = shadowOf(app).getNextStartedActivity();
        if (next != null && next.getComponent() != null) {
            Intent request = null;
            if (!stack.isEmpty()) {
                ShadowActivity.IntentForResult forResult = shadowOf(top()).peekNextStartedActivityForResult();
                if (forResult != null && forResult.intent.filterEquals(next)) {
                    request = shadowOf(top()).getNextStartedActivityForResult().intent;
                }
            }
            return start(next, request);
        }
        if (!stack.isEmpty() && top().isFinishing()) {
            ActivityController<? extends Activity> done = stack.remove(stack.size() - 1);
            Intent request = requests.remove(requests.size() - 1);
            ShadowActivity shadow = shadowOf(done.get());
            done.pause().stop().destroy();
            if (!stack.isEmpty()) {
                if (request != null) {
                    shadowOf(top()).receiveResult(request, shadow.getResultCode(), shadow.getResultIntent());
                }
                if (!top().isFinishing()) {
                    controller().resume();
                }
            }
            return settle();
        }
        return stack.isEmpty() ? null : top();
    }

    /** Clicks a view of the top screen and follows what it does. */
    public Activity click(int id) throws Exception {
        top().findViewById(id).performClick();
        return settle();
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
