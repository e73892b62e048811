/*
 * Gives one shared instance that loads an image from a URL into a view through Glide, scaled to
 * fill the view and cut to its bounds.
 */
package cn.bralavia.usercarnations.utils;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

/**
 * Loads pictures from a URL into image views through Glide, centre-cropped.
 */
public class ImageLoader {
    /**
     * Created eagerly, and the private constructor keeps it the only instance.
     */
    private static final ImageLoader INSTANCE = new ImageLoader();

    private ImageLoader() {
    }

    public static ImageLoader getInstance() {
        return INSTANCE;
    }

    public void displayImage(Context context, String url, ImageView imageView) {
        Glide.with(context).load(url).apply(RequestOptions.centerCropTransform()).into(imageView);
    }
}
