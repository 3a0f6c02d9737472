/*
 * Sends one recording and an account string to the server as a multipart POST on a background
 * thread, then hands the server's reply to EX07_11.getresult on the main thread. Callers set the
 * file part's name and the account with getstring before execute, because doInBackground reads
 * them from static fields. The whole file is read into memory first. If reading fails, the reply
 * is "NO".
 */
package com.privaro;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import ch.boye.httpclientandroidlib.HttpEntity;
import ch.boye.httpclientandroidlib.HttpResponse;
import ch.boye.httpclientandroidlib.HttpVersion;
import ch.boye.httpclientandroidlib.client.ClientProtocolException;
import ch.boye.httpclientandroidlib.client.HttpClient;
import ch.boye.httpclientandroidlib.client.methods.HttpPost;
import ch.boye.httpclientandroidlib.conn.ConnectTimeoutException;
import ch.boye.httpclientandroidlib.entity.mime.HttpMultipartMode;
import ch.boye.httpclientandroidlib.entity.mime.MultipartEntityBuilder;
import ch.boye.httpclientandroidlib.entity.mime.content.InputStreamBody;
import ch.boye.httpclientandroidlib.entity.mime.content.StringBody;
import ch.boye.httpclientandroidlib.impl.client.DefaultHttpClient;
import ch.boye.httpclientandroidlib.params.CoreConnectionPNames;
import ch.boye.httpclientandroidlib.params.CoreProtocolPNames;
import ch.boye.httpclientandroidlib.util.EntityUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;

import org.apache.commons.io.IOUtils;

@SuppressLint("Instantiatable")
public class upload extends AsyncTask<File, Integer, String> {
	/*
	 * 上傳用線程 此區為上傳檔案後接受伺服器結果的存放處
	 */
	static String result = " ";
	/**
	 * filename and sendata are written by getstring and read by doInBackground, so getstring must
	 * run before execute.
	 */
	static String filename = " ";
	static String sendata = " ";
	/**
	 * Static, so every running upload uses the context of the most recently constructed task.
	 */
	private static Context context;
	// 網路資料存放地
	private String url = "";

	public upload(Context context) {
		upload.context = context;
	}

	@Override
	protected void onPreExecute() {
	}

	@Override
	protected String doInBackground(File... params) {
		MultipartEntityBuilder builder = MultipartEntityBuilder.create();
		builder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
		builder.setCharset(Charset.forName("UTF-8"));
		// Only the first File is sent; any further arguments are ignored.
		File file = params[0];
		try {
			InputStream is = new FileInputStream(file);
			byte[] byte_arr = IOUtils.toByteArray(is);
			is.close();
			InputStreamBody inputStreamBody = new InputStreamBody(
					new ByteArrayInputStream(byte_arr), filename);
			// The account goes as the dirname field and the bytes as the file part, named by
			// filename.
			builder.addPart("dirname", new StringBody(sendata));
			builder.addPart("file", inputStreamBody);
			HttpEntity reqEntity = builder.build();
			GlobalVariable gv = (GlobalVariable) context.getApplicationContext();
			url = gv.server_ip + "/save_android.php";
			return uploadFile(url, reqEntity);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Reached only when reading the file or building a part fails.
		return "NO";
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
	}

	@Override
	protected void onPostExecute(String result) {
		// Runs on the main thread and passes on whatever doInBackground returned.
		EX07_11.getresult(result);
	}

	/**
	 * Uses a 5 s connect timeout. The body is returned for any status. If the request fails,
	 * it returns " ".
	 */
	public static String uploadFile(String uri, HttpEntity reqEntity) {
		// Reset first so that a request failing before its body is read reports " " rather than an
		// older reply.
		result = " ";
		/* 建立HTTP Post連線 */
		HttpClient httpClient = new DefaultHttpClient();
		httpClient.getParams().setParameter(
				CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
		httpClient.getParams().setParameter(
				CoreConnectionPNames.CONNECTION_TIMEOUT, 5 * 1000);
		GlobalVariable gv = (GlobalVariable) context.getApplicationContext();
		String URL = gv.server_ip + "/save_android.php";
		HttpPost httppost = new HttpPost(URL);
		httppost.setEntity(reqEntity);
		try {
			HttpResponse response = httpClient.execute(httppost);
			HttpEntity resEntity = response.getEntity();
			// The body is read before the status is checked, so a non-200 reply still reaches the
			// caller through the return after finally.
			result = EntityUtils.toString(resEntity);
			/* 取得回應內容 */
			if (response.getStatusLine().getStatusCode() == 200) {
				return result;
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (ConnectTimeoutException e1) {
			/* Toast 需在主執行緒顯示 */
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(context, R.string.timout, Toast.LENGTH_LONG).show();
				}
			});
			e1.printStackTrace();
		} catch (Exception e2) {
			e2.printStackTrace();
		} finally {
			httpClient.getConnectionManager().shutdown();
		}
		return result;
	}

	public static void getstring(String audioname, String acc) {
		// Stores the values the next upload will send.
		filename = audioname;
		sendata = acc;
	}
}
