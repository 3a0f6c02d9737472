/*
 * Tests the main screen end to end against the stub server: recording and upload, confirmation and
 * correction, an unreachable server, and the way to the history and back. Each test uses its own
 * account and checks both the views and what the server stored.
 */
package com.privaro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

	@Test
	public void startRecordUploadShowsResult() throws Exception {
		AppRun.setUp("main-start");
		Activity main = AppRun.launch();
		// onCreate copies the device's ANDROID_ID into global_serial.
		assertEquals("main-start", ((GlobalVariable) main.getApplication()).global_serial);

		AppRun.record(main, 5000);
		assertEquals(main.getString(R.string.hungry), AppRun.text(main, R.id.textView1));
		assertEquals(R.drawable.hungry, shadowOf(((android.widget.ImageView) main.findViewById(R.id.imageView2))
				.getDrawable()).getCreatedFromResId());
		assertEquals(View.VISIBLE, main.findViewById(R.id.LinearLayout02).getVisibility());
		JSONArray history = AppRun.history("main-start");
		assertEquals(1, history.length());
		// Twelve digits match the yyMMddHHmmss name from startrecord.
		assertTrue(history.getJSONObject(0).getString("FileName").matches("\\d{12}\\.wav"));
		assertEquals("Hungry", history.getJSONObject(0).getString("Result"));

		// "later" sends nothing and puts the choice away
		main.findViewById(R.id.latter_correct).performClick();
		assertEquals(View.GONE, main.findViewById(R.id.LinearLayout02).getVisibility());
	}

	@Test
	public void confirmKeepsResultAndCorrectionSetsLabel() throws Exception {
		AppRun.setUp("main-correct");
		Activity main = AppRun.launch();
		View choice = main.findViewById(R.id.LinearLayout02);

		AppRun.record(main, 12000);
		assertEquals(main.getString(R.string.pain), AppRun.text(main, R.id.textView1));
		main.findViewById(R.id.correctbtn).performClick();
		AppRun.waitFor(() -> choice.getVisibility() == View.GONE);

		AppRun.record(main, 12000);
		// Only the label table appears; nothing is sent yet.
		main.findViewById(R.id.wrongbtn).performClick();
		assertEquals(View.VISIBLE, main.findViewById(R.id.TableLayout01).getVisibility());
		// Sends "NO" with "Diper"; the answer hides the choice, and hidechoice takes the table
		// with it.
		main.findViewById(R.id.select_diper).performClick();
		AppRun.waitFor(() -> choice.getVisibility() == View.GONE);
		assertEquals(View.GONE, main.findViewById(R.id.TableLayout01).getVisibility());

		JSONArray history = AppRun.history("main-correct");
		assertEquals(2, history.length());
		assertEquals("Pain", history.getJSONObject(0).getString("Result"));
		// A confirmation leaves Correction null; only a chosen label fills it.
		assertTrue(history.getJSONObject(0).isNull("Correction"));
		assertEquals("Diper", history.getJSONObject(1).getString("Correction"));
	}

	@Test
	public void unreachableServerShowsErrorAndNoChoice() throws Exception {
		AppRun.setUp("main-error");
		Activity main = AppRun.launch();
		AppRun.record(main, 500);
		assertEquals(main.getString(R.string.sleepy), AppRun.text(main, R.id.textView1));

		((GlobalVariable) main.getApplication()).server_ip = "http://127.0.0.1:" + AppRun.freePort();
		main.findViewById(R.id.correctbtn).performClick();
		// Nothing on screen changes to wait for, so the test waits on the executor instead.
		AppRun.finishTasks();
		assertEquals("a confirmation that was not sent keeps the choice", View.VISIBLE,
				main.findViewById(R.id.LinearLayout02).getVisibility());
		// The address still points at the dead port, so this upload fails and getresult takes its
		// error branch.
		AppRun.record(main, 500);
		assertEquals(main.getString(R.string.error), AppRun.text(main, R.id.textView1));
		assertEquals(View.GONE, main.findViewById(R.id.LinearLayout02).getVisibility());
	}

	@Test
	public void menuOpensHistoryAndHistoryReturnsToMain() throws Exception {
		AppRun.setUp("main-menu");
		Activity history = AppRun.openHistory(AppRun.launch());
		assertEquals(filelist.class, history.getClass());

		// The return button must start a new EX07_11 and finish the history, as the menu did with
		// the main screen.
		history.findViewById(R.id.list_mainreturn_btn).performClick();
		assertEquals(EX07_11.class.getName(), shadowOf(RuntimeEnvironment.getApplication())
				.getNextStartedActivity().getComponent().getClassName());
		assertTrue(history.isFinishing());
	}
}
