/*
 * Lets the user tick lamps and send one delete command for the ticked ones. The lamp list comes
 * from MainActivity's shared model and is shown through ExAdapter, an expandable list whose child
 * rows are lamps. Child taps and the group's select-all icon flip each lamp's selection flag and
 * redraw the list. The confirm button joins the selected serial numbers into a command and
 * broadcasts it. It then returns whether every lamp was selected and closes.
 */
package com.example.loxfromlu.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.loxfromlu.MainActivity;
import com.example.loxfromlu.bean.AllModel;
import com.example.loxfromlu.bean.LampClass;
import com.example.loxfromlu.contans.LedCommand;
import com.calvito.mobilec.R;

/**
 * 选择并删除无用设备的界面
 */
public class DelLampActivity extends FragmentActivity {
	private final String TAG = "LampScenarioNew";
	private Context context;
	private Button mBtnEnter, mBtnReturn;
	private EditText mLampScenarioName;
	private int mReturnCode = 0;
	public ExpandableListView mLampList;
	ExAdapter adapter;
	private AllModel mvalidModel;
	private boolean ischeck = false;
	private TextView mTitle;
	private ImageView lamp_sel;
	private TextView mtigs;
	private LinearLayout llTopedt;
	private String id;
	private String ip;
	/**
	 * Comma-separated serial numbers of the lamps ticked when the confirm button was last pressed;
	 * it is rebuilt on each press.
	 */
	protected StringBuffer allSn;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.e("LampScenarioNew", "onCreate");
		setContentView(R.layout.lox_layout_newscen);
		initData();
		initView();
	}

	/**
	 * Must run before initView, because the adapter created there reads groupData and childData.
	 * Both are replaced here with the model from MainActivity's shared instance, and the id and ip
	 * extras of the launching intent are stored.
	 */
	private void initData() {
		context = this;
		groupData = MainActivity.mInstance.getAm();
		childData = MainActivity.mInstance.getAm();
		Intent intent =getIntent();
		id =intent.getStringExtra("id");
		ip = intent.getStringExtra("ip");
	}

	private void initView() {
		mBtnEnter = (Button) findViewById(R.id.Enter);
		mLampList = (ExpandableListView) findViewById(R.id.el_list);
		mLampScenarioName = (EditText) findViewById(R.id.editText1);
		llTopedt  = (LinearLayout) findViewById(R.id.topedt);
		mTitle = (TextView) findViewById(R.id.newscen_title);
		mtigs = (TextView) findViewById(R.id.text1);
		mTitle.setText("删除无用设备");
		mtigs.setText(getResources().getString(R.string.del_tigs));
		// The name field of the shared layout is hidden because this screen only selects lamps.
		mLampScenarioName.setVisibility(View.GONE);
		if (adapter == null) {

			adapter = new ExAdapter(DelLampActivity.this);
			mLampList.setAdapter(adapter);
			mLampList.setGroupIndicator(null);
			mLampList.setDivider(null);
		}
		mLampList.setOnChildClickListener(new OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				// Flips the selection of the lamp at childPosition in the lamp list, then redraws
				// so the row's tick icon follows the new state.
				childData.getmLampClass().get(childPosition)
						.setmSel(!childData.getmLampClass().get(childPosition).ismSel());
				adapter.notifyDataSetChanged();
				return false;
			}
		});
		mBtnEnter.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				 mvalidModel = new AllModel();
				 // Stays true only if no lamp is left unticked, which also holds when the lamp
				 // list is empty.
				 boolean ischeckall = true;
				 allSn = new StringBuffer();
             	for (int i=0;i<childData.getmLampClass().size();i++)
                 {
             		LampClass la = childData.getmLampClass().get(i);
             		if(la.ismSel()){
             			// The first serial number goes in without a comma. For ticked lamps A and
             			// C with B unticked, allSn becomes "A,C" and the command
             			// "/C006/A,C-255-1".
             			if (allSn.length() == 0) {
             				allSn.append(la.getmSN());
						}else{
						allSn.append(",");
						allSn.append(la.getmSN());
						}
                 	}else{
                 		ischeckall = false;
                 	}
                 }
                 String mSendValue ="/C006/"+allSn.toString()+"-255-1";
                 sendDatatoDriver(mSendValue);
                  // RESULT_DEL_ALL tells the caller every lamp was ticked, and RESULT_DEL_PART
                  // that some were kept. setResult must come before finish() for the caller to
                  // receive the code.
                  if (ischeckall) {
                	  setResult(LedCommand.RESULT_DEL_ALL);
					}else{
						setResult(LedCommand.RESULT_DEL_PART);
					}
				finish();
			}

		});
	}
	 /**
	  * Hands the command string, as the SVALUE extra, to any receiver listening for the SD_BT_AN
	  * action; this activity does not wait for a reply.
	  */
	 private void sendDatatoDriver(String value){
		 Intent intent = new Intent();
		 intent.putExtra("SVALUE", value);
		 intent.setAction("SD_BT_AN");
		 sendBroadcast(intent);
	 }
	/**
	 * Initialized when the activity is constructed, before onCreate; initData then points both
	 * fields at the shared model.
	 */
	private AllModel groupData = new AllModel();
	private AllModel childData = new AllModel();

	/**
	 * Shows the model as groups whose children are lamps. getChildrenCount uses the lamp list for
	 * group 0 and the switch list for other groups, while getChildView always reads the lamp list.
	 */
	class ExAdapter extends BaseExpandableListAdapter implements
			OnItemClickListener {
		DelLampActivity activity;
		/**
		 * Select-all state: false means the next tap on the group icon selects every lamp, and
		 * true means it clears them.
		 */
		protected boolean ison =false;

		public ExAdapter(DelLampActivity activity) {
			this.activity = activity;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			View view = convertView; // 前一次缓存, 用于做优化
			// A row is inflated only when the list offers no recycled view.
			if (null == view) {
				LayoutInflater factory = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
				view = factory.inflate(R.layout.main_house_parent, null);
			}
			TextView title = (TextView) view.findViewById(R.id.house_pname);
			ImageView picon = (ImageView) view.findViewById(R.id.house_picon);
			final ImageView mSelAll = (ImageView) view.findViewById(R.id.house_itempselall);
			// The header shows the online count stored on the first lamp entry.
			title.setText("照明在线:"+groupData.getmLampClass().get(0).getMonlinecount());
			// A new listener is set on each bind so that it captures this row's own mSelAll icon.
			mSelAll.setOnClickListener(new OnClickListener(){

				@Override
				public void onClick(View arg0) {
					for (int i =0;i<childData.getmLampClass().size();i++) {
						childData.getmLampClass().get(i).setmSel(!ison);
					}
					// The icon follows the flag every lamp was just given, also when there is no lamp.
					if (!ison) {
						mSelAll.setBackgroundResource(R.drawable.lampselect_down);
					} else {
						mSelAll.setBackgroundResource(R.drawable.lampselect_up);
					}
					notifyDataSetChanged();
					ison =!ison;
				}
				
			});
			return view;
		}

		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		public Object getGroup(int groupPosition) {
			return groupPosition == 0 ? groupData.getmLampClass() : groupData
					.getmSwitchs();
		}

		/**
		 * The group count comes from the model's own count, not from the list sizes.
		 */
		public int getGroupCount() {
			return groupData.getCount();
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			View view = convertView;
			// The row's lamp is looked up by childPosition alone, from the lamp list.
			LampClass lamp = childData.getmLampClass().get(childPosition);
			if (null == view) {
				LayoutInflater factory = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
				view = factory.inflate(R.layout.main_house_child, null);
			}

			TextView title = (TextView) view.findViewById(R.id.child_text);
			ImageView lampImage = (ImageView) view
					.findViewById(R.id.child_image);
			// lamp_sel is a field, but it only ever holds the tick icon of the row bound last.
			lamp_sel = (ImageView) view.findViewById(R.id.child_image_sel);
			// Any status other than LAMP_ONLINE shows the off bulb.
			if (lamp.getmOnLine() != LedCommand.LAMP_ONLINE) {
				lampImage
						.setBackgroundResource(R.drawable.light_off);
			} else {
				lampImage
						.setBackgroundResource(R.drawable.light_on);
			}
			title.setText(lamp.getmName());
			// The tick icon is set in both branches because a recycled row may still show another
			// lamp's state.
			if (lamp.ismSel()) {
				lamp_sel.setBackgroundResource(R.drawable.lampselect_down);
			} else {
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
			return groupPosition == 0 ? childData.getmLampClass() : childData
					.getmSwitchs();
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return groupPosition == 0 ? childData.getmLampClass().size()
					: childData.getmSwitchs().size();
		}

		@Override
		public boolean hasStableIds() {
			// Ids are the positions themselves, as returned by getGroupId and getChildId.
			return true;
		}

		@Override
		public boolean isChildSelectable(int arg0, int arg1) {
			return true;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			childData.getmLampClass().get(position)
					.setmSel(!childData.getmLampClass().get(position).ismSel());
			adapter.notifyDataSetChanged();
		}

	}
}
