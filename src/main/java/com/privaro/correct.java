/*
 * Sends a user's verdict on a recorded audio clip to the server as a multipart POST, off the UI
 * thread. Callers first store the clip name, directory value and verdict in static fields through
 * getrightstring or getwrongstring, then run the task, since doInBackground reads those fields
 * when it builds the form. uploadFile posts the form to the address in GlobalVariable with a
 * five-second connect timeout and returns the reply text. EX07_11 and filelist then receive that
 * text on the UI thread.
 */
package com.privaro;

import android.content.Context;
import android.os.AsyncTask;

import ch.boye.httpclientandroidlib.HttpEntity;
import ch.boye.httpclientandroidlib.HttpResponse;
import ch.boye.httpclientandroidlib.HttpVersion;
import ch.boye.httpclientandroidlib.client.ClientProtocolException;
import ch.boye.httpclientandroidlib.client.HttpClient;
import ch.boye.httpclientandroidlib.client.methods.HttpPost;
import ch.boye.httpclientandroidlib.conn.ConnectTimeoutException;
import ch.boye.httpclientandroidlib.entity.mime.HttpMultipartMode;
import ch.boye.httpclientandroidlib.entity.mime.MultipartEntityBuilder;
import ch.boye.httpclientandroidlib.entity.mime.content.StringBody;
import ch.boye.httpclientandroidlib.impl.client.DefaultHttpClient;
import ch.boye.httpclientandroidlib.params.CoreConnectionPNames;
import ch.boye.httpclientandroidlib.params.CoreProtocolPNames;
import ch.boye.httpclientandroidlib.util.EntityUtils;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;

public class correct extends AsyncTask<File, Integer, String>{
	/**
	 * Static and overwritten by each constructor, so uploadFile, which is static, reaches the
	 * GlobalVariable through the most recently constructed task.
	 */
	private static Context context;
	/**
	 * Shared by every instance and set by the two static setters, so the last setter call before
	 * execute decides what is sent.
	 */
	static String result=" ",filename=" ",sendata=" ",correct=" ",res=" ";
    private  String url = "";

	public correct(Context ctx) {
		context=ctx;
	}
	
	protected void onPreExecute() {
	}
	@Override
	protected String doInBackground(File... params) {
		// Stays "NO" when building a string part throws IOException, so callers see the same value
		// as a failed upload.
		String sqlResult="NO";
		MultipartEntityBuilder builder = MultipartEntityBuilder.create();
        // 設置瀏覽器兼容模式
        builder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
        // 設置請求的編碼格式
        builder.setCharset(Charset.forName("UTF-8"));
        
        try {
        	
        	builder.addPart("dirname", new StringBody(sendata));
			builder.addPart("data", new StringBody(filename));
			builder.addPart("correct", new StringBody(correct));
			// Adds the correction part only when res is not the " " placeholder that
			// getrightstring stores, so a right verdict sends three parts and a wrong one sends
			// four.
			if(res!=" ")
			builder.addPart("correction", new StringBody(res));

            HttpEntity entity = builder.build();// 生成 HTTP POST 實體
	   	    GlobalVariable globalVariable = (GlobalVariable)context.getApplicationContext();
	   	    url = globalVariable.server_ip + "/correction_android.php";
            // The reply text becomes the task result passed to onPostExecute.
            sqlResult = uploadFile(url, entity);
        } catch (IOException e) {
            e.printStackTrace();	
        }
        
        return sqlResult;
	}	
	protected void onProgressUpdate(Integer... progress) {}
	/**
	 * Both screens receive the reply, or "NO" when building the form or the request failed.
	 */
	protected void onPostExecute(String result) {
		EX07_11.gettrain(result);
		filelist.gettrain(result);
	}
	
    public static String uploadFile(String url, HttpEntity entity) {

        HttpClient httpClient = new DefaultHttpClient();
        httpClient.getParams().setParameter(
                CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
        // 設置連接超時
        httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 5000);
   	    GlobalVariable globalVariable = (GlobalVariable)context.getApplicationContext();
   	    String url_correction = globalVariable.server_ip + "/correction_android.php";
        HttpPost httpPost = new HttpPost(url_correction);
        httpPost.setEntity(entity);
        try {
            HttpResponse response = httpClient.execute(httpPost);// 發送 POST 請求
            HttpEntity responseEntity = response.getEntity();
            // The body is read before the status is checked, so the static result field holds the
            // reply text even when the status is not 200.
            result = EntityUtils.toString(responseEntity);
            int statusCode = response.getStatusLine().getStatusCode();
            if (statusCode == 200) {
                return result;// 如果服務器端返回的是 200 也就是說狀態 OK，服務器端返回數據
            }
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (ConnectTimeoutException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // This runs on every path, including the early return of the reply, so the client's
            // connections are always released.
            httpClient.getConnectionManager().shutdown();
        }
        // After an exception or a non-200 reply, this returns "NO", like a failed form.
        return "NO";
    }

	
    /**
     * Also resets res to the " " placeholder, so a correction stored by an earlier getwrongstring
     * call is not sent with a right verdict.
     */
    public static void getrightstring(String audioname,String acc,String right){
    	filename=audioname;
    	sendata=acc;
    	correct=right;
    	res=" ";
    }
    /**
     * Unlike getrightstring, which clears it, this sets res, the value sent as the correction part.
     */
    public static void getwrongstring(String audioname,String acc,String right,String wrong){
    	filename=audioname;
    	sendata=acc;
    	correct=right;
    	res=wrong;
    }

}
