/*
 * Glide module that makes Glide prefer decoding images into ARGB_8888 bitmaps, with 8 bits per
 * channel including alpha.
 */
package com.bravetia.rusv.russianbible.app2021;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.module.GlideModule;

public class GlideConfiguration implements GlideModule {

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        builder.setDecodeFormat(DecodeFormat.PREFER_ARGB_8888);
    }

    /**
     * Left empty, so Glide keeps only its built-in loaders and decoders.
     */
    @Override
    public void registerComponents(Context context, Glide glide) {
    }
}
