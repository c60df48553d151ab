/*
 * Offers live search over parks plus a locally stored history of picked results. Each text change
 * with a non-blank keyword starts a worker thread that fetches up to PAGE_SIZE parks and posts the
 * result, tagged with its keyword, to handlerMessage, which drops it unless the keyword still
 * matches the field. Results fill parkinfos for searchItemAdapter; picking one stores it in
 * history and in PreferencesHelper, then opens ParkDetailActivity with its code. History lives in
 * preferences as one string of JSON MyHistory entries, each followed by "&", read once at start by
 * initHistoryData and appended to by saveHistory.
 */
package com.velvara.kingdo.yw.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.velvara.kingdo.yw.R;
import com.velvara.kingdo.yw.base.BaseActivity;
import com.velvara.kingdo.yw.bean.MyHistory;
import com.velvara.kingdo.yw.bean.ParkInfo;
import com.velvara.kingdo.yw.bean.ResultPage;
import com.velvara.kingdo.yw.common.GsonTool;
import com.velvara.kingdo.yw.common.PreferencesHelper;
import com.velvara.kingdo.yw.common.StringUtils;
import com.velvara.kingdo.yw.common.Utils;
import com.velvara.kingdo.yw.exception.KdException;
import com.velvara.kingdo.yw.net.NetClient;
import com.velvara.kingdo.yw.ui.adapter.HistoryItemAdapter;
import com.velvara.kingdo.yw.ui.adapter.SearchItemAdapter;
import com.velvara.kingdo.yw.ui.customview.SearchEditText;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 搜索界面
 * 
 */
public class SearchActivity extends BaseActivity implements OnClickListener {

    public static final int PAGE_SIZE = 20;

    private ImageView left;
    private SearchEditText keyword_edit;
    // 本地化关键字
    private ListView mHistoryLv = null;
    // 搜索结果
    private ListView mSearchLv = null;

    private SearchItemAdapter searchItemAdapter = null;
    private HistoryItemAdapter historyItemAdapter = null;

    /**
     * Page number sent with each search; nothing in this class changes it, so every request asks
     * for page 1.
     */
    private int offset = 1;
    private List<ParkInfo> parkinfos = new ArrayList<ParkInfo>();
    /**
     * Rows shown in mHistoryLv, newest first after initHistoryData reverses them; only that method
     * adds to it.
     */
    private List<MyHistory> hislist = new ArrayList<MyHistory>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	this.requestWindowFeature(Window.FEATURE_NO_TITLE);
	setContentView(R.layout.activity_search);
	initView();
    }

    private void initView() {
	left = (ImageView) findViewById(R.id.search_back);
	left.setOnClickListener(this);
	keyword_edit = (SearchEditText) findViewById(R.id.keyword_search);
	keyword_edit.addTextChangedListener(new TextWatcher() {

	    @Override
	    public void afterTextChanged(Editable s) {

	    }

	    @Override
	    public void beforeTextChanged(CharSequence s, int arg1, int arg2,
		    int arg3) {

	    }

	    @Override
	    public void onTextChanged(CharSequence s, int arg1, int arg2,
		    int arg3) {
		// The trimmed text picks the branch: blank input hides the result list without a request,
		// any other text sets the adapter keyword and starts a new search, so fast typing can
		// leave several requests in flight.
		String key = s.toString().trim();
		if (StringUtils.isEmpty(key)) {
		    mSearchLv.setVisibility(View.GONE);
		} else {
		    searchItemAdapter.setKeyword(key);
		    loadLvSearch(key);
		}

	    }
	});
	mHistoryLv = (ListView) findViewById(R.id.lv_historylist);
	LinearLayout hisClear = (LinearLayout) LayoutInflater.from(this)
		.inflate(R.layout.view_his_footer, null);
	mHistoryLv.addFooterView(hisClear);
	// Tapping the footer clears the stored history and hides the list; hislist itself keeps its
	// entries.
	hisClear.setOnClickListener(new OnClickListener() {
	    @Override
	    public void onClick(View arg0) {
		clearHistory();
	    }
	});

	historyItemAdapter = new HistoryItemAdapter(this, hislist);
	mHistoryLv.setAdapter(historyItemAdapter);
	mHistoryLv.setOnItemClickListener(new OnItemClickListener() {
	    public void onItemClick(AdapterView<?> av, View view, int position,
		    long arg3) {
		Intent intent = new Intent(SearchActivity.this,
			ParkDetailActivity.class);
		intent.putExtra("code", hislist.get(position).getCode());
		startActivity(intent);
		finish();
	    }
	});

	// Must run after historyItemAdapter is created, since it calls notifyDataSetChanged on it.
	initHistoryData();

	mSearchLv = (ListView) findViewById(R.id.lv_searchlist);
	searchItemAdapter = new SearchItemAdapter(this, parkinfos);
	mSearchLv.setAdapter(searchItemAdapter);
	mSearchLv.setOnItemClickListener(new OnItemClickListener() {
	    public void onItemClick(AdapterView<?> av, View view, int position,
		    long arg3) {
		String key = parkinfos.get(position).getName();
		// Setting the name fires onTextChanged, which starts one more search for that name before
		// the screen finishes.
		keyword_edit.setText(key);

		// The tapped park goes into history, then is stored as the current park before
		// ParkDetailActivity opens with its code.
		saveHistory(parkinfos.get(position));
		PreferencesHelper.getInstance(SearchActivity.this).setParkInfo(
			parkinfos.get(position));
		Intent intent = new Intent(SearchActivity.this,
			ParkDetailActivity.class);
		intent.putExtra("code", parkinfos.get(position).getCode());
		startActivity(intent);
		finish();
	    }
	});
    }

    @Override
    public void onClick(View v) {
	if (!Utils.isFastDoubleClick()) {
	    switch (v.getId()) {
	    case R.id.search_back:
		finish();
		break;
	    default:
		break;
	    }
	}
    }

    // 获取历史记录，以&分隔的JSON串
    private void initHistoryData() {
	String history = PreferencesHelper.getInstance(this).getHistoryInfo();
	if (!StringUtils.isEmpty(history)) {
	    // Example: a stored text of {A}&{B}& splits into {A} and {B}; empty pieces are skipped,
	    // then the list is reversed so the last saved entry, {B}, shows first.
	    String[] hisArrays = history.split("&");
	    for (String key : hisArrays) {
		if (!StringUtils.isEmpty(key)) {
		    MyHistory mh = (MyHistory) GsonTool.parse(key,
			    MyHistory.class);
		    hislist.add(mh);
		}

	    }
	    if (hislist.size() > 0) {
		Collections.reverse(hislist);
		mHistoryLv.setVisibility(View.VISIBLE);
		historyItemAdapter.notifyDataSetChanged();
	    } else {
		mHistoryLv.setVisibility(View.GONE);
	    }
	} else {
	    mHistoryLv.setVisibility(View.GONE);
	}
    }

    // 保存点击历史记录项
    private void saveHistory(ParkInfo pi) {
	MyHistory mh = new MyHistory();
	mh.setCode(pi.getCode());
	mh.setName(pi.getName());
	String mhstr = GsonTool.toJson(mh);
	String history = PreferencesHelper.getInstance(this).getHistoryInfo();
	String[] hisArrays = history.split("&");
	for (String key : hisArrays) {
	    // Duplicates are found by comparing whole JSON strings, so an entry is skipped only when
	    // it serializes exactly as stored; a match returns without writing.
	    if (key.equals(mhstr)) {
		return;
	    }
	}
	StringBuilder sb = new StringBuilder(history);
	// Each entry is written with a trailing "&", keeping the layout initHistoryData splits on.
	sb.append(mhstr).append("&");
	PreferencesHelper.getInstance(this).setHistoryInfo(sb.toString());

    }

    private void clearHistory() {
	// Only the stored string is emptied; hislist and its adapter keep their rows while the list
	// stays hidden.
	PreferencesHelper.getInstance(this).setHistoryInfo("");
	mHistoryLv.setVisibility(View.GONE);

    }

    private void loadLvSearch(final String key) {
	new Thread() {
	    @Override
	    public void run() {
		Message msg = new Message();
		try {
		    ResultPage<ParkInfo> list = NetClient.getParksList(
			    kdApplication, offset, PAGE_SIZE, key);
		    // On success msg.what stays at its default 0; handleGetMessages tells outcomes apart
		    // by the type of obj, not by what.
		    msg.obj = list;

		} catch (KdException e) {
		    e.printStackTrace();
		    msg.what = -1;
		    msg.obj = e;
		}
		// The keyword travels in the message data on both success and failure, so handlerMessage
		// can drop replies for text the user has since changed.
		msg.getData().putString("key", key);
		getHandler().sendMessage(msg);
	    }
	}.start();
    }

    @Override
    public void handlerMessage(Message msg) {
	super.handlerMessage(msg);
	// only the answer for the keyword now in the field is shown
	if (isFinishing() || !msg.getData().getString("key")
		.equals(keyword_edit.getText().toString().trim())) {
	    return;
	}
	handleGetMessages(msg.obj);
    }

    private void handleGetMessages(Object obj) {

	// The list is hidden first and shown again only when the new page has at least one park, so an
	// error or an empty page leaves it hidden.
	mSearchLv.setVisibility(View.GONE);
	if (obj != null) {
	    if (obj instanceof ResultPage) {
		@SuppressWarnings("unchecked")
		ResultPage<ParkInfo> rplist = (ResultPage<ParkInfo>) obj;
		if (!rplist.isSuccess()) {
		    showToast(rplist.getErrMsg());
		    return;
		}

		// Clear then addAll keeps the same list instance the adapter was built with.
		parkinfos.clear();
		parkinfos.addAll(rplist.getData().getPageData());
		searchItemAdapter.notifyDataSetChanged();
		if (parkinfos.size() >= 1) {
		    mSearchLv.setVisibility(View.VISIBLE);
		}
	    }
	    if (obj instanceof KdException) {
		KdException e = (KdException) obj;
		e.makeToast(this);
		return;
	    }
	}
    }

}
