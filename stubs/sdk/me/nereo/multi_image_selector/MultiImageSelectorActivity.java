// Stand-in for MultiImageSelector's picker screen: picks images like the PictureSelector stand-in and returns their file paths.
package me.nereo.multi_image_selector;

import android.content.Intent;

import com.luck.picture.lib.PictureSelectorActivity;
import com.luck.picture.lib.entity.LocalMedia;

import java.util.ArrayList;

public class MultiImageSelectorActivity extends PictureSelectorActivity {
    /** Asked for a camera button; the device's picker offers its own sources. */
    public static final String EXTRA_SHOW_CAMERA = "show_camera";
    public static final String EXTRA_SELECT_COUNT = "max_select_count";
    public static final String EXTRA_SELECT_MODE = "select_count_mode";
    public static final int MODE_SINGLE = 0;
    /** Result extra: ArrayList of the chosen images' paths. */
    public static final String EXTRA_RESULT = "select_result";

    @Override
    protected int maxCount() {
        return getIntent().getIntExtra(EXTRA_SELECT_MODE, 1) == MODE_SINGLE ? 1 : getIntent().getIntExtra(EXTRA_SELECT_COUNT, 9);
    }

    @Override
    protected void deliver(ArrayList<LocalMedia> picked) {
        ArrayList<String> paths = new ArrayList<>();
        for (LocalMedia media : picked) paths.add(media.getPath());
        setResult(RESULT_OK, new Intent().putStringArrayListExtra(EXTRA_RESULT, paths));
    }
}
