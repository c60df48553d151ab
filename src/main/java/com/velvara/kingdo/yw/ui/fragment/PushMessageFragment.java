/*
 * Shows push messages read from the PushMessages cache, newest first, and lets the user tick
 * messages in edit mode and delete them. The list is rebuilt from the cache on create, on every
 * resume, on retry and when the update broadcast arrives. Deleting removes the ticked ids from the
 * list and writes the remaining messages back to the cache in their cache order. itemChecks is
 * shared with the adapter, and its keys are treated as message ids.
 */
package com.velvara.kingdo.yw.ui.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.velvara.kingdo.yw.common.KdActions;
import com.velvara.kingdo.yw.common.StringUtils;
import com.velvara.kingdo.yw.R;
import com.velvara.kingdo.yw.base.BaseFragment;
import com.velvara.kingdo.yw.bean.PushMessage;
import com.velvara.kingdo.yw.bean.PushMessages;
import com.velvara.kingdo.yw.ui.activity.MessageActivity;
import com.velvara.kingdo.yw.ui.activity.PushMsgDetailActivity;
import com.velvara.kingdo.yw.ui.adapter.PushMsgAdapter;
import com.velvara.kingdo.yw.ui.customview.ErrorHintView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("UseSparseArrays")
public class PushMessageFragment extends BaseFragment implements PushMsgAdapter.OnMyClickListener {

    /**
     * The VIEW_ codes are the states passed to showLoading.
     */
    public static final int VIEW_LIST = 1;
    public static final int VIEW_LOADFAILURE = 2;
    public static final int VIEW_LOADING = 3;
    public static final int VIEW_NODATA = 4;

    private ListView mPushMessageLv;
    private View delMsg;
    private PushMsgAdapter adapter;
    private View mainView;
    private boolean isEditMode = false;
    private TextView delCount;
    private ErrorHintView mErrorHintView;

    private List<PushMessage> pushMessages = new ArrayList<>();

    /**
     * Shared with the adapter, which fills it as items are ticked. Only the keys are read here,
     * both for the count and for the id string, and the Boolean values are ignored.
     */
    private Map<Integer, Boolean> itemChecks = new HashMap<>();

    private Broadcast msgBroadcast = null;

    public PushMessageFragment() {

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Registered here, once while the fragment lives, and released in onDestroy.
        // unRegisterBroadcast clears the field, so a second call does not unregister again.
        if (msgBroadcast == null) {
            registerBroadcast();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (mainView == null) {
            mainView = inflater.inflate(R.layout.fragment_pushmsg, container, false);

            // getCheckedItem returns null when nothing is ticked, so the delete step only runs
            // with at least one id.
            delMsg = mainView.findViewById(R.id.del_pushmessage);
            delMsg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String ids = getCheckedItem();
                    if (ids != null) {
                        handleDeleteMessages(ids);
                    }
                }
            });

            delCount = (TextView) mainView.findViewById(R.id.pushmsg_del_count);
            // The delete counter starts at zero.
            delCount.setText(getResources().getString(R.string.sysmsg_del, 0));

            mErrorHintView = (ErrorHintView) mainView.findViewById(R.id.hintView);
            mPushMessageLv = (ListView) mainView.findViewById(R.id.pushmsglist_lv);
            adapter = new PushMsgAdapter(getActivity(), pushMessages, itemChecks);
            adapter.setmListener(this);
            mPushMessageLv.setAdapter(adapter);

            mPushMessageLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Intent intent = new Intent(getActivity(), PushMsgDetailActivity.class);
                    // The message is taken from pushMessages by position, which matches the
                    // adapter because the adapter was built on this same list.
                    intent.putExtra(PushMsgDetailActivity.EXTRA_MESSAGE, pushMessages.get(position));
                    getActivity().startActivity(intent);
                }
            });

            showLoading(VIEW_LOADING);
            handleGetMessages();
        }
        ViewParent parentView = mainView.getParent();
        if (parentView != null) {
            ((ViewGroup) parentView).removeView(mainView);
        }
        return mainView;
    }

    @Override
    public void onResume() {
        // The list is rebuilt from the cache on every resume, so it always reflects the current
        // cache contents.
        handleGetMessages();
        super.onResume();
    }

    private void showLoading(int loadingStatus) {
        // Each call first hides both the hint view and the list, and each case then turns on only
        // what its state needs.
        mErrorHintView.setVisibility(View.GONE);
        mPushMessageLv.setVisibility(View.GONE);
        switch (loadingStatus) {
            case VIEW_LIST:
                mErrorHintView.hideLoading();
                mPushMessageLv.setVisibility(View.VISIBLE);
                break;
            case VIEW_LOADFAILURE:
                mErrorHintView.hideLoading();
                mErrorHintView.loadFailure(new ErrorHintView.OperateListener() {
                    @Override
                    public void operate() {
                        showLoading(VIEW_LOADING);
                        handleGetMessages();
                    }
                });
                break;
            case VIEW_LOADING:
                mErrorHintView.loadingData();
                break;
            case VIEW_NODATA:
                mErrorHintView.hideLoading();
                mErrorHintView.noData(new ErrorHintView.OperateListener() {
                    @Override
                    public void operate() {
                        showLoading(VIEW_LOADING);
                        handleGetMessages();
                    }
                });
                break;
        }
    }

    public void setEditMode(boolean mode) {
        // delMsg and delCount are assigned in onCreateView, so this method needs the view to have
        // been created first. Switching mode in either direction resets the shown count to zero.
        isEditMode = mode;
        if (adapter != null) {
            adapter.setEditMode(isEditMode);
        }
        if (isEditMode) {
            delMsg.setVisibility(View.VISIBLE);
        } else {
            delMsg.setVisibility(View.GONE);
        }
        delCount.setText(getResources().getString(R.string.sysmsg_del, 0));
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroy() {
        // unRegisterBroadcast uses getActivity(), so the receiver is released here while the
        // fragment is still attached.
        unRegisterBroadcast();
        super.onDestroy();
    }

    @Override
    public void onItemOperateClick(Object item, int pos) {
        // The count is the number of keys in itemChecks, whatever their Boolean values are.
        delCount.setText(getResources().getString(R.string.sysmsg_del, itemChecks.size()));
    }


    private void handleGetMessages() {
        // A missing cache is replaced by an empty PushMessages and written back, so later reads
        // such as in updateMsg find a stored object.
        PushMessages pms = PushMessages.getCachePushMessage(getActivity());

        if (pms == null) {
            pms = new PushMessages();
        }

        if (pms != null) {
            PushMessages.setCachePushMessage(getActivity(), pms);
        }
        if (pms == null || pms.getPmlist().size() == 0) {
            showLoading(VIEW_NODATA);
        } else {
            pushMessages.clear();
            pushMessages.addAll(pms.getPmlist());
            // The list is reversed relative to the cache order to show newest first; updateMsg
            // reverses it again before saving.
            Collections.reverse(pushMessages);
            showLoading(VIEW_LIST);
            adapter.notifyDataSetChanged();
        }
    }

    private void handleDeleteMessages(String messageId) {
        // updateMsg reads itemChecks through getCheckedItem, so it runs before the adapter's
        // removeCheckMessage step.
        updateMsg();

        adapter.removeCheckMessage();
        adapter.notifyDataSetChanged();

        sendToActivity(MessageActivity.DEL_ACTION, null);
        if (adapter.isEmpty()) {
            showLoading(VIEW_NODATA);
        }
    }

    private void updateMsg() {
        // ids 形如 ",1,2"，末尾补逗号后按完整 id 匹配
        String ids = getCheckedItem() + ",";
        int len = pushMessages.size();
        for (int i = 0; i < len; i++) {
            PushMessage sm = pushMessages.get(i);
            // For example, with ids ",12," the check for id 1 looks for ",1,", which is not there,
            // so message 12 is not matched by id 1.
            if (ids.contains("," + sm.getId() + ",")) {
                // After a removal, the next element moves into index i, so i and len are both
                // lowered to recheck that slot and keep the loop inside the shorter list.
                pushMessages.remove(i);
                len--;
                i--;
            }
        }
        PushMessages pms = PushMessages.getCachePushMessage(getActivity());
        // the cache keeps the order the messages came in; the list shows it reversed
        List<PushMessage> kept = new ArrayList<>(pushMessages);
        Collections.reverse(kept);
        pms.setPmlist(kept);
        PushMessages.setCachePushMessage(getActivity(), pms);
    }

    private String getCheckedItem() {
        // For example, keys 1 and 2 give ",1,2", in HashMap order. An empty map gives an empty
        // string, which is returned as null.
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<Integer, Boolean> entry : itemChecks.entrySet()) {
            sb.append(",").append(entry.getKey());
        }
        return StringUtils.isEmpty(sb.toString()) ? null : sb.toString();
    }

    /**
     * 注册广播接收，用于刷新推送消息
     */
    private void registerBroadcast() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(KdActions.ACTION_MAIN_UPDATE_PUSHMESSAGE);
        msgBroadcast = new Broadcast();
        getActivity().registerReceiver(msgBroadcast, intentFilter);
    }

    private void unRegisterBroadcast() {
        if (msgBroadcast != null) {
            getActivity().unregisterReceiver(msgBroadcast);
            msgBroadcast = null;
        }
    }

    /**
     * The receiver reloads the list from the cache when it gets the update action;
     * registerBroadcast registers it for that action only.
     */
    private class Broadcast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(KdActions.ACTION_MAIN_UPDATE_PUSHMESSAGE)) {
                handleGetMessages();
            }
        }

    }
}
