/*
 * Lets the user pick lamps for a lighting scenario and give it a name, then hands the choice back
 * as JSON. initData takes the lamp model from MainActivity.mInstance, clears each lamp's selection
 * flag and, outside mode 0, marks again the lamps passed in as "sellamp". The expandable list and
 * its adapter flip those flags in place. commit gathers the flagged lamps into mvalidModel, and
 * toControl either returns it at once or, in modes 3 and 4, first hands it to Light and waits for
 * a result. finish sets the activity result only when value holds a JSON string.
 */
package com.example.loxfromlu.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.example.loxfromlu.MainActivity;
import com.example.loxfromlu.bean.AllModel;
import com.example.loxfromlu.bean.LampClass;
import com.example.loxfromlu.contans.LedCommand;
import com.calvito.mobilec.R;

import java.util.ArrayList;
import java.util.List;

//灯光场景设置界面
public class LampScenarioNew extends FragmentActivity  {
	
	private final String TAG = "LampScenarioNew";
	//传递数据使用
	private String value;
	/**
	 * Result code that finish sends; it stays 0 (RESULT_CANCELED) unless commit accepts the
	 * selection and sets RESULT_OK.
	 */
	private int mReturnCode = 0;
	private Button mBtnEnter;
	private Button mNext;
	private Button mBtnReturn;
	private EditText mLampScenarioName;
	private LinearLayout llTopedt;
	private TextView mTigs;
	private TextView mTitle;
	private boolean ischeck = false;
	/**
	 * groupData supplies the group count and the lamp count in the group title, while childData
	 * holds the lamps whose flags are toggled; initData replaces both.
	 */
	AllModel groupData = new AllModel();
	AllModel childData = new AllModel();
	ExAdapter adapter;
	public ExpandableListView mLampList;
	/**
	 * Stays an empty model unless the "sellamp" extra carries JSON to parse.
	 */
	private AllModel mSelModel = new AllModel();
	private AllModel mvalidModel;
	private ImageView lamp_sel;
	//传递过来的数据
	private String mName;
	private String mSelLampStr;
	/**
	 * Taken from the "mode" extra. Mode 0 restores no earlier selection and makes commit finish
	 * directly; modes 2 to 5 change the layout and the flow after commit.
	 */
	private int MODE = 0;
	private Context context;
    private int mBrightness; 
    private int mColor;
    private String id;
    //设备IP
    private String ip;
    
	//新建灯光场景
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.e(TAG, "onCreate");
		setContentView(R.layout.lox_layout_newscen);
		initData();
		initView();

	}
	
	private void initData(){
		context = this;
			groupData = MainActivity.mInstance.getAm();
			childData = MainActivity.mInstance.getAm();
		
		Intent mIntent = getIntent(); 
		MODE = mIntent.getIntExtra("mode", 0);
		mName = mIntent.getStringExtra("mTitleName");
		//进来就拿到选中的数据
		mSelLampStr = mIntent.getStringExtra("sellamp");
		if (mSelLampStr != null) {
			 mSelModel = JSON.parseObject(mSelLampStr,AllModel.class);
		}
		// Flags are cleared only when both models have a lamp list, so that only lamps chosen on
		// this screen count.
		if(mSelModel.getmLampClass() != null && childData.getmLampClass() != null){
			// Both branches clear every flag first, and only non-zero modes then restore the lamps
			// that were passed in.
			if(MODE != 0){
				for(int i = 0;i<childData.getmLampClass().size();i++){
					childData.getmLampClass().get(i).setmSel(false);
				}
				getSelLamps();
			}else{
				for(int i = 0;i<childData.getmLampClass().size();i++){
					childData.getmLampClass().get(i).setmSel(false);
				}
			}
		}
	
	}
	
	/**
	 * Marks as selected each lamp in childData that matches an entry of the incoming selection. An
	 * empty incoming list changes nothing.
	 */
	private void getSelLamps(){
		List<LampClass> sel = mSelModel.getmLampClass();
		if(sel.size() != 0){
			// A first entry whose SN equals LedCommand.LAMP_ALL stands for every lamp, so all
			// lamps are marked and MAC matching is skipped.
			if(sel.get(0).getmSN() == LedCommand.LAMP_ALL){
				for(int j = 0 ; j< childData.getmLampClass().size() ;j++){
					childData.getmLampClass().get(j).setmSel(true);
				}
			return;
			}
			// Otherwise each incoming entry is compared by MAC with every listed lamp. An incoming
			// MAC that matches no listed lamp marks nothing.
			for(int i = 0;i<sel.size();i++){
				for(int j = 0 ; j< childData.getmLampClass().size() ;j++){
					if(sel.get(i).getmMac().equals(childData.getmLampClass().get(j).getmMac())){
						childData.getmLampClass().get(j).setmSel(true);
					}
				}
			}
		}
		
	}
	
	private void initView(){
		mBtnEnter = (Button) findViewById(R.id.Enter);
		mNext= (Button) findViewById(R.id.newscen_next);
		mLampList = (ExpandableListView) findViewById(R.id.el_list);
		mLampScenarioName = (EditText) findViewById(R.id.editText1);
		llTopedt = (LinearLayout)findViewById(R.id.topedt);
		mTigs = (TextView) llTopedt.findViewById(R.id.text1);
		mTitle = (TextView) findViewById(R.id.newscen_title);
	
		mLampScenarioName.setText(mName);
		
		// Modes 2, 3 and 4 show Next instead of Enter, with scenario texts. Mode 5 also hides the
		// name field. Other modes keep the layout as inflated.
		if(MODE == 3 || MODE == 4|| MODE == 2){
			mBtnEnter.setVisibility(View.GONE);
			mNext.setVisibility(View.VISIBLE);
			mTigs.setText(getResources().getString(R.string.scenario_tigs));
			mLampScenarioName.setHint(getResources().getString(R.string.scenario_hint));
			mTitle.setText(getResources().getString(R.string.scenario_def));
		}else if(MODE == 5){
			mLampScenarioName.setVisibility(View.GONE);
			mBtnEnter.setVisibility(View.GONE);
			mTitle.setText(getResources().getString(R.string.sp_shake));
			mTigs.setText(getResources().getString(R.string.sp_tigs));
			mNext.setVisibility(View.VISIBLE);
		}
		
		// The adapter is created and attached once, with no group indicator and no divider.
		if(adapter == null){
			adapter = new ExAdapter(this);
			mLampList.setAdapter(adapter);
			mLampList.setGroupIndicator(null);
			mLampList.setDivider(null);
		}
		
		/**
		 * 监听用来获取数据
		 */
		mLampList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			
			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
			// Flips the flag of the lamp at childPosition in the lamp list and redraws. Returning
			// false leaves the click unconsumed.
			childData.getmLampClass().get(childPosition).setmSel(!childData.getmLampClass().get(childPosition).ismSel());
			adapter.notifyDataSetChanged();
			return false;
			}
		});
		mBtnEnter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				commit();
			}
		});
		
		// Enter and Next both run commit; MODE decides which of the two buttons is visible.
		mNext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				commit();
			}
		});
	}
	
	/**
	 * Builds mvalidModel from the flagged lamps and the trimmed name, then leaves the screen or
	 * goes on to Light. With no lamps flagged, it does nothing unless MODE is 2.
	 */
	private void commit() {
		mvalidModel = new AllModel();
		String s;
		List<LampClass> validLc = new ArrayList<LampClass>();
		if(null != childData.getmLampClass()){
			for(int i = 0;i<childData.getmLampClass().size();i++){
				LampClass lc = childData.getmLampClass().get(i);
				if(lc.ismSel()){
					validLc.add(lc);
				}
			}
			// For example, two flagged lamps and a blank name give a model holding both lamps, the
			// name "我的房间" and RESULT_OK.
			if (validLc.size() != 0) {
				s = mLampScenarioName.getText().toString().trim();
				if (s.length() == 0) {
					s = "我的房间";
				}
				mvalidModel.setmLampClass(validLc);
				mvalidModel.setmName(s);
				mReturnCode = RESULT_OK;
			} else {
				// In mode 2 with nothing flagged, the model keeps an empty lamp list but still
				// gets a name and RESULT_OK.
				if(MODE == 2){
				//允许不选择灯直接返回
					s = mLampScenarioName.getText().toString().trim();
				
					if (s.length() == 0) {
						s = "我的房间";
					}
					mvalidModel.setmLampClass(validLc);
					mvalidModel.setmName(s);
					mReturnCode = RESULT_OK;
				}else{
				//未选择灯时不提交
					return;
				}
			}
			
			// Any non-zero mode continues to toControl, and mode 0 ends here.
			if(MODE != 0){
				toControl();
			}else{
				finish();
			}
		}else{
			finish();
		}
	}

	/**
	 * Serializes mvalidModel into value and sends it to Light under "housedata", along with the
	 * mode and the current name.
	 */
	protected void toControl() {
		mName = mLampScenarioName.getText().toString().trim();
		value = JSON.toJSONString(mvalidModel);
		Intent mSecIntent = new Intent(this, Light.class);
		mSecIntent.putExtra("housedata", value);
		mSecIntent.putExtra("mode", MODE);
		mSecIntent.putExtra("mTitleName", mName);
		// Only modes 3 and 4 open Light and wait for request 1; the other modes return value
		// through finish.
		if(MODE == 3 || MODE == 4){
		    startActivityForResult(mSecIntent,1);
		    // Clearing value means finish returns nothing unless Light sends back a "mvalidModel"
		    // string.
		    value = null;
		}else{
			finish();
		}
	} 
	
	/**
	 * Ignores the request and result codes. A returned "mvalidModel" string becomes value and is
	 * passed on through finish; without it the screen stays open.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent ret) {
		if (ret != null) {
			value = ret.getStringExtra("mvalidModel");
		}
		if (value != null) {
			finish();
		}
	}
	
	/**
	 * The result intent carries value as "housedata" and id as "mainid", with mReturnCode. The
	 * lamp models are then dropped from this activity.
	 */
	public void finish() {
		if (value != null) {
			Intent mIntent = new Intent();
			mIntent.putExtra("mainid", id);
			mIntent.putExtra("housedata", value);
			setResult(mReturnCode, mIntent);
		}
		childData = null;
		groupData = null;
		super.finish();
	}

	
	/**
	 * Shows a lamp group, using groupData for the count and groupData or childData lists for each
	 * group, and flips childData flags from its select-all icon.
	 */
	class ExAdapter extends BaseExpandableListAdapter implements AdapterView.OnItemClickListener {
		
		LampScenarioNew activity;
		/**
		 * Starts false, so the first tap on select-all flags every lamp, the next tap clears them
		 * all, and so on.
		 */
		protected boolean ison = false;
		public ExAdapter(LampScenarioNew activity) {
			this.activity = activity;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			View view = convertView;
			if (view == null) {
				LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = inflater.inflate(R.layout.main_house_parent, null);
			}
			TextView title = (TextView) view.findViewById(R.id.house_pname);
			ImageView view1 = (ImageView) view.findViewById(R.id.house_picon);
			final ImageView mSelAll = (ImageView) view.findViewById(R.id.house_itempselall);
			
			// The title shows the number of lamps in groupData, not the number selected.
			title.setText("照明在线:"+(groupData.getmLampClass().size()));
			mSelAll.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					for (int i = 0; i < childData.getmLampClass().size(); i++) {
						childData.getmLampClass().get(i).setmSel(!ison);
					}
					// The icon follows the flag every lamp was just given, also when there is no
					// lamp.
					if(!ison){
						mSelAll.setBackgroundResource(R.drawable.lampselect_down);
					}else{
						mSelAll.setBackgroundResource(R.drawable.lampselect_up);
					}
					notifyDataSetChanged();
					ison=!ison;
				}
			});
			return view;
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public Object getGroup(int groupPosition) {
			// Group 0 maps to the lamp list and any other group to the switch list.
			return groupPosition == 0 ? groupData.getmLampClass() : groupData
					.getmSwitchs();
		}

		@Override
		public int getGroupCount() {
			return groupData.getCount();
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			View view = convertView;
			// The lamp is taken by childPosition from the lamp list, whatever the group.
			LampClass lamp = childData.getmLampClass().get(childPosition);
			if (view == null) {
				LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = inflater.inflate(R.layout.main_house_child, null);
			}
			TextView title = (TextView) view.findViewById(R.id.child_text);
			ImageView view1 = (ImageView) view.findViewById(R.id.child_image);
			// The field is overwritten on each call, so it refers to the view bound most recently.
			lamp_sel = (ImageView) view.findViewById(R.id.child_image_sel);
			title.setText(lamp.getmName());
			if(lamp.ismSel()){
				lamp_sel.setBackgroundResource(R.drawable.lampselect_down);
			}else{
				lamp_sel.setBackgroundResource(R.drawable.lampselect_up);
			}
			return view;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return groupPosition == 0 ? childData.getmLampClass()
					: childData.getmSwitchs();
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return groupPosition == 0 ? childData.getmLampClass().size()
					: childData.getmSwitchs().size();
		}

		@Override
		public boolean hasStableIds() {
			return true;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

		/**
		 * Flips the flag of the lamp at position the same way the child click listener does.
		 */
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			childData.getmLampClass().get(position).setmSel(!childData.getmLampClass().get(position).ismSel());
			adapter.notifyDataSetChanged();
		}
	}
	
}
