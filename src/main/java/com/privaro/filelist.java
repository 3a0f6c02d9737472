/*
 * Shows an account's recordings as an expandable list grouped by day and lets the user relabel one
 * of them. A background thread posts the account to the server, parses the JSON reply and hands a
 * new adapter to the main thread. Picking a child rebuilds the recording's file name from the
 * group and child text, then swaps the list for a panel of label buttons. Each button passes the
 * name, account and label to correct, starts a correct task, and starts a ticking progress dialog.
 * The ticks stop and the list reloads once gettrain has stored a value other than the " " literal.
 */
package com.privaro;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import ch.boye.httpclientandroidlib.HttpEntity;
import ch.boye.httpclientandroidlib.HttpResponse;
import ch.boye.httpclientandroidlib.client.ClientProtocolException;
import ch.boye.httpclientandroidlib.client.HttpClient;
import ch.boye.httpclientandroidlib.client.methods.HttpPost;
import ch.boye.httpclientandroidlib.entity.mime.HttpMultipartMode;
import ch.boye.httpclientandroidlib.entity.mime.MultipartEntityBuilder;
import ch.boye.httpclientandroidlib.entity.mime.content.StringBody;
import ch.boye.httpclientandroidlib.impl.client.HttpClientBuilder;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ResourceAsColor")
public class filelist extends Activity{
	/*宣告元件*/
	private LinearLayout list_LinearLayout;
	private ExpandableListView elv;
	private ExpandableAdapter viewAdapter;
	/**
	 * One map per day, with the single key "group" holding the 8-digit day text. Rebuilt on each
	 * load.
	 */
	private List<Map<String, String>> groups;
	/**
	 * Entry i holds the child list of groups entry i. The list can also hold extra trailing
	 * entries, which the adapter never reads because it counts groups.
	 */
	private List<List<Map<String, String>>> childs;
	/**
	 * The child list of the day being filled while datashow walks the reply.
	 */
	private List<Map<String, String>> child1;
	private ImageButton list_hungry, list_pain, list_sleepy, list_diper, 
		list_else, btn_return;
	private Button return_btn;
	private TableLayout list_table;
	private RelativeLayout list_relativelayout;
	private ProgressDialog pd;
	
	/**
	 * inquiry is the query URL, result is the last raw server reply, sendata is the account serial
	 * from GlobalVariable, and filename is the .wav name of the picked recording.
	 */
	private String inquiry = "", result = "", sendata = "" ,filename = "";
	private JSONArray jsonArray;
	/**
	 * Thread running progress. It is replaced on each label press and interrupted when the wait
	 * ends.
	 */
	private Thread refresh = new Thread();
	/**
	 * Loop flag for progress. A label press sets it on the main thread and handler clears it.
	 */
	private Boolean runThread = false;
	
	public void onCreate(Bundle savedInstanceState){
		/*StrictMode 檢查設定*/
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().    
		    detectDiskReads().detectDiskWrites().detectNetwork().penaltyLog().build();    
		// This replaces the default thread policy with one that only logs disk and network use.
		StrictMode.setThreadPolicy(policy);    
		// A leaked SQLite object is logged and then kills the process.
		StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().detectLeakedSqlLiteObjects()
				.penaltyLog().penaltyDeath().build());
		super.onCreate(savedInstanceState);
		// An answer to a confirmation sent from the main screen must not end this screen's wait.
		trainfin = " ";
		
		/*全螢幕設定*/
		requestWindowFeature(Window.FEATURE_NO_TITLE);  
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,  
					                            WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// Comes after the window feature request, which Android rejects once content has been set.
		setContentView(R.layout.file_list);
		
		// The application object is cast to GlobalVariable, so the app must run with that class as
		// its application. The serial and server address are read once, here.
		GlobalVariable gv = (GlobalVariable)getApplicationContext();
		sendata = gv.global_serial;
		inquiry = gv.server_ip+"/test.php";
		/*按鈕設定*/
		list_hungry = findViewById(R.id.list_hungry);
		list_pain = findViewById(R.id.list_pain);
		list_sleepy = findViewById(R.id.list_sleepy);
		list_diper = findViewById(R.id.list_dipper);
		list_else = findViewById(R.id.list_else);
		btn_return = findViewById(R.id.list_mainreturn_btn);
		return_btn = findViewById(R.id.list_return_btn);
		/*版面設定*/
		list_table=findViewById(R.id.list_table);
		list_relativelayout =findViewById(R.id.list_RelativeLayout);
		list_LinearLayout =findViewById(R.id.list_LinearLayout);
		/*彈出式選單*/
		elv = findViewById(R.id.expandableListView1);
		
		/*修改進度條*/
		pd = new ProgressDialog(this);
		// With max 100 and one step per 1.2 s tick, the bar is full after 120 s and stays full
		// after that.
		pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        pd.setMessage(getString(R.string.modifying));
        pd.setMax(100);
        pd.setCancelable(false);
		/*此區程式標記為資料獲取區
		 * 資料獲取與篩選與顯示
		 * result內為存放伺服器回傳資料(JSON)
		 * 將資料分解做陣列
		 */
		new Thread(load).start();
		/*子分類點選事件*/
		elv.setOnChildClickListener(new OnChildClickListener() {
			public boolean onChildClick(ExpandableListView parent, 
					View v, int groupPosition, int childPosition, long id) {
				// getGroup and getChild return the backing maps, so these strings are map text
				// such as {group=20123456}.
				String GroupName=viewAdapter.getGroup(groupPosition).toString();
				String ChildName=viewAdapter.getChild(groupPosition, childPosition).toString();
				/*文字正規表示式*/
	        	Pattern digits = Pattern.compile("(\\d+)");
	        	Matcher m_Group = digits.matcher(GroupName);
	        	Matcher m_Child = digits.matcher(ChildName);
	        	// Only the first digit run of each is kept, and only when both are found;
	        	// otherwise the full map text goes on to the substring below. For example,
	        	// {group=20123456} gives 20123456, and a child with time 789012 gives 789012,
	        	// provided the time label has no digits.
	        	if(m_Group.find() && m_Child.find()) {
	        		GroupName = m_Group.group();
	        		ChildName = m_Child.group();
	        	}
	        	// Dropping the leading "20" restores the file stem: 123456 + 789012 + .wav gives
	        	// 123456789012.wav, the FileName the server sent.
	        	filename=GroupName.substring(2)+ChildName+".wav";
	        	
				// Switches from the list to the label buttons. return_btn and a finished wait
				// switch back.
				list_LinearLayout.setBackgroundResource(R.drawable.background);
				list_relativelayout.setVisibility(View.GONE);
				list_table.setVisibility(View.VISIBLE);
				return true;
			}
		});
		/*以下均為按鈕的按下事件*/
		list_hungry.setOnClickListener(new OnClickListener() {	
			@Override
			public void onClick(View v) {
				// Passes the negated value, and ProgressBar clamps anything below zero, so each
				// press restarts the bar from empty.
				pd.setProgress(-pd.getProgress());
				// A fresh Thread is needed because a Thread can be started only once. runThread is
				// set before start so the loop does not exit at once.
				refresh = new Thread(progress);
				runThread = true;
				refresh.start();
				// The label spellings Hungry, Pain, Sleepy, Diper and Else match the ones datashow
				// turns into text from the Correction field.
				correct.getwrongstring(filename, sendata,"NO", "Hungry");
	            File file = new File(filename);
				// The File holds only the bare name from the list, with no directory.
				new correct(filelist.this).execute(file);
				// The dialog cannot be cancelled, so it stays up until handler hides it.
				pd.show();
			}
		});
		
		list_pain.setOnClickListener(new OnClickListener() {	
			@Override
			public void onClick(View v) {
				pd.setProgress(-pd.getProgress());
				refresh = new Thread(progress);
				runThread = true;
				refresh.start();
				// Same sequence as list_hungry, differing only in the label sent.
				correct.getwrongstring(filename, sendata,"NO", "Pain");
	            File file = new File(filename);
				new correct(filelist.this).execute(file);
				pd.show();
			}
		});
		
		list_sleepy.setOnClickListener(new OnClickListener() {	
			@Override
			public void onClick(View v) {
				pd.setProgress(-pd.getProgress());
				refresh = new Thread(progress);
				runThread = true;
				refresh.start();
				correct.getwrongstring(filename, sendata,"NO", "Sleepy");
	            File file = new File(filename);
				new correct(filelist.this).execute(file);
				pd.show();
			}
		});
		
		list_diper.setOnClickListener(new OnClickListener() {	
			@Override
			public void onClick(View v) {
				pd.setProgress(-pd.getProgress());
				refresh = new Thread(progress);
				runThread = true;
				refresh.start();
				correct.getwrongstring(filename, sendata,"NO", "Diper");
	            File file = new File(filename);
				new correct(filelist.this).execute(file);
				pd.show();
			}
		});
		/*回到第一層選項的按鈕*/
		return_btn.setOnClickListener(new OnClickListener() {	
			public void onClick(View v) {
				// Undoes what a child click does: white background, list shown, buttons hidden.
				// filename keeps the last pick.
				list_LinearLayout.setBackgroundResource(R.drawable.white);
				list_relativelayout.setVisibility(View.VISIBLE);
				list_table.setVisibility(View.GONE);
			}
		});
		/*其他按鈕*/
		list_else.setOnClickListener(new OnClickListener() {	
			@Override
			public void onClick(View v) {
				pd.setProgress(-pd.getProgress());
				refresh = new Thread(progress);
				runThread = true;
				refresh.start();
				correct.getwrongstring(filename, sendata,"NO", "Else");
	            File file = new File(filename);
				new correct(filelist.this).execute(file);
				pd.show();
			}
		});
		/*回到主畫面按鈕*/
		btn_return.setOnClickListener(new OnClickListener() {	
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// Goes back by starting the main screen anew and finishing this one.
				intent.setClass(filelist.this, EX07_11.class);
				startActivity(intent);
				// 結束目前的 Activity
				filelist.this.finish();
			}
		});
	}
	/*以下為後端部份(Thread)*/
	/*此區Thread用來更新修改進度，並等待伺服器回應後重新顯示資料*/
	private static String trainfin = " ";
	/**
	 * Called from outside this class. A value that is not the " " literal tells the next handler
	 * tick that the wait is over.
	 */
	public static void gettrain(String train_f){
		trainfin = train_f;
	}
	
	/**
	 * Posts one tick every 1.2 s until runThread is cleared. An interrupt during sleep is caught,
	 * and the loop then rechecks the flag.
	 */
	Runnable progress = new Runnable(){
		
		@Override
		public void run() {
			while(runThread) {
				try {
					Message msg = new Message();
					msg.what = 1;
					// Sending through handler runs each tick on the main thread, where pd and the
					// views may be touched.
					handler.sendMessage(msg);
					Thread.sleep(1200);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	};
	
	/**
	 * Built as a field while the activity is created on the main thread, so it handles messages on
	 * the main looper.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what) {
				case 1 :
					pd.incrementProgressBy(1);
					// Compares by reference against the " " literal. Once gettrain has stored
					// another string, this branch stops the ticks, reloads the list and returns to
					// it.
					if(trainfin != " "){
						runThread = false;
						pd.hide();
						new Thread(load).start();
						list_LinearLayout.setBackgroundResource(R.drawable.white);
						list_relativelayout.setVisibility(View.VISIBLE);
						list_table.setVisibility(View.GONE);
						// Wakes progress from its 1.2 s sleep so it sees runThread false and ends
						// now rather than after the next sleep.
						refresh.interrupt();
					}
					// Cleared on every tick, so a value from gettrain counts only at the first
					// tick after it was set.
					trainfin = " ";
					break;
			}
		}
	};
	
	/*在背景執行緒查詢並顯示資料，畫面不等待伺服器*/
	Runnable load = new Runnable(){
		
		@Override
		public void run() {
			// Called both at start and after each finished relabel, each time on a new thread,
			// because the query goes over the network.
			datashow();
		}
	};
	
	/*向伺服器查詢帳號的檔案資料*/
	public void inquire() {
		/*使用POST法讓伺服器進行輸入*/
		HttpPost httppost = new HttpPost(inquiry);
		HttpClient httpclient = HttpClientBuilder.create().build();
		MultipartEntityBuilder builder = MultipartEntityBuilder.create();        
		builder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE); 
		try { 
			builder.addPart("account", new StringBody(sendata));
			HttpEntity reqEntity = builder.build();
			httppost.setEntity(reqEntity);
			HttpResponse response = httpclient.execute(httppost);
            HttpEntity httpEntity = response.getEntity();
            /*read content*/
            InputStream inputStream = httpEntity.getContent();
            
			/*轉成字串處理*/
			BufferedReader bufReader = new BufferedReader(new InputStreamReader(inputStream,"utf-8"),8);
			StringBuilder stringBuilder = new StringBuilder();
			String line = null;
			while ((line = bufReader.readLine()) != null) {
			    stringBuilder.append(line + "\n");
			    }
			inputStream.close();
			// Set only when the whole reply was read. On any failure result keeps its previous
			// value, "" before the first success, which makes the JSONArray parse in datashow
			// throw and leaves the list unchanged.
			result = stringBuilder.toString();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Closes the client's connections whether or not the request worked.
			httpclient.getConnectionManager().shutdown();
		}
	}
	/*此區將取回的json陣列進行拆解整理後放入組件*/
	public void datashow(){
		/*TABLE*/
		inquire();
		// Fresh lists are built on each load. The adapter in use keeps the old ones until
		// runOnUiThread swaps it.
		groups = new ArrayList<Map<String, String>>();
		child1 = new ArrayList<Map<String,String>>(); 
		childs = new ArrayList<List<Map<String, String>>>();
		try {
			jsonArray = new JSONArray(result);
			for (int i = 0; i < jsonArray.length(); ++i) {
				JSONObject jsonData = jsonArray.getJSONObject(i);
				String name = jsonData.getString("FileName");
				// Worked example: FileName "123456789012.wav" gives name "123456789012" and a
				// group key of "20" + "123456" = "20123456". The name stem needs at least 6
				// characters.
				String [] split_data = name.split("\\.");
				// Keeps the text before the first dot.
				name = split_data[0];
				String date = "20" + name.substring(0,6);
				String rescorrect = jsonData.getString("Correction");
				/*如果日期與上一個第一層選項不同則新增第一層選項，
				否則直接將子資料放上去*/
				if(groups.size()==0 || !date.equals(groups.get(groups.size()-1).values().toString().substring(1, 9))){
					Map<String, String> group1 = new HashMap<String, String>();
					// The new group gets its own child list, and later records of the same day add
					// to it.
					child1 = new ArrayList<Map<String,String>>();
					group1.put("group", date);
					groups.add(group1);
				}
				/*如果資料為修正後資料則帶入其文字*/
				if(rescorrect.equals("Hungry"))rescorrect=getString(R.string.hungry);
				else if(rescorrect.equals("Pain"))rescorrect=getString(R.string.pain);
				else if(rescorrect.equals("Sleepy"))rescorrect=getString(R.string.sleepy);
				else if(rescorrect.equals("Diper"))rescorrect=getString(R.string.diaper);
				else if(rescorrect.equals("Else"))rescorrect=getString(R.string.other);
				/*假如沒有修正則帶入預設資料*/
				else if (rescorrect.equals("null")) {
					// A Correction of the text null means no relabel yet, so the Result field is
					// shown instead. Diper and Else are not mapped here and show the error string.
					// Any other Correction value is shown as sent.
					if (jsonData.getString("Result").equals("Hungry"))
						rescorrect = getString(R.string.hungry);
					else if (jsonData.getString("Result").equals("Pain"))
						rescorrect = getString(R.string.pain);
					else if (jsonData.getString("Result").equals("Sleepy"))
						rescorrect = getString(R.string.sleepy);
					else
						rescorrect = getString(R.string.error);
				}
				/*將子類別放入組件中*/
				Map<String, String> mapChild1 = new HashMap<String, String>();
				// The child text is the time label, the stem after its day (789012 for
				// 123456789012), the result label and the class text. onChildClick reads the time
				// back as the first digit run.
				mapChild1.put("child", getString(R.string.time) + name.substring(6)
						+ getString(R.string.result)
						+ rescorrect);
				// Each record then inserts child1 at the current group's index, pushing the
				// earlier copy one place on. For days A, A, B, childs becomes [A], then [A,A],
				// then [A,B,A], so entry i still belongs to group i.
				child1.add(mapChild1);
				/* 最後將第二層的 list 放入 第一層中 */
				childs.add(groups.size() - 1, child1);
			}
			/* 放入 adapter 等待執行 */
			final ExpandableAdapter adapter = new ExpandableAdapter(this, groups, childs);
			// Runs on the load thread: the list itself is changed on the main thread.
			runOnUiThread(new Runnable() {
				public void run() {
					viewAdapter = adapter;
					elv.setAdapter(viewAdapter);
				}
			});
		} catch (JSONException e) {
			// A bad record, a missing field or an unparsable reply ends the load here, before the
			// adapter swap, so the list keeps its old content.
			e.printStackTrace();
		}
	}
	/*此區運用Andriod內建的功能將整理後資料放入組建中*/
	class ExpandableAdapter extends BaseExpandableListAdapter {
		/* 定義變數 */
		private Context context;
		/**
		 * Held by reference. datashow builds new lists for each load, so these are not changed
		 * after the adapter is made.
		 */
		List<Map<String, String>> groups;
		List<List<Map<String, String>>> childs;

		public ExpandableAdapter(Context context,
				List<Map<String, String>> groups,
				List<List<Map<String, String>>> childs) {
			/* 這裏定義三個參數的構造函數,主要用來指定數據源 */
			this.groups = groups;
			this.childs = childs;
			this.context = context;
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			// Returns the raw map, which onChildClick turns into text with toString.
			return childs.get(groupPosition).get(childPosition);
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			/* 得到子 item 需要顯示的數據 */
			String map = ((Map<String, String>) getChild(groupPosition,
					childPosition)).get("child");
			/* 子 item 佈局加載器 */
			LayoutInflater childInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// A new row view is inflated on every call; convertView is not reused.
			LinearLayout childLayout = (LinearLayout) childInflater.inflate(
					R.layout.child, null);

			/* 顯示佈局中的 TextView 顯示 */
			TextView textView = childLayout
					.findViewById(R.id.child_tv);
			textView.setText(map);
			return childLayout;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			// Reads childs by group index, which datashow keeps aligned with groups.
			return childs.get(groupPosition).size();
		}

		@Override
		public Object getGroup(int groupPosition) {
			return groups.get(groupPosition);
		}

		@Override
		public int getGroupCount() {
			// The count comes from groups, so extra trailing childs entries are never reached.
			return groups.size();
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			/* 得到群組 item 需要顯示的數據 */
			String map = groups.get(groupPosition).get("group");
			LayoutInflater groupInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			/* 由 LayoutInflater 對象的 inflate 方法得到一個 佈局對象 */
			LinearLayout groupLayout = (LinearLayout) groupInflater.inflate(
					R.layout.group, null); // 由XML來作爲佈局
			/* 顯示佈局中的 TextView 顯示 */
			TextView textView = groupLayout
					.findViewById(R.id.group_tv);
			textView.setText(map);
			return groupLayout;
		}

		@Override
		public boolean hasStableIds() {
			// Ids are plain positions, so they are not stable across reloads.
			return false;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

		@Override
		public void onGroupExpanded(int groupPosition) {
			// Collapses every other expanded group, so at most one day is open at a time.
			for (int i = 0, count = getGroupCount(); i < count; i++) {
				if (groupPosition != i && elv.isGroupExpanded(i)) {
					elv.collapseGroup(i);
				}
			}
			super.onGroupExpanded(groupPosition);
		}
	}
}
