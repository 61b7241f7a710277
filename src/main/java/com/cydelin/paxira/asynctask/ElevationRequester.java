/*
 * Fetches an elevation profile with a plain HTTP GET rather than PaxAsyncTask's multipart POST,
 * keeping only the base class's listener, target class and progress lifecycle. getMethodURL builds
 * the query from the fixed key, the caller's unit pair and the URL-encoded coordinates, and that
 * query is appended to MQ_API_URL. A 200 reply is parsed by Gson into Response; other statuses and
 * exceptions show a toast and return null, which onPostExecute still hands to onFinish.
 */
package com.cydelin.paxira.asynctask;

import android.util.Log;

import com.google.gson.Gson;
import com.cydelin.paxira.listener.TaskListener;
import com.cydelin.paxira.util.ExtendedNameValuePair;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public abstract class ElevationRequester extends
		PaxAsyncTask<ElevationRequester.Response> {

	/**
	 * Can be overridden through the "paxira.elevation.url" system property; the query is appended
	 * with no separator, so the value must end with "?" or "&".
	 */
	protected final String MQ_API_URL = System.getProperty("paxira.elevation.url", "https://open.mapquestapi.com/elevation/v1/profile?");
	protected final String MQ_API_KEY = "key=YOUR_MAPQUEST_API_KEY";

	public static class Response {
		
		public class ElevationPair {
			public float distance;
			public float height;
		}
		
		public List<ElevationPair> elevationProfile;
	}

	private String unit;
	private String collection;

	public ElevationRequester(TaskListener listener, String unit, String collection) {
		super(listener, Response.class);
		this.unit = unit;
		this.collection = collection;
	}

	@Override
	protected Response doInBackground(ExtendedNameValuePair... params) {
		final HttpClient httpClient = new DefaultHttpClient();
		StringBuffer url = new StringBuffer(MQ_API_URL);
		url.append(getMethodURL());
		final HttpGet httpget = new HttpGet(url.toString());

		HttpResponse response;
		try {
			response = httpClient.execute(httpget);
			final StatusLine statusLine = response.getStatusLine();
			switch (statusLine.getStatusCode()) {
			case 200:
				Gson gSon = new Gson();
				// Parses the body directly with Gson into mTarget, with no Mcrypt step as in
				// PaxAsyncTask.
				return gSon.fromJson(EntityUtils.toString(response.getEntity()), mTarget);
			case 403:
				if (mListener != null) {
					mListener.showToast("Bilgiler Hatalı");
				}
				EntityUtils.toString(response.getEntity());
				return null;
			default:
				if (mListener != null) {
					mListener.showToast("Lütfen Tekrar Deneyin");
				}
				EntityUtils.toString(response.getEntity());
				Log.d("cycle", "status line = " + statusLine.getStatusCode());
				return null;
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			if (mListener != null) {
				mListener.showToast("Bir hata oluştu\n" + e.getMessage());
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			if (mListener != null) {
				mListener.showToast("Bir hata oluştu\n" + e.getMessage());
			}
		} catch (IOException e) {
			e.printStackTrace();
			if (mListener != null) {
				mListener.showToast("Bir hata oluştu\n" + e.getMessage());
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (mListener != null) {
				mListener.showToast("Bit hata oluştu\n" + e.getMessage());
			}
		} finally {
			// Runs on every path, including the returns inside the switch, so each call's client
			// is shut down.
			httpClient.getConnectionManager().shutdown();
		}
		return null;
	}

	@Override
	protected String getMethodURL() {
		// Example: unit "unit=m" and collection "41.0,29.0" give MQ_API_KEY +
		// "&shapeFormat=cmp&unit=m&useFilter=true&latLngCollection=41.0%2C29.0"; unit is inserted
		// raw, so it must already be a name=value pair.
		return MQ_API_KEY + "&shapeFormat=cmp&" + unit + "&useFilter=true&latLngCollection=" + encode(collection);
	}

	/**
	 * URL-encodes s as UTF-8; if the charset is rejected it returns an empty string, leaving
	 * latLngCollection blank.
	 */
	private String encode(String s) {
		String out = "";
		try {
			out = URLEncoder.encode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return out;
	}

}
