package com.bravetia.rusv.russianbible.app2021;

import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.DecodeFormat;

/**
 * Glide module that sets the image decode format.
 */
public class GlideConfiguration implements com.bumptech.glide.d.a {

    @Override
    public void a(GlideBuilder builder) {
        // ARGB_8888 uses 4 bytes per pixel instead of the 2 of RGB_565.
        builder.g = DecodeFormat.PREFER_ARGB_8888;
    }
}
