package com.kha.crop;

import android.content.Context;

/** Stand-in for the maker's photo helper, whose library no registry serves: it does nothing. */
public class PhotoKha {
    public PhotoKha(Context context) {
    }
}
