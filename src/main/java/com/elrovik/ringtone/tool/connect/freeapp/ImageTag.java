package com.elrovik.ringtone.tool.connect.freeapp;

import android.widget.ProgressBar;

// Tag attached to a gallery ImageView while its image loads
public class ImageTag {
    /**
     * Set by GalleryManager.getView before it starts the image load.
     */
    public int position = 0;
    public ProgressBar progressBar = null;
}
