package com.velvara.kingdo.yw.ui.customview.wheel;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * Wheel adapter interface
 */
public interface WheelViewAdapter {
    /**
     * Register an observer that is called when changes happen to the data used by this adapter.
     * @param observer the object that gets notified when the data set changes.
     */
	void registerDataSetObserver(DataSetObserver observer);

    /**
     * Unregister an observer that has previously been registered with this adapter.
     * @param observer the object to unregister.
     */
	void unregisterDataSetObserver(DataSetObserver observer);

    /**
     * Get the data item associated with the specified position in the data set.
     * @param index Position of the item whose data we want within the adapter's
     *        data set.
     * @param cachedView Old view to reuse, if possible. Note: You should check
     *        that this view is non-null and of an appropriate type before
     *        using. If it is not possible to convert this view to display
     *        the correct data, this method can create a new view.
     * @param parent The parent that this view will eventually be attached to
     * @return Returns the view corresponding to the data at the specified position.
     */
    View getItem(int index, View cachedView, ViewGroup parent);

    /**
     * Get the empty item view object
     * @param cachedView Old view to reuse, if possible. Note: You should check
     *        that this view is non-null and of an appropriate type before
     *        using. If it is not possible to convert this view to display
     *        the correct data, this method can create a new view.
     * @param parent The parent that this view will eventually be attached to
     * @return Returns the view for empty item
     */
    View getEmptyItem(View cachedView, ViewGroup parent);

    /**
     * How many items are in the data set represented by this Adapter.
     * @return Count of items.
     */
    int getItemsCount();
}
