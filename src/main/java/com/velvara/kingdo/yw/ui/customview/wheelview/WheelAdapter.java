package com.velvara.kingdo.yw.ui.customview.wheelview;

/**
 * wheel 包含的信息
 */
public interface WheelAdapter {
    /**
     * wheel 包含的字符串数组的长度
     * @return the count of wheel items
     */
    public int getItemsCount();

    /**
     * 获取 wheel 包含的字符串
     * @param index the item index
     * @return the wheel item text or null
     */
    public String getItem(int index);

    /**
     * 获取 wheel 包含的字符串最大长度值
     * @return the maximum length of wheel item text
     */
    public int getMaximumLength();
}
