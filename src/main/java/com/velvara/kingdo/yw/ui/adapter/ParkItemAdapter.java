/*
 * Binds ParkInfo records to rows inflated from item_park, showing the lot name, fee rule, location
 * name, total and idle space counts, plus a lot image fetched through ImageUtils. Rows are
 * recycled through a ListItemView holder stored in the view's tag. Every text field is set on each
 * bind, with an empty string when the value is missing, so a recycled row never keeps a previous
 * lot's text. The idle count also switches its text color at a threshold of 20.
 */
package com.velvara.kingdo.yw.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvara.kingdo.yw.R;
import com.velvara.kingdo.yw.application.KdApplication;
import com.velvara.kingdo.yw.bean.ParkInfo;
import com.velvara.kingdo.yw.bean.URLs;
import com.velvara.kingdo.yw.common.ImageUtils;
import com.velvara.kingdo.yw.common.StringUtils;

import java.util.List;

public class ParkItemAdapter extends BaseAdapter {
	private Context context; //运行上下文
	private List<ParkInfo> parkinfos;  // 数据集合

	public ParkItemAdapter(Context context, List<ParkInfo> parkinfos ) {
		this.parkinfos = parkinfos;
		this.context = context;
	}

	@Override
	public int getCount() {
		return parkinfos.size();
	}

	@Override
	public Object getItem(int position) {
		return parkinfos.get(position);

	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids shift when lots are inserted or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ListItemView listItemView = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_park, null);
			listItemView = new ListItemView();
			// 获取控件对象
			listItemView.mTitle = (TextView) convertView
					.findViewById(R.id.ParkItemTextView);
			listItemView.mAddress = (TextView) convertView
					.findViewById(R.id.ParkItemAddress);
			listItemView.mFeerule = (TextView) convertView
					.findViewById(R.id.ParkItemfeerule);
			listItemView.mNoPark = (TextView) convertView
					.findViewById(R.id.NoParkItemTextView);
			listItemView.mSumPark = (TextView) convertView
					.findViewById(R.id.SumParkItemTextView);
			listItemView.mImage = (ImageView) convertView
					.findViewById(R.id.ParkItemImage);
			// 设置控件集到convertView
			convertView.setTag(listItemView);
		} else {
			listItemView = (ListItemView) convertView.getTag();
		}
		ParkInfo pi = parkinfos.get(position);
		// The tag holds the bare lot url, while the request below wraps that same value in the
		// server header and image endpoint.
		listItemView.mImage.setTag(pi.getParkingLotUrl()); //设置当前图片的url
		// Example: with header H, the request is H + URLs.IMGURL + "?fileUrl=" + the lot url, with
		// the lot url appended exactly as stored.
		String imgUrl = KdApplication.getUrlHeader()+URLs.IMGURL+"?fileUrl="+pi.getParkingLotUrl();
		ImageUtils.loadImage(listItemView.mImage, imgUrl, R.drawable.zanwu);
		// Null or empty values, as judged by StringUtils.isEmpty, set "" rather than leaving the
		// view alone, which would show the recycled row's old text.
		if (!StringUtils.isEmpty(pi.getName())) {
			listItemView.mTitle.setText(pi.getName());
		}else {
			listItemView.mTitle.setText("");
		}
		if (!StringUtils.isEmpty(pi.getFeeRule())) {
			listItemView.mFeerule.setText(pi.getFeeRule());
		}else {
			listItemView.mFeerule.setText("");
		}
        if (!StringUtils.isEmpty(pi.getGpsName())) {
        	listItemView.mAddress.setText(pi.getGpsName());
		}else {
			listItemView.mAddress.setText("");
		}
		// The total is a nullable object; concatenating it with "" turns it into its decimal text,
		// and null clears the view.
		if(pi.getTotalLot()!=null){
			listItemView.mSumPark.setText(pi.getTotalLot()+"");
		}else{
			listItemView.mSumPark.setText("");
		}
		
		if(pi.getIdleLot() !=null){
			// A trailing slash is appended, so an idle count of 15 shows as "15/".
			listItemView.mNoPark.setText(pi.getIdleLot()+"/");
			// Counts below 20 use lessNoParkmore_color and 20 or more use moreNoParkmore_color, so
			// 19 takes the first color and 20 the second.
			if(pi.getIdleLot() < 20){	
				//设置车位不足文字颜色
				listItemView.mNoPark.setTextColor(context.getResources().getColor(R.color.lessNoParkmore_color));
			}else{
				listItemView.mNoPark.setTextColor(context.getResources().getColor(R.color.moreNoParkmore_color));
			}
		} else {
			// Only the text is cleared here; the text color stays as the last bind left it.
			listItemView.mNoPark.setText("");
		}
		return convertView;
	}

	static class ListItemView { // 自定义控件集合
		TextView mTitle;
		TextView mAddress;
		TextView mFeerule;
		TextView mNoPark;
		TextView mSumPark;
		ImageView mImage;
	}
}
