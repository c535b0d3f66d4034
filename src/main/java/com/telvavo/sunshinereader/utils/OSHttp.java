/*
 * Runs HTTP GET and form-encoded POST requests on AsyncTask background threads and reports to an
 * OSAction; it also offers a blocking file download. getUrl and postUrl each start a new task.
 * onPreExecute calls willdoAction, and doInBackground fetches the body as a String. onPostExecute
 * then passes that String to doneAction, or null after any exception. Each request builds and
 * shuts down its own DefaultHttpClient, so no connection state is shared between calls.
 * downloadFile runs on the calling thread and reports only success or failure.
 */
package com.telvavo.sunshinereader.utils;

import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class OSHttp {
	
	public static void getUrl(String url, OSAction at){
		GetAsyncTask asyncTask = new GetAsyncTask(at);
		// An AsyncTask instance can execute only once, so each call creates a fresh task; execute
		// is expected to be called from the UI thread.
		asyncTask.execute(url);
	}
	
	public static void postUrl(String url, ArrayList<BasicNameValuePair> params, OSAction at){
		PostAsyncTask asyncTask = new PostAsyncTask(at, params);
		asyncTask.execute(url);
	}
	
	/**
	 * Blocks the caller until the copy ends. It returns true once the whole stream is written to
	 * saveasname, and false on any IOException.
	 */
	public static boolean downloadFile(String url, String saveasname){
		InputStream input = null;
		OutputStream output = null;
		try {
			Log.i("mytest", url);
			URL _url = new URL(url);
			URLConnection conn = _url.openConnection();	
			conn.connect();

			input = new BufferedInputStream(_url.openStream());
			output = new FileOutputStream(saveasname);

			byte data[] = new byte[1024];
			int count;

			// Copies in 1024-byte chunks. read may return fewer bytes than the buffer holds, for
			// example 300 for the last chunk, so only count bytes are written; -1 marks end of
			// stream.
			while ((count = input.read(data)) != -1)
				output.write(data, 0, count);

			output.flush();
			output.close();
			input.close();
			
			return true;
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Also runs on the error path, where the streams may still be open; either one is null
			// if opening it failed.
			try {
				if (output != null) output.close();
				if (input != null) input.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return false;
	}
	
	/**
	 * params[0] is the target URL. The form pairs arrive through the constructor because AsyncTask
	 * passes only one varargs type to doInBackground.
	 */
	public static class PostAsyncTask extends AsyncTask<String, Integer, Object> {
		private OSAction myAction;
		private ArrayList<BasicNameValuePair> myPairs = null;
		
		public PostAsyncTask(OSAction at, ArrayList<BasicNameValuePair> pairs){
			myAction = at;
			myPairs = pairs;
		}
		
		@Override
		protected void onPreExecute(){
			myAction.willdoAction();
		}
		
		@Override
		protected Object doInBackground(String... params) {
			HttpClient client = new DefaultHttpClient();
			StringBuilder builder = new StringBuilder();
	        HttpPost post = new HttpPost(params[0]);
	        
	        try {
				// Encodes the name/value pairs as a UTF-8 form-urlencoded body.
				UrlEncodedFormEntity p_entity = new UrlEncodedFormEntity(myPairs, "utf-8");
				post.setEntity(p_entity);
				HttpResponse response = client.execute(post);
				BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
				// Lines are joined without their line breaks, so a body of "a\nb" comes back as
				// "ab".
				for (String s = reader.readLine(); s != null; s = reader.readLine()) {
				    builder.append(s);
				}
				
				return builder.toString();
	        } catch (Exception e) {
	        	e.printStackTrace();
			} finally {
				// Releases the connection after both success and failure; the return inside the
				// try takes effect after this runs.
				client.getConnectionManager().shutdown();
			}
			// Reached only when an exception was caught, so doneAction receives null.
			return null;
		}
		
		@Override
	    protected void onPostExecute(Object result) {
			myAction.doneAction(result);
	     }
		
		@Override
	    protected void onProgressUpdate(Integer... progress) {
			// Runs on the UI thread and forwards only the first progress value.
			myAction.doingAction(progress[0]);
	     }
		
	}
	
	/**
	 * params[0] is the URL to fetch; no other input is used.
	 */
	public static class GetAsyncTask extends AsyncTask<String, Integer, Object> {
		private OSAction myAction;
		
		public GetAsyncTask(OSAction at){
			myAction = at;
		}
		
		@Override
		protected void onPreExecute(){
			myAction.willdoAction();
		}
		
		@Override
		protected Object doInBackground(String... params) {
			HttpGet h = new HttpGet(params[0]);
	        HttpClient client = new DefaultHttpClient();
	        HttpResponse response;
	        String responseText = null;

	        try {
	            response = client.execute(h);
	            // Reads the whole body into a String. The status code is not inspected, so the
	            // body of an error response is returned as well.
	            responseText = EntityUtils.toString(response.getEntity());
	        } catch (Exception e) {
				e.printStackTrace();
			} finally {
				client.getConnectionManager().shutdown();
			}

	        // Still null if executing the request or reading the body threw.
	        return responseText;
		}
		
		@Override
	    protected void onPostExecute(Object result) {
			if(result != null)
				Log.i("mytest", result.toString());
			
			// Called even when result is null, so every OSAction must handle a null result.
			myAction.doneAction(result);
	     }
		
		@Override
	    protected void onProgressUpdate(Integer... progress) {
			myAction.doingAction(progress[0]);
	     }
		
	}
}
