/*
 * Stand-in for xUtils' BitmapUtils: hands image loading on to Glide, with the configured image
 * shown when loading fails.
 */
package com.lidroid.xutils;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

public class BitmapUtils {
    private final Context context;
    private int loadFailedImage;

    public BitmapUtils(Context context) {
        this.context = context;
    }

    public void configDefaultLoadFailedImage(int resId) {
        loadFailedImage = resId;
    }

    /**
     * The failure image goes to Glide as a drawable: Glide loads a resource id through appcompat,
     * which the app does not have.
     */
    public void display(ImageView view, String url) {
        Glide.with(context).load(url)
                .error(loadFailedImage == 0 ? null : context.getDrawable(loadFailedImage)).into(view);
    }
}
