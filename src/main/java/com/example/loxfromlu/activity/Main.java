/*
 * Runs the home screen as a fragment with three areas: a gateway picker shown in a popup, a lamp
 * list for the chosen gateway, and a grid of rooms. Rooms are kept per gateway in
 * SharedPreferences as JSON under the key mID + "house". Every edit reads that JSON, changes it,
 * writes it back and calls mLampScenarioAdapterInit to rebuild the grid. The fragment sets itself
 * as the DeviceListener on MainActivity.mInstance, so onDeviceList, onLamps and onDeviceInfo fill
 * the picker and adapters. The shared fields mID, mPosition, all_gatewaye, mGateWays, device and
 * house tie the callbacks, click handlers and room storage together.
 */
package com.example.loxfromlu.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.espressif.iot.esptouch.demo_activity.EsptouchDemoActivity;
import com.example.loxfromlu.BaseFragmentActivity;
import com.example.loxfromlu.LuApplication;
import com.example.loxfromlu.MainActivity;
import com.example.loxfromlu.adapter.LampListAdapter;
import com.example.loxfromlu.adapter.LampScenarioAdapter;
import com.example.loxfromlu.bean.AllModel;
import com.example.loxfromlu.bean.DeviceInfo;
import com.example.loxfromlu.bean.House;
import com.example.loxfromlu.bean.LampClass;
import com.example.loxfromlu.callback.DeviceListener;
import com.example.loxfromlu.view.CustomDialog;
import com.braririx.adapter.ImageAdapter;
import com.calvito.mobilec.R;

import java.util.ArrayList;
import java.util.List;

import org.taptwo.android.widget.CircleFlowIndicator;
import org.taptwo.android.widget.ViewFlow;

/**
 * The fields mID and mPosition hold the selected gateway. mID forms the room storage key, and
 * mPosition indexes both all_gatewaye and MainActivity.mInstance.getDevices(). NOGATEWAY stays
 * true until onDeviceList sees a real gateway list, and until then picker clicks only change the
 * label.
 */
@SuppressLint({ "HandlerLeak", "ShowToast", "InflateParams" })
public class Main extends Fragment implements DeviceListener
{
	/** The m house. */
	private Button mHouse;
	/** The m main. */
	private Button mMain;
	/** The m tv_ main. */
	private TextView mTv_main;
	/** The m tv_ house. */
	private TextView mTv_House;
	/** The m Gateway List. */
	private ListView listView;
	/** The GV. */
	private GridView gv;
	/** The mLetsBlteList. */
	private ListView letsBleList;
	/** The adapter. */
	private LampScenarioAdapter mLampScenarioAdapter;
	/** The m lamp list adapter. */
	private LampListAdapter mLampListAdapter;
	/** The parent view. */
	private View parentView;
	/** The popWin. */
	private PopupWindow popWin;
	/** The mGyname. */
	private TextView mGyname;
	/** The m gw count. */
	private TextView mGwCount;
	/** 照片墙. */
	private ViewFlow viewFlow;
	/** The m main_main_cv_gateway. */
	private Button mMain_cv_gateway;
	/** The m main_addwifi. */
	private ImageView mMain_addwifi;
	/** The mContext. */
	private Context context;
	/** The Device. */
	private DeviceInfo device;
	/** The ID. */
	private String mID;
	/** The IP. */
	private String mIP;
	/** The Gw list. */
	private List<DeviceInfo> mGateWays;
	/** The All gatewaye. */
	private String[] all_gatewaye = { "目前无网关" };
	/** The gwcount. */
	private int gwcount = 0;
	/** The sensorcount. */
	private int sensorcount = 0;
	/** The mPosition. */
	private int mPosition = 0;
	/** The is no. */
	private boolean NOGATEWAY = true;
	/** The house_all. */
	private House house;
	/** The house scenes. */
	private List<AllModel> mlampscens = new ArrayList<AllModel>();;

	/* (non-Javadoc)
	 * @see android.support.v4.app.Fragment#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}

	/* (non-Javadoc)
	 * @see android.support.v4.app.Fragment#onCreateView(android.view.LayoutInflater, android.view.ViewGroup, android.os.Bundle)
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{

		// Inflated with attachToRoot false because the fragment manager attaches the returned view
		// itself.
		parentView = inflater.inflate(R.layout.fragment_main, container, false);
		
		// Sends device and lamp callbacks to this fragment; the same call is repeated in onResume
		// and onActivityResult.
		MainActivity.mInstance.setDeviceListener(this);
		context = parentView.getContext();
		letsBleList = (ListView) parentView.findViewById(R.id.letsbleList);
		mGyname = (TextView) parentView.findViewById(R.id.gatewayname);
		mMain_cv_gateway = (Button) parentView.findViewById(R.id.main_cv_gateway);
		mMain = (Button) parentView.findViewById(R.id.main_cv_main);
		mHouse = (Button) parentView.findViewById(R.id.main_cv_house);
		mGwCount = (TextView) parentView.findViewById(R.id.gw_count);
		mTv_main = (TextView) parentView.findViewById(R.id.main_tv_main);
		mTv_House = (TextView) parentView.findViewById(R.id.main_tv_house);
		mMain_addwifi = (ImageView) parentView.findViewById(R.id.main_addwifi);
		mGwCount.setText("网关 × 0");
		
		// Must run after letsBleList is found above, since it sets that list's adapter, and before
		// initEvent, which adds click handlers to listView.
		initListView();

		viewFlow = (ViewFlow) parentView.findViewById(R.id.viewflow);
		viewFlow.setAdapter(new ImageAdapter(context));
		// Side buffer and time span configure the ViewFlow image banner before its auto-advance
		// timer is started below.
		viewFlow.setmSideBuffer(5);

		CircleFlowIndicator indic = (CircleFlowIndicator) parentView.findViewById(R.id.viewflowindic);
		viewFlow.setFlowIndicator(indic);
		viewFlow.setTimeSpan(4500);
		viewFlow.setSelection(0);
		viewFlow.startAutoFlowTimer();

		// Builds gv and its adapter, which both initEvent and registerForContextMenu(gv) below
		// need, so this order must stay.
		initGvView(parentView);

		initEvent();

		registerForContextMenu(gv);

		return parentView;
	}

	// 设置Button事件
	/**
	 * Inits the event.
	 */
	private void initEvent()
	{
		// The two tab buttons swap visibility between the lamp list and the room grid and flip
		// their drawables and text colors to mark the active tab.
		mMain.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				letsBleList.setVisibility(View.VISIBLE);
				gv.setVisibility(View.GONE);
				mMain.setBackgroundResource(R.drawable.main_mainon);
				mHouse.setBackgroundResource(R.drawable.main_houseoff);
				mTv_main.setTextColor(getResources().getColor(R.color.seg_color_select_coin));
				mTv_House.setTextColor(getResources().getColor(R.color.seg_color_normal_coin));
			}
		});

		mHouse.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				gv.setVisibility(View.VISIBLE);
				letsBleList.setVisibility(View.GONE);
				mMain.setBackgroundResource(R.drawable.main_mainoff);
				mHouse.setBackgroundResource(R.drawable.main_houseon);
				mTv_main.setTextColor(getResources().getColor(R.color.seg_color_normal_coin));
				mTv_House.setTextColor(getResources().getColor(R.color.seg_color_select_coin));

				// Only the room tab asks MainActivity to show its guide image, keyed
				// "guide_house".
				MainActivity.mInstance.addGuideImage("guide_house", R.drawable.guide_house);
			}
		});

		gv.setOnItemClickListener(new OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id)
			{
				// The last grid cell is the extra tile that mLampScenarioAdapterInit always
				// appends after the stored rooms, so it opens the new-room screen in mode 1
				// instead of a room.
				if (position == (mLampScenarioAdapter.getCount() - 1))
				{
					newScenarioMode(1, 0);
				}
				else
				{

					// Stored rooms fill grid positions 0 to count-2 in the same order, so the grid
					// position is also the index into the stored list.
					AllModel allMode = getHouse(position);
					String sModel = null;
					if (allMode != null)
					{
						sModel = JSON.toJSONString(allMode);
					}
					// A room opens only if at least one of its lamps is among the gateway's
					// current lamps, matched by MAC. Otherwise a toast asks the user to add lamps.
					if (filterLamps(MainActivity.mInstance.getLamps(), sModel))
					{
						Intent intent = new Intent(MainActivity.mInstance, Light.class);
						intent.putExtra("housedata", sModel);
						intent.putExtra("mode", 1);
						intent.putExtra("mTitleName", allMode.getmName());
						// Request code 0. onActivityResult only checks resultCode, so this and
						// code 1 are handled alike.
						startActivityForResult(intent, 0);
					}
					else
					{
						Toast.makeText(context, "房间暂无灯,请添加灯", Toast.LENGTH_SHORT).show();
					}

				}
			}
		});

		gv.setOnItemLongClickListener(new OnItemLongClickListener()
		{

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
			{
				// Unregisters the context menu for the trailing add tile, so edit, delete and
				// rename are offered only for stored rooms. Returning false lets the long press go
				// on to open the menu.
				if (position == (mLampScenarioAdapter.getCount() - 1))
				{
					unregisterForContextMenu(gv);
				}
				else
				{
					registerForContextMenu(gv);
				}
				return false;
			}
		});

		// 点击灯列表
		letsBleList.setOnItemClickListener(new OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{

				// Nothing happens until onDeviceInfo or a picker click has set device. Row 0 opens
				// the light screen only when its lamp count is non-zero, and rows 1 and 2 are
				// ignored.
				if (device != null)
				{
					Intent intent = null;
					if (position == 0)
					{
						if (mLampListAdapter.getItem(position).getLampcounts() == 0)
						{
							return;
						}
						intent = new Intent(MainActivity.mInstance, Light.class);
					}
					else if (position == 1 || position == 2)
					{
						return;
					}
					startActivityForResult(intent, 1);
				}

			}

		});

		// 点击网关信息
		mMain_cv_gateway.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(MainActivity.mInstance, GateWayInfo.class);
				startActivityForResult(intent, 1);
			}
		});

		// 显示所有的网关信息
		mGyname.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				try
				{
					// The popup height is the sum of the gateway rows' measured heights, and its
					// width is the screen width minus 80.
					int height = getTotalHeightofListView(listView);
					popWin = new PopupWindow(context);
					popWin.setWidth(LuApplication.screenWidth - 80);
					popWin.setHeight(height);
					// The same listView instance built in initListView becomes the popup content
					// each time the label is tapped.
					popWin.setContentView(listView);
					popWin.setOutsideTouchable(true);
					popWin.showAtLocation(mGyname, Gravity.CENTER, 0, 0);

				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		});

		// 点击网关列表
		listView.setOnItemClickListener(new OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{

				// The label is updated even while NOGATEWAY is true. In that case all_gatewaye
				// holds only the placeholder and nothing else changes.
				mGyname.setText(all_gatewaye[position]);
				if (!NOGATEWAY)
				{
					// The chosen gateway's id, IP, mode and version are copied into LuApplication
					// so other screens read the same selection.
					mID = mGateWays.get(position).getDeviceId();
					mIP = mGateWays.get(position).getDeviceIP();
					int mode = mGateWays.get(position).getMode();
					String version = mGateWays.get(position).getVersion();
					LuApplication.mApp.setmId(mID);
					LuApplication.mApp.setmIp(mIP);
					LuApplication.mApp.setmMode(mode);
					LuApplication.mApp.setmWIFIGW(version);
					// Mode 2 gateways get a NETDATA broadcast carrying ID and IP. Other modes get
					// the SD_BT_AN broadcast without ID or IP.
					if (mGateWays.get(position).getMode() != 2)
					{
						sendGettoDrivers();
					}
					else
					{
						sendNET(mID, mIP);
					}
					// mID has just changed, so this reloads the room grid from that gateway's key.
					mLampScenarioAdapterInit();
					mLampScenarioAdapter.notifyDataSetChanged();
					mLampListAdapter.clearData();
					mLampListAdapter.notifyDataSetChanged();
					mPosition = position;
					// mGateWays is copied from getDevices() in the same order by getAllGWList, so
					// one position indexes both lists.
					device = MainActivity.mInstance.getDevices().get(mPosition);
					mLampListAdapter.addDevice(device);
					mLampListAdapter.notifyDataSetChanged();
				}
				// popWin was created by the label click that showed this list, so it exists by the
				// time a row can be tapped.
				popWin.dismiss();
			}
		});

		// 添加新的设备
		mMain_addwifi.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(MainActivity.mInstance, EsptouchDemoActivity.class);
				startActivity(intent);
			}
		});
	}

	/**
	 * Gets the total heightof list view.
	 *
	 * @param listView the list view
	 * @return the total heightof list view
	 */
	private int getTotalHeightofListView(ListView listView)
	{
		// A missing adapter gives height 0. Each row is measured with UNSPECIFIED specs so it
		// reports its natural height, and only row heights are added: three rows of 48 px give
		// 144.
		ListAdapter mAdapter = listView.getAdapter();
		if (mAdapter == null)
		{
			return 0;
		}
		int totalHeight = 0;

		for (int i = 0; i < mAdapter.getCount(); i++)
		{
			View mView = mAdapter.getView(i, null, listView);

			mView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));

			totalHeight += mView.getMeasuredHeight();
		}
		return totalHeight;
	}

	/**
	 * Filter lamps.
	 *
	 * @param lamps the lamps
	 * @param sModel the s model
	 * @return true, if successful
	 */
	private boolean filterLamps(List<LampClass> lamps, String sModel)
	{
		// Returns true at the first MAC in lamps that also appears in the room's mLampClass. For
		// example, lamps [A, B] and room lamps [B] match at a = 1. A null lamps list or a null
		// room lamp list gives false.
		List<LampClass> ls = new ArrayList<LampClass>();
		if (lamps != null)
		{
			AllModel allmode = JSON.parseObject(sModel, AllModel.class);
			ls = allmode.getmLampClass();
			if (ls != null)
			{
				for (int a = 0; a < lamps.size(); a++)
				{
					String mac = lamps.get(a).getmMac();
					for (LampClass l : ls)
					{
						if (l.getmMac().equals(mac))
						{
							return true;
						}
					}
				}
			}
		}
		return false;
	}

	// 初始化网关列表
	/**
	 * Inits the list view.
	 */
	private void initListView()
	{
		// The gateway list is built in code rather than taken from the layout and is shown only
		// inside the popup. Its adapter reads all_gatewaye on every call, so reassigning that
		// array changes the rows.
		listView = new ListView(context);
		listView.setBackgroundResource(android.R.color.white);
		listView.setVerticalScrollBarEnabled(false);
		listView.setAdapter(new MyListAdapter());
		mLampListAdapter = new LampListAdapter(context);
		letsBleList.setAdapter(mLampListAdapter);
	}

	/**
	 * M edt dialog.
	 *
	 * @param position the position
	 */
	protected void mEdtDialog(final int position)
	{
		// The count includes the trailing add tile. With the three default rooms the count is 4
		// and the dialog opens; with two rooms it is 3 and nothing happens.
		if (mLampScenarioAdapter.getCount() > 3)
		{

			final EditText mEdt_rename = new EditText(context);

			CustomDialog.Builder builder;

			builder = new CustomDialog.Builder(context);

			builder.setMessage(getResources().getString(R.string.house_rename));

			builder.setTitle(mLampScenarioAdapter.getItem(position).getmName());

			builder.setEditText(mEdt_rename);
			builder.setPositiveButton(R.string.house_confirm, new android.content.DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which)
				{
					// The entered text is trimmed before the duplicate check in reNameHouse.
					reNameHouse(position, mEdt_rename.getText().toString().trim());

					dialog.dismiss();
				}
			});
			builder.setNegativeButton(R.string.cancel, new android.content.DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which)
				{
					dialog.dismiss();
				}
			});
			builder.create().show();
		}
	}

	// 重命名房间
	/**
	 * Re name house.
	 *
	 * @param position the position
	 * @param name the name
	 */
	protected void reNameHouse(int position, String name)
	{
		// Rejects the name if any stored room already has it, including the room being renamed. So
		// renaming a room to its current name shows the toast and saves nothing.
		House house = LampScenarioRead(mID + "house");

		for (int i = 0; i < house.getmHouse().size(); i++)
		{
			if (house.getmHouse().get(i).getmName().equals(name))
			{
				Toast.makeText(context, name + "名字已经存在，请重新输入", Toast.LENGTH_SHORT).show();
				return;
			}
		}
		// position comes from the context menu, which is not registered for the trailing tile, so
		// it indexes a stored room.
		house.getmHouse().get(position).setmName(name);

		SharedPreferences.Editor editor = BaseFragmentActivity.share.edit();

		String datas = JSON.toJSONString(house);

		editor.putString(mID + "house", datas);
		editor.commit();
		mLampScenarioAdapterInit();
		mLampScenarioAdapter.notifyDataSetChanged();
	}

	// 从网关删除一个房间
	/**
	 * Delete house.
	 *
	 * @param position the position
	 */
	protected void DeleteHouse(int position)
	{
		// Copies every room except the one at position into a new House and overwrites the key.
		// For example, [A, B, C] with position 1 becomes [A, C].
		House house = LampScenarioRead(mID + "house");
		House mNewHouse = new House();
		List<AllModel> s = house.getmHouse();
		List<AllModel> mNewModel = new ArrayList<AllModel>();
		for (int i = 0; i < s.size(); i++)
		{
			if (i != position)
			{
				mNewModel.add(s.get(i));
			}
		}

		mNewHouse.setmHouse(mNewModel);
		SharedPreferences.Editor editor = BaseFragmentActivity.share.edit();

		String datas = JSON.toJSONString(mNewHouse);

		editor.putString(mID + "house", datas);
		editor.commit();
		mLampScenarioAdapterInit();
		mLampScenarioAdapter.notifyDataSetChanged();
	}

	/**
	 * Gets the house at the given position.
	 *
	 * @param position the position
	 * @return the house model, or null if no houses are stored
	 */
	protected AllModel getHouse(int position)
	{
		// Reads the stored JSON again on every call and returns null when this gateway has no
		// saved rooms. position must be inside the stored list, which excludes the add tile.
		House houses = LampScenarioRead(mID + "house");
		if (houses != null)
		{
			return houses.getmHouse().get(position);
		}
		return null;
	}

	/**
	 * Send gettodrivers.
	 */
	protected void sendGettoDrivers()
	{
		// Used after a picker selection. It sends only SVALUE, while the overload below also sends
		// ID and IP and is used from onDeviceList.
		Intent intent = new Intent();
		intent.putExtra("SVALUE", "/C150/1");
		intent.setAction("SD_BT_AN");
		context.sendBroadcast(intent);
	}

	// 发送网络广播
	/**
	 * Send net.
	 *
	 * @param id the id
	 * @param ip the ip
	 */
	protected void sendNET(String id, String ip)
	{
		// Broadcast with action NETDATA carrying the gateway id and IP, sent for gateways whose
		// mode is 2.
		Intent intent = new Intent();
		intent.putExtra("ID", id);
		intent.putExtra("IP", ip);
		intent.setAction("NETDATA");
		context.sendBroadcast(intent);
	}

	// 发送获取房间网关命令
	/**
	 * Send gettodrivers.
	 *
	 * @param id the id
	 * @param ip the ip
	 */
	protected void sendGettoDrivers(String id, String ip)
	{
		Intent intent = new Intent();
		intent.putExtra("ID", id);
		intent.putExtra("IP", ip);
		intent.putExtra("SVALUE", "/C150/1");
		intent.setAction("SD_BT_AN");
		context.sendBroadcast(intent);
	}

	// GridView
	/**
	 * Inits the gv view.
	 *
	 * @param view the view
	 */
	private void initGvView(View view)
	{
		// The adapter is created and filled before being attached, so the grid shows the rooms on
		// first layout.
		mLampScenarioAdapter = new LampScenarioAdapter(context);

		mLampScenarioAdapterInit();

		gv = (GridView) view.findViewById(R.id.main_gridview);
		gv.setAdapter(mLampScenarioAdapter);
	}

	// 新建或则编辑房间
	/**
	 * New scenario mode.
	 *
	 * @param mode the mode
	 * @param position the position
	 */
	private void newScenarioMode(int mode, int position)
	{
		// 新建房间采用
		String senddatas = null;
		// Mode 1 creates a new room with a default name and no data. Mode 2 edits one and needs
		// the house field loaded by mLampScenarioAdapterInit, taking the room JSON from it and the
		// title from the grid adapter at the same position.
		String mName = "我的房间";
		// 编辑房间采用
		if (house != null && mode == 2)
		{
			senddatas = JSON.toJSONString(house.getmHouse().get(position));
			mName = mLampScenarioAdapter.getItem(position).getmName();
		}

		// The editor opens only when the selected gateway reports at least one lamp; with no
		// device or zero lamps a toast is shown instead.
		if (device != null && device.getLampcounts() != 0)
		{
			Intent intent = new Intent();
			intent.putExtra("mode", mode);
			intent.putExtra("mTitleName", mName);
			intent.putExtra("sellamp", senddatas);
			intent.setClass(MainActivity.mInstance, LampScenarioNew.class);
			startActivityForResult(intent, 1);
		}
		else
		{
			Toast.makeText(context, "目前没设备..", Toast.LENGTH_SHORT).show();
		}
	}

	/* (non-Javadoc)
	 * @see android.support.v4.app.Fragment#onActivityResult(int, int, android.content.Intent)
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// requestCode is ignored. On RESULT_OK the returned room JSON is merged into storage and
		// the grid is rebuilt, while any other result only re-registers the listener and refreshes
		// the grid.
		switch (resultCode)
		{
		case Activity.RESULT_OK:
			if (resultCode == Activity.RESULT_OK)
			{
				MainActivity.mInstance.setDeviceListener(this);
				// A RESULT_OK reply must carry a housedata extra holding one room as JSON, which
				// LampScenarioSave parses.
				String savedata = data.getStringExtra("housedata");
				LampScenarioSave(savedata);
				mLampScenarioAdapter.ClearDeviceListAdapter();
				// 初始化场景
				mLampScenarioAdapterInit();
				mLampScenarioAdapter.notifyDataSetChanged();
			}
			break;
		default:
			MainActivity.mInstance.setDeviceListener(this);
			mLampScenarioAdapter.notifyDataSetChanged();
			break;
		}

	}

	/* (non-Javadoc)
	 * @see android.support.v4.app.Fragment#onResume()
	 */
	@Override
	public void onResume()
	{
		MainActivity.mInstance.setDeviceListener(this);
		// Runs only after a gateway device has been chosen. It restores the lamp list, rebuilds
		// the picker names and mGateWays from MainActivity's device list, and sets the label back
		// to entry mPosition.
		if (device != null)
		{
			mLampListAdapter.addDevice(device);
			all_gatewaye = getAllGWListName(MainActivity.mInstance.getDevices());
			getAllGWList(MainActivity.mInstance.getDevices());
			mGyname.setText(all_gatewaye[mPosition]);
			mLampListAdapter.notifyDataSetChanged();
			mLampScenarioAdapter.notifyDataSetChanged();
		}

		// Passes each cached room model in mlampscens, including the trailing tile when it was
		// cached, to the grid adapter again.
		if (mlampscens.size() != 0)
		{
			for (int i = 0; i < mlampscens.size(); i++)
			{
				mLampScenarioAdapter.addDevice(mlampscens.get(i));
			}
		}
		// The count label changes only when all_gatewaye holds real gateway names rather than the
		// placeholder.
		if (!all_gatewaye[0].equals("目前无网关"))
			mGwCount.setText("网关 × " + all_gatewaye.length);
		super.onResume();
	}

	/* (non-Javadoc)
	 * @see android.support.v4.app.Fragment#setUserVisibleHint(boolean)
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser)
	{
		super.setUserVisibleHint(isVisibleToUser);
	}

	/* (non-Javadoc)
	 * @see android.support.v4.app.Fragment#onCreateContextMenu(android.view.ContextMenu, android.view.View, android.view.ContextMenu.ContextMenuInfo)
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo)
	{
		// Uses the hosting activity's menu inflater; the same menu is shown for every stored room
		// cell.
		MainActivity.mInstance.getMenuInflater().inflate(R.menu.mmenu, menu);
	}

	/* (non-Javadoc)
	 * @see android.support.v4.app.Fragment#onContextItemSelected(android.view.MenuItem)
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item)
	{
		// menuInfo.position is the grid position of the long-pressed cell. Each action needs a
		// gateway id, and without one the method returns false without acting. Handled actions
		// also end by returning false.
		AdapterContextMenuInfo menuInfo = (AdapterContextMenuInfo) item.getMenuInfo();
		switch (item.getItemId())
		{
		case R.id.menu_edit:
			if (mID != null)
			{
				newScenarioMode(2, menuInfo.position);
				break;
			}
			else
				return false;
		case R.id.menu_delete:
			if (mID != null)
			{
				DeleteHouse(menuInfo.position);
				break;
			}
			else
				return false;
		case R.id.menu_rename:
			if (mID != null)
			{
				mEdtDialog(menuInfo.position);
				break;
			}
			else
				return false;
		default:
			return super.onContextItemSelected(item);
		}
		return false;

	}

	/**
	 * Lamp scenario save.
	 *
	 * @param savedata the savedata
	 */
	private void LampScenarioSave(String savedata)
	{
		// Merges one room into this gateway's stored list by name. For example, stored [A, B] plus
		// a new B' gives [A, B'], while a new C gives [A, B, C]. If nothing is stored yet the
		// result is just [C].
		List<AllModel> SaveList = new ArrayList<AllModel>();
		List<AllModel> SaveNewList = new ArrayList<AllModel>();
		if (SaveNewList != null)
			SaveNewList.clear();
		House SaveHouse = new House();

		AllModel model = JSON.parseObject(savedata, AllModel.class);

		SharedPreferences.Editor editor = BaseFragmentActivity.share.edit();

		String data = BaseFragmentActivity.share.getString(mID + "house", null);

		if (data != null)
		{

			SaveHouse = JSON.parseObject(data, House.class);
			SaveList = SaveHouse.getmHouse();

		}
		boolean ishas = false;

		// 同名房间用新数据替换
		for (int a = 0; a < SaveList.size(); a++)
		{
			// The name is the match key, so every stored room with the same name is replaced by
			// the incoming model and its position is kept.
			if (model.getmName().equals(SaveList.get(a).getmName()))
			{
				SaveNewList.add(model);
				ishas = true;
				continue;
			}
			SaveNewList.add(SaveList.get(a));
		}

		if (!ishas)
		{
			SaveNewList.add(model);
		}

		// The incoming model is always added by one of the two paths above, so this size is at
		// least 1 here.
		if (SaveNewList.size() != 0)
		{
			SaveHouse.setmHouse(SaveNewList);

			String datas = JSON.toJSONString(SaveHouse);

			editor.putString(mID + "house", datas);
			editor.commit();
		}
	}

	/**
	 * M lamp scenario adapter init.
	 */
	public void mLampScenarioAdapterInit()
	{
		// Before a gateway is chosen mID is null, and Java string concatenation makes the key
		// "nullhouse", so rooms created then are stored under that key.
		mlampscens.clear();
		mLampScenarioAdapter.ClearDeviceListAdapter();
		house = LampScenarioRead(mID + "house");
		// With saved rooms, each one is added to both the adapter and mlampscens, followed by the
		// trailing add tile named from LampCustomScen.
		if (house != null)
		{
			for (int i = 0; i < house.getmHouse().size(); i++)
			{
				AllModel mlampscen = house.getmHouse().get(i);
				mlampscens.add(mlampscen);
				mLampScenarioAdapter.addDevice(mlampscen);
			}
			AllModel mLampScenario = new AllModel();
			mLampScenario.setmName(getResources().getString(R.string.LampCustomScen));
			mLampScenarioAdapter.addDevice(mLampScenario);
			mlampscens.add(mLampScenario);
		}
		else
		{
			// 首次使用时写入默认房间
			SharedPreferences.Editor editor = BaseFragmentActivity.share.edit();
			List<AllModel> SaveList = new ArrayList<AllModel>();

			AllModel mLampScenario = new AllModel();
			mLampScenario.setmName(getResources().getString(R.string.house_myhouse));
			mLampScenarioAdapter.addDevice(mLampScenario);
			SaveList.add(mLampScenario);

			AllModel mLampScenario1 = new AllModel();
			mLampScenario1.setmName(getResources().getString(R.string.house_babyhouse));
			mLampScenarioAdapter.addDevice(mLampScenario1);
			SaveList.add(mLampScenario1);

			AllModel mLampScenario2 = new AllModel();
			mLampScenario2.setmName(getResources().getString(R.string.house_livinghouse));
			mLampScenarioAdapter.addDevice(mLampScenario2);
			SaveList.add(mLampScenario2);

			AllModel mLampScenario3 = new AllModel();
			mLampScenario3.setmName(getResources().getString(R.string.LampCustomScen));
			mLampScenarioAdapter.addDevice(mLampScenario3);

			House SaveHouse = new House();
			SaveHouse.setmHouse(SaveList);

			String datas = JSON.toJSONString(SaveHouse);
			editor.putString(mID + "house", datas);
			editor.commit();

			// Re-reads what was just written so house is set for newScenarioMode's edit path.
			house = LampScenarioRead(mID + "house");

		}

	}

	/**
	 * Lamp scenario read.
	 *
	 * @param gyid the gyid
	 * @return the house, or null if nothing is stored
	 */
	public House LampScenarioRead(String gyid)
	{
		// Returns null when the key is absent. Otherwise fastjson turns the stored string into a
		// House.
		House house = null;
		String data = BaseFragmentActivity.share.getString(gyid, null);

		if (data != null)
		{
			house = JSON.parseObject(data, House.class);
		}
		return house;
	}

	// 实现Fragment回调接口
	/* (non-Javadoc)
	 * @see com.example.loxfromlu.callback.DeviceListener#onDeviceList(com.example.loxfromlu.bean.DeviceInfo, int)
	 */
	@Override
	public void onDeviceList(DeviceInfo list, int mode)
	{
		// Only mode 0 updates the gateway data. Any other mode just refreshes the count label at
		// the end.
		int gatewayMode = 0;
		if (mode == 0)
		{
			all_gatewaye = getAllGWListName(MainActivity.mInstance.getDevices());
			gwcount = MainActivity.mInstance.getDevices().size();
			getAllGWList(MainActivity.mInstance.getDevices());

			// When real gateways exist, the id, IP and mode are taken from the device passed in.
			// Mode 2 then gets a NETDATA broadcast and the others get SD_BT_AN with ID and IP.
			if (!all_gatewaye[0].equals("目前无网关"))
			{
				mID = list.getDeviceId();
				mIP = list.getDeviceIP();
				gatewayMode = list.getMode();

				if (gatewayMode != 2)
				{
					sendGettoDrivers(mID, mIP);
				}
				else
				{
					sendNET(mID, mIP);
				}
			}

			// 刷新View
			if (all_gatewaye.length != 0 && !all_gatewaye[0].equals("目前无网关"))
			{
				// The newest gateway, the last entry, becomes the selection: with three gateways
				// mPosition becomes 2. Its rooms are loaded under the new mID, and the selection
				// is copied into LuApplication.
				mPosition = all_gatewaye.length - 1;
				mLampListAdapter.clearData();
				mGyname.setText(all_gatewaye[(all_gatewaye.length - 1)]);
				mLampScenarioAdapterInit();
				mLampScenarioAdapter.notifyDataSetChanged();

				// Clearing this flag lets picker clicks switch gateways from now on.
				NOGATEWAY = false;
				LuApplication.mApp.setmId(mID);
				LuApplication.mApp.setmIp(mIP);
				LuApplication.mApp.setmMode(gatewayMode);
				LuApplication.mApp.setmWIFIGW(list.getVersion());
			}
		}
		mGwCount.setText("网关 × " + all_gatewaye.length);
	}

	/**
	 * Gets the all gw list.
	 *
	 * @param list the list
	 */
	private void getAllGWList(List<DeviceInfo> list)
	{
		// Makes mGateWays a copy of the given list in the same order, creating it on the first
		// call and clearing it afterwards.
		if (mGateWays == null)
		{
			mGateWays = new ArrayList<DeviceInfo>();
			for (DeviceInfo lt : list)
			{
				mGateWays.add(lt);
			}
		}
		else
		{
			mGateWays.clear();
			for (DeviceInfo lt : list)
			{
				mGateWays.add(lt);
			}
		}
	}

	/**
	 * Gets the all gw list name.
	 *
	 * @param list the list
	 * @return the all gw list name
	 */
	private String[] getAllGWListName(List<DeviceInfo> list)
	{
		// Each label is the device name, with " - " and the status appended when status is
		// non-null, for example name "Hall" and status "on" give "Hall - on". A null or empty list
		// returns null.
		String[] data = null;
		if (list != null && !list.isEmpty())
		{
			int len = list.size();

			data = new String[len];

			for (int i = 0; i < len; i++)
			{
				if (list.get(i).getStatus() != null)
				{
					data[i] = list.get(i).getName() + " - " + list.get(i).getStatus();
				}
				else
				{
					data[i] = list.get(i).getName();
				}
			}
			return data;
		}
		return data;
	}

	/* (non-Javadoc)
	 * @see com.example.loxfromlu.callback.DeviceListener#onLamps(java.util.List)
	 */
	@Override
	public void onLamps(List<LampClass> lamps)
	{
		// New lamp data goes to both the room grid and the lamp list, and both are redrawn.
		mLampScenarioAdapter.addAllLamps(lamps);
		mLampListAdapter.addAllLamps(lamps);
		mLampListAdapter.notifyDataSetChanged();
		mLampScenarioAdapter.notifyDataSetChanged();
	}

	/* (non-Javadoc)
	 * @see com.example.loxfromlu.callback.DeviceListener#onDeviceInfo()
	 */
	@Override
	public void onDeviceInfo()
	{
		// Re-reads the device at the current picker position from MainActivity so the lamp list
		// shows its latest info.
		device = null;
		device = MainActivity.mInstance.getDevices().get(mPosition);
		mLampListAdapter.addDevice(device);
		mLampListAdapter.notifyDataSetChanged();
	}

	/* (non-Javadoc)
	 * @see com.example.loxfromlu.callback.DeviceListener#onNotDevice()
	 */
	@Override
	public void onNotDevice()
	{
		
	}

	// listview adapter
	/**
	 * The Class MyListAdapter.
	 */
	private class MyListAdapter extends BaseAdapter
	{

		/* (non-Javadoc)
		 * @see android.widget.Adapter#getCount()
		 */
		@Override
		public int getCount()
		{
			// Reads the fragment's all_gatewaye directly, so one row appears per gateway name, or
			// one placeholder row when there are none.
			return all_gatewaye.length;
		}

		/* (non-Javadoc)
		 * @see android.widget.Adapter#getItem(int)
		 */
		@Override
		public Object getItem(int position)
		{
			// The position itself stands in for the item, since rows are built from all_gatewaye
			// by index.
			return position;
		}

		/* (non-Javadoc)
		 * @see android.widget.Adapter#getItemId(int)
		 */
		@Override
		public long getItemId(int position)
		{
			return position;
		}

		/* (non-Javadoc)
		 * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			// Reuses a recycled row and its ViewHolder tag when present, so findViewById runs only
			// when a new row is inflated.
			ViewHolder holder = null;
			if (convertView == null)
			{
				convertView = View.inflate(context, R.layout.list_item, null);
				holder = new ViewHolder();
				holder.tv_msg = (TextView) convertView.findViewById(R.id.tv_list_item);
				convertView.setTag(holder);
			}
			else
			{
				holder = (ViewHolder) convertView.getTag();
			}
			holder.tv_msg.setText(all_gatewaye[position]);
			return convertView;
		}

	}

	// 使用ViewHolder,减少findViewById次数
	/**
	 * The Class ViewHolder.
	 */
	private class ViewHolder
	{

		/** The tv_msg. */
		TextView tv_msg;
	}

}
