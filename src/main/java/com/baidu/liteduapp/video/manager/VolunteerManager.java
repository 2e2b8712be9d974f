/*
 * Fetches doctor lists from the server and relays the result to one callback type. getDoctorList
 * goes through DoctorRequestOperation and getExpertList through ExpertListRequestOperation. Both
 * turn their operation's success or failure into onDoctorListSuccess or onDoctorListFailure, so
 * the callback alone does not tell which query produced the list. Results arrive later, when the
 * network request completes, not during the call.
 */
package com.baidu.liteduapp.video.manager;

import android.content.Context;
import android.util.Log;

import com.baidu.liteduapp.video.request.DoctorRequestOperation;
import com.baidu.liteduapp.video.request.DoctorRequestOperation.OnGetDoctorListener;
import com.baidu.liteduapp.video.request.ExpertListRequestOperation;
import com.baidu.liteduapp.video.request.ExpertListRequestOperation.OnGetExpertListener;
import com.baidu.liteduapp.video.request.ExpertResponse.Result.Ret.Expert;

import java.util.List;

public class VolunteerManager {
	private static VolunteerManager instance = null;

	public VolunteerManager(Context context) {

	}

	/**
	 * Created on the first call; the Context argument is not kept, since the constructor ignores
	 * it.
	 */
	public static VolunteerManager getInstance(Context context) {
		if (instance == null) {
			synchronized (VolunteerManager.class) {
				if (instance == null) {
					instance = new VolunteerManager(context);
				}
			}
		}
		return instance;
	}

	public void getDoctorList(final OnDoctorListCallback callback) {
		DoctorRequestOperation.getInstance().execute(new OnGetDoctorListener() {

			@Override
			public void getDoctorListSuccess(List<Expert> list) {
				callback.onDoctorListSuccess(list);
			}

			@Override
			public void getDoctorListFailure() {
				callback.onDoctorListFailure();
			}

		});
	}

	/**
	 * Uses the same callback as getDoctorList; on success it receives the non-empty list of
	 * experts parsed from the reply.
	 */
	public void getExpertList(final OnDoctorListCallback callback) {
		ExpertListRequestOperation.getInstance().execute(
				new OnGetExpertListener() {

					@Override
					public void getExpertListSuccess(
							List<Expert> list) {
						callback.onDoctorListSuccess(list);
						Log.i("ZBB", "get succes 1");
					}

					@Override
					public void getExpertListFailure() {
						callback.onDoctorListFailure();
					}
				});
	}

	/**
	 * Shared by both queries; failure carries no reason, so network errors and replies without
	 * doctors look the same.
	 */
	public interface OnDoctorListCallback {

		public void onDoctorListSuccess(List<Expert> list);

		public void onDoctorListFailure();
	}
}
