/*
 * Shows a closable panel listing notifications fetched from the server for this device.
 * onCreateView binds the list, the empty-state text and the close button, then at once starts
 * get_notification_list. That method posts the stored device id and fills notificationArrayList
 * later, inside the Retrofit callback. The close button plays a slide-down animation on the
 * fragment's own view and pops the back stack.
 */
package com.elvato.teplo.Activity;

import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.internal.LinkedTreeMap;
import com.elvato.teplo.API.RestInterface;
import com.elvato.teplo.API.ServiceGenerator;
import com.elvato.teplo.Adapter.NotificationAdapter;
import com.elvato.teplo.Classes.Get_Data;
import com.elvato.teplo.Classes.Send_Data;
import com.elvato.teplo.Model.GlobalData;
import com.elvato.teplo.Model.Notification;
import com.elvato.teplo.R;

import java.util.ArrayList;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class NotificationFragment extends Fragment {
	ListView notification_listView;
	/**
	 * Backing list shared with the adapter; entries are only ever appended, in the order the
	 * server returns them.
	 */
	ArrayList<Notification> notificationArrayList = new ArrayList<Notification>();
	NotificationAdapter notificationAdapter;
	ImageButton img_btn_cross;
	TextView notification_txt;
	
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		View v = inflater.inflate(R.layout.notification, container, false);
		
		notification_listView = (ListView) v.findViewById(R.id.notification_list);
		img_btn_cross = (ImageButton) v.findViewById(R.id.img_btn_cross);
		img_btn_cross.setOnClickListener(global_OnClickListener);
		
		notification_txt =(TextView) v.findViewById(R.id.notification_txt);
		
		// The request starts only after every view is bound, since the callback writes to
		// notification_listView and notification_txt.
		get_notification_list();
		return v;
	}
	
	View.OnClickListener global_OnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {

				case R.id.img_btn_cross:
				Animation anim_down = AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.slide_down);
				anim_down.setDuration(GlobalData.duration);
				getView().startAnimation(anim_down);
				getActivity().getFragmentManager().popBackStack();
				break;
			}
		}
	};
	
	private void get_notification_list() {
		SharedPreferences shared_devicesToken = getActivity().getSharedPreferences(
				"Device Token", Context.MODE_PRIVATE);
		// Null when no id has been stored; the value is sent as it is.
		String deviceId = shared_devicesToken.getString("device_id", null);
		
		Send_Data teplo_data = new Send_Data();
		LinkedTreeMap<String, Object> parameters = new LinkedTreeMap<String, Object>();
		parameters.put("phone", "Android");
		parameters.put("device_id", deviceId);
		teplo_data.setParameters(parameters);
		
		RestInterface teploAPI = ServiceGenerator.createService(RestInterface.class);
		teploAPI.get_notification_list(teplo_data, new Callback<Get_Data>() {
				@Override
				public void success(Get_Data get_data, Response response) {
					// The panel may have been closed before the answer came.
					if (getActivity() == null) return;
					// An adapter is attached before the reply is inspected, so the list is bound
					// even when the server reports no data.
					notificationAdapter = new NotificationAdapter(getActivity(), notificationArrayList);
					notification_listView.setAdapter(notificationAdapter);
					
					// Only the literal values true and false, in any letter case, change the
					// views; any other value leaves the list as it was just bound.
					if (get_data.getValue().equalsIgnoreCase("true")) {
						
						// Gson yields untyped JSON objects as LinkedTreeMap, so each entry is read
						// by key; every entry must carry message and title, because get returns
						// null for a missing key and toString is then called on it.
						ArrayList<LinkedTreeMap> notificationList = (ArrayList<LinkedTreeMap>) get_data.getData();
						
						int notificationCount = notificationList.size();
						
						if(notificationCount > 0){
						for (int i = 0; i < notificationCount; i++) {
							
							Notification notification = new Notification();
							LinkedTreeMap item = notificationList.get(i);
							notification.setMessage(item.get("message").toString());
							notification.setTitle(item.get("title").toString());

							notificationArrayList.add(notification);
							
						}

						notificationAdapter = new NotificationAdapter(getActivity(), notificationArrayList);
						notification_listView.setAdapter(notificationAdapter);
						}else {
							// A successful but empty list is shown the same way as a false reply:
							// the text replaces the list.
							notification_txt.setVisibility(View.VISIBLE);
							notification_listView.setVisibility(View.GONE);
						}
						
					} else if (get_data.getValue().equalsIgnoreCase("false")) {
						notification_txt.setVisibility(View.VISIBLE);
						notification_listView.setVisibility(View.GONE);
					}
				}

				@Override
				public void failure(RetrofitError error) {

				}
			});
	}

}
