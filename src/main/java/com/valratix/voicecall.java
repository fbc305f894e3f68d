/*
 * Voice-dials a phone contact. On creation it reads every contact into a list view and into two
 * parallel static arrays, and uploads the names as a recognition grammar; the upload callback
 * stores the grammar id that recognition needs. The microphone button checks a stored trial
 * counter, the remote pass flag and the points before opening the recognizer dialog. The first
 * recognized text is kept and, on a later end callback, matched against the cached names to find a
 * contact id whose first number is called. Tapping a list row instead offers all of that contact's
 * numbers.
 */
package com.valratix;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.iflytek.speech.RecognizerResult;
import com.iflytek.speech.SpeechConfig;
import com.iflytek.speech.SpeechError;
import com.iflytek.ui.RecognizerDialog;
import com.iflytek.ui.RecognizerDialogListener;
import com.iflytek.ui.UploadDialog;
import com.iflytek.ui.UploadDialogListener;
import com.waps.AppConnect;
import com.waps.UpdatePointsNotifier;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class voicecall extends Activity implements View.OnClickListener,
RecognizerDialogListener,UploadDialogListener,UpdatePointsNotifier  {
	/**
	 * Points threshold: at or above it, the voice button ignores the trial limit.
	 */
	private final int PASS_POINT=59;
	/**
	 * Stays empty until onDataUploaded runs, and startVoice refuses to open the recognizer while
	 * it is empty, so the upload started in onCreate must finish first.
	 */
	private String mGrammarId = "";
	/**
	 * Last recognized text, set by onResults and reset to null by positionContact after one
	 * lookup.
	 */
	String resultName =null;
	int points=0;
	/**
	 * Remaining free uses, defaulting to 5 when nothing is stored; it only drops when checkpass is
	 * true and points are below PASS_POINT.
	 */
	int trialNum=0;
	boolean checkpass;
	SharedPreferences trial;
	SharedPreferences.Editor editor;
	public ArrayList<HashMap<String, String>> listItem = new ArrayList<HashMap<String, String>>();
	public SimpleAdapter listItemAdapter;
	/**
	 * Shared with positionContact, which matches names by index here and reads the id at the same
	 * index from contactIdList.
	 */
	static public String[] contactNameList = new String[1000];
	static public String[] contactIdList = new String[1000];
	/**
	 * onEnd uses this flag to ignore its first call; only later calls dial.
	 */
	boolean endofDialg;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		findViewById(R.id.button1).setOnClickListener(this);
		findViewById(R.id.Button03).setOnClickListener(this);
		findViewById(R.id.Button02).setOnClickListener(this);
		
		// A single preferences file holds trialNum, points and hiapkCheckPass, so every write goes
		// through the one editor.
		trial=getSharedPreferences("trialNum", 0);
		editor= trial.edit();
		trialNum=trial.getInt("trialNum", 5);
		points = trial.getInt("points", 0);
		checkpass=trial.getBoolean("hiapkCheckPass", false);
		
		endofDialg = false;
		// Must run before showUploadDialog, because makeList appends rows to listItem, the list
		// that this adapter displays.
		initContactList();
		initWaps();
		// The upload runs on every creation; the grammar id arrives later through onDataUploaded.
		showUploadDialog(); // 首先上传词典
	}
	 
	private void initWaps(){	
		  AppConnect.getInstance(this);
		  AppConnect.getInstance(this).setPushIcon(android.R.drawable.ic_menu_add); 
		  // Only the remote value "true" turns the trial limit on; any other value sets checkpass
		  // false, and clickVoiceButton then always starts recognition.
		  if(AppConnect.getInstance(this).getConfig("hiapkCheckPass", "false").equals("true")){
				editor.putBoolean("hiapkCheckPass", true);
				checkpass=true;
			}else{
				editor.putBoolean("hiapkCheckPass", false);
				checkpass=false;
			}
	}
	/**
	 * 
	 * 通讯录界面初始化
	 */
	public void initContactList() {
		// 生成动态数组，并且转载数据
		ListView list = (ListView) findViewById(R.id.ListView01);
		/** 设置一个SimpleAdapter适配器 **/
		listItemAdapter = new SimpleAdapter(this, listItem,
				R.layout.list_item, new String[] { "name", "number" },
				new int[] { R.id.textView1, R.id.textView2 });
		list.setAdapter(listItemAdapter);
		/** 设置列表项点击监听器 **/
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				@SuppressWarnings("unchecked")
				HashMap<String, String> map = (HashMap<String, String>) parent
						.getItemAtPosition(position); // 将点击的项转换成HashMap
				// makeList stores the contact id under "idColumn" and leaves "number" empty, so
				// the numbers are fetched only when a row is tapped.
				String strIdColumn = map.get("idColumn");
				onClickItem(strIdColumn);
			}
		});
		list.setAdapter(listItemAdapter);
	}

	/**
	 * 选择拨号列表时，查询手机数据库， 确定手机号并进行拨号<br>
	 * 查询通过取得的contactID
	 * @param contactID
	 */
	private void onClickItem(String contactID) {
		// Returns one row per phone number of the contact; a contact with no numbers leaves
		// phoneCount at zero and no dialog appears.
		Cursor phones = getContentResolver().query(Phone.CONTENT_URI, null,
				Phone.CONTACT_ID + " = " + contactID, null, null);

		int phoneCount = 0;

		final List<String> list = new ArrayList<String>();
		while (phones.moveToNext()) {
			String phoneNumber = phones.getString(phones
					.getColumnIndex(Phone.NUMBER));
			list.add(phoneNumber);
			phoneCount++;
		}
		// 因为Cursor游标在每次查询之后不会主动关闭，要养成好习惯手动关闭他
		phones.close();
		if (phoneCount > 0) {
			// 将list转成数组
			String items[] = new String[list.size()];
			list.toArray(items);
			// Offers one entry per number; picking one starts ACTION_CALL at once instead of
			// opening the dialer.
			new AlertDialog.Builder(this)
					.setTitle("请选择号码")
					.setItems(items, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							String contactNumber = items[which];
							
							Intent intent = new Intent(Intent.ACTION_CALL,
									Uri.parse("tel:" + contactNumber));
									startActivity(intent);						
							
						}
					}).show();
		}
	}


	@Override
	public void onStart() {
		// 获取积分，结果通过积分更新通知返回
		if(points<PASS_POINT){
			 AppConnect.getInstance(this).getPoints(voicecall.this);
		}
		super.onStart();
	}

	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.button1: {
			clickVoiceButton();
		}
			break;
		case R.id.Button03:
			Intent intent = new Intent();
			intent.setAction("android.intent.action.DIAL");
			startActivity(intent);
			break;
		case R.id.Button02:
			Intent i = new Intent(voicecall.this, about.class);
			startActivity(i);
			break;
		}
	}

	/**
	 * 点击麦克风，实现语音识别输入
	 */
	private void clickVoiceButton() {
		
		// Reread from preferences so that the latest total saved by getUpdatePoints applies.
		points = trial.getInt("points", 0);
		// For example, with checkpass false or points of 59 or more, recognition starts without
		// using a trial.
		if(points>=PASS_POINT||!checkpass){
			startVoice();
			return;
		}
		
		// The trial is used after starting voice and committed at once, so it persists across
		// restarts; with trialNum 1, the following click reaches the dialogs below.
		if(trialNum>0){//判断是否有试用次数
			 startVoice();
			 trialNum--;
			 editor.putInt("trialNum", trialNum);
			 editor.commit();	 
		}else if((points)<=PASS_POINT){
			new AlertDialog.Builder(this)
			.setTitle("提示")
			.setMessage("您的试用次数已达，下载推荐软件即可获取积分，60积分后即可无限制使用！")
			.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				public void onClick(final DialogInterface dialog, int whichButton) {
					AppConnect.getInstance(voicecall.this).showOffers(voicecall.this);
					return;
				}
			}).show();
		}else{
			new AlertDialog.Builder(this)
			.setTitle("提示")
			.setMessage("您的积分不足，下载推荐软件即可获取积分，60积分后即可无限制使用！")
			.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				public void onClick(final DialogInterface dialog, int whichButton) {
					AppConnect.getInstance(voicecall.this).showOffers(voicecall.this);
				}
			}).show();
		}
	}

	public void startVoice() {
		// An empty id means the grammar upload has not reported back yet.
		if (TextUtils.isEmpty(mGrammarId)) { 
			new AlertDialog.Builder(this)
					.setTitle("警告")
					.setMessage("未能连接到识别服务器，请重启程序再试！")
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									return;
								}
							}).show();
		} else
			showIsrDialog();
	}

	/**
	 * 显示语音识别窗口
	 */
	public void showIsrDialog() {
		// 创建语音识别对话框
        RecognizerDialog isrDialog = new RecognizerDialog( this,"appid=" + getString(R.string.app_id));
        isrDialog.setListener(this);
        // Records at 16 kHz and restricts recognition to the uploaded contact-name grammar.
        isrDialog.setSampleRate(SpeechConfig.RATE.rate16k);	
		isrDialog.setEngine("asr", null, mGrammarId);
		isrDialog.show();
	}
	

	/**
	 * 上传回调函数
	 */
	public void onDataUploaded(String name, String grammarId) {
		// Called by the upload dialog. Storing a non-empty id is what lets startVoice open the
		// recognizer.
		mGrammarId = grammarId;
	}

	/**
	 * 识别完毕调用的函数
	 */
	public void onEnd(SpeechError error) {
		// The first call only sets the flag; every later call attempts to dial using resultName.
		if(!endofDialg){
			endofDialg=true;
		}else{
			makeCall();
		}		
	}

	/**
	 * 语音识别结束调用,将第一个识别结果取出
	 */
	public void onResults(ArrayList<RecognizerResult> results, boolean isLast) {
		String result = "";
		Iterator<RecognizerResult> iterator = results.iterator();
		// Only the first result's text is kept; for results A and B, resultName becomes A.
		if (iterator.hasNext()) {
			result += iterator.next().text;
		}
		resultName = result;
	}

	/**
	 * 将读取到的联系人列表组成语法文本,存放在keylist 抽取所有手机联系人，存放到联系人列表中
	 */
	public String makeList() {
		String keylist = "";
		ContentResolver contentResolver = this.getContentResolver();
		Cursor cur = contentResolver.query(
				ContactsContract.Contacts.CONTENT_URI, null, null, null, null);
		// With no contacts, the arrays and listItem stay unchanged and the empty string is
		// returned.
		if (cur.moveToFirst() == true) {
			int idColumn = cur.getColumnIndex(ContactsContract.Contacts._ID);
			int displayNameColumn = cur
					.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
			int i = 0;
			if (cur.getCount() > contactNameList.length) {
				contactNameList = new String[cur.getCount()];
				contactIdList = new String[cur.getCount()];
			}
			do {
				// Get the field values
				String name = cur.getString(displayNameColumn);
				String idColumn_value = cur.getString(idColumn);
				// The names are joined with trailing commas, so contacts A and B give "A,B,".
				keylist = keylist + name + ",";// 生成语法文本
				// Slot i in contactNameList matches slot i in contactIdList; both arrays hold 1000
				// entries, or one per contact when there are more.
				contactNameList[i] = name; // 将name放入contactNameList
				contactIdList[i] = idColumn_value; // 将idColumn_value放入contactIdList
				i += 1;
				// 将读出的联系人填充到listItem中

				HashMap<String, String> map = new HashMap<String, String>();
				map.put("name", name);
				map.put("number", "");
				map.put("idColumn", idColumn_value);
				listItem.add(map);

			} while (cur.moveToNext());
		}
		cur.close();
		return keylist;
	}

	/**
	 * 显示语音上传窗口
	 * 
	 */
	public void showUploadDialog() {
		// makeList also fills the name and id arrays and the list rows, so the list is populated
		// as a side effect of building the grammar.
		byte[] grammar = makeList().getBytes();
		UploadDialog uploadDialog = new UploadDialog(this,"appid=" + getString(R.string.app_id));
		uploadDialog.setContent(grammar, "dtt=keylist", "contact");
		uploadDialog.setListener(this);
		uploadDialog.show();
	}

	/**
	 * 
	 * 拨号函数<br>
	 * 先需要找出联系人的信息，包括电话号码<br>
	 * 再根据联系人电话号码构建拨号意图<br>
	 * 启动包含拨号意图的Activity
	 */
	public void makeCall() {
		// A null id means nothing was recognized or no name matched, and nothing is dialed.
		String call_contactId = positionContact(); // 将返回的contactId值给call_contactId
		if (call_contactId == null)
			;// 如果没有获取到id
		else {
			Cursor phones = getContentResolver().query(Phone.CONTENT_URI,
					null, Phone.CONTACT_ID + " = " + call_contactId, null, null); // 查询该联系人的号码
			// Only the contact's first number is called.
			if (phones.moveToFirst()) {// 将游标移动到第一个结果记录，联系人没有号码时不拨号
				String contactNumber = phones.getString(phones
						.getColumnIndex(Phone.NUMBER));// 获取查询记录中的号码信息

				Intent intent = new Intent(Intent.ACTION_CALL, // 创建电话intent对象
						Uri.parse("tel:" + contactNumber));
				startActivity(intent);// 启动intent意图（拨号）
			}
			phones.close();
		}
	}

	/**
	 * 定位到要查找的联系人
	 * 
	 * @return contactId
	 */
	public String positionContact() {
		if (resultName != null) { // 如果录音结果已不为空
			int i = 0;
			// Each stored name is normalized in place as the loop scans. The loop stops at the
			// first match, so duplicate names resolve to the earliest contact.
			for (; i < contactNameList.length; i++) {
				contactNameList[i] = removeBlank(contactNameList[i]);
				// Both sides are stripped first, so a recognized "A B" matches a stored "AB".
				if (removeBlank(resultName).equals(contactNameList[i]))// 匹配定位要查找的联系人
					break;
			}
			resultName = null; // 把识别结果清空
			// The id returned is the one at the index where the loop stopped, or null when no name matched.
			return i < contactIdList.length ? contactIdList[i] : null;

		} else
			return null;
	}

	/**
	 * 去除字符串中间的空格、逗号、句号等影响匹配的字符
	 * 
	 * @param str
	 *            要去除空格、逗号、句号的字符串
	 * @return 返回去除空格、逗号、句号之后的字符串
	 */
	public static String removeBlank(String str) {
		StringBuilder stringBuilder = new StringBuilder();
		if (str != null) {
			for (int i = 0; i < str.length(); i++) {
				char c = str.charAt(i);
				// Drops spaces and both ASCII and full-width punctuation marks; a null input
				// returns null.
				if (c != ' ' && c != '(' && c != ')' && c != '，' && c != '。'
						&& c != '）' && c != '（' && c != '！' && c!= '$' && c != '^'
						&& c != ',' && c != '.' && c != '&' && c != '*') {
					stringBuilder.append(c);
				}
			}
			return stringBuilder.toString();
		}
		return null;
	}

	/**
	 *  退出时释放连接
	 */
	@Override
	protected void onDestroy() {
		// Releases the AppConnect instance before the activity is torn down.
		AppConnect.getInstance(this).finalize();	
		super.onDestroy();
	}

	/**
	 * 积分更新通知
	 */
	
	public void getUpdatePoints(String arg0, int arg1) {
		// arg1 is the new point total; it is committed so that clickVoiceButton sees it on the
		// next press.
		points=arg1;
		editor.putInt("points", points);
		editor.commit();
	}

	/**
	 * 积分更新通知
	 * points更新失败后的回调
	 */
	public void getUpdatePointsFailed(String arg0) {
		// On failure, the stored points keep their previous value.
		;
	}

}
