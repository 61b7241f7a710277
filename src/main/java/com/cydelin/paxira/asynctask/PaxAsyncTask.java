/*
 * On a worker thread, POSTs the caller's parameters as a UTF-8 multipart form to API_URL plus the
 * subclass's getMethodURL, runs the reply body through Mcrypt.decryptData into the target class,
 * and returns the result. onPreExecute shows progress. onPostExecute then reports a flagged token
 * mismatch, calls onFinish with the result (null on any failure) and hides progress. Besides the
 * result, the tokenMismatch flag is the only state carried from the worker thread to the UI
 * thread.
 */
package com.cydelin.paxira.asynctask;

import android.os.AsyncTask;

import com.cydelin.paxira.bean.StringResponse;
import com.cydelin.paxira.listener.TaskListener;
import com.cydelin.paxira.util.EntityUtils;
import com.cydelin.paxira.util.ExtendedNameValuePair;
import com.cydelin.paxira.util.Mcrypt;
import com.cydelin.paxira.util.PaxAsyncTaskException;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;

public abstract class PaxAsyncTask<T> extends
		AsyncTask<ExtendedNameValuePair, Void, T> {

	/**
	 * Can be overridden through the "paxira.api.url" system property; endpoint paths are appended
	 * directly, so the value must end with "/".
	 */
	protected static final String API_URL = System.getProperty("paxira.api.url", "https://backend.example/api/");

	protected TaskListener mListener;
	protected Class<T> mTarget;
	/**
	 * Set only in doInBackground on a 403 and read in onPostExecute; it is never reset, in line
	 * with AsyncTask's single run per instance.
	 */
	private boolean tokenMismatch;

	public PaxAsyncTask(TaskListener listener, Class<T> target) {
		mListener = listener;
		mTarget = target;
	}

	@Override
	protected T doInBackground(ExtendedNameValuePair... params) {
		final HttpClient httpClient = new DefaultHttpClient();
		final HttpPost httpPost = new HttpPost(API_URL + getMethodURL());

		HttpResponse response;
		try {
			MultipartEntity postData = new MultipartEntity(
					HttpMultipartMode.BROWSER_COMPATIBLE, null,
					Charset.forName("UTF-8"));
			// File-type parameters become file parts; every other type is sent as a UTF-8 text
			// part under its name.
			for (ExtendedNameValuePair param : params) {
				if (param.getType() == ExtendedNameValuePair.Type.File) {
					postData.addPart(param.getName(), new FileBody(param
							.getFile()));
				} else {
					postData.addPart(param.getName(),
							new StringBody(param.getValue(), Charset
									.forName("UTF-8")));
				}
			}

			EntityUtils.toString(postData);

			httpPost.setEntity(postData);

			response = httpClient.execute(httpPost);
			final StatusLine statusLine = response.getStatusLine();
			switch (statusLine.getStatusCode()) {
			case 200:
			// A 400 body is decoded into the same target type as a 200, so onFinish must inspect
			// the response itself to tell them apart.
			case 400:
				String resp = EntityUtils.toString(response.getEntity());
				return Mcrypt.decryptData(resp, mTarget);
			case 403:
				String hata = EntityUtils.toString(response.getEntity());
				// The token mismatch is signalled first (on the UI thread, in onPostExecute), yet
				// the decrypted body is still returned to onFinish.
				tokenMismatch = true;
				return Mcrypt.decryptData(hata, mTarget);
			default:
				String webResult = EntityUtils.toString(response.getEntity());
				StringResponse decodedResult = Mcrypt.decryptData(webResult,
						StringResponse.class);

				// If decoding yields null, a StringResponse with status false is built so that
				// PaxAsyncTaskException still receives one.
				if (decodedResult == null) {
					decodedResult = new StringResponse();
					decodedResult.status = false;
					decodedResult.errMessage = "";
				}

				// These listener calls run on the worker thread, unlike the ones in onPreExecute
				// and onPostExecute.
				if (mListener != null) {
					mListener.showToast("A problem has occured");
					mListener.onTaskExceptionCatched(new PaxAsyncTaskException(
							decodedResult));
				}

				return null;
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			if (mListener != null) {
				mListener.onTaskExceptionCatched(new PaxAsyncTaskException(
						"Encoding Problem"));
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			if (mListener != null) {
				mListener.onTaskExceptionCatched(new PaxAsyncTaskException(
						"Protocol Problem"));
			}
		} catch (IOException e) {
			e.printStackTrace();
			if (mListener != null) {
				mListener.onTaskExceptionCatched(new PaxAsyncTaskException(
						"I/O Problem"));
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (mListener != null) {
				mListener.onTaskExceptionCatched(new PaxAsyncTaskException(
						"Async Problem"));
			}
		}
		// Reached only after one of the catches; each reports a labelled PaxAsyncTaskException,
		// and the task still finishes with null.
		return null;
	}

	@Override
	protected void onPostExecute(T result) {
		super.onPostExecute(result);
		if (tokenMismatch && mListener != null) {
			mListener.onTokenMismatch();
		}
		// onFinish runs after onTokenMismatch and before hideProgress, and gets null for any
		// transport error or unexpected status.
		onFinish(result);
		if (mListener != null) {
			mListener.hideProgress();
		}
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if (mListener != null) {
			mListener.showProgress();
		}
	}

	protected abstract String getMethodURL();

	protected abstract void onFinish(T result);
}
