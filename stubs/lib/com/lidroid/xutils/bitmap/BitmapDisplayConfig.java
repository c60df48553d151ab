/*
 * Replacement of the xUtils bitmap loader (not served by any registry): the members the find-car
 * screens call, handing the loading on to Universal Image Loader.
 */
package com.lidroid.xutils.bitmap;

/** How an image is shown: showOriginal decodes it at full size. */
public class BitmapDisplayConfig {

    private boolean showOriginal;

    public void setShowOriginal(boolean showOriginal) {
        this.showOriginal = showOriginal;
    }

    public boolean isShowOriginal() {
        return showOriginal;
    }
}
