/*
 * Tests the history screen, filelist, reached through the main screen's menu. Each test records
 * through AppRun under its own account, then compares the list's adapter with the records the
 * server stored. The helpers list, shown and entry wait for the history to load and rebuild the
 * text a row should show.
 */
package com.privaro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.concurrent.CountDownLatch;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class HistoryTest {

	/** The list, once the history has loaded. */
	private static ExpandableListView list(Activity history) {
		ExpandableListView list = (ExpandableListView) history.findViewById(R.id.expandableListView1);
		// A null adapter is taken to mean the history has not loaded yet.
		AppRun.waitFor(() -> list.getExpandableListAdapter() != null);
		return list;
	}

	/** The text that a row of the list shows: a group (child -1) or one of its children. */
	private static String shown(Activity history, int group, int child) {
		ExpandableListView list = list(history);
		ExpandableListAdapter adapter = list.getExpandableListAdapter();
		// Rows are built straight from the adapter, so they need not be laid out on screen.
		View row = child < 0 ? adapter.getGroupView(group, false, null, list)
				: adapter.getChildView(group, child, false, null, list);
		return ((TextView) row.findViewById(child < 0 ? R.id.group_tv : R.id.child_tv)).getText().toString();
	}

	private static String entry(Activity history, String fileName, int label) {
		// A child row shows the time and the label; characters 6 to 12 of a yyMMddHHmmss.wav name
		// are HHmmss, e.g. 123456789012.wav gives 789012.
		return history.getString(R.string.time) + fileName.substring(6, 12)
				+ history.getString(R.string.result) + history.getString(label);
	}

	@Test
	public void listsRecordingsByDayWithTimeAndLabel() throws Exception {
		AppRun.setUp("history-list");
		Activity main = AppRun.launch();
		// The assertions below expect amplitude 12000 to come back as Pain and 500 as Sleepy.
		AppRun.record(main, 12000);
		AppRun.record(main, 500);
		JSONArray files = AppRun.history("history-list");
		String first = files.getJSONObject(0).getString("FileName");
		String second = files.getJSONObject(1).getString("FileName");

		Activity history = AppRun.openHistory(main);
		assertEquals(1, list(history).getExpandableListAdapter().getGroupCount());
		// The group title is "20" plus the name's yyMMdd; both recordings, seconds apart, are
		// expected in one group.
		assertEquals("20" + first.substring(0, 6), shown(history, 0, -1));
		assertEquals(entry(history, first, R.string.pain), shown(history, 0, 0));
		assertEquals(entry(history, second, R.string.sleepy), shown(history, 0, 1));
	}

	@Test
	public void accountWithNoRecordingsShowsEmptyList() throws Exception {
		AppRun.setUp("history-empty");
		Activity history = AppRun.openHistory(AppRun.launch());
		// A new account has nothing stored, so the loaded adapter has no groups.
		assertEquals(0, list(history).getExpandableListAdapter().getGroupCount());
	}

	@Test
	public void historyOpensWhileServerHasNotAnswered() throws Exception {
		AppRun.setUp("history-slow");
		Activity main = AppRun.launch();
		// Connections queue in the backlog but are never read, so a request hangs until the socket
		// is closed.
		ServerSocket silent = new ServerSocket(0); // takes the request, never answers; closed in 5 s
		new Thread(() -> { AppRun.sleep(5000); try { silent.close(); } catch (IOException e) {} }).start();
		((GlobalVariable) main.getApplication()).server_ip = "http://127.0.0.1:" + silent.getLocalPort();
		long start = System.currentTimeMillis();
		AppRun.openHistory(main);
		// Three seconds is under the five the socket stays open, so a screen that blocked on the
		// server would fail here.
		assertTrue("the screen does not wait for the server", System.currentTimeMillis() - start < 3000);
	}

	@Test
	public void relabelWaitsForServerThenListShowsNewLabel() throws Exception {
		AppRun.setUp("history-relabel");
		Activity main = AppRun.launch();
		AppRun.record(main, 12000);
		// a confirmation from the main screen first: its answer must not end the relabel's wait
		main.findViewById(R.id.correctbtn).performClick();
		// Waiting for the choice to hide makes sure the confirmation's answer has arrived before
		// the relabel starts.
		AppRun.waitFor(() -> main.findViewById(R.id.LinearLayout02).getVisibility() == View.GONE);
		String name = AppRun.history("history-relabel").getJSONObject(0).getString("FileName");

		Activity history = AppRun.openHistory(main);
		View table = history.findViewById(R.id.list_table);
		View lists = history.findViewById(R.id.list_RelativeLayout);
		list(history).expandGroup(0);
		// With group 0 expanded, position 1 is its first child; clicking it shows the relabel
		// table.
		list(history).performItemClick(null, 1, 0);
		assertEquals(View.VISIBLE, table.getVisibility());
		history.findViewById(R.id.list_return_btn).performClick();
		assertEquals(View.GONE, table.getVisibility());
		assertEquals(View.VISIBLE, lists.getVisibility());

		CountDownLatch held = new CountDownLatch(1); // this relabel's request waits behind it
		// SERIAL_EXECUTOR runs one task at a time, so this blocker keeps the relabel's request
		// queued until held is counted down.
		AsyncTask.SERIAL_EXECUTOR.execute(() -> { try { held.await(); } catch (InterruptedException e) {} });
		list(history).performItemClick(null, 1, 0);
		history.findViewById(R.id.list_sleepy).performClick();
		// Taken to be the dialog opened by the label click.
		Dialog pd = ShadowDialog.getLatestDialog();
		AppRun.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		// The request has not run yet, so the dialog must still be showing.
		assertEquals("waits for this relabel's answer", View.VISIBLE, pd.getWindow().getDecorView().getVisibility());
		held.countDown();
		AppRun.waitFor(() -> pd.getWindow().getDecorView().getVisibility() != View.VISIBLE);
		assertEquals(View.VISIBLE, lists.getVisibility());
		// The row is polled until the reloaded list shows Sleepy.
		AppRun.waitFor(() -> entry(history, name, R.string.sleepy).equals(shown(history, 0, 0)));
		assertEquals("Sleepy", AppRun.history("history-relabel").getJSONObject(0).getString("Correction"));
	}
}
