/*
 * Lists job entries in a RecyclerView, with the request chosen by type. Types 160 and 44 query
 * getReleaseHotOffice with the argument map's "uid". Type 163 queries getFirmOffice with its "id".
 * Any other type sends one getReleaseHotOffice request for each key in the "users" array of the
 * "bigone" JSON. Every successful non-empty reply appends to mDataList, which the adapter shares,
 * and the flag field limits empty-label and error handling to the first outcome. Tapping a row
 * opens BossJDDetailAct for a result, and result code 120 writes "favorite_num" into the tapped
 * entry.
 */
package com.valtavo.hc.zhipin.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valtavo.hc.zhipin.act.R;
import com.valtavo.hc.zhipin.act.boss.BossJDDetailAct;
import com.valtavo.hc.zhipin.adapter.WorkerFirmOfficeAdapter;
import com.valtavo.hc.zhipin.service.JDService;
import com.valtavo.hc.zhipin.thread.ThreadHandler;
import com.valtavo.hc.zhipin.view.LoadingView;
import com.liu.chat.service.IMClientService;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WorkerFirmFragmentOffice extends BaseFragment implements LoadingView.OnErrorReloadListener, WorkerFirmOfficeAdapter.OnItemClickListener {
    public static final String ARG_USER = "ARG_USER";
    private RecyclerView rv_office;
    private WorkerFirmOfficeAdapter mAdapter;
    private LoadingView mLoading;
    private TextView mNoData;
    private List<Map<String, Object>> mDataList;
    /**
     * Argument map. Depending on type, its "uid", "id" or "bigone" entry selects what is loaded.
     */
    private Map<String, Object> map;
    /**
     * The entry last tapped. It is the same object held in mDataList, so onActivityResult can
     * update it in place and the row shows the change after notify.
     */
    private Map<String, Object> mSelectMap;
    /**
     * Set by newInstance and also stored in the arguments Bundle, so it is restored in onCreate.
     */
    private int type;
    /**
     * Stays true until the first non-empty reply or the first failure. After that, neither the
     * empty label nor the error view is touched again until reload sets it back to true.
     */
    private boolean flag = true;
    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public static WorkerFirmFragmentOffice newInstance(Map<String, Object> map, int type) {
        Bundle args = new Bundle();
        // The map must be Serializable, or the cast throws ClassCastException.
        args.putSerializable(ARG_USER, (Serializable) map);
        args.putInt("type", type);
        WorkerFirmFragmentOffice pageFragment = new WorkerFirmFragmentOffice();
        pageFragment.setArguments(args);
        pageFragment.setType(type);
        return pageFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        map = (Map<String, Object>) getArguments().getSerializable(ARG_USER);
        // If the Bundle has no "type" key, the current field value is kept.
        type = getArguments().getInt("type", type);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.worker_firm_office_fragment, container, false);
        // initview must run before any fetch, because every callback uses mLoading, mNoData and
        // mAdapter.
        initview(view);
        if (getType() == 160 || getType() == 44) {
            getList();
        } else if (type == 163) {
            getFirmList();
        } else {
            init();
        }
        return view;
    }

    private void initview(View view) {
        mDataList = new ArrayList<>();
        mAdapter = new WorkerFirmOfficeAdapter(getActivity(), mDataList);
        mNoData = (TextView) view.findViewById(R.id.worker_home_no_data);
        mLoading = (LoadingView) view.findViewById(R.id.firm_office_loading);
        rv_office = (RecyclerView) view.findViewById(R.id.rv_office);
        rv_office.setLayoutManager(new LinearLayoutManager(getActivity()));
        // setHasFixedSize tells RecyclerView that adapter content changes do not alter its own
        // size.
        rv_office.setHasFixedSize(true);
        this.rv_office.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(this);
        mLoading.setOnErrorReloadListener(this);
    }

    private void init() {
        try {
            // String.valueOf turns a missing "bigone" into "null". That text is not a JSON object,
            // so parsing throws JSONException, and the catch hides loading and shows the no-data
            // label.
            JSONArray jsonArray = new JSONObject(String.valueOf(map.get("bigone"))).getJSONArray("users");
            int k = jsonArray.length();
            for (int i = 0; i < k; i++) {
                String key = jsonArray.get(i).toString();
                // Each key sends its own request, and each successful non-empty reply appends its
                // rows, so the list builds up across all users.
                JDService.getReleaseHotOffice(key, new ThreadHandler.OnThreadHandlerListener() {
                    @Override
                    public void success(Object obj) {
                        dismissPrompt();
                        mLoading.setVisibility(View.GONE);
                        Map<String, Object> map = (Map<String, Object>) obj;
                        if (httpSuccess(map)) {
                            List<Map<String, Object>> mList = (List<Map<String, Object>>) map.get("data");
                            // Empty replies change nothing, so no-data is never shown by this
                            // callback. If every user returns no rows, the loading view is hidden
                            // over an empty list.
                            if (mList.size() > 0) {
                                mDataList.addAll(mList);
                                mAdapter.notifyDataSetChanged();
                                if (flag) {
                                    if (mDataList.size() > 0) {
                                        mNoData.setVisibility(View.GONE);
                                        flag = false;
                                    } else {
                                        mNoData.setVisibility(View.VISIBLE);
                                    }
                                }
                            }
                        }
                    }

                    @Override
                    public void failure() {
                        // Only the first failure shows the error. With three users where the first
                        // fails, the error view appears and flag becomes false. A later success
                        // then hides loading and appends its rows.
                        if (flag) {
                            dismissPrompt();
                            mLoading.loadingDataError();
                            httpFailure();
                            flag = false;
                        }
                    }
                });
            }
        } catch (JSONException e) {
            e.printStackTrace();
            mLoading.setVisibility(View.GONE);
            mNoData.setVisibility(View.VISIBLE);
        }
    }

    private void getList() {
        // Without "uid", no request is sent and the loading view keeps its current state.
        if (map.containsKey("uid")) {
            JDService.getReleaseHotOffice(map.get("uid"), new ThreadHandler.OnThreadHandlerListener() {
                @Override
                public void success(Object obj) {
                    dismissPrompt();
                    mLoading.setVisibility(View.GONE);
                    Map<String, Object> map = (Map<String, Object>) obj;
                    if (httpSuccess(map)) {
                        List<Map<String, Object>> mList = (List<Map<String, Object>>) map.get("data");
                        if (mList.size() > 0) {
                            mDataList.addAll(mList);
                            mAdapter.notifyDataSetChanged();
                            if (flag) {
                                if (mDataList.size() > 0) {
                                    mNoData.setVisibility(View.GONE);
                                    flag = false;
                                } else {
                                    mNoData.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                    }
                }

                @Override
                public void failure() {
                    if (flag) {
                        dismissPrompt();
                        mLoading.loadingDataError();
                        httpFailure();
                        flag = false;
                    }
                }
            });
        }
    }

    /**
     * 公司列表之进行公司详情
     */
    private void getFirmList() {
        // Without "id", no request is sent and the loading view keeps its current state.
        if (map.containsKey("id")) {
            JDService.getFirmOffice(map.get("id"), new ThreadHandler.OnThreadHandlerListener() {
                @Override
                public void success(Object obj) {
                    dismissPrompt();
                    mLoading.setVisibility(View.GONE);
                    Map<String, Object> map = (Map<String, Object>) obj;
                    if (httpSuccess(map)) {
                        List<Map<String, Object>> mList = (List<Map<String, Object>>) map.get("data");
                        if (mList.size() > 0) {
                            mDataList.addAll(mList);
                            mAdapter.notifyDataSetChanged();
                            if (flag) {
                                if (mDataList.size() > 0) {
                                    mNoData.setVisibility(View.GONE);
                                    flag = false;
                                } else {
                                    mNoData.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                    }
                }

                @Override
                public void failure() {
                    if (flag) {
                        dismissPrompt();
                        mLoading.loadingDataError();
                        httpFailure();
                        flag = false;
                    }
                }
            });
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 0 matches both startActivityForResult calls in onItemClick. Only result
        // code 120 is acted on, and "favorite_id", defaulting to 0, is stored as "favorite_num".
        if (requestCode == 0 && resultCode == 120) {
            int favoriteId = data.getIntExtra("favorite_id", 0);
            mSelectMap.put("favorite_num", favoriteId);
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void reload() {
        // On reload, types 160 and 44 use getList, 163 uses getFirmList, and every other type uses
        // init.
        flag = true;
        // mDataList is not cleared, so a successful reload appends to the rows already shown.
        if (getType() == 160 || getType() == 44) {
            getList();
        } else if (type == 163) {
            getFirmList();
        } else {
            init();
        }
    }

    @Override
    public void onItemClick(View view) {
        // The RecyclerView has no header offset, so the adapter position indexes mDataList
        // directly.
        int position = rv_office.getChildAdapterPosition(view);
        mSelectMap = mDataList.get(position);
        // Role 1 opens the detail with type 44 and every other role with type 43. Both use the
        // same activity and request code 0.
        if (IMClientService.getInstance().getCurrentRole()==1) {
            Intent intent = new Intent(getActivity(), BossJDDetailAct.class);
            intent.putExtra("map", (Serializable) mSelectMap);
            intent.putExtra("type", 44);
            this.startActivityForResult(intent, 0);
            animActIn();
        }else {
            Intent intent= new Intent(getActivity(), BossJDDetailAct.class);
            intent.putExtra("map",  (Serializable) mSelectMap);
            intent.putExtra("type", 43);
            this.startActivityForResult(intent,0);
            animActIn();
        }
    }
}
