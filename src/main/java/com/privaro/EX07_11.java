/*
 * Drives the main screen. The record button toggles between startrecord and stoprecord.
 * startrecord opens the microphone and has a background thread stream 16 kHz mono 16-bit PCM into
 * a timestamped file after a 44-byte gap. stoprecord clears the shared volatile flag, joins that
 * thread, fills the gap with a WAV header and hands the file to upload. The static screen field
 * lets the static callbacks getresult and gettrain reach this instance's views: getresult shows
 * the label and the confirm choice, the confirm, label and later buttons send through correct or
 * hide the choice, and gettrain hides it once correct answers with anything but "NO".
 */
package com.privaro;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The main screen and the app's start. A press of the record button records a cry into a WAV
 * file, the next one sends it with upload; the server's label comes back through getresult, and
 * the user confirms or corrects it with correct, whose answer comes back through gettrain.
 */
public class EX07_11 extends Activity{
	/*宣告元件*/
	private ImageButton record, correctbtn, wrongbtn, menuButton;
	private Button latter_correct;
	private ImageView imageView2;
	private TextView textView1;
	private LinearLayout LinearLayout02;
	private TableLayout TableLayout01;
	
	/*錄音設定：16-bit 單聲道 PCM*/
	private static final int RATE = 16000;
	/**
	 * Created anew by each startrecord, then stopped and released in stoprecord; null before the
	 * first recording.
	 */
	private AudioRecord recorder;
	private Thread recordthread;
	/**
	 * Set on the main thread, read by the recording thread, which stops when it is cleared.
	 */
	private volatile boolean recording = false;
	/**
	 * audioname is the current recording's file name, passed to upload and correct; serial is the
	 * account, copied from GlobalVariable in onCreate.
	 */
	private String audioname = "", serial = "";
	/**
	 * The most recent recording; the confirm and label buttons always send this file.
	 */
	private File audiofile;
	/**
	 * The screen that getresult and gettrain update.
	 */
	private static EX07_11 screen;
	
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		/*全螢幕設定*/
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.main);
		// Set here so the static callbacks reach this instance's views; a later onCreate replaces
		// it.
		screen = this;
		
		/*帳號設定：以裝置的 ANDROID_ID 作為帳號*/
		GlobalVariable gv = (GlobalVariable)getApplicationContext();
		// Stored in GlobalVariable so other screens use the same account; the tests set ANDROID_ID
		// per test to keep their server data apart.
		gv.global_serial = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
		serial = gv.global_serial;
		/*錄音權限*/
		if (checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED)
			requestPermissions(new String[] {Manifest.permission.RECORD_AUDIO}, 1);
		
		/*按鈕設定*/
		record = findViewById(R.id.record);
		correctbtn = findViewById(R.id.correctbtn);
		wrongbtn = findViewById(R.id.wrongbtn);
		menuButton = findViewById(R.id.menuButton);
		latter_correct = findViewById(R.id.latter_correct);
		/*版面設定*/
		imageView2 = findViewById(R.id.imageView2);
		textView1 = findViewById(R.id.textView1);
		LinearLayout02 = findViewById(R.id.LinearLayout02);
		TableLayout01 = findViewById(R.id.TableLayout01);
		
		/*錄音按鈕：第一次按下開始錄音，再按一次停止並上傳*/
		record.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// recording doubles as the toggle state, so one button both starts and stops.
				if(recording)
					stoprecord();
				else
					startrecord();
			}
		});
		/*結果正確*/
		correctbtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// The name, account and "YES" are handed to correct before execute sends the file;
				// the answer comes back through gettrain.
				correct.getrightstring(audioname, serial, "YES");
				new correct(EX07_11.this).execute(audiofile);
			}
		});
		/*結果錯誤：顯示五種標籤*/
		wrongbtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Only reveals the label table; nothing is sent until a label is picked.
				TableLayout01.setVisibility(View.VISIBLE);
			}
		});
		/*標籤按鈕：送出使用者選的標籤*/
		OnClickListener select = new OnClickListener() {
			public void onClick(View v) {
				String label;
				// One listener serves all five label buttons; any id not matched, here
				// select_else, maps to "Else".
				switch(v.getId()) {
					case R.id.select_hungry : label = "Hungry"; break;
					case R.id.select_sleepy : label = "Sleepy"; break;
					case R.id.select_pain : label = "Pain"; break;
					case R.id.select_diper : label = "Diper"; break;
					default : label = "Else";
				}
				// Same request as a confirmation, but with "NO" and the chosen label.
				correct.getwrongstring(audioname, serial, "NO", label);
				new correct(EX07_11.this).execute(audiofile);
			}
		};
		findViewById(R.id.select_hungry).setOnClickListener(select);
		findViewById(R.id.select_sleepy).setOnClickListener(select);
		findViewById(R.id.select_pain).setOnClickListener(select);
		findViewById(R.id.select_diper).setOnClickListener(select);
		findViewById(R.id.select_else).setOnClickListener(select);
		/*稍後再修正：不送出，之後可在歷史紀錄修改*/
		latter_correct.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Hides the choice without sending; the recording keeps the server's label until
				// it is relabelled from the history.
				hidechoice();
			}
		});
		/*選單按鈕*/
		menuButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				openOptionsMenu();
			}
		});
	}
	
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menustyle, menu);
		return true;
	}
	
	/*選單：前往歷史紀錄*/
	public boolean onOptionsItemSelected(MenuItem item) {
		// menu_corr starts filelist and finishes this screen; filelist's return button starts a
		// fresh EX07_11, as the tests check.
		if(item.getItemId() == R.id.menu_corr) {
			Intent intent = new Intent();
			intent.setClass(EX07_11.this, filelist.class);
			startActivity(intent);
			// 結束目前的 Activity
			EX07_11.this.finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	/*開始錄音，檔名為 yyMMddHHmmss.wav (filelist 由此重建檔名)*/
	private void startrecord() {
		hidechoice();
		// Twelve digits, yyMMddHHmmss, to the second, so two recordings started within the same
		// second share one name and file; Locale.US keeps the digits ASCII whatever the device
		// locale.
		audioname = new SimpleDateFormat("yyMMddHHmmss", Locale.US).format(new Date()) + ".wav";
		audiofile = new File(getExternalFilesDir(null), audioname);
		// The platform's minimum buffer for this format; the thread reads in chunks of the same
		// size.
		final int bufsize = AudioRecord.getMinBufferSize(RATE, AudioFormat.CHANNEL_IN_MONO,
				AudioFormat.ENCODING_PCM_16BIT);
		recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, RATE,
				AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufsize);
		recorder.startRecording();
		// Set before the thread starts, so its loop does not exit at once.
		recording = true;
		recordthread = new Thread(new Runnable() {
			public void run() {
				byte[] buffer = new byte[bufsize];
				try {
					OutputStream out = new FileOutputStream(audiofile);
					// 先保留 44 bytes，停止錄音後再寫入 WAV 標頭
					out.write(new byte[44]);
					while(recording) {
						// read returns a byte count or a negative error code; only positive counts
						// are written, and the loop keeps polling until the flag clears.
						int n = recorder.read(buffer, 0, buffer.length);
						if(n > 0)
							out.write(buffer, 0, n);
					}
					// Closing inside the thread means the file is complete once join returns.
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		});
		recordthread.start();
		record.setImageResource(R.drawable.record_stop);
	}
	
	/*停止錄音，寫入標頭後上傳*/
	private void stoprecord() {
		// Clearing the flag ends the thread's loop after its current read; join then waits for the
		// file to close so writeheader sees the final length.
		recording = false;
		try {
			recordthread.join();
			writeheader(audiofile);
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// The recorder is stopped only after the thread has finished reading from it.
		recorder.stop();
		recorder.release();
		record.setImageResource(R.drawable.record);
		// The name and account are handed to upload before execute sends the file; the label comes
		// back through getresult.
		upload.getstring(audioname, serial);
		new upload(this).execute(audiofile);
		// Clears the old picture and shows the sending text until getresult replaces it; the tests
		// wait for this text to change.
		imageView2.setImageDrawable(null);
		textView1.setText(R.string.send);
	}
	
	/*WAV 標頭 (little-endian)*/
	private static void writeheader(File file) throws IOException {
		// Everything past the 44 reserved bytes is sample data; e.g. one second of 16000 two-byte
		// samples gives 32000 data bytes and a RIFF size of 36 + 32000 = 32036.
		int datalen = (int)(file.length() - 44);
		// WAV fields are little-endian, so the order is set before any put.
		ByteBuffer header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
		// The RIFF size counts everything after its own 8 bytes; the fmt chunk is 16 bytes: PCM
		// format 1, 1 channel, RATE samples per second, RATE * 2 bytes per second, block align 2,
		// 16 bits.
		header.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + datalen)
				.put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16)
				.putShort((short)1).putShort((short)1).putInt(RATE).putInt(RATE * 2)
				.putShort((short)2).putShort((short)16)
				.put("data".getBytes(StandardCharsets.US_ASCII)).putInt(datalen);
		// Mode "rw" opens at offset 0 without truncating, so only the first 44 bytes are replaced
		// and the samples stay.
		RandomAccessFile raf = new RandomAccessFile(file, "rw");
		raf.write(header.array());
		raf.close();
	}
	
	private void hidechoice() {
		// Hides both the confirm row and the label table, so neither stays shown after a new
		// recording or a finished correction.
		LinearLayout02.setVisibility(View.GONE);
		TableLayout01.setVisibility(View.GONE);
	}
	
	/*以下為後端回傳*/
	/**
	 * upload's answer: a label shows its picture and word with the confirm buttons; any other
	 * answer ("NO", " ", a server error) shows the error.
	 */
	public static void getresult(String result){
		// Compared exactly; anything but these three, including "Diper" and "Else", takes the
		// error branch.
		if(result.equals("Hungry")) {
			screen.imageView2.setImageResource(R.drawable.hungry);
			screen.textView1.setText(R.string.hungry);
		} else if(result.equals("Pain")) {
			screen.imageView2.setImageResource(R.drawable.pain);
			screen.textView1.setText(R.string.pain);
		} else if(result.equals("Sleepy")) {
			screen.imageView2.setImageResource(R.drawable.sleepy);
			screen.textView1.setText(R.string.sleepy);
		} else {
			screen.imageView2.setImageResource(R.drawable.error);
			screen.textView1.setText(R.string.error);
			// Returns before the choice is shown, so an error leaves no confirm buttons.
			return;
		}
		// The label table stays hidden until the wrong button is pressed.
		screen.LinearLayout02.setVisibility(View.VISIBLE);
	}
	
	/**
	 * correct's answer, from this screen or from filelist: the choice is done, unless it is "NO",
	 * a request that failed, when the choice stays for another try.
	 */
	public static void gettrain(String train_f){
		// The null check covers answers that arrive while no main screen exists; "NO" leaves the
		// choice visible so the user can press again.
		if(screen != null && !train_f.equals("NO"))
			screen.hidechoice();
	}
}
