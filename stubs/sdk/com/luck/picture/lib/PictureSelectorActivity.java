// Stand-in for PictureSelector 2.x's picker screen: the user picks files through the device's document picker;
// they are copied into the app's cache, cropped/compressed as asked, and returned as a LocalMedia list.
package com.luck.picture.lib;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.entity.LocalMedia;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class PictureSelectorActivity extends Activity {
    static final String EXTRA_MIME = "picture_mime", EXTRA_THEME = "picture_theme", EXTRA_MAX = "picture_max",
            EXTRA_MIN = "picture_min", EXTRA_SINGLE = "picture_single", EXTRA_CROP = "picture_crop",
            EXTRA_ASPECT = "picture_aspect", EXTRA_COMPRESS = "picture_compress",
            EXTRA_MIN_COMPRESS_KB = "picture_min_compress_kb", EXTRA_SELECTED = "picture_selected";
    private static final int PICK = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        int theme = getIntent().getIntExtra(EXTRA_THEME, 0);
        if (theme != 0) setTheme(theme);
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) return;
        int mime = getIntent().getIntExtra(EXTRA_MIME, PictureConfig.TYPE_IMAGE);
        // Unlike the library, which shows its own grid of the device's media, this stub hands
        // picking to the system document picker.
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT).addCategory(Intent.CATEGORY_OPENABLE)
                .setType(mime == PictureConfig.TYPE_VIDEO ? "video/*" : mime == PictureConfig.TYPE_AUDIO ? "audio/*"
                        : mime == PictureConfig.TYPE_IMAGE ? "image/*" : "*/*")
                .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, maxCount() > 1);
        startActivityForResult(pick, PICK);
    }

    /** How many files the caller wants at most. */
    protected int maxCount() {
        return getIntent().getBooleanExtra(EXTRA_SINGLE, false) ? 1 : getIntent().getIntExtra(EXTRA_MAX, 9);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != PICK) return;
        if (resultCode != RESULT_OK || data == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        List<Uri> uris = new ArrayList<>();
        ClipData clip = data.getClipData();
        if (clip != null) for (int i = 0; i < clip.getItemCount(); i++) uris.add(clip.getItemAt(i).getUri());
        else if (data.getData() != null) uris.add(data.getData());
        @SuppressWarnings("unchecked")
        ArrayList<LocalMedia> result = (ArrayList<LocalMedia>) getIntent().getSerializableExtra(EXTRA_SELECTED);
        if (result == null || maxCount() == 1) result = new ArrayList<>();
        for (Uri uri : uris) {
            // Picks beyond the maximum are dropped silently here, while the library refuses the
            // extra pick with a toast.
            if (result.size() >= maxCount()) break;
            try {
                result.add(load(uri));
            } catch (IOException e) {
                Toast.makeText(this, "无法读取所选文件", Toast.LENGTH_SHORT).show();
            }
        }
        if (result.size() < getIntent().getIntExtra(EXTRA_MIN, 0)) {
            Toast.makeText(this, "请至少选择" + getIntent().getIntExtra(EXTRA_MIN, 0) + "个文件", Toast.LENGTH_SHORT).show();
            setResult(RESULT_CANCELED);
        } else {
            deliver(result);
        }
        finish();
    }

    protected void deliver(ArrayList<LocalMedia> picked) {
        setResult(RESULT_OK, new Intent().putExtra(PictureConfig.EXTRA_RESULT_SELECTION, picked));
    }

    /** Copies the picked file into the cache, then crops and compresses the copy as asked. */
    private LocalMedia load(Uri uri) throws IOException {
        String type = getContentResolver().getType(uri);
        if (type == null) {
            String ext = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
            type = ext == null ? null : MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
        }
        if (type == null) type = "image/jpeg";
        String ext = MimeTypeMap.getSingleton().getExtensionFromMimeType(type);
        File copy = newFile(ext != null ? ext : type.substring(type.indexOf('/') + 1).replaceAll("\\W", ""));
        try (InputStream in = getContentResolver().openInputStream(uri); OutputStream out = new FileOutputStream(copy)) {
            if (in == null) throw new IOException("no stream for " + uri);
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        }
        // The path given back is that of a cache copy, not the original file's path as in the
        // library.
        LocalMedia media = new LocalMedia(copy.getPath(), type);
        if (!type.startsWith("image")) return media;
        String source = copy.getPath();
        int[] aspect = getIntent().getIntArrayExtra(EXTRA_ASPECT);
        // Crops the centre to the aspect with no crop screen; for example, 4000×3000 at 1:1 gives
        // a 3000×3000 cut starting at x=500.
        if (getIntent().getBooleanExtra(EXTRA_CROP, false) && aspect != null && aspect[0] > 0 && aspect[1] > 0) {
            Bitmap bitmap = BitmapFactory.decodeFile(source);
            if (bitmap != null) {
                int w = bitmap.getWidth(), h = bitmap.getHeight();
                int cw = Math.min(w, h * aspect[0] / aspect[1]), ch = Math.min(h, w * aspect[1] / aspect[0]);
                File cut = write(Bitmap.createBitmap(bitmap, (w - cw) / 2, (h - ch) / 2, Math.max(1, cw), Math.max(1, ch)), 95);
                media.setCutPath(cut.getPath());
                source = cut.getPath();
            }
        }
        if (getIntent().getBooleanExtra(EXTRA_COMPRESS, false)
                && new File(source).length() > getIntent().getIntExtra(EXTRA_MIN_COMPRESS_KB, 100) * 1024L) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(source, options);
            options.inSampleSize = 1;
            while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > 1600) options.inSampleSize *= 2;
            options.inJustDecodeBounds = false;
            Bitmap bitmap = BitmapFactory.decodeFile(source, options);
            if (bitmap != null) media.setCompressPath(write(bitmap, 80).getPath());
        }
        return media;
    }

    private File write(Bitmap bitmap, int quality) throws IOException {
        File file = newFile("jpg");
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        }
        return file;
    }

    private File newFile(String ext) {
        File dir = new File(getCacheDir(), "picture");
        dir.mkdirs();
        return new File(dir, "IMG_" + System.nanoTime() + "." + ext);
    }
}
