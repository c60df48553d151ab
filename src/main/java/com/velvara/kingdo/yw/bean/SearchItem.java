package com.velvara.kingdo.yw.bean;

/**
 * 搜索结果中的一项
 */
public class SearchItem {
}
