/*
 * Runs one HTTP request off the main thread through an AsyncTask and passes the response text and
 * any exception to a listener. The caller sets the url, the listener and an optional output map,
 * can chain with() and enforceQueue(), and then calls execute(). execute() clears the shared
 * exception field and hands a new task to AsyncTaskExecutor along with the serial flag. The tasks
 * read the enclosing instance's fields when they run rather than copying them. In dummy mode no
 * request is made: the task sleeps and then reports a connect-timeout error.
 */
package com.zalvavik.whitelabel.web;

import android.os.AsyncTask;

import com.zalvavik.whitelabel.component.App;
import com.zalvavik.whitelabel.component.callback.Progress;
import com.zalvavik.whitelabel.exception.GTWrapperException;
import com.zalvavik.whitelabel.thread.AsyncTaskExecutor;
import com.zalvavik.whitelabel.util.LogUtil;
import com.zalvavik.whitelabel.web.model.HttpOutputMap;

import org.apache.http.conn.ConnectTimeoutException;

public class HttpTasker {
	public interface HttpResponseListener {
		public void onHttpResponse(String response, Exception exception);
	}
	
	/**
	 * On any exception the task stores it in the outer field and returns "ERROR", so the listener
	 * receives both the marker text and the cause.
	 */
	private class HttpTask extends AsyncTask<Void, Void, String> {
		@Override
		protected String doInBackground(Void... params) {
			String response = null;
			
			try {
				LogUtil.log("HttpTask URL", url);
				response = ConnectionManager.connect(url, output, progress);
			} catch (Exception e) {
				exception = e;
				response = "ERROR";
			}
			
			return response;
		}

		@Override
		protected void onPostExecute(String result) {
			LogUtil.log("HttpTask Response", result);
			
			// AsyncTask runs this on the main thread; exception is null on success because
			// execute() cleared it first.
			listener.onHttpResponse(result, exception);
		}
	}
	
	/**
	 * Waits dummyWait milliseconds, then always fails with a wrapped ConnectTimeoutException,
	 * which exercises the error path without any network access.
	 */
	private class DummyHttpTask extends HttpTask {
		@Override
		protected String doInBackground(Void... params) {
			try {
				Thread.sleep(dummyWait);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			
			exception = new ConnectionManager.ConnectionException(new ConnectTimeoutException());
			
			return "ERROR";
		}
	}
	
	private String url;
	private Progress progress;
	private HttpResponseListener listener;
	private HttpOutputMap output;
	private Exception exception = null;
	private boolean serial;
	
	//Dummy Mode
	private boolean dummyMode;
	private int dummyWait;
	
	/**
	 * url and output stay null here; the built-in listener wraps whatever exception arrives and
	 * passes it to App.resolveException.
	 */
	public HttpTasker(int dummyWait) {
		dummyMode = true;
		this.dummyWait = dummyWait;
		
		listener = new HttpResponseListener() {
			@Override
			public void onHttpResponse(String response, Exception exception) {
				App.resolveException(new GTWrapperException(exception));
			}
		};
	}
	
	public HttpTasker(String url, HttpResponseListener listener, HttpOutputMap output) {
		this.url = url;
		this.listener = listener;
		this.output = output;
	}
	
	public HttpTasker(String url, HttpResponseListener listener) {
		this(url, listener, null);
	}
	
	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public HttpResponseListener getListener() {
		return listener;
	}

	public void setListener(HttpResponseListener listener) {
		this.listener = listener;
	}

	public HttpOutputMap getOutput() {
		return output;
	}

	public void setOutput(HttpOutputMap output) {
		this.output = output;
	}

	public void execute() {
		// Clearing first keeps an earlier failure from being reported alongside a later success.
		exception = null;
		new AsyncTaskExecutor<Void>(dummyMode ? new DummyHttpTask() : new HttpTask(), serial).execute();
	}
	
	public HttpTasker with(Progress progress) {
		this.progress = progress;
		
		return this;
	}
	
	/**
	 * Passed to AsyncTaskExecutor on the next execute(); false unless set.
	 */
	public HttpTasker enforceQueue(boolean serial) {
		this.serial = serial;
		
		return this;
	}
}
