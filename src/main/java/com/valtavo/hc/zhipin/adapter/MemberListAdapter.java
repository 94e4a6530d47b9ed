/*
 * Shows a list of members in a plain ListView adapter. Each item is turned into text with
 * String.valueOf and parsed as a JSON object holding the member's name, job, avatar and id.
 * getView inflates or reuses a row, fills it from that JSON, and wires clicks that open
 * WorkerFirmOfficeAct with the member id. The current IM role decides whether the chat button
 * stays visible and whether the whole row is clickable.
 */
package com.valtavo.hc.zhipin.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valtavo.hc.zhipin.act.R;
import com.valtavo.hc.zhipin.act.worker.WorkerFirmOfficeAct;
import com.valtavo.hc.zhipin.util.ImageLoaderUtils;
import com.liu.chat.service.IMClientService;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 邀请成员显示
 */
public class MemberListAdapter extends BaseAdapter {
	private Context context;
	private List<Object> memberList;
	/**
	 * Holder of the row currently being bound; getView overwrites it on every call rather than
	 * keeping one per row.
	 */
	private ViewHolder viewHolder;

	public MemberListAdapter(Context context, List<Object> memberList) {
		this.context = context;
		this.memberList = memberList;
	}

	@Override
	public int getCount() {
		return memberList.size();
	}

	@Override
	public Object getItem(int position) {
		return memberList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row gets its views looked up once and cached as the row's tag; a reused row takes
		// them back from the tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.member_list_item, null);
			viewHolder = new ViewHolder();
			viewHolder.iv_avater = convertView.findViewById(R.id.public_job_detail_avatar);
			viewHolder.tv_name = convertView.findViewById(R.id.firm_person_name);
			viewHolder.tv_info = convertView.findViewById(R.id.firm_person_info);
			viewHolder.btn_talk = convertView.findViewById(R.id.talk);
			viewHolder.firm_layout = convertView.findViewById(R.id.firm_layout);
			convertView.setTag(viewHolder);
			viewHolder.btn_talk.setTag(position);
			viewHolder.firm_layout.setTag(position);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
			// Position tags are set again on reuse, so they always match the row being bound.
			viewHolder.btn_talk.setTag(position);
			viewHolder.firm_layout.setTag(position);
		}

		try {
			// The item's string form must be valid JSON with "name", "job" and "header" keys, or
			// the JSONException is caught and the row keeps whatever text it had before.
			JSONObject jsonObject = new JSONObject(String.valueOf(memberList.get(position)));
			viewHolder.tv_name.setText(jsonObject.get("name").toString());
			viewHolder.tv_info.setText(jsonObject.get("job").toString());
			ImageLoaderUtils.getInstance().displayAvatar2(context, jsonObject.get("header").toString(), viewHolder.iv_avater);
			viewHolder.btn_talk.setOnClickListener((View v) -> {
					try {
						JSONObject jsonObject1 = new JSONObject(String.valueOf(memberList.get(position)));
						String id1 = jsonObject1.getString("id");

						// A navigation starts only for an id that is non-empty and not the literal
						// text "null", which is how a JSON null shows up through getString.
						if (jsonObject1.has("id") && jsonObject1.getString("id").length() > 0 && !jsonObject1.getString("id").equals("null")) {
							context.startActivity(new Intent(context, WorkerFirmOfficeAct.class).putExtra("id", id1));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
			});


			//当前角色为2时隐藏聊天按钮
			if(IMClientService.getInstance().getCurrentRole() == 2) {
				viewHolder.btn_talk.setVisibility(View.GONE);
			} else {
				viewHolder.firm_layout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							JSONObject jsonObject = new JSONObject(String.valueOf(memberList.get(position)));
							String id1 = jsonObject.getString("id");

							if (jsonObject.has("id") && jsonObject.getString("id").length() > 0 && !jsonObject.getString("id").equals("null")) {
								context.startActivity(new Intent(context, WorkerFirmOfficeAct.class).putExtra("id", id1));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}


		return convertView;
	}

	class ViewHolder {
		ImageView iv_avater;
		TextView tv_name;
		TextView tv_info;
		Button btn_talk;
		LinearLayout firm_layout;
	}

}
