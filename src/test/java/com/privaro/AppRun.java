/*
 * Helpers that let the tests drive the app through its real screens against a local PHP stub
 * server. setUp starts the server once per JVM, keeping its URL in the static server field. It
 * then points GlobalVariable at the server and gives each test its own account, so records from
 * different tests stay apart. launch and follow build activities from intents as Android would,
 * record feeds a synthetic microphone, and waitFor and finishTasks pump the main looper so
 * AsyncTask results reach the views; history reads the server's records directly.
 */
package com.privaro;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.provider.Settings;
import android.view.Menu;
import android.widget.TextView;

import ch.boye.httpclientandroidlib.client.methods.HttpPost;
import ch.boye.httpclientandroidlib.entity.mime.MultipartEntityBuilder;
import ch.boye.httpclientandroidlib.impl.client.HttpClientBuilder;
import ch.boye.httpclientandroidlib.util.EntityUtils;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAudioRecord;

/**
 * Runs the app as a user would under Robolectric: started from the manifest's launcher, against
 * stubs/server (php -S on a free port of 127.0.0.1, started once, data in a temp folder).
 */
final class AppRun {
	/**
	 * Base URL of the stub server, null until the first setUp and then shared by every test in the
	 * JVM.
	 */
	static String server;

	/** Points the app at the server and gives the device this account and the microphone. */
	static void setUp(String account) throws Exception {
		if (server == null)
			server = startServer();
		GlobalVariable gv = (GlobalVariable) RuntimeEnvironment.getApplication();
		gv.server_ip = server;
		// onCreate reads ANDROID_ID as the account, so it has to be set before launch.
		Settings.Secure.putString(gv.getContentResolver(), Settings.Secure.ANDROID_ID, account);
		// With the permission granted, onCreate does not request it.
		shadowOf(gv).grantPermissions(Manifest.permission.RECORD_AUDIO);
	}

	private static String startServer() throws Exception {
		int port = freePort();
		ProcessBuilder pb = new ProcessBuilder("php", "-S", "127.0.0.1:" + port, "-t", "stubs/server");
		// Each JVM run gets an empty data folder, so every account starts with no recordings.
		pb.environment().put("STUB_SERVER_DATA", Files.createTempDirectory("stub-server").toString());
		Process php = pb.redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
		Runtime.getRuntime().addShutdownHook(new Thread(php::destroy));
		// Tries up to 100 times with 50 ms pauses, about five seconds, until a connection
		// succeeds.
		for (int i = 0; i < 100; i++) {
			try (Socket s = new Socket("127.0.0.1", port)) {
				return "http://127.0.0.1:" + port;
			} catch (IOException e) {
				Thread.sleep(50);
			}
		}
		throw new IOException("stubs/server did not start");
	}

	static int freePort() throws IOException {
		// Port 0 lets the system choose an unused port; the socket closes on return, leaving the
		// port unbound.
		try (ServerSocket s = new ServerSocket(0)) {
			return s.getLocalPort();
		}
	}

	/** Starts the launcher activity that the manifest names. */
	static Activity launch() throws Exception {
		return follow(RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.privaro"));
	}

	/** Starts the activity that an intent names, as Android would. */
	static Activity follow(Intent intent) throws Exception {
		// setup drives the activity through create, start and resume, so onCreate has run when
		// this returns.
		return Robolectric.buildActivity(
				Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class),
				intent).setup().get();
	}

	/** Main screen → menu button → history. */
	static Activity openHistory(Activity main) throws Exception {
		// After the click the menu is built and menu_corr selected directly, as a tap on the item
		// would.
		main.findViewById(R.id.menuButton).performClick();
		Menu menu = new RoboMenu(main);
		main.onCreateOptionsMenu(menu);
		main.onOptionsItemSelected(menu.findItem(R.id.menu_corr));
		// The started intent is only recorded; following it builds the history screen.
		return follow(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	/**
	 * Records about a second from a microphone that hears a square wave of this amplitude, fed in
	 * real time, and waits for the screen to show the server's answer.
	 */
	static void record(Activity main, int amplitude) throws Exception {
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			public int readInByteArray(byte[] audio, int offset, int size, boolean blocking) {
				// Each pair of bytes is one little-endian 16-bit sample; i % 4 == 0 alternates
				// +amplitude and -amplitude sample by sample, and an odd trailing byte is left
				// unwritten.
				for (int i = 0; i + 1 < size; i += 2) {
					int v = i % 4 == 0 ? amplitude : -amplitude;
					audio[offset + i] = (byte) v;
					audio[offset + i + 1] = (byte) (v >> 8);
				}
				// 16000 two-byte samples a second are 32 bytes per millisecond, so sleeping size /
				// 32 ms delivers data at the real rate; e.g. 3200 bytes sleep 100 ms.
				sleep(size / 32);
				return size;
			}
		});
		main.findViewById(R.id.record).performClick();
		// About a second of audio reaches the file between the two clicks.
		sleep(1000);
		main.findViewById(R.id.record).performClick();
		// stoprecord shows the send text, so waiting for it to change waits for getresult's label
		// or error.
		waitFor(() -> !text(main, R.id.textView1).equals(main.getString(R.string.send)));
	}

	/** Runs the main looper until done holds, for 15 s at most. */
	static void waitFor(BooleanSupplier done) {
		// Each pass runs queued main-thread work, such as onPostExecute, then checks; the 20 ms
		// sleep gives background threads time.
		for (long end = System.currentTimeMillis() + 15000; System.currentTimeMillis() < end; sleep(20)) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean())
				return;
		}
		// fail throws, so a missing answer fails the test rather than hanging it.
		fail("timed out");
	}

	/** Waits for the AsyncTasks started so far, then runs their onPostExecute. */
	static void finishTasks() throws InterruptedException {
		CountDownLatch done = new CountDownLatch(1);
		// A task queued on SERIAL_EXECUTOR runs only after the tasks ahead of it, so its countdown
		// marks them finished; idle then runs their posted onPostExecute.
		AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
		done.await(15, TimeUnit.SECONDS);
		shadowOf(Looper.getMainLooper()).idle();
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** What test.php answers for the account. */
	static JSONArray history(String account) throws Exception {
		// Posts the account as a multipart field straight to the server, outside the app, to see
		// what was stored.
		HttpPost post = new HttpPost(server + "/test.php");
		post.setEntity(MultipartEntityBuilder.create().addTextBody("account", account).build());
		return new JSONArray(EntityUtils.toString(HttpClientBuilder.create().build().execute(post).getEntity()));
	}

	static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}
}
