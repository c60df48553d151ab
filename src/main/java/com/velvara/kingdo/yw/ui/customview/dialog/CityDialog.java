/*
 * Shows a bottom-anchored dialog with three linked wheels for province, city and district, filled
 * from Area's static data, and writes the current choice back into Area's static fields as the
 * wheels move. showCityPicker loads the province data, builds the wheels and calls updateCities,
 * which calls updateAreas, so each lower wheel is rebuilt whenever a wheel above it changes. One
 * change listener serves all three wheels. The OK button only reports BTN_OK to the registered
 * CityBtnListener, so the chosen names and code are left in Area's fields rather than passed
 * along.
 */
package com.velvara.kingdo.yw.ui.customview.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.velvara.kingdo.yw.R;
import com.velvara.kingdo.yw.bean.Area;
import com.velvara.kingdo.yw.ui.customview.wheel.ArrayWheelAdapter;
import com.velvara.kingdo.yw.ui.customview.wheel.OnWheelChangedListener;
import com.velvara.kingdo.yw.ui.customview.wheel.WheelView;

/**
 * 城市选择对话框
 *
 */
public class CityDialog {
	
	public static final int BTN_OK = 1;	

	/**
	 * Static, so it is shared by every CityDialog instance, and the guard in showCityPicker
	 * applies across all of them.
	 */
	public static Dialog dialog = null;
	private CityBtnListener li; 
	
	public void showCityPicker(final Context con) {
		// If a picker is already showing, the call does nothing. Once it is dismissed, the next
		// call builds a fresh dialog.
		if(dialog == null || !dialog.isShowing()) {
			// Must run before the province wheel's adapter reads Area.mProvinceDatas and before
			// updateCities indexes that array.
			Area.initProvinceDatas(con);
	        dialog = new Dialog(con, R.style.FullHeightDialog);
	        View view = LayoutInflater.from(con).inflate(R.layout.pop_city, null);
	        dialog.getWindow().setGravity(Gravity.BOTTOM);
	        Button btn_sure = (Button) view.findViewById(R.id.btn_city_sure);
	        Button btn_cancel = (Button) view.findViewById(R.id.btn_city_cancel);

	    	final WheelView mViewProvince = (WheelView) view.findViewById(R.id.province);
			mViewProvince.setViewAdapter(new ArrayWheelAdapter<String>(con, Area.mProvinceDatas));  
			final	WheelView mViewCity = (WheelView) view.findViewById(R.id.city); 
			final WheelView mViewDistrict = (WheelView) view.findViewById(R.id.county); 	
			mViewProvince.setVisibleItems(7);  
			mViewCity.setVisibleItems(7);  
			mViewDistrict.setVisibleItems(7);  
			// Fills the city and district wheels for the province wheel's current item, so all
			// three wheels are consistent before the dialog opens.
			updateCities(mViewProvince, mViewCity, mViewDistrict,con);  
			updateAreas(mViewCity, mViewDistrict, con);  
	          
			OnWheelChangedListener wheelListener = new OnWheelChangedListener() {  
				@Override
				public void onChanged(WheelView wheel, int oldValue, int newValue) {  
					// The wheels are told apart by reference, because one listener object is added
					// to all three.
					if (wheel == mViewProvince) {  
						updateCities(mViewProvince, mViewCity, mViewDistrict,con);  
					} else if (wheel == mViewCity) {  
						updateAreas(mViewCity, mViewDistrict, con);  
					} else if (wheel == mViewDistrict) {  
						  // A district change only updates the stored district name and code. No
						  // wheel is rebuilt.
						  int pCurrent = mViewDistrict.getCurrentItem();  
					        // Districts are keyed by the province name joined to the city name,
					        // with no separator. For example, province "A" and city "B" use the
					        // key "AB".
					        String[] districts = Area.mDistrictDatasMap  
					                .get(Area.mCurrentProviceName + Area.mCurrentCityName);  
					        if (districts != null && districts.length != 0) {  
					            Area.mCurrentDistrictName = districts[pCurrent];  
					        } else {  
					            // With no districts, the name becomes "" and the code is whatever
					            // mCodeDatasMap holds for "".
					            districts = new String[] { "" };  
					            Area.mCurrentDistrictName = districts[0];  
					        }  
					        Area.mCurrentCode = Area.mCodeDatasMap.get(Area.mCurrentDistrictName);  
					}  
				}  
			};

			// 添加change事件  
			mViewProvince.addChangingListener(wheelListener);  
			// 添加change事件  
			mViewCity.addChangingListener(wheelListener);  
			// 添加change事件  
			mViewDistrict.addChangingListener(wheelListener);  	
	        
	        btn_sure.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(li != null){						
						li.pressCityBtn(BTN_OK);
					}
					// The listener runs first, while the Area fields still hold the current
					// selection.
					dialog.dismiss();
				}
			});

	        btn_cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});

	        // The content and cancel behaviour are set before show().
	        dialog.setContentView(view);
	        dialog.setCancelable(true);
	        dialog.show();
	        
	        // The window size is changed after show(). Together with the zero decor padding, this
	        // stretches the dialog to the full screen width while its height follows the content.
	        Window win = dialog.getWindow();
	        win.getDecorView().setPadding(0, 0, 0, 0);
	        WindowManager.LayoutParams lp = win.getAttributes();
	        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
	        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
	        win.setAttributes(lp);       
		} 		
	}

	

	/** 
	 * 根据当前的市，更新区WheelView的信息 
	 */  
	private void updateAreas(WheelView mViewCity, WheelView mViewDistrict,Context con) {  
		// The city wheel's index is applied to the current province's city array. This relies on
		// updateCities having already set mCurrentProviceName.
		int pCurrent = mViewCity.getCurrentItem();  
		String[] cities = Area.mCitisDatasMap.get(Area.mCurrentProviceName); 
		if(cities != null && cities.length != 0){
			Area.mCurrentCityName = Area.mCitisDatasMap.get(Area.mCurrentProviceName)[pCurrent];  
		}else{
			cities = new String[] { "" };
			Area.mCurrentCityName = cities[0];
		}
		// The district list is looked up by the same province-plus-city key. A missing or empty
		// list becomes a single "" item, so the wheel always has one entry.
		String[] areas = Area.mDistrictDatasMap.get(Area.mCurrentProviceName+ Area.mCurrentCityName);  
		if (areas == null|| areas.length == 0) {  
			areas = new String[] { "" };  
		}  
		mViewDistrict.setViewAdapter(new ArrayWheelAdapter<String>(con, areas));  
		// The district wheel is reset to its first entry, and the stored name and code are set to
		// match that entry.
		mViewDistrict.setCurrentItem(0);  
		Area.mCurrentDistrictName = areas[0];  
		Area.mCurrentCode = Area.mCodeDatasMap.get(Area.mCurrentDistrictName);  
	}  

	/** 
	 * 根据当前的省，更新市WheelView的信息 
	 */  
	private void updateCities(WheelView mViewProvince, WheelView mViewCity, WheelView mViewDistrict,Context con) {  
		int pCurrent = mViewProvince.getCurrentItem();  
		// The selected province is stored first, because updateAreas reads it to look up cities
		// and districts.
		Area.mCurrentProviceName = Area.mProvinceDatas[pCurrent];  
		String[] cities = Area.mCitisDatasMap.get(Area.mCurrentProviceName);  
		if (cities == null || cities.length == 0) {  
			cities = new String[] { "" };  
		}  
		mViewCity.setViewAdapter(new ArrayWheelAdapter<String>(con, cities));  
		// The city wheel is reset to the first city before the district wheel is rebuilt from it.
		mViewCity.setCurrentItem(0);  
		updateAreas(mViewCity, mViewDistrict,con);  
	}  
	
	/**
	 * May stay unset. The OK button then just closes the dialog.
	 */
	public void setCityBtnListener(CityBtnListener cityListener){
		li = cityListener;			
	}
	
	public interface CityBtnListener
	{
		public void pressCityBtn(int type);			
	}	
}
