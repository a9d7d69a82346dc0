/*
 * Shows the user's lamps as an expandable list. Each lamp is a group row, and each group has one
 * child panel holding brightness, colour, RGB, sub-channel and timer controls. initData reads the
 * mode, the scene JSON and the session values, and initView then fills ExAdapter with either every
 * lamp or the scene's lamps behind a summary row at index 0. The adapter turns user actions into
 * command strings. These go out as an "SD_BT_AN" broadcast, or when netMode is 2 through
 * ControilDevice.controlDevices on a new thread or a "NETDATA" broadcast. onLamps refreshes the
 * list whenever the device listener reports lamps, and results return to the caller as AllModel
 * JSON.
 */
package com.example.loxfromlu.activity;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnGroupExpandListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.example.loxfromlu.LuApplication;
import com.example.loxfromlu.MainActivity;
import com.example.loxfromlu.bean.AllModel;
import com.example.loxfromlu.bean.DeviceInfo;
import com.example.loxfromlu.bean.LampClass;
import com.example.loxfromlu.callback.DeviceListener;
import com.example.loxfromlu.contans.LedCommand;
import com.example.loxfromlu.utils.LampResolveUtils;
import com.example.loxfromlu.view.ColorPickerView;
import com.example.loxfromlu.view.CustomDialog;
import com.calvito.mobilec.R;
import com.dordevan.loxcloud.net.lu.ControilDevice;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Registered as MainActivity's device listener in initData, so every later lamp report reaches
 * onLamps.
 */
public class Light extends FragmentActivity implements DeviceListener{
	private ExpandableListView exList;
	private ExAdapter adapter;
	private EditText mName;
	private Button mEnter;
	private LinearLayout mTopedt;
	/**
	 * True while a slider or the colour picker is being dragged. It keeps the mTimetask polling
	 * loop running and stops onLamps from redrawing the list.
	 */
	private boolean mTick = false;
	private TextView mTitle ;
	/**
	 * Set to this activity in initData, so it refers to the most recently created instance.
	 */
	public static Activity mContext;
	private String mTitleName;
	/**
	 * From the "mode" extra, 0 when absent. 1 is a scene view without the name editor, 3 and 4
	 * show the name editor, and any other value lists every lamp. Wherever MODE is not 0 and row 0
	 * is the target, commands go to all lamps at once.
	 */
	private int MODE;
	/**
	 * AllModel JSON from the "housedata" extra. When it is non-null the list is filtered to its
	 * lamps by MAC. A scene delete replaces it with the reduced scene.
	 */
	private String sModel;
	private ImageView mDel;
	private List<LampClass> mLamps = new ArrayList<LampClass>();
	/**
	 * Refilled by every filterLamps call. mEnter returns this list, which never holds the summary
	 * row.
	 */
	private List<LampClass> macLamps = new ArrayList<LampClass>();//筛选出来的设备

	private String mTvName;
	private String mid,token;
	private String ip;
	/**
	 * Taken from LuApplication. The value 2 routes commands over the network, and any other value
	 * uses the local broadcast.
	 */
	private int netMode;
	
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);	
		// initData must run first, because initView reads MODE, sModel and mTvName, which it sets.
		initData();		
		initView();			
	}

	private void initData() {
		// From this call on, MainActivity reports lamp lists through onLamps.
		MainActivity.mInstance.setDeviceListener(this);
		mContext = this;
		Intent intent = getIntent();
		MODE = intent.getIntExtra("mode",0);
		sModel = intent.getStringExtra("housedata");
        mTitleName = intent.getStringExtra("mTitleName");
        // The same extra as the title. It prefills the scene name field.
        mTvName = intent.getStringExtra("mTitleName");
        
        LuApplication app = (LuApplication) getApplication();
        // mid and token are passed into every ControilDevice call on the network path.
        token = app.getToken();
		mid = app.getmId();
		netMode = app.getmMode();
	}
	
	private void initView() {
		setContentView(R.layout.light);
		mTitle = (TextView) findViewById(R.id.pageback_text);
		exList = (ExpandableListView) findViewById(R.id.ligth_elist);
		mDel = (ImageView) findViewById(R.id.dellamp);
		mTopedt = (LinearLayout) findViewById(R.id.light_topedt);
		mName = (EditText) findViewById(R.id.editText1);
		mEnter = (Button) findViewById(R.id.light_Enter);
		
		mName.setText(mTvName);
		// The adapter keeps this list object itself in the default mode, so mode changes made in
		// localSwitch are written into MainActivity's list.
		mLamps = MainActivity.mInstance.getLamps();
		adapter = new ExAdapter(this);	
		
		if(MODE == 1){						
			mTopedt.setVisibility(View.GONE);
			// Without scene JSON the adapter keeps the empty list it was built with.
			if(sModel != null){
				adapter.addData(filterLamps(mLamps));
			}	
			mTitle.setText(mTitleName);
			mDel.setVisibility(View.GONE);
		}else if(MODE == 3 || MODE == 4){
			
			mTopedt.setVisibility(View.VISIBLE);
			if(sModel != null){
				adapter.addData(filterLamps(mLamps));
			}	
			mTitle.setText("自定义情景");
			mDel.setVisibility(View.GONE);
			
		}else{
			adapter.addData(mLamps);
			mTopedt.setVisibility(View.GONE);
			mTitle.setText("我的照明");
		}
		exList.setAdapter(adapter);
		exList.setDivider(null);//去掉属性的分割线
		exList.setGroupIndicator(null);//去掉系统提供的组元素点击箭头
		
		
		// Keeps at most one group open. Expanding a group collapses every other one, so mcheck and
		// the adapter's child-view fields describe a single open panel.
		exList.setOnGroupExpandListener(new OnGroupExpandListener() {
			@Override
			public void onGroupExpand(int groupPosition) {											
				for (int i = 0; i < adapter.getGroupCount(); i++) { 
					if (groupPosition != i) {                  
						exList.collapseGroup(i);            
					}
				}
				
			}
		});

		mDel.setOnClickListener(new OnClickListener() {	
			@Override
			public void onClick(View v) {
				// The delete screen is not offered in scene mode 1. Its result comes back through
				// onActivityResult.
				if(MODE != 1){
					Intent intent = new Intent(Light.this,DelLampActivity.class);
					startActivityForResult(intent, 0);
				}
			}
		});

		mEnter.setOnClickListener(new OnClickListener() {	
			@Override
			public void onClick(View v) {
				// Packs macLamps and the trimmed name into an AllModel, puts its JSON under
				// "mvalidModel" and finishes with result code 0. The summary row is not included.
				String name = mName.getText().toString().trim();
				Intent intent = new Intent();
				AllModel mvalidModel = new AllModel();
				mvalidModel.setmLampClass(macLamps);
				mvalidModel.setmName(name);
				String value = JSON.toJSONString(mvalidModel); 
				intent.putExtra("mvalidModel", value);
				setResult(0, intent);
				finish();					
			}
		});
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// RESULT_DEL_ALL means no lamps remain, so the screen closes after the toast.
		if(resultCode == LedCommand.RESULT_DEL_ALL){
			Toast.makeText(Light.this, "所有设备已经全部被删除", Toast.LENGTH_SHORT).show();
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Uses the same "SD_BT_AN" action and "SVALUE" extra as sendDatatoDriver, with a fixed command
	 * string.
	 */
	protected void sendGettoDrivers() {
		Intent intent = new Intent();
		intent.putExtra("SVALUE", "/C150/1");
		intent.setAction("SD_BT_AN");
		sendBroadcast(intent);		
	}

	/**
	 * A network-mode send goes out as a "NETDATA" broadcast carrying way 1, the sensor id (the SN
	 * of the lamp in row sid) and type. It is used by the timer and delete commands.
	 */
	private void sendHttpData(String value, int sid, String stypes) {
		// sid indexes adapter.mELamps, so it must be a row of the list currently shown, not a lamp
		// serial.
		Intent intent = new Intent();
		intent.putExtra("SVALUE", value);
		intent.putExtra("way", 1);
		intent.putExtra("sensorid", adapter.mELamps.get(sid).getmSN());
		intent.putExtra("sensortype", stypes);
		intent.setAction("NETDATA");
		sendBroadcast(intent);
	}
	
	/**
	 * Adapter over mELamps with one group per lamp and exactly one child per group. The child
	 * panel's controls are stored in fields that are rebound on every getChildView call. The click
	 * handlers read those fields together with mcheck, so they act on the panel built last.
	 */
	class ExAdapter extends BaseExpandableListAdapter{ 
		/**
		 * Comma-joined serials from row 1 on. LampLight, LampColor and LampSwitch rebuild it, and
		 * their network threads read it.
		 */
		private StringBuffer allSn;
		private CustomDialog.Builder builder;
		/**
		 * EditChangedListener clears it on input that is too long or forbidden, and onTextChanged
		 * sets it again. The rename confirm button does nothing while it is false.
		 */
		public boolean commit = true;
		private EditText mEdt_rename;
		private List<LampClass> mELamps;
		private int mBrightness = 5;//5-1000
		private int mLedColor = 3000;//3000-6400
		/**
		 * Starts as opaque white. sendRGBValue keeps its last six hex digits: 0xFFFFFFFF gives
		 * "ffffffff", which becomes "ffffff".
		 */
		private int mLedRGB =  Color.argb(255, 255, 255, 255);
		/**
		 * Index of the last expanded group, set in onGroupExpanded. Brightness, colour, RGB and
		 * mode commands target this row. Row 0 while MODE is not 0 means every lamp.
		 */
		private int mcheck ;
		private String mType;
		Light activity;
		private Button mrgb_switch;
		private boolean switchon = true;
		/**
		 * True until the first child panel is built. Only that first build seeds the bars from lc;
		 * later panels get their bar positions in onGroupExpanded.
		 */
		private boolean fistexpendan = true;
		/**
		 * Lamp of the group row drawn last in getGroupView.
		 */
		private LampClass lc;
		
		private SeekBar mLBar;
		private SeekBar mCBar;
		private RelativeLayout mLight_sub_rl;
		private RelativeLayout music_breath;
		private TextView mTime_tvon;
		private TextView mTime_tvoff;
		private ImageView mTime_imgon;
		private ImageView mTime_imgoff;
		private String mTimeon;
		private String mTimeoff;
		private ImageView mSub_one;
		private ImageView mSub_two;
		private ImageView mSub_music;
		private ImageView mSub_breath;
		private LinearLayout mLight_sub_monochrome;
		private LinearLayout mrgb_music_ll;
		private LinearLayout mrgb_breath_ll;
		private LinearLayout mrgb_switch_ll;
		private ColorPickerView mCPView;	
		
		/**
		 * Toggle states of the open panel. getChildView sets them and the click handlers flip
		 * them.
		 */
		private boolean subone;
		private boolean subtwo;
		private boolean submusic;
		private boolean subbreath;
		private boolean validon;
		private boolean validoff;
		/**
		 * Timer text with the hour marker removed. A stored 3930 gives "07:30" for display and
		 * "0730" as the unmarked value.
		 */
		private String mTimeonText;
		private String mTimeonUnmarked;
		private String mTimeoffText;
		private String mTimeoffUnmarked;
	
    public ExAdapter(Light lightActivity) {
    	this.activity = lightActivity;
		mELamps = new ArrayList<LampClass>();
	}
	
	/**
	 * Keeps the caller's list object rather than a copy, so row changes made here also show in
	 * that list.
	 */
	public void addData(List<LampClass> mLamps){
		this.mELamps = mLamps;				
	}
	
	/**
	 * Leaves mELamps null, so addData has to follow before the next redraw, as onLamps does.
	 */
	public void clearData(){
		this.mELamps = null;
	}
	
	@Override
	public int getGroupCount() {
		return mELamps.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Each lamp has exactly one child, its control panel.
		return 1;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return mELamps.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return mLamps.get(groupPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	/**
	 * Draws one lamp row and reuses the inflated view through a ViewHolder tag. Rows whose serial
	 * is LAMP_ALL are summary rows: they show counts and use the "all" icons.
	 */
	@Override
	public View getGroupView(final int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		ViewHolder hold;
		// lc and mType are adapter fields, so they end up describing whichever row was drawn last.
		lc = mELamps.get(groupPosition);
		mType = mELamps.get(groupPosition).getmType();
		if(convertView == null){
			hold = new ViewHolder();
			convertView = ((LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.lightex, null);
			hold.h_icon = (ImageView) convertView.findViewById(R.id.light_picon);
			hold.h_name = (TextView) convertView.findViewById(R.id.light_pname);	
			hold.h_percent =(TextView) convertView.findViewById(R.id.light_percent); 
			hold.h_state = (TextView) convertView.findViewById(R.id.light_state); 
			hold.h_v = convertView.findViewById(R.id.light_line);
			convertView.setTag(hold);
		}else{
			hold = (ViewHolder) convertView.getTag();	
		}
		// Brightness is stored in tenths of a percent. A value of 7 shows as 0.7%, and 455 shows
		// as 45% through integer division.
		if(lc.getmSN() != LedCommand.LAMP_ALL){
			hold.h_percent.setVisibility(View.VISIBLE);		
			hold.h_name.setText(lc.getmName());				
			if(lc.getmBr()<10){
				hold.h_percent.setText("亮度: 0."+lc.getmBr()+"%");
			}else{	
				hold.h_percent.setText("亮度.: "+lc.getmBr()/10+"%");	
			}
		}

		// The divider line is hidden on the first row only.
		if(groupPosition == 0){
			hold.h_v.setVisibility(View.GONE);
		}else{
			hold.h_v.setVisibility(View.VISIBLE);
		}
		if(lc.getmMode() != LedCommand.LAMP_OFF){
			if(lc.getmSN() == LedCommand.LAMP_ALL){
				hold.h_icon.setBackgroundResource(R.drawable.light_allon);
			}else{	
				hold.h_icon.setBackgroundResource(R.drawable.light_on);	
			}			
		}else{			
			if(lc.getmSN() == LedCommand.LAMP_ALL){
				hold.h_icon.setBackgroundResource(R.drawable.light_alloff);
			}else{	
				hold.h_icon.setBackgroundResource(R.drawable.light_off);	
			}			
		}
	
		
		// Offline lamps are greyed out and shown with the off icon whatever their mode. Otherwise
		// a colour value below 4135 gets the warm label and colour, above 5270 the cold one, and
		// anything between, such as 4500, the neutral one.
		if((lc.getmOnLine() != LedCommand.LAMP_ONLINE) && (lc.getmSN() != LedCommand.LAMP_ALL)){
			hold.h_state.setText(" 离线");
			hold.h_state.setTextColor(getResources().getColor(R.color.light_gray));
			hold.h_percent.setTextColor(getResources().getColor(R.color.light_gray));
			hold.h_icon.setBackgroundResource(R.drawable.light_off);
		}else if((lc.getmColor() < 4135) && (lc.getmSN() != LedCommand.LAMP_ALL)){
			hold.h_state.setText("暖");
			hold.h_state.setTextColor(getResources().getColor(R.color.seg_color_warm));
			hold.h_percent.setTextColor(getResources().getColor(R.color.light_black));
		}else if((lc.getmColor() > 5270) && (lc.getmSN() != LedCommand.LAMP_ALL)){
			hold.h_state.setText("冷");
			hold.h_state.setTextColor(getResources().getColor(R.color.seg_color_cold));
			hold.h_percent.setTextColor(getResources().getColor(R.color.light_black));
		}else if(lc.getmSN() != LedCommand.LAMP_ALL){
			hold.h_state.setText("中性");
			hold.h_state.setTextColor(getResources().getColor(R.color.seg_color_neutral));
			hold.h_percent.setTextColor(getResources().getColor(R.color.light_black));
		}else{
			hold.h_percent.setVisibility(View.GONE);
			hold.h_state.setText("设备"+(lc.getmAllcounts()-1));
			hold.h_state.setTextColor(getResources().getColor(R.color.light_black));
		}
									
		if(lc.getmSN() == LedCommand.LAMP_ALL){
			// The summary row's name shows the online count computed in filterLamps.
			hold.h_name.setText("在线"+lc.getMonlinecount());
		}else{
			hold.h_name.setText(lc.getmName());
		}
		// Type "5" lamps get no state label.
		if(mType.equals("5")){
			hold.h_state.setVisibility(View.GONE);
		}else{
			hold.h_state.setVisibility(View.VISIBLE);
		}
		
		hold.h_icon.setOnClickListener(new OnClickListener() {		
			@Override
			public void onClick(View v) {
				localSwitch(groupPosition, v);			
			}
		});
		
		// Set on the whole list and replaced on every group redraw. A long press opens the rename
		// dialog for that group, and returning false leaves the event unconsumed.
		exList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {			
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position counts the expanded child rows too: turn it into the group's position
				int group = ExpandableListView.getPackedPositionGroup(exList.getExpandableListPosition(position));
				ReLampName(mELamps.get(group).getmName(), group);			
				return false;
			}
		});
	 
		return convertView;
	}
	
	/**
	 * Toggles a row: turning off sends "01"/"00" and turning on sends "02"/"03" through
	 * sendSwitchValue, then the new mode is stored. For the summary row, every row's mode is set
	 * first and the list is redrawn.
	 */
	private void localSwitch(int groupPosition, View v) {
		if(mELamps.get(groupPosition).getmMode() == LedCommand.LAMP_ON){
			if(mELamps.get(groupPosition).getmSN() == LedCommand.LAMP_ALL){		
				v.setBackgroundResource(R.drawable.light_alloff);
				
				for(int i = 0; i < mELamps.size(); i++){
					mELamps.get(i).setmMode(LedCommand.LAMP_OFF);
				}	
				notifyDataSetChanged();
			}else{          
				v.setBackgroundResource(R.drawable.light_off);
			}
			// The mode is written after the send. For a single lamp the list is not redrawn, and
			// only this icon changes.
			sendSwitchValue(groupPosition,"01","00");
			mELamps.get(groupPosition).setmMode(LedCommand.LAMP_OFF);		
		}else{		
			if(mELamps.get(groupPosition).getmSN() == LedCommand.LAMP_ALL){		
				v.setBackgroundResource(R.drawable.light_allon);
				for(int i = 0; i < mELamps.size(); i++){
					mELamps.get(i).setmMode(LedCommand.LAMP_ON);
				}
				notifyDataSetChanged();
			}else{        	
				v.setBackgroundResource(R.drawable.light_on);
			}	
			sendSwitchValue(groupPosition,"02","03");
			mELamps.get(groupPosition).setmMode(LedCommand.LAMP_ON);
		}
	}

	/**
	 * Builds one lamp's control panel. It looks up every control into the adapter fields, shows
	 * sections by lamp type, decodes both timers and attaches handlers. The handlers read the
	 * shared fields, so they act on the last panel built.
	 */
	@Override
	public View getChildView(final int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
				
		mTimeoff = mELamps.get(groupPosition).getmTimeOff();
		mTimeon = mELamps.get(groupPosition).getmTimeOn();
		mType = mELamps.get(groupPosition).getmType();
		
		String strOne = mELamps.get(groupPosition).getmSubone();
		String strTwo = mELamps.get(groupPosition).getmSubtwo();
		String strrgb = mELamps.get(groupPosition).getmRgbMoede();
		String strrgbswitch = mELamps.get(groupPosition).getmSub();
		
		// Only the inflated layout is reused. The lookups below run on every call because the
		// fields must point at this view.
		if(convertView == null){
			convertView = ((LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.light_childitem, null);			
		}
		
		mLBar = (SeekBar) convertView.findViewById(R.id.light_child_lbar);
		mCBar = (SeekBar) convertView.findViewById(R.id.light_child_cbar);
		mTime_tvon = (TextView) convertView.findViewById(R.id.time_tvon);
		mTime_tvoff = (TextView) convertView.findViewById(R.id.time_tvoff);
		mTime_imgon = (ImageView) convertView.findViewById(R.id.light_timeon);
		mTime_imgoff = (ImageView) convertView.findViewById(R.id.light_timeoff);
		mLight_sub_rl = (RelativeLayout) convertView.findViewById(R.id.light_sub_rl);
		music_breath = (RelativeLayout) convertView.findViewById(R.id.light_rl_music_breath);
		
		mSub_one = (ImageView) convertView.findViewById(R.id.light_sub_one);
		mSub_two = (ImageView) convertView.findViewById(R.id.light_sub_two);
		mSub_music = (ImageView) convertView.findViewById(R.id.light_sub_music);
		mSub_breath = (ImageView) convertView.findViewById(R.id.light_sub_breath);
		
		mrgb_switch = (Button) convertView.findViewById(R.id.rgb_switch);
		mrgb_music_ll = (LinearLayout) convertView.findViewById(R.id.rgb_music_ll);
		mrgb_breath_ll = (LinearLayout)convertView.findViewById(R.id.rgb_breath_ll);
		mrgb_switch_ll = (LinearLayout)convertView.findViewById(R.id.rgb_switch_ll);
		
		mLight_sub_monochrome = (LinearLayout) convertView.findViewById(R.id.light_ll_wy);
		
		mCPView = (ColorPickerView) convertView.findViewById(R.id.mColorPickerView);
		
		// Type "6" shows the two sub-channel switches and the bars. Type "5" hides every section.
		// Type "7" shows the bars, the colour picker and breath/music. Type "1" shows the bars
		// only. For any other type, the picker and music are hidden, and the bars are shown when
		// the type contains "1", such as a summary row typed "1,6".
		if(mType.equals("6")){
			mLight_sub_rl.setVisibility(View.VISIBLE);
			mLight_sub_monochrome.setVisibility(View.VISIBLE);
			mCPView.setVisibility(View.GONE); 
			music_breath.setVisibility(View.GONE);
			// "0" means off; any other value counts as on.
			if(strOne.equals("0")){
				mSub_one.setBackgroundResource(R.drawable.light_suboff);
				subone = false;
			}else{
				mSub_one.setBackgroundResource(R.drawable.light_subon);
				subone = true;
			}
			if(strTwo.equals("0")){
				mSub_two.setBackgroundResource(R.drawable.light_suboff);
				subtwo = false;
			}else{
				mSub_two.setBackgroundResource(R.drawable.light_subon);
				subtwo = true;
			}
		}else if(mType.equals("5")){
			mLight_sub_rl.setVisibility(View.GONE);
			mLight_sub_monochrome.setVisibility(View.GONE);
			mCPView.setVisibility(View.GONE);
			music_breath.setVisibility(View.GONE);
		} else if(mType.equals("7")){
			mLight_sub_monochrome.setVisibility(View.VISIBLE);
			mLight_sub_rl.setVisibility(View.GONE);
			mCPView.setVisibility(View.VISIBLE); 
			music_breath.setVisibility(View.VISIBLE);
		}else if(mType.equals("1")){
			mLight_sub_rl.setVisibility(View.GONE);
			mCPView.setVisibility(View.GONE);
			music_breath.setVisibility(View.GONE);
			mLight_sub_monochrome.setVisibility(View.VISIBLE);
		}else{
			mCPView.setVisibility(View.GONE);
			music_breath.setVisibility(View.GONE);
			if(mType.contains("1")){
				mLight_sub_monochrome.setVisibility(View.VISIBLE);
			}
		}
		// The brightness bar 0–995 maps to 5–1000 by adding 5. The colour bar 0–3400 maps to 6400
		// down to 3000, so the scale is reversed.
		mLBar.setMax(995);//设置最大值 
		mCBar.setMax(3400);
		
		mLBar.setTag(groupPosition);
		mCBar.setTag(groupPosition);
		mCPView.setColorListener(new mCPViewListener());
		
		// A null mode or a value other than these three leaves subbreath and submusic as they
		// were.
		if (strrgb != null && strrgb.equals("00")){
			subbreath = false;
			submusic = false;
			mSub_music.setBackgroundResource(R.drawable.rgb_music_off);
			mSub_breath.setBackgroundResource(R.drawable.rgb_breath_off);
		}else if(strrgb != null && strrgb.equals("01")){
			subbreath = true;
			submusic = false;
			mSub_music.setBackgroundResource(R.drawable.rgb_music_off);
			mSub_breath.setBackgroundResource(R.drawable.rgb_breath_on);
		}else if(strrgb != null && strrgb.equals("02")){
			subbreath = false;
			submusic = true;
			mSub_music.setBackgroundResource(R.drawable.rgb_music_on);
			mSub_breath.setBackgroundResource(R.drawable.rgb_breath_off);
		}
		
		// A sub value of "40" shows the RGB switch as on. This is the value the switch handler
		// stores and sends.
		if (strrgbswitch != null && strrgbswitch.equals("40")){
			mrgb_switch.setBackgroundResource(R.drawable.light_subon);
		}else{
			mrgb_switch.setBackgroundResource(R.drawable.light_suboff);
		}
		
		// hours of 32 and above mark a disabled timer (hour + 32)
		if(!mTimeon.contains("-")){
			if(Integer.parseInt(mTimeon.substring(0, 2)) < 24){
				validon = true;
				mTime_imgon.setBackgroundResource(R.drawable.light_timeon);
				mTime_tvon.setText(mTimeon.substring(0, 2)+":"+mTimeon.substring(2, 4)+"开灯");
			}else{
				validon = false;
				mTime_imgon.setBackgroundResource(R.drawable.light_timeonnot);
				if((Integer.parseInt(mTimeon.substring(0, 2))-32)<10){
					mTimeonText = "0"+(Integer.parseInt(mTimeon.substring(0, 2))-32)+ ":"+mTimeon.substring(2, 4)+"开灯";
					mTimeonUnmarked = "0"+(Integer.parseInt(mTimeon.substring(0, 2))-32)+mTimeon.substring(2, 4);
				}else{
					mTimeonText = (Integer.parseInt(mTimeon.substring(0, 2))-32)+ ":"+mTimeon.substring(2, 4)+"开灯";
					mTimeonUnmarked = (Integer.parseInt(mTimeon.substring(0, 2))-32)+mTimeon.substring(2, 4);
				}
				mTime_tvon.setText(mTimeonText);
				mTimeon = mTimeonUnmarked;			
			}		
		}else{			
			mTime_tvon.setText(mTimeon.substring(0, 2)+":"+mTimeon.substring(2, 4)+"开灯");
			mTime_imgon.setBackgroundResource(R.drawable.light_timeonnot);
		}
		
		if(!mTimeoff.contains("-")){
			if(Integer.parseInt(mTimeoff.substring(0, 2)) < 24){
				validoff = true;
				mTime_imgoff.setBackgroundResource(R.drawable.light_timeoff);
				mTime_tvoff.setText(mTimeoff.substring(0, 2)+":"+mTimeoff.substring(2, 4)+"关灯");	
			}else{
				validoff = false;
				mTime_imgoff.setBackgroundResource(R.drawable.light_timeoffnot);
				if((Integer.parseInt(mTimeoff.substring(0, 2))-32)<10){
					mTimeoffText = "0"+(Integer.parseInt(mTimeoff.substring(0, 2))-32)+ ":"+mTimeoff.substring(2, 4)+"关灯";
					mTimeoffUnmarked = "0"+(Integer.parseInt(mTimeoff.substring(0, 2))-32)+mTimeoff.substring(2, 4);
				}else{
					mTimeoffText = (Integer.parseInt(mTimeoff.substring(0, 2))-32)+ ":"+mTimeoff.substring(2, 4)+"关灯";
					mTimeoffUnmarked = (Integer.parseInt(mTimeoff.substring(0, 2))-32)+mTimeoff.substring(2, 4);
				}
				mTime_tvoff.setText(mTimeoffText);
				mTimeoff = mTimeoffUnmarked;		
			}
		}else{
			mTime_tvoff.setText(mTimeoff.substring(0, 2)+":"+mTimeoff.substring(2, 4)+"关灯");	
			mTime_imgoff.setBackgroundResource(R.drawable.light_timeoffnot);
		}
		
		// Example: colour 4000 puts the colour bar at 3400 - 1000 = 2400.
		if(fistexpendan){			
			mLBar.setProgress(lc.getmBr()-5);
			mCBar.setProgress(3400-(lc.getmColor()-3000));
			fistexpendan = false;
		}
		
		mLBar.setOnSeekBarChangeListener(new mBrightnessListener());
		mCBar.setOnSeekBarChangeListener(new mColorListener());
		
		// Tapping the time text opens the picker for the on-timer; the next handler does the same
		// for the off-timer.
		mTime_tvon.setOnClickListener(new OnClickListener() {	
			@Override
			public void onClick(View v) {
				setSendTime(groupPosition,1);				
			}
		});
		
		mTime_tvoff.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				setSendTime(groupPosition,2);				
			}
		});
		
		// Toggling the on-timer resends it. Enabling sends mTimeon as held, and disabling adds 32
		// to the hour, so 0730 becomes 39 followed by 30, which is 3930. When MODE is not 0 and
		// the summary row is open, one /C003 command goes to each row from 1 up.
		mTime_imgon.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				validon = !validon;
				if(validon == true){
					mTime_imgon.setBackgroundResource(R.drawable.light_timeon);
					if(MODE!=0 && mcheck ==0){
						for(int i=1;i<mELamps.size();i++){
							String timeh = mTimeon;
							String sval = "/C003/"+mELamps.get(i).getmSN()+"-"+mELamps.get(i).getmType()+"-"+timeh;
							if(netMode != 2){	
								sendDatatoDriver(sval);	
							}else{
								sendHttpData(sval,i,mELamps.get(i).getmType());
							}
						}	
					}else{
						String timeh = mTimeon;
						final String sval = "/C003/"+mELamps.get(groupPosition).getmSN()+"-"+mELamps.get(groupPosition).getmType()+"-"+timeh;
						if(netMode != 2){	
							sendDatatoDriver(sval);	
						}else{
							sendHttpData(sval,groupPosition,mELamps.get(groupPosition).getmType());
						}
					}
					
				}else{
					mTime_imgon.setBackgroundResource(R.drawable.light_timeonnot);
					if(MODE!=0 && mcheck ==0){
						for(int i=1;i<mELamps.size();i++){
							String timeh = Integer.parseInt(mTimeon.substring(0, 2))+32+mTimeon.substring(2,4);
							String sval = "/C003/"+mELamps.get(i).getmSN()+"-"+mELamps.get(i).getmType()+"-"+timeh;
							if(netMode != 2){	
								sendDatatoDriver(sval);	
							}else{
								sendHttpData(sval,i,mELamps.get(i).getmType());
							}
						}	
					}else{
						String timeh = Integer.parseInt(mTimeon.substring(0, 2))+32+mTimeon.substring(2,4);
						final String sval = "/C003/"+mELamps.get(groupPosition).getmSN()+"-"+mELamps.get(groupPosition).getmType()+"-"+timeh;
						if(netMode != 2){	
							sendDatatoDriver(sval);	
						}else{
							sendHttpData(sval,groupPosition,mELamps.get(groupPosition).getmType());
						}
					}
					
				}
			}
		});
		
		
		// Same as the on-timer, with /C004 and mTimeoff.
		mTime_imgoff.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				validoff = !validoff;
				if(validoff == true){
					if(MODE!=0 && mcheck ==0){
						for(int i=1;i<mELamps.size();i++){
							mTime_imgoff.setBackgroundResource(R.drawable.light_timeoff);
							String timeh = mTimeoff;
							String sval = "/C004/"+mELamps.get(i).getmSN()+"-"+mELamps.get(i).getmType()+"-"+timeh;
							if(netMode != 2){	
								sendDatatoDriver(sval);	
							}else{
								sendHttpData(sval,i,mELamps.get(i).getmType());
							}
						}	
					}else{
						mTime_imgoff.setBackgroundResource(R.drawable.light_timeoff);
						String timeh = mTimeoff;
						final String sval = "/C004/"+mELamps.get(groupPosition).getmSN()+"-"+mELamps.get(groupPosition).getmType()+"-"+timeh;
						if(netMode != 2){	
							sendDatatoDriver(sval);	
						}else{
							sendHttpData(sval,groupPosition,mELamps.get(groupPosition).getmType());
						}
					}
					
				}else{
					if(MODE!=0 && mcheck ==0){
						for(int i=1;i<mELamps.size();i++){
							mTime_imgoff.setBackgroundResource(R.drawable.light_timeoffnot);
							String timeh = Integer.parseInt(mTimeoff.substring(0, 2))+32+mTimeoff.substring(2,4);
							String sval = "/C004/"+mELamps.get(i).getmSN()+"-"+mELamps.get(i).getmType()+"-"+timeh;	
							if(netMode != 2){	
								sendDatatoDriver(sval);	
							}else{
								sendHttpData(sval,i,mELamps.get(i).getmType());
							}
						}	
					}else{
						mTime_imgoff.setBackgroundResource(R.drawable.light_timeoffnot);
						String timeh = Integer.parseInt(mTimeoff.substring(0, 2))+32+mTimeoff.substring(2,4);
						final String sval = "/C004/"+mELamps.get(groupPosition).getmSN()+"-"+mELamps.get(groupPosition).getmType()+"-"+timeh;
						if(netMode != 2){	
							sendDatatoDriver(sval);	
						}else{
							sendHttpData(sval,groupPosition,mELamps.get(groupPosition).getmType());
						}
					}		
				}
				
			}
		});
		
		
		// The two switches send a combined sub field with "XX" in the switch slot: both on gives
		// 03, only the first gives 02, only the second gives 01, and neither gives 00.
		mSub_one.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				subone = !subone;
				if(subone == true){
					mSub_one.setBackgroundResource(R.drawable.light_subon);
					if(subtwo){
						sendSwitchValue(groupPosition,"XX","03");
					}else{
						sendSwitchValue(groupPosition,"XX","02");
					}
				}else{
					mSub_one.setBackgroundResource(R.drawable.light_suboff);
					if(subtwo){
						sendSwitchValue(groupPosition,"XX","01");
					}else{
						sendSwitchValue(groupPosition,"XX","00");
					}
				}
			}
		});
		
		mSub_two.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				subtwo = !subtwo;
				if(subtwo == true){
					mSub_two.setBackgroundResource(R.drawable.light_subon);
					if(subone){
						sendSwitchValue(groupPosition,"XX","03");
					}else{
						sendSwitchValue(groupPosition,"XX","01");
					}
				}else{
					mSub_two.setBackgroundResource(R.drawable.light_suboff);
					if(subone){
						sendSwitchValue(groupPosition,"XX","02");
					}else{
						sendSwitchValue(groupPosition,"XX","00");
					}
				}
			}
		});
		
		// Both branches call sendRgbMode(1), which reads subbreath before it is flipped here.
		// Turning breath on sends the code ending in 01, and turning it off sends the one ending
		// in 00. Music is cleared in either case.
		mrgb_breath_ll.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				if(subbreath){
					Toast.makeText(activity,"关闭了呼吸模式",Toast.LENGTH_SHORT).show();
					mSub_breath.setBackgroundResource(R.drawable.rgb_breath_off);
					sendRgbMode(1);
				}else{
					Toast.makeText(activity,"开启了呼吸模式",Toast.LENGTH_SHORT).show();
					mSub_breath.setBackgroundResource(R.drawable.rgb_breath_on);
					mSub_music.setBackgroundResource(R.drawable.rgb_music_off);
					sendRgbMode(1);	
				}
				subbreath = !subbreath;
				submusic = false;
			}
		});
		
		// Like the breath handler: turning music on sends the code ending in 02 and turning it off
		// the one ending in 00, and breath is cleared.
		mrgb_music_ll.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				if(submusic){
					mSub_music.setBackgroundResource(R.drawable.rgb_music_off);
					Toast.makeText(activity,"关闭了音乐模式",Toast.LENGTH_SHORT).show();
					sendRgbMode(2);
				}else{
					mSub_music.setBackgroundResource(R.drawable.rgb_music_on);
					mSub_breath.setBackgroundResource(R.drawable.rgb_breath_off);
					Toast.makeText(activity,"开启了音乐模式",Toast.LENGTH_SHORT).show();
					sendRgbMode(2);
				}
				submusic = !submusic;
				subbreath = false;
			}
		});
		
		// Flips row mcheck's sub value between "40" and "00". The new value is stored before
		// sendRgbMode(3) runs because that method reads it from the row.
		mrgb_switch_ll.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {		
				if(mELamps.get(mcheck).getmSub() != null&&mELamps.get(mcheck).getmSub().equals("40")){				
					mELamps.get(mcheck).setmSub("00");
					mrgb_switch.setBackgroundResource(R.drawable.light_suboff);
					sendRgbMode(3);
				}else{
					mELamps.get(mcheck).setmSub("40");
					sendRgbMode(3);
					mrgb_switch.setBackgroundResource(R.drawable.light_subon);
				}
				
			}
		});
		
		return convertView;
	}
	
	/**
	 * Opens a 24-hour time picker set to the current time. The chosen hour is stored and sent with
	 * 32 added, so 07:30 becomes 3930 and a newly set timer is shown as off. Mode 1 sets the
	 * on-time with /C003, and any other mode sets the off-time with /C004.
	 */
	private void  setSendTime(final int position,final int mode){
		final Calendar mCalendar = Calendar.getInstance();
		TimePickerDialog timePickerDialog = new TimePickerDialog(activity,new TimePickerDialog.OnTimeSetListener()
                {
					@Override
					public void onTimeSet(TimePicker view, int hourOfDay,int minute) {
						String timeh = String.format("%02d", hourOfDay+32);  //小时
						String timem =  String.format("%02d", minute);   //分钟
						if(mode == 1){	
							if(MODE!=0 && mcheck ==0){
								for(int i=1;i<mELamps.size();i++){
									mELamps.get(i).setmTimeOn(timeh+timem);
									String svalue = "/C003/"+mELamps.get(i).getmSN()+"-"+mELamps.get(i).getmType()+"-"+timeh+timem;
									if(netMode != 2){	
										sendDatatoDriver(svalue);	
									}else{
										sendHttpData(svalue,i,mELamps.get(i).getmType());
									}
								}
							}else{
								mELamps.get(position).setmTimeOn(timeh+timem);
								final String svalue = "/C003/"+mELamps.get(position).getmSN()+"-"+mELamps.get(position).getmType()+"-"+timeh+timem;
								if(netMode != 2){	
									sendDatatoDriver(svalue);	
								}else{
									sendHttpData(svalue,position,mELamps.get(position).getmType());
								}
							}
						}else{
							if(MODE!=0 && mcheck ==0){
								for(int i=1;i<mELamps.size();i++){			
									mELamps.get(i).setmTimeOff(timeh+timem);
									String svalue = "/C004/"+mELamps.get(i).getmSN()+"-"+mELamps.get(i).getmType()+"-"+timeh+timem;
									if(netMode != 2){	
										sendDatatoDriver(svalue);	
									}else{
										sendHttpData(svalue,i,mELamps.get(i).getmType());
									}
								}	
							}else{
								mELamps.get(position).setmTimeOff(timeh+timem);
								final String svalue = "/C004/"+mELamps.get(position).getmSN()+"-"+mELamps.get(position).getmType()+"-"+timeh+timem;	
								if(netMode != 2){	
									sendDatatoDriver(svalue);	
								}else{
									sendHttpData(svalue,position,mELamps.get(position).getmType());
								}
							}
							
						}	
						// Redraws so getChildView decodes the new timer string.
						adapter.notifyDataSetChanged();		
					}			
				},mCalendar.get(Calendar.HOUR_OF_DAY),mCalendar.get(Calendar.MINUTE),true);
		
		if(mode == 1){
			timePickerDialog.setTitle("设置开机时间");
		}else{
			timePickerDialog.setTitle("设置关机时间");
		}	
		timePickerDialog.show();	
	}
	
	/**
	 * Records the open group and moves the bars of the last built panel to that lamp's stored
	 * brightness and colour. mLBar stays null until the first child panel exists.
	 */
	@Override
	public void onGroupExpanded(int groupPosition) {
		super.onGroupExpanded(groupPosition);	
		mcheck = groupPosition;
		if(mLBar != null){
			mLBar.setProgress(mELamps.get(groupPosition).getmBr() - 5);
			mCBar.setProgress(3400 - (mELamps.get(groupPosition).getmColor() - 3000));
		}
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
		
	/**
	 * Dragging only updates mBrightness. Results below 30 snap to the minimum of 5: progress 20
	 * gives 25, which becomes 5. The mTimetask thread sends changes during the drag.
	 */
	class mBrightnessListener implements SeekBar.OnSeekBarChangeListener{//亮度拖动调节监听	
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			if(fromUser){
				mBrightness = progress+5;
				if(mBrightness<30){mBrightness = 5;}
			}		
		}
		
		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			// mTick must be true before the thread starts, because the loop tests it first and
			// would otherwise exit at once.
			mTick = true;
			mTimetask(LedCommand.LCMD_CONSTRAST);
		}
		
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {		
			// Releasing recomputes the value from the final position and sends it once more after
			// the polling loop is stopped.
			mBrightness = seekBar.getProgress()+5;
			if(mBrightness<30){mBrightness = 5;}
			mTick = false;
			sendContrastValue();
		}	
	}
	
	class mColorListener implements SeekBar.OnSeekBarChangeListener{//色温拖动调节监听
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			if(fromUser){
				// Example: progress 2400 gives 3400 - 2400 + 3000 = 4000.
				mLedColor = 3400-progress+3000;
			}		
		}
		
		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {	
			mTick = true;
			mTimetask(LedCommand.LCMD_COLORK);
		}
		
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			mTick = false;
			sendTColorValue();
		}	
	}
	
	/**
	 * Polls every 300 ms while mTick stays true and sends the current value only when it differs
	 * from the last one sent, so a drag sends at most about three updates a second. value starts
	 * at 0, so the first pass normally sends.
	 */
	public void mTimetask(final byte type){
		Thread timeThread = new Thread(){
			 @Override
			 public void run(){
				int value = 0;
				while(mTick){
					try {
						Thread.sleep(300);
						switch(type){
							case LedCommand.LCMD_CONSTRAST:	
								if(value != mBrightness){
									value = mBrightness;
									sendContrastValue();							
								}					
								break;
							case LedCommand.LCMD_COLORK:
								if(value != mLedColor){
									value = mLedColor;
									sendTColorValue();
								}
								break;	
							case LedCommand.LCMD_RGB:
								if(value != mLedRGB){
									value = mLedRGB;
									sendRGBValue();
								}
								break;
						}
					} catch (Exception e) {									
						e.printStackTrace();
					}
				}
				
			}
		};
		timeThread.start();		
	}

	
	/**
	 * Shows a dialog to rename or delete row id. Confirm cuts names longer than 16 characters to
	 * their first 16 plus '~' (a 20-character name becomes 17 characters), stores the name,
	 * redraws and sends /C005 with the new name.
	 */
	protected void ReLampName(String lampname,final int id){		
		mEdt_rename = new EditText(activity);
		mEdt_rename.setText(lampname);
		builder = new CustomDialog.Builder(activity);
		builder.setMessage("请对灯进行重命名");
		builder.setTitle(R.string.app_name);
		builder.setEditText(mEdt_rename);
		
		
		// The watcher updates commit and the dialog hint as the text changes.
		mEdt_rename.addTextChangedListener(new EditChangedListener());
		//提交按钮
		builder.setPositiveButton(getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {		
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if(commit == true){
					dialog.dismiss();
					String newName = mEdt_rename.getText().toString().trim();
					if(newName.length() >16){
						newName=newName.substring(0, 16)+'~';
					}		
					mELamps.get(id).setmName(newName);
					adapter.notifyDataSetChanged();
					final String mSendValue = "/C005/"+mELamps.get(id).getmSN()+"-"+mELamps.get(id).getmType()+
							"-"+newName;			
					if(netMode != 2){	
						sendDatatoDriver(mSendValue);	
					}else{
						new Thread(){
							 @Override
							public void run(){
								 try {
									 ControilDevice.controlDevices(mid, token, mSendValue,
												String.valueOf(mELamps.get(id).getmSN()),
												mELamps.get(id).getmType());
								} catch (Exception e) {
									e.printStackTrace();
								}
							 }
						}.start();
					}
				}			
			}
		});
		builder.setNegativeButton(R.string.house_del,new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {	
				// Outside scene mode (MODE 1), delete sends /C006 for the lamp, over the network
				// in network mode.
				if(MODE == 1){
					// In scene mode the lamp only leaves the scene. temp keeps every remaining row
					// including the summary row, and temp1 keeps the remaining lamps only. The
					// reduced scene becomes the result under "housedata".
					List<LampClass> temp = new ArrayList<LampClass>();
					List<LampClass> temp1 = new ArrayList<LampClass>();
					
					for(int i = 0;i<mELamps.size(); i++){
						if(i != id){
							temp.add(mELamps.get(i));
							if(i!=0){
								temp1.add(mELamps.get(i));
							}
						}
					}
					// the last lamp gone: the summary row goes too, as filterLamps leaves it out
					if(temp1.isEmpty()){
						temp.clear();
					}
					// mELamps is cleared and refilled in place, so the adapter keeps the same list
					// object.
					mELamps.clear();
					for(int i = 0; i<temp.size();i++){
						mELamps.add(temp.get(i));
					}
					notifyDataSetChanged();
					Intent intent = new Intent();
					AllModel mvalidModel = new AllModel();
					mvalidModel.setmLampClass(temp1);
					mvalidModel.setmName(mTitleName);
					String value = JSON.toJSONString(mvalidModel); 
					// Updating sModel makes later onLamps calls filter by the reduced scene.
					sModel = value;
					intent.putExtra("housedata",value);
					setResult(RESULT_OK, intent);
				}else{
					String mSendValue = "/C006/"+mELamps.get(id).getmSN()+"-"+mELamps.get(id).getmType()+"-1";
					if(netMode != 2){	
						sendDatatoDriver(mSendValue);	
					}else{
						sendHttpData(mSendValue,id,mELamps.get(id).getmType());
					}
				}			
				dialog.dismiss();
			}		
		});
		builder.create().show();
		
	}
	
	
	/**
	 * Sends the brightness to row mcheck as /C002 with the light field from LampResolveUtils
	 * between "XX" fillers. When MODE is not 0 and the summary row is open, LampLight sends it to
	 * every lamp instead. Network sends run on a new thread, off the UI thread.
	 */
	private void sendContrastValue() {
		if(MODE!=0 && mcheck ==0){
			LampLight();
		}else{
			final String s = "XX"+LampResolveUtils.creatLightMsg(mBrightness)+"XXXXXXXXXXXXXX";
			final String mSendValue = "/C002/"+mELamps.get(mcheck).getmSN()+"-"+mELamps.get(mcheck).getmType()+"-"+s;
			if(netMode != 2){	
				sendDatatoDriver(mSendValue);	
			}else{
				new Thread(){
					 @Override
					public void run(){
						 try {
							 ControilDevice.controlDevices(mid, token, mSendValue,
										String.valueOf(mELamps.get(mcheck).getmSN()),
										mELamps.get(mcheck).getmType());
						} catch (Exception e) {
							e.printStackTrace();
						}
					 }
				}.start();
			}		
		}		
	}
	
	/**
	 * Joins serials from row 1 on, skipping the summary row at 0: serials 12, 15 and 20 give
	 * "12,15,20". It sends a single /C002 for all of them with type 255, and it needs at least two
	 * rows.
	 */
	private void LampLight(){
		final String s = "XX"+LampResolveUtils.creatLightMsg(mBrightness)+"XXXXXXXXXXXXXX";
		allSn = new StringBuffer();
		allSn.append(mELamps.get(1).getmSN());
		for(int i = 2;i<mELamps.size();i++){
			allSn.append(",");
			allSn.append(mELamps.get(i).getmSN());	
		}
		final String mSendValue = "/C002/"+allSn.toString()+"-255-"+s;
		if(netMode != 2){	
			sendDatatoDriver(mSendValue);	
		}else{
			new Thread(){
				 @Override
				public void run(){
					 try {
						 ControilDevice.controlDevices(mid, token, mSendValue,
								 allSn.toString(), "255");
					} catch (Exception e) {
						e.printStackTrace();
					}
				 }
			}.start();
		}
	}
	
	/**
	 * Same path as sendContrastValue, with the colour field from LampResolveUtils in place of the
	 * light field.
	 */
	private void sendTColorValue() {
		if(MODE!=0 && mcheck ==0){
			LampColor();
		}else{
			final String s = "XXXXXX"+LampResolveUtils.creatColorMsg(mLedColor)+"XXXXXXXXXX";
			final String mSendValue = "/C002/"+mELamps.get(mcheck).getmSN()+"-"+mELamps.get(mcheck).getmType()+"-"+s;
			if(netMode != 2){	
				sendDatatoDriver(mSendValue);	
			}else{
				new Thread(){
					 @Override
					public void run(){
						 try {
							 ControilDevice.controlDevices(mid, token, mSendValue,
										String.valueOf(mELamps.get(mcheck).getmSN()),
										mELamps.get(mcheck).getmType());
						} catch (Exception e) {
							e.printStackTrace();
						}
					 }
				}.start();
			}
		}
	}
	
	/**
	 * Same join and group send as LampLight, carrying the colour field.
	 */
	private void LampColor(){
		final String s = "XXXXXX"+LampResolveUtils.creatColorMsg(mLedColor)+"XXXXXXXXXX";
		allSn = new StringBuffer();
		allSn.append(mELamps.get(1).getmSN());
		for(int i = 2;i<mELamps.size();i++){
			allSn.append(",");
			allSn.append(mELamps.get(i).getmSN());	
		}
		final String mSendValue = "/C002/"+allSn.toString()+"-255-"+s;
		if(netMode != 2){	
			sendDatatoDriver(mSendValue);	
		}else{
			new Thread(){
				 @Override
				public void run(){
					 try {
						 ControilDevice.controlDevices(mid, token, mSendValue,
								 allSn.toString(), "255");
					} catch (Exception e) {
						e.printStackTrace();
					}
				 }
			}.start();
		}
	}
	
	/**
	 * For an opaque colour, the hex string has eight digits and the last six are RGB: 0xFF336699
	 * gives "336699". The digits are also stored on row mcheck so sendRgbMode(3) can resend them.
	 */
	private void sendRGBValue() {
		if(MODE!=0 && mcheck ==0){
			LampColor();
		}else{
			final String s = "01XXXXXXXX40"+(Integer.toHexString(mLedRGB)).substring(2,8);
			final String mSendValue = "/C002/"+mELamps.get(mcheck).getmSN()+"-"+mELamps.get(mcheck).getmType()+"-"+s;
			if(netMode != 2){	
				sendDatatoDriver(mSendValue);	
			}else{
				new Thread(){
					 @Override
					public void run(){
						 try {
							 ControilDevice.controlDevices(mid, token, mSendValue,
										String.valueOf(mELamps.get(mcheck).getmSN()),
										mELamps.get(mcheck).getmType());
						} catch (Exception e) {
							e.printStackTrace();
						}
					 }
				}.start();
			}
		}			
		mELamps.get(mcheck).setmRgbValue((Integer.toHexString(mLedRGB)).substring(2,8));
	}
	
	/**
	 * Mode 1 sends the breath code, mode 2 the music code, and mode 3 the full RGB state of row
	 * mcheck. Modes 1 and 2 read the flag before the caller flips it. When MODE is not 0 and the
	 * summary row is open, nothing is sent.
	 */
	private void sendRgbMode(int mode){
		String s = null;
		final String sv;
		if(mode == 1){
			if(MODE!=0 && mcheck ==0){
				return;
			}else{
				if(!subbreath){
					s = "010318XXXX40XXXXXX01";
				}else{
					s = "010318XXXX40XXXXXX00";
				}			
				sv = "/C002/"+mELamps.get(mcheck).getmSN()+"-"+mELamps.get(mcheck).getmType()+"-"+s;
				if(netMode != 2){	
					sendDatatoDriver(sv);	
				}else{
					new Thread(){
						 @Override
						public void run(){
							 try {
								 ControilDevice.controlDevices(mid, token, sv,
											String.valueOf(mELamps.get(mcheck).getmSN()),
											mELamps.get(mcheck).getmType());
							} catch (Exception e) {
								e.printStackTrace();
							}
						 }
					}.start();
				}
			}			
			
		}else if(mode == 2){
			if(MODE!=0 && mcheck ==0){
				return;
			}else{
				if(!submusic){
					s = "010318XXXX40XXXXXX02";
				}else{
					s = "010318XXXX40XXXXXX00";
				}		
				sv = "/C002/"+mELamps.get(mcheck).getmSN()+"-"+mELamps.get(mcheck).getmType()+"-"+s;
				if(netMode != 2){	
					sendDatatoDriver(sv);	
				}else{
					new Thread(){
						 @Override
						public void run(){
							 try {
								 ControilDevice.controlDevices(mid, token, sv,
											String.valueOf(mELamps.get(mcheck).getmSN()),
											mELamps.get(mcheck).getmType());
							} catch (Exception e) {
								e.printStackTrace();
							}
						 }
					}.start();
				}
			}
		}else if(mode == 3){
			if(MODE!=0 && mcheck ==0){
				return;
			}else{
				// Built as "01", the light field, "XXXX", the sub value ("40" or "00"), the six
				// stored RGB digits, then "XX".
				s = "01"+LampResolveUtils.creatLightMsg(mELamps.get(mcheck).getmBr())+
						"XXXX"+mELamps.get(mcheck).getmSub()+
						mELamps.get(mcheck).getmRgbValue()+"XX";
				sv = "/C002/"+mELamps.get(mcheck).getmSN()+"-"+mELamps.get(mcheck).getmType()+"-"+s;
					
				if(netMode != 2){	
					sendDatatoDriver(sv);	
				}else{
					new Thread(){
						 @Override
						public void run(){
							 try {
								 ControilDevice.controlDevices(mid, token, sv,
											String.valueOf(mELamps.get(mcheck).getmSN()),
											mELamps.get(mcheck).getmType());
							} catch (Exception e) {
								e.printStackTrace();
							}
						 }
					}.start();
				}
			}
		}
	}
	
	/**
	 * Uses the position passed in rather than mCheck. Row 0 while MODE is not 0 goes to every lamp
	 * through LampSwitch. Turning one lamp off sends "01XXXXXXXX00XXXXXXXX".
	 */
	private void sendSwitchValue(final int position,final String onoff,final String subonoff) {
		if(MODE!=0 && position ==0){
			LampSwitch(onoff,subonoff);
		}else{
			final String s = onoff+"XXXXXXXX"+subonoff+"XXXXXXXX";
			final String mSendValue = "/C002/"+mELamps.get(position).getmSN()+"-"+mELamps.get(position).getmType()+"-"+s;
			if(netMode != 2){	
				sendDatatoDriver(mSendValue);	
			}else{
				new Thread(){
					 @Override
					public void run(){
						 try {
							 ControilDevice.controlDevices(mid, token, mSendValue,
										String.valueOf(mELamps.get(position).getmSN()),
										mELamps.get(position).getmType());
						} catch (Exception e) {
							e.printStackTrace();
						}
					 }
				}.start();
			}
		}
	}
	
	/**
	 * Same layout as sendSwitchValue, sent once to the joined serials from row 1 on with type 255.
	 */
	public void LampSwitch(String onoff,String subonoff){
		final String s = onoff+"XXXXXXXX"+subonoff+"XXXXXXXX";
		allSn = new StringBuffer();
		allSn.append(mELamps.get(1).getmSN());
		for(int i = 2;i<mELamps.size();i++){
			allSn.append(",");
			allSn.append(mELamps.get(i).getmSN());	
		}
		final String mSendValue = "/C002/"+allSn.toString()+"-255-"+s;
		if(netMode != 2){	
			sendDatatoDriver(mSendValue);	
		}else{
			new Thread(){
				 @Override
				public void run(){
					 try {
						 ControilDevice.controlDevices(mid, token, mSendValue,
								 allSn.toString(), "255");
					} catch (Exception e) {
						e.printStackTrace();
					}
				 }
			}.start();
		}
	}
	
	/**
	 * Local path: the command string goes under "SVALUE" in a broadcast with action "SD_BT_AN", to
	 * any receiver registered for it.
	 */
	private void sendDatatoDriver(String value) {
		Intent intent = new Intent();
		intent.putExtra("SVALUE", value);
		intent.setAction("SD_BT_AN");
		activity.sendBroadcast(intent);		
	}

	
	/**
	 * Checks the rename text after each change. The limit is 16 bytes, or 32 when
	 * LuApplication.mApp.getmWIFIGW() is not 0, and it is counted with getBytes on the text held
	 * in temp.
	 */
	class EditChangedListener implements TextWatcher {
		private CharSequence temp;//监听前的文本
		private int editStart;//光标开始位置
		private int editEnd;//光标结束位置
		private int charMaxNum = 16;
		@Override
		public void afterTextChanged(Editable s) {
			if(LuApplication.mApp.getmWIFIGW() == 0){
				charMaxNum = 16;
			}else{
				charMaxNum = 32;
			}
			editStart = mEdt_rename.getSelectionStart();
			editEnd = mEdt_rename.getSelectionEnd();
			if (temp.toString().getBytes().length > charMaxNum) {
				// Deletes the character just before the cursor, then puts the cursor back where
				// the edit started.
				s.delete(editStart - 1, editEnd);
				int tempSelection = editStart;
				mEdt_rename.setText(s);
				mEdt_rename.setSelection(tempSelection);
				builder.setTig("你输入的字数已经超过了限制");
				commit = false;
			}			
			// ",", "/" and "-" are separators in the command strings built here, such as serial
			// lists and "/C005/serial-type-name". These characters, and backslash, block commit.
			if(temp.toString().contains(",")){
				builder.setTig("你输入的字符中,为特殊字符，请重新输入");
				commit = false;
			}
			if(temp.toString().contains("\\")){
				builder.setTig("你输入的字符中\\为特殊字符，请重新输入");
				commit = false;
			}
			if(temp.toString().contains("/")){
				builder.setTig("你输入的字符中/为特殊字符，请重新输入");
				commit = false;
			}
			if(temp.toString().contains("-")){
				builder.setTig("你输入的字符中-为特殊字符，请重新输入");
				commit = false;
			}
			notifyDataSetChanged();
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			temp = s;	
		}
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			int length = s.length();
			// A length under the limit clears the hint and allows commit again. This counts
			// characters, while afterTextChanged counts bytes.
			if(length<charMaxNum){
				commit = true;
				builder.setTig("");
			}
		}		
	}
	
	/**
	 * Holds one group row's views through the convertView tag.
	 */
	class ViewHolder{
		private ImageView h_icon;
		private TextView h_name;
		private TextView h_percent;
		private TextView h_state;
		private View h_v;
	}
	
	/**
	 * Same pattern as the sliders: start raises mTick and polls the RGB value, and stop ends
	 * polling and sends the final colour once.
	 */
	private class mCPViewListener implements ColorPickerView.OnColorListener{

		@Override
		public void colorChanged(int color) {
			mLedRGB = color;		
		}
		@Override
		public void start() {
			mTick = true;
			mTimetask(LedCommand.LCMD_RGB);	
		}
		
		@Override
		public void stop() {
			mTick = false;	
			sendRGBValue();
		}		
	}
    }
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Scene mode 1 returns RESULT_OK, and every other mode returns 0.
		if(MODE !=1){
			setResult(0);
		}else{
			setResult(RESULT_OK);
		}
		finish();
	}

	@Override
	public void onDeviceList(DeviceInfo devices, int pos) {
	}

	/**
	 * Replaces the list with the latest lamps, then with the scene filter when sModel is set.
	 * Redraws are skipped while a drag is running, so the panel under the finger is not rebuilt.
	 */
	@Override
	public void onLamps(List<LampClass> lamps) {
		adapter.clearData();
		adapter.addData(lamps);
		if(!mTick){
			adapter.notifyDataSetChanged();
		}
		if(sModel != null){
			adapter.clearData();
			adapter.addData(filterLamps(lamps));
			if(!mTick){
				adapter.notifyDataSetChanged();
			}
			
		}	
	}

	/**
	 * Builds the scene list: a synthetic summary row with serial 255 at index 0, followed by every
	 * lamp whose MAC appears in sModel. It only runs when sModel is non-null. It also refills
	 * macLamps with the same members without the summary row. If lamps is null or holds none of
	 * the scene's lamps, an empty list is returned.
	 */
	private List<LampClass> filterLamps(List<LampClass> lamps) {
		macLamps.clear();
		List<LampClass> valueLamps = new ArrayList<LampClass> ();
		if(lamps!=null){
			int onlinecount = 0;
			LampClass summaryRow = new LampClass();
			summaryRow.setmSN(LedCommand.LAMP_ALL);
			summaryRow.setmType("1");
			summaryRow.setmMode(LedCommand.LAMP_OFF);
			summaryRow.setmSubone("0");
			summaryRow.setmSubtwo("0");
			valueLamps.add(summaryRow);
			// sModel is parsed again on every call, so changes made by a delete take effect on the
			// next refresh.
			AllModel allModel = JSON.parseObject(sModel,AllModel.class);
			List<LampClass> modelLamps = allModel.getmLampClass();
			
			if(modelLamps!=null){
				for(int i=0;i<lamps.size();i++){
					String mac = lamps.get(i).getmMac();
					String type = lamps.get(i).getmType();
					int mode =lamps.get(i).getmMode(); 
					for(LampClass modelLamp: modelLamps){
						if(modelLamp.getmMac().equals(mac)){		
							valueLamps.add(lamps.get(i));
							macLamps.add(lamps.get(i));
							if(lamps.get(i).getmOnLine()==LedCommand.LAMP_ONLINE){
								onlinecount++;
							}
							// Collects distinct member types into the summary type, which starts
							// at "1". Members of types 6, 6 and 7 give "1,6,7".
							if(!(","+summaryRow.getmType()).contains(","+type)){
								String types = summaryRow.getmType()+","+type;
								summaryRow.setmType(types);
							}
							// The summary row is on if any member is on.
							if(mode ==LedCommand.LAMP_ON){
								valueLamps.get(0).setmMode(LedCommand.LAMP_ON);
							}
							// break stops a lamp from being added twice when the scene lists its
							// MAC more than once.
							break;
						}	
					}
				}
			}	
			valueLamps.get(0).setMonlinecount(onlinecount);
			// The count includes the summary row, which getGroupView subtracts when it shows it.
			valueLamps.get(0).setmAllcounts(valueLamps.size());
			
			// With no matched lamp there is nothing to sum up, so no summary row either. Else
			// the summary row shows the first member's colour, brightness and timers.
			if(valueLamps.size() == 1){
				valueLamps.clear();
			}else{
				valueLamps.get(0).setmColor(valueLamps.get(1).getmColor());
				valueLamps.get(0).setmBr(valueLamps.get(1).getmBr());
				valueLamps.get(0).setmTimeOn(valueLamps.get(1).getmTimeOn());
				valueLamps.get(0).setmTimeOff(valueLamps.get(1).getmTimeOff());
			}
		}
		return valueLamps;	
	}

	@Override
	public void onDeviceInfo() {
	}

	@Override
	public void onNotDevice() {
	}

}
