/*
 * Lets the user page through the car records held by DataManager, each page showing the car's
 * photo and its formatted number, carport and parking time. Tapping a page opens its photo in
 * PhotoDetailActivity. The find button returns the currently shown Car to the calling activity as
 * the "car" extra with RESULT_OK, and the title bar only closes the screen.
 */
package com.mm.vehicle;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.velvara.kingdo.yw.R;
import com.lidroid.xutils.BitmapUtils;
import com.mm.dss.webservice.entity.Car;
import com.mm.view.CommonTitle;
import com.mm.view.CommonTitle.OnTitleClickListener;
import com.mm.view.jazzyviewpager.JazzyViewPager;
import com.mm.view.jazzyviewpager.JazzyViewPager.TransitionEffect;
import com.mm.view.jazzyviewpager.OutlineContainer;

import java.util.List;

public class PhotoListActivity extends Activity implements OnClickListener,
		OnTitleClickListener {

	private JazzyViewPager mViewPager;
	private CommonTitle mTitle;
	private List<Car> mData;

	private TextView mFindBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.photo_list_activity);
		initData();
		initView();
	}

	private void initData() {
		mData = DataManager.get().getCarList();
		// An empty or missing list only triggers a toast; the activity stays open and the adapter
		// reports zero pages.
		if (mData == null || mData.size() == 0) {
			Toast.makeText(this, "无查询记录", Toast.LENGTH_SHORT).show();
		}
	}

	private void initView() {
		mTitle = (CommonTitle) findViewById(R.id.title);
		mTitle.setOnTitleClickListener(this);

		mViewPager = (JazzyViewPager) findViewById(R.id.viewpager);
		mViewPager.setFadeEnabled(true);
		mViewPager.setTransitionEffect(TransitionEffect.Stack);
		mViewPager.setAdapter(new InnerAdapter());

		mFindBtn = (TextView) findViewById(R.id.find_btn);
		mFindBtn.setOnClickListener(this);
	}

	private class InnerAdapter extends PagerAdapter implements OnClickListener {

		private BitmapUtils bitmapUtils = new BitmapUtils(
				getApplicationContext());

		@Override
		public int getCount() {
			return mData == null ? 0 : mData.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object obj) {
			// When the pager has wrapped a page in an OutlineContainer, the page is the
			// container's first child, so that child is compared with the key returned from
			// instantiateItem.
			if (view instanceof OutlineContainer) {
				return ((OutlineContainer) view).getChildAt(0) == obj;
			} else {
				return view == obj;
			}
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View view = LayoutInflater.from(PhotoListActivity.this).inflate(
					R.layout.photo_list_item, container, false);

			Car car = mData.get(position);
			String text = getString(
					R.string.car_info_format,
					car.getCarNumber(), car.getCarportName(),
					car.getParkingTime());
			((TextView) view.findViewById(R.id.text)).setText(text);
			ImageView imageView = (ImageView) view.findViewById(R.id.image);
			// The URL is trimmed before encoding here, while the detail screen is given the value
			// straight from getCarImgUrl.
			bitmapUtils.display(imageView,
					StringUtils.getUtf8Url(car.getCarImgUrl().trim()));

			view.setOnClickListener(this);
			container.addView(view);
			// Registering the page by position is what lets destroyItem later look it up with
			// findViewFromObject.
			mViewPager.setObjectForPosition(view, position);
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(mViewPager.findViewFromObject(position));
		}

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(PhotoListActivity.this,
					PhotoDetailActivity.class);
			// The tapped page is identified by the pager's current item, not by the clicked view.
			int index = mViewPager.getCurrentItem();
			intent.putExtra("url", mData.get(index).getCarImgUrl());
			startActivity(intent);
		}
	}

	@Override
	public void onCommonTitleClick(int id) {
		finish();
	}

	@Override
	public void onClick(View v) {
		// Guards the find button when there are no records, since getCurrentItem would then give 0
		// and get(0) would throw.
		if (mData == null || mData.isEmpty()) {
			return;
		}

		int index = mViewPager.getCurrentItem();
		Car car = mData.get(index);
		Intent data = new Intent();
		data.putExtra("car", car);
		setResult(RESULT_OK, data);
		finish();
	}
}
