package cn.bralavia.usercarnations.ui.mine;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import cn.bralavia.usercarnations.AppDriver;
import cn.bralavia.usercarnations.api.RetrofitHelper;
import cn.bralavia.usercarnations.model.UserInfoBean;

/** What the mine tests do on the screens beside AppDriver: photos, dialogs, list rows, the server's view. */
final class Screens {
    private Screens() {
    }

    /** A small photo in the app's cache, as the device's gallery or camera would hand it over, carrying these words ("field=value") in its JPEG comment. */
    static File photo(String name, int color, String... words) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name + ".jpg");
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        byte[] image = jpeg.toByteArray(), comment = String.join("\n", words).getBytes(StandardCharsets.UTF_8);
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(file))) {
            out.write(image, 0, 2);
            if (words.length > 0) {
                out.writeShort(0xFFFE);
                out.writeShort(comment.length + 2);
                out.write(comment);
            }
            out.write(image, 2, image.length - 2);
        }
        return file;
    }

    /** The logged-in member as the server holds it. */
    static UserInfoBean member() {
        return RetrofitHelper.getInstance().getServer().getUser().blockingFirst().getData();
    }

    static String text(AppDriver app, int id) {
        return ((TextView) app.top().findViewById(id)).getText().toString();
    }

    /** Taps an entry of the dialog shown last (an item list, or -1 for its positive button) and follows it. */
    static void dialog(AppDriver app, int which) throws Exception {
        Dialog d = ShadowDialog.getLatestDialog();
        if (which < 0) {
            ((android.support.v7.app.AlertDialog) d).getButton(Dialog.BUTTON_POSITIVE).performClick();
        } else {
            ListView items = ((android.support.v7.app.AlertDialog) d).getListView();
            items.performItemClick(items, which, which);
        }
        app.settle();
    }

    /** The row view at position of the first list under the given view, laid out as the screen shows it. */
    static View row(View parent, int position) {
        RecyclerView list = find(parent, RecyclerView.class);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static int rows(View parent) {
        return find(parent, RecyclerView.class).getAdapter().getItemCount();
    }

    static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Lets time pass on the main thread (the map's animations). */
    static void wait(AppDriver app, int millis) throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        app.settle();
    }
}
