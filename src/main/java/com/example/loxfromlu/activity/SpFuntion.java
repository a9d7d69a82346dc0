/*
 * Picks the lamps that a shake acts on and saves their MAC addresses under the key mId + "shake"
 * in share. The house button loads the rooms saved as JSON under mId + "house" and shows their
 * names in a popup list; a tap saves that room's lamps. The lamp button opens LampScenarioNew with
 * mode 5, and onActivityResult saves the room model returned in "housedata". processLogic creates
 * listView, so it must run before setListener, which attaches the item listener to it.
 */
package com.example.loxfromlu.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.example.loxfromlu.BaseFragmentActivity;
import com.example.loxfromlu.LuApplication;
import com.example.loxfromlu.bean.AllModel;
import com.example.loxfromlu.bean.House;
import com.example.loxfromlu.bean.LampClass;
import com.calvito.mobilec.R;

import java.util.ArrayList;
import java.util.List;

public class SpFuntion extends BaseFragmentActivity {
	private ImageView mShake_lamps, mShake_houses;
	private PopupWindow popWin;
	/**
	 * Placeholder names shown until selectShakehouses replaces the array. The adapter reads this
	 * field every time, so it always uses the current array.
	 */
	private String[] roomNames = { "无房间列表" };
	private ListView listView;
	private class ViewHolder {
		TextView tv_msg;
	}

	/**
	 * Holds the rooms in the same order as roomNames, so a list position indexes both.
	 */
	private List<AllModel> SaveList;

	@Override
	protected void findViewById() {
		mShake_lamps = (ImageView) findViewById(R.id.sp_Shake_lamps);
		mShake_houses=(ImageView) findViewById(R.id.sp_Shake_houses);
	}

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_spfuntion);

	}

	@Override
	protected void processLogic() {
		listView = new ListView(this);
		// 设置列表背景颜色
		listView.setBackgroundResource(android.R.color.white);
		listView.setVerticalScrollBarEnabled(false);
		listView.setAdapter(new MyListAdapter());
	}

	@Override
	protected void setListener() {
		mShake_lamps.setOnClickListener(this);
		mShake_houses.setOnClickListener(this);
		//给房间信息加item点击事件
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				//根据点击房间保存摇灯信息，然后隐藏ListView
				saveshake(SaveList.get(position));
				
				popWin.dismiss();
			}
		});

	}

	@Override
	protected void getDataAgain() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.sp_Shake_lamps:
			selectShakelamps();
			break;
		case R.id.sp_Shake_houses:
			selectShakehouses();
			break;
		default:
			break;
		}
		super.onClick(v);
	}

	// 选择开关灯的房间信息
	private void selectShakehouses() {
		SaveList=new ArrayList<AllModel>();
		// When nothing is saved yet, an empty mHouse array is parsed, which gives no rooms.
		String datas=share.getString(LuApplication.mApp.getmId()+"house", "{\"mHouse\":[]}");
    	House SaveHouse=JSON.parseObject(datas,House.class);
		SaveList = SaveHouse.getmHouse();
		// 得到所有房间信息
		String temps[] = new String[SaveList.size()];
		for (int i = 0; i < SaveList.size(); i++) {
			temps[i] = SaveList.get(i).getmName();
		}
		roomNames = temps;
		popWin = new PopupWindow(this);
		// 设置弹窗内容的宽高
		popWin.setWidth(LuApplication.screenWidth-80);
		// Each row gets 100 px of height, so 3 rooms give 300 px and no rooms give 0. The width
		// leaves 80 px of the screen width free.
		popWin.setHeight(roomNames.length*100);
		// The same listView instance is placed in each new popup.
		popWin.setContentView(listView);
		popWin.setOutsideTouchable(true);
		popWin.showAtLocation(mShake_houses, Gravity.CENTER, 0, 0);
	}

	// 选择开关灯
	private void selectShakelamps() {
		Intent intent=new Intent();
		intent.putExtra("mode", 5);
		intent.setClass(SpFuntion.this, LampScenarioNew.class);
		startActivityForResult(intent, 1);

	}
	private class MyListAdapter extends BaseAdapter {   
		@Override
		public int getCount() { // 得到ListView中条目的个数，即集合的大小
			// Uses roomNames as it is at the time of the call, so the list follows the latest
			// replaced array.
			return roomNames.length;
		}

		// 得到位置索引对应的条目对象
		@Override
		public Object getItem(int position) {
			return position;
		}

		// 得到当前索引的唯一编号值
		@Override
		public long getItemId(int position) {
			return position;
		}

		// 得到条目对应的视图，参数1：当前得到的条目位置索引；参数2：缓存的历史条目对象
		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are inflated only when no recycled view is given. The ViewHolder in the tag
			// saves repeating findViewById on reused rows.
			ViewHolder holder;
			if (convertView == null) { // 不存在可以再利用的历史缓存条目对象
				convertView = View.inflate(SpFuntion.this, R.layout.list_item, null);
				holder = new ViewHolder();
				holder.tv_msg = (TextView) convertView.findViewById(R.id.tv_list_item);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag(); // 得到持有的对象返回
			}

			holder.tv_msg.setText(roomNames[position]);

			return convertView;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	// Any result other than RESULT_OK, such as a cancel, saves nothing. The request code is
    	// not checked.
    	switch (resultCode) {
		case RESULT_OK:
			if (resultCode == RESULT_OK) {
				String savedata=data.getStringExtra("housedata");
				// The room is passed back as a JSON string and parsed with the same AllModel type
				// that is read from share.
				AllModel model=JSON.parseObject(savedata, AllModel.class);
				saveshake(model);
			}
			break;

		default:
			break;
		}
		
		
		
	}
	/**
	 * Overwrites any earlier choice with the model's lamp MACs joined by commas, for example
	 * "A,B,C" for three lamps. A model with no lamp list, or an empty one, stores an empty string.
	 */
	private void saveshake(AllModel model){
		
		List<LampClass> lamps=new ArrayList<LampClass>();
		// Main's default rooms are stored without a lamp list.
		if (model.getmLampClass()!=null) {
			lamps=model.getmLampClass();
		}
		StringBuffer buf= new StringBuffer();
		for (int i = 0; i < lamps.size(); i++) {
			if (i==0) {
				buf.append(lamps.get(i).getmMac());
			}else {
				buf.append(",");
				buf.append(lamps.get(i).getmMac());
			}
		}
		share.edit().putString(LuApplication.mApp.getmId()+"shake", buf.toString()).commit();
	}
	

}
