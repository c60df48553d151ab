/*
 * A ListView with a load-more footer driven by three flags: hasMoreData, loading and loadError.
 * Scrolling the last row into view calls the OnLoadListener and sets loading, which blocks further
 * calls until the owner calls finishLoading or setLoadError. After an error, only a tap on the
 * footer retries. showState maps the flags onto the footer's spinner and text. canPullDown and
 * canPullUp tell a pull container whether the list is at its top or bottom.
 */
package com.velvara.kingdo.yw.ui.customview.pull;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.velvara.kingdo.yw.R;

/**
 * 可加载更多的列表：最后一行出现且还有数据时向监听者要下一页，底部显示加载中、没有更多或加载失败（点击重试）
 */
public class PullableListView extends ListView implements Pullable {

	public interface OnLoadListener {
		void onLoad(PullableListView pullableListView);
	}

	private OnLoadListener onLoadListener;
	private final View footer;
	private final View loadingIcon;
	private final TextView loadState;
	private boolean hasMoreData = true;
	private boolean loading;
	private boolean loadError;

	public PullableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		footer = LayoutInflater.from(context).inflate(R.layout.load_more, null);
		loadingIcon = footer.findViewById(R.id.loading_icon);
		loadState = (TextView) footer.findViewById(R.id.loadstate_tv);
		footer.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (loadError) {
					loadError = false;
					load();
				}
			}
		});
		// The footer is not selectable, so tapping it fires no item click; only its own click
		// listener acts.
		addFooterView(footer, null, false);
		setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int first, int visible, int total) {
				// total includes the footer, so total > footer count means there is at least one
				// data row. With 20 rows plus the footer, total is 21, and first 15 with 6 visible
				// reaches 21 and loads.
				if (hasMoreData && !loading && !loadError && total > getFooterViewsCount()
						&& first + visible >= total) {
					load();
				}
			}
		});
		showState();
	}

	private void load() {
		// Without a listener nothing changes, so the footer never shows loading.
		if (onLoadListener != null) {
			loading = true;
			showState();
			onLoadListener.onLoad(this);
		}
	}

	private void showState() {
		loadingIcon.setVisibility(loading ? VISIBLE : GONE);
		if (loading) {
			loadState.setText(R.string.loading);
		} else if (loadError) {
			loadState.setText(R.string.refresh_fail);
		} else {
			// The footer text stays blank while more data can come, and shows the no-more message
			// once the owner says there is none.
			loadState.setText(hasMoreData ? "" : getContext().getString(R.string.loading_no_more));
		}
	}

	public void setOnLoadListener(OnLoadListener listener) {
		onLoadListener = listener;
	}

	/** 刷新或新一页到来时调用，之前的加载失败随之清除 */
	public void setHasMoreData(boolean hasMore) {
		hasMoreData = hasMore;
		loadError = false;
		showState();
	}

	/** 一页加载完成 */
	public void finishLoading() {
		loading = false;
		loadError = false;
		showState();
	}

	/** 加载失败，点击底部重试 */
	public void setLoadError() {
		loading = false;
		loadError = true;
		showState();
	}

	@Override
	public boolean canPullDown() {
		// At the top when empty, or when the first row's top is not above the list's top edge.
		return getCount() == 0 || getFirstVisiblePosition() == 0 && getChildAt(0).getTop() >= 0;
	}

	@Override
	public boolean canPullUp() {
		// getCount includes the footer, so this is true once the footer row is visible.
		return getCount() == 0 || getLastVisiblePosition() == getCount() - 1;
	}
}
