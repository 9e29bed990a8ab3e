package com.evdedex.infra.utils;

import android.content.Context;

import com.squareup.picasso.Picasso;

/**
 * The SDK's image loader: one Picasso instance for the app, made on first use.
 */
public abstract class ImageLoader {
    public static volatile Picasso picasso;

    public static Picasso with(Context context) {
        if (picasso == null) {
            synchronized (ImageLoader.class) {
                if (picasso == null) {
                    picasso = new Picasso.Builder(context.getApplicationContext()).build();
                }
            }
        }
        return picasso;
    }
}
