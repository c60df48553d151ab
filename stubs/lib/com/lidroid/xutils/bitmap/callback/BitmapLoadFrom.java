/*
 * Replacement of the xUtils bitmap loader (not served by any registry): the members the find-car
 * screens call, handing the loading on to Universal Image Loader.
 */
package com.lidroid.xutils.bitmap.callback;

/** Where a loaded bitmap came from. */
public enum BitmapLoadFrom {
    MEMORY_CACHE, DISK_CACHE, URI
}
