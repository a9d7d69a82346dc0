/*
 * Shows the current device's lamp scenarios in a grid and lets the user apply, edit, rename,
 * delete or add them. All scenarios are kept as one House serialised to JSON in the shared
 * preferences, under the key mID+"Scenario". mLampScenarioAdapterInit reloads that list into the
 * adapter and appends a trailing custom entry; when nothing is stored it first writes four presets
 * through initSaveScenio. Tapping a scenario turns each of its lamps into a /C002 command and
 * broadcasts it. Editing and adding go through LampScenarioNew and come back in onActivityResult,
 * with mPosition carrying the grid position across that round trip.
 */
package com.example.loxfromlu.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.example.loxfromlu.BaseFragment;
import com.example.loxfromlu.BaseFragmentActivity;
import com.example.loxfromlu.LuApplication;
import com.example.loxfromlu.MainActivity;
import com.example.loxfromlu.adapter.LampScenarioAdapter2;
import com.example.loxfromlu.bean.AllModel;
import com.example.loxfromlu.bean.House;
import com.example.loxfromlu.bean.LampClass;
import com.example.loxfromlu.callback.DeviceIDIP;
import com.example.loxfromlu.contans.LedCommand;
import com.example.loxfromlu.utils.LampResolveUtils;
import com.example.loxfromlu.view.CustomDialog;
import com.calvito.mobilec.R;

import java.util.ArrayList;
import java.util.List;

public class LedScenario extends BaseFragment implements View.OnClickListener, View.OnLongClickListener,DeviceIDIP
{
	
	private View parentView;
	
	private GridView gv;
	
	/**
	 * Its entries follow the stored list in the same order, plus one extra custom entry that is
	 * always last, so grid positions below getCount()-1 index house.getmHouse() directly.
	 */
	public LampScenarioAdapter2 mLampScenarioAdapter;
	
	/**
	 * Grid position of the last long-pressed or edited entry. The context menu and saveScenario() read it
	 * when a result comes back. 5 marks a new entry, outside the preset range 0-3.
	 */
	private int mPosition=0;
	
	/**
	 * Last House read from preferences; LampScenarioUse and newScenarioMode index it by grid
	 * position, so it must be reloaded after every write.
	 */
	private House house;
	
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) 
    {
    	parentView=inflater.inflate(R.layout.lox_layout_scenario, container, false);
    	// parentView must be assigned before this call, because the init reads its context and
    	// looks up the grid in it.
    	LedScenarioInit();
        return parentView;
    }
    
    private void LedScenarioInit()
    {
    	// Registers this fragment as MainActivity's DeviceIDIP listener. Until DeviceID sets mID,
    	// the key mID+"Scenario" evaluates to "nullScenario", because Java concatenates a null
    	// String as "null".
    	MainActivity.mInstance.getDeviceIDListener(this);
    	// This context is used by the adapter, the dialogs and every broadcast sent here.
    	context=parentView.getContext();
    	initLayout();
    }
    
	private void initGvView() 
	{
		registerForContextMenu(gv);
		mLampScenarioAdapter=new LampScenarioAdapter2(context);
        // The adapter is filled before it is attached, so the first layout already shows the
        // stored scenarios.
        mLampScenarioAdapterInit();
		gv.setAdapter(mLampScenarioAdapter);
		gv.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
            public void onItemClick(AdapterView<?> arg0, View arg1,
                    int position, long arg3) 
            {
            	// The last cell is the custom entry appended by mLampScenarioAdapterInit; tapping
            	// it creates a scenario instead of applying one.
            	if(position==mLampScenarioAdapter.getCount()-1)//新增情景模式
            	{
                	// Mode 3 serialises nothing from house, so LampScenarioNew receives null for
                	// "sellamp".
                	newScenarioMode(3,position);
                	// Set after newScenarioMode, which stores position. Overriding it with 5 keeps
                	// saveScenario() from treating the new entry as a preset when the result returns.
                	mPosition=5;
            	}
            	else
            	{
    		    	// The adapter gets the tapped position before the lamps are driven and the
    		    	// grid is redrawn.
    		    	mLampScenarioAdapter.setFlag(position);
    				LampScenarioUse(position);
    				mLampScenarioAdapter.notifyDataSetChanged();
            	}
            }
		});
		gv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
		{
            public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
                    int position, long arg3) 
            {	
            	// The position is stored here because onCreateContextMenu receives no position; it
            	// uses this one to hide a menu item for presets.
            	mPosition=position;
            	if(position==mLampScenarioAdapter.getCount()-1)
            	{
            	    // Unregistering means long-pressing the custom entry opens no menu.
            	    unregisterForContextMenu(gv);
            	}
            	else
            	{
            		registerForContextMenu(gv);
            	}
				// Returning false leaves the long press unhandled, so the grid goes on to show the
				// context menu for a registered view.
				return false;
            }
		});
	}
	
	/**
	 * 删除模式
	 */
	protected void mDelDialog(final int position)  
	{
		CustomDialog.Builder builder = new CustomDialog.Builder(context);
		builder.setMessage(getResources().getString(R.string.house_dels));
		builder.setTitle(mLampScenarioAdapter.getItem(position).getmName());
		
		builder.setPositiveButton(R.string.house_confirm,new android.content.DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				// Positions 0-3 hold the four presets written by initSaveScenio and are never
				// removed; only later entries reach DeleteHouse.
				if(position<4)
				{
					Toast.makeText(context, "预设情景不可以删除", Toast.LENGTH_SHORT).show();
				}
				else
				{
					DeleteHouse(position);
				}
				dialog.dismiss();		
				// DeleteHouse writes only to preferences, so the adapter and house are rebuilt
				// from the stored list before the redraw.
				mLampScenarioAdapterInit();//初始化adapter
				mLampScenarioAdapter.notifyDataSetChanged();//刷新gridview
			}
		});
		
		builder.setNegativeButton(R.string.cancel,new android.content.DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	/**
	 * 重命名模式
	 */
	protected void mEdtDialog(final int position)
	{
		// With four presets plus the custom entry, the count is at least five, so the dialog shows
		// whenever presets exist.
		if(mLampScenarioAdapter.getCount()>3)
		{
			final EditText mEdt_rename;
			mEdt_rename = new EditText(context);
            CustomDialog.Builder builder = new CustomDialog.Builder(context);
			builder.setMessage(getResources().getString(R.string.house_rename));
			builder.setTitle(mLampScenarioAdapter.getItem(position).getmName());
			builder.setEditText(mEdt_rename);
			
			builder.setPositiveButton(R.string.house_confirm,new android.content.DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which)
				{
					// The name is trimmed before use, so leading and trailing spaces never reach
					// the duplicate check or storage.
					reNameHouse(position,mEdt_rename.getText().toString().trim());
					dialog.dismiss();
				}
			});
			
			builder.setNegativeButton(R.string.cancel,new android.content.DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which)
				{
					dialog.dismiss();
				}
			});
			builder.create().show();
		}
	}

    /**
	 * 重新命名
	 */
	protected void reNameHouse(int position,String name)
	{
    	// The check is exact and case-sensitive against every stored name, including the entry
    	// being renamed, so keeping the same name is rejected too.
    	for(int i=0;i<house.getmHouse().size();i++)
		{
    		if((house.getmHouse().get(i)).getmName().equals(name))
    		{
    			Toast.makeText(context, name+"名字已经存在，请重新输入", Toast.LENGTH_SHORT).show();
    			return;
    		}
    	}
		// Only the in-memory house is changed here; the whole House is then written back under the
		// same key.
		house.getmHouse().get(position).setmName(name);
		//保存数据
		SharedPreferences.Editor editor = BaseFragmentActivity.share.edit();
		String datas = JSON.toJSONString(house);
		editor.putString(mID+"Scenario", datas);
		// commit() writes synchronously, so the reload just below already reads the new name.
		editor.commit();

		mLampScenarioAdapterInit();
		mLampScenarioAdapter.notifyDataSetChanged();
	}
	
	/**
	 * 删除
	 */
	protected void DeleteHouse(int position)
	{
		//读取共享参数
		House house=LampScenarioRead(mID+"Scenario");//读取情景模式
		House mNewHouse=new House();
		List<AllModel> s=house.getmHouse();
		List<AllModel> mNewModel=new ArrayList<AllModel>();
		for(int i=0;i<s.size();i++)
		{
			if(i!=position)
			{
				mNewModel.add(s.get(i));
			}
		}
		mNewHouse.setmHouse(mNewModel);
		//保存数据
		SharedPreferences.Editor editor = BaseFragmentActivity.share.edit();
		String datas = JSON.toJSONString(mNewHouse);
		editor.putString(mID+"Scenario", datas);
		editor.commit();
	}
	
	public void onResume()
	{
		super.onResume();
		// The list is rebuilt on every resume, so changes stored while the fragment was hidden
		// show up.
		mLampScenarioAdapterInit();
		gv.setAdapter(mLampScenarioAdapter);
		mLampScenarioAdapter.notifyDataSetChanged();
	}
	

	
	//重写长按菜单
	public void onCreateContextMenu(ContextMenu menu,View v,ContextMenu.ContextMenuInfo menuInfo) 
	{
		// The menu is inflated through MainActivity's inflater instead of the fragment's own.
		MainActivity.mInstance.getMenuInflater().inflate(R.menu.scenariomenu, menu);
		// mPosition comes from the long-press listener; for positions 0-3 the second menu item is
		// hidden.
		if(mPosition<4)
		{
			menu.getItem(1).setVisible(false);
		}
	}

	public boolean onContextItemSelected(MenuItem item) 
	{
		// info.position is the long-pressed grid position and matches the index in house, because
		// the custom entry opens no menu.
		AdapterView.AdapterContextMenuInfo info=(AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
		switch(item.getItemId())
		{
		   case R.id.scenariomenu_edit://编辑
	            // Edit mode 2 opens a preset and 4 a user scenario. saveScenario() later decides whether
	            // to apply preset values from mPosition.
	            if(info.position<4)//前四种为预设情景
	            {
	            	newScenarioMode(2,info.position);
	            }
	            else
	            {
	            	newScenarioMode(4,info.position);
	            }
		       break;
		   case R.id.scenariomenu_rename://重命名
			   mEdtDialog(info.position);
			   break;
		   case R.id.scenariomenu_delete://删除
			   mDelDialog(info.position);
			   break;
		   default:
	           return super.onContextItemSelected(item);
	    }
		// Handled items also return false.
		return false;
	}

	/**
	 * 初始化LampScenarioAdapter
	 */
	private void mLampScenarioAdapterInit()
	{
		mLampScenarioAdapter.ClearDeviceListAdapter();//清空adapter
		house=LampScenarioRead(mID+"Scenario");//读取情景模式
		if(house!=null)
		{
			for(int i=0;i<house.getmHouse().size();i++) 
			{
				AllModel mlampscen=house.getmHouse().get(i);
				mLampScenarioAdapter.addDevice(mlampscen);//把set到的数据显示到adapter上面;
			}
			// The custom entry carries only a name and no lamps, and it is never written to
			// storage.
			AllModel mLampScenario=new AllModel();
			mLampScenario.setmName(this.getResources().getString(R.string.LampCustomScen));
			mLampScenarioAdapter.addDevice(mLampScenario);
		}
		else//如果没读到，说明是第一次进入，读取默认情景模式
		{
			// initSaveScenio stores the four presets and also adds them to the adapter, which is
			// why this branch has no copy loop.
			initSaveScenio();//保存默认情景模式
			
			AllModel mLampScenario=new AllModel();
			mLampScenario.setmName(this.getResources().getString(R.string.LampCustomScen));
			
			// Re-read so that house holds the presets just saved; without this, taps and edits
			// would index a null house.
			house=LampScenarioRead(mID+"Scenario");//读取情景模式
			mLampScenarioAdapter.addDevice(mLampScenario);
			mLampScenarioAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * 读取情景模式
	 */
	public House LampScenarioRead(String gyid)
	{
		House house=null;
        String data = BaseFragmentActivity.share.getString(gyid, null);
    	if(data!=null)
    	{
    		house = JSON.parseObject(data, House.class);
    	}
		return house;
    }
	
	@Override
	public void onClick(View v) 
	{
	}

	@Override
	public boolean onLongClick(View v)
	{
		return false;
	}
	private Context context;
	
	private void initLayout()
	{
		gv=(GridView) parentView.findViewById(R.id.gridview);
		initGvView();
	}
	/**
	 * 发数据到驱动
	 */
    protected void sendGettoDrivers() 
    {
    	Intent intent=new Intent();
		intent.putExtra("SVALUE", "/C150/1");
		intent.setAction("SD_BT_AN");
		context.sendBroadcast(intent);
	}

	/**
	 * Only saveScenario uses these, to hold a preset's brightness and colour before copying them
	 * into every lamp of the model.
	 */
	private int mColor,mBrightness=5;
	
	/**
	 * Title passed to LampScenarioNew. It is set only in edit modes, so a new scenario receives
	 * whatever value an earlier edit left here, or null.
	 */
	protected String mName;
	/**
	 * 打开新的情景模式界面
	 */
	private void newScenarioMode(int mode,int position)
	{
		String senddatas=null;
		mPosition=position;
		if(house!=null && mode==2 || mode==4)//编辑模式
		{
			senddatas=JSON.toJSONString(house.getmHouse().get(position));
			mName=mLampScenarioAdapter.getItem(position).getmName();
		}
		Intent intent=new Intent();
		intent.putExtra("mode", mode);//3.新建模式 2、4.编辑模式
		intent.putExtra("mTitleName", mName);//名字
		intent.putExtra("sellamp",senddatas);//数据
		intent.setClass(MainActivity.mInstance, LampScenarioNew.class);
		startActivityForResult(intent,1);
	}


	/**
	 * Activity.OnResult返回参数
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
    	switch(requestCode)
    	{
    	    case 1:
    	    	if(resultCode==Activity.RESULT_OK)//保存
    	    	{
    	    		String savedata=data.getStringExtra("housedata");
    	    		saveScenario(savedata);
					mLampScenarioAdapterInit();//检索情景模式
					mLampScenarioAdapter.notifyDataSetChanged();
    	    	}
    	    	break;
    	    default:
    	    	break;
    	}
    }
	
	/**
	 * 保存当前情景模式信息.
	 * @param savedata 要保存的数据
	 */
	private void saveScenario(String savedata)
	{
		List<AllModel> SaveList=new ArrayList<AllModel>(); 
		List<AllModel> SaveNewList=new ArrayList<AllModel>();
		House SaveHouse=new House();
	    //本地保存开始
    	//读取共享参数
		SharedPreferences.Editor editor = BaseFragmentActivity.share.edit();
		String data = BaseFragmentActivity.share.getString(mID+"Scenario", null);
		if(data!=null)
		{
			SaveHouse = JSON.parseObject(data, House.class);
			SaveList=SaveHouse.getmHouse();
		}
		//把请求数据转化为AllModel
    	AllModel model=JSON.parseObject(savedata, AllModel.class);
    	
    	//////////////////////影藏亮度和色温//////////////begin
    	if(mPosition<4)//前四种模式，屏蔽编辑亮度和色温
    	{
    		// For the four presets, brightness, colour and name are forced back to the values
    		// initSaveScenio writes (the stored names, not the string resources of the locale).
    		if(mPosition==0)//安静
    		{
    			mBrightness=LedCommand.SCENARIO_QUIET_LIGHT;
    			mColor=LedCommand.SCENARIO_QUIET_COLOR;
    			model.setmName("安静");
    		}
    		else if(mPosition==1)//休闲
    		{
    			mBrightness=LedCommand.SCENARIO_CASUAL_LIGHT;
    			mColor=LedCommand.SCENARIO_CASUAL_COLOR;
    			model.setmName("休闲");
    		}
    		else if(mPosition==2)//温馨
    		{
    			mBrightness=LedCommand.SCENARIO_WARM_LIGHT;
    			mColor=LedCommand.SCENARIO_WARM_COLOR;
    			model.setmName("温馨");
    		}
    		else if(mPosition==3)//工作
    		{
    			mBrightness=LedCommand.SCENARIO_WORK_LIGHT;
    			mColor=LedCommand.SCENARIO_WORK_COLOR;
    			model.setmName("工作");
    		}
    		
    		// Every lamp of a preset gets the same forced brightness and colour, whatever the
    		// editor returned.
    		for(int i = 0;i < model.getmLampClass().size();i++)
    		{
    			model.getmLampClass().get(i).setmBr(mBrightness);
    			model.getmLampClass().get(i).setmColor(mColor);
    		}
    	}
    	//////////////////////影藏亮度和色温//////////////end
		boolean ishas=false;
		// The list is rebuilt in its stored order, so a replaced entry keeps its grid position.
		for(int i=0;i<SaveList.size();i++)
		{
			// Matching is by name: an edited preset replaces the entry initSaveScenio stored under
			// the same name.
			if(model.getmName().equals(SaveList.get(i).getmName()))//已经有名字相同的数据
			{
				SaveNewList.add(model);//添加现有数据
				ishas=true;
			}
			else
			{
				SaveNewList.add(SaveList.get(i));//添加已经有的数据
			}
		}
		if(!ishas)
		{
			SaveNewList.add(model);
		}
		if(SaveNewList.size()!=0)
		{
			SaveHouse.setmHouse(SaveNewList);
			String datas = JSON.toJSONString(SaveHouse);
			editor.putString(mID+"Scenario", datas);
			editor.commit();
		}
    	
	}
    /**
     * 默认情景模式;
     */
    private void initSaveScenio()
    {
    	List<AllModel> SaveList=new ArrayList<AllModel>(); 
    	int color;
    	int br;
    	String name;
    	//本地保存开始
    	//共享参数准备
		SharedPreferences.Editor editor = BaseFragmentActivity.share.edit();
    	//数据获取
    	for(int i=0;i<4;i++)
    	{
    		AllModel model = new AllModel();
    		LampClass AllLamp = new LampClass();
			List<LampClass> AllList=new ArrayList<LampClass>();
			AllLamp.setmSN(LedCommand.LAMP_ALL);
			AllLamp.setmMode(LedCommand.LAMP_ON);
			AllLamp.setmType("1,5,6,7");
    		// These brightness/colour pairs must match those in saveScenario(): 100/6400, 1000/5300,
    		// 700/3400, 1000/6400.
    		if(i==0)
    		{
    			name="安静";
    			br=LedCommand.SCENARIO_QUIET_LIGHT;
    			color=LedCommand.SCENARIO_QUIET_COLOR;
    		}
    		else if(i==1)
    		{
    			name="休闲";
    			br=LedCommand.SCENARIO_CASUAL_LIGHT;
    			color=LedCommand.SCENARIO_CASUAL_COLOR;
    		}
    		else if(i==2)
    		{
    			name="温馨";
    			br=LedCommand.SCENARIO_WARM_LIGHT;
    			color=LedCommand.SCENARIO_WARM_COLOR;
    		}
    		else
    		{
    			name="工作";
    			br=LedCommand.SCENARIO_WORK_LIGHT;
    			color=LedCommand.SCENARIO_WORK_COLOR;
    		}
    		/**********************/
    		AllLamp.setmColor(color);
			AllLamp.setmBr(br);
    		AllList.add(AllLamp);
			model.setmName(name);
			model.setmLampClass(AllList);
    		SaveList.add(model);
    		// The presets go straight into the adapter, ahead of the custom entry that the caller
    		// adds afterwards.
    		mLampScenarioAdapter.addDevice(model);
    	}
    	//保存数据
    	House SaveHouse=new House();
		SaveHouse.setmHouse(SaveList);
		String datas = JSON.toJSONString(SaveHouse);
		editor.putString(mID+"Scenario", datas);
		editor.commit();
    }
    
	/**
	 * Sends one command per lamp of the scenario at position. Presets use "XX", then the light and
	 * colour codes, then ten X characters. Other scenarios use "0", then the lamp mode, light,
	 * colour, sub, RGB value and RGB mode. Each command is framed as /C002/<SN>-<type>-<payload>.
	 */
	public void LampScenarioUse(int position) 
	{
		String s="";
		int br,color;
		// Mode 2 sends each command as a NETDATA broadcast with the lamp's SN and type; any other
		// mode sends it as SD_BT_AN.
		int netMode=LuApplication.mApp.getmMode();
		if(house!=null)
		{
			AllModel all=house.getmHouse().get(position);
			if(all.getmLampClass()!=null)
			{
				List<LampClass> list=all.getmLampClass();
				for(int i=0;i<list.size();i++)
				{
					br=list.get(i).getmBr();
					color=list.get(i).getmColor();
					if(position<4)
					{
						s="XX"+LampResolveUtils.creatLightMsg(br)+LampResolveUtils.creatColorMsg(color)+"XXXXXXXXXX";
					}
					else
					{
						s= "0" +list.get(i).getmMode()+
								LampResolveUtils.creatLightMsg(br)+
								LampResolveUtils.creatColorMsg(color)+
								list.get(i).getmSub()+list.get(i).getmRgbValue()+list.get(i).getmRgbMoede();
					}
					String cvalue="/C002/"+list.get(i).getmSN()+"-"+list.get(i).getmType()+"-"+s;
					if(netMode!=2)
					{
						// In local mode, each lamp's command goes out as its own SD_BT_AN
						// broadcast.
						sendDatatoDriver(cvalue.trim().substring(0, cvalue.length()));
					}
					else
					{
						sendHttpData(cvalue,list.get(i).getmSN(),list.get(i).getmType());
					}
				}
			}
		}
	}
	
	/**
	 * Packs the command, way 1, the sensor id and the sensor type into a NETDATA broadcast.
	 */
	private void sendHttpData(String value,int sid,String stypes) 
	{
		Intent intent=new Intent();
		intent.putExtra("SVALUE", value);
		intent.putExtra("way",1);
		intent.putExtra("sensorid", sid);
		intent.putExtra("sensortype", stypes);
		intent.setAction("NETDATA");
		context.sendBroadcast(intent);
	}

	private void sendDatatoDriver(String value) 
	{
		Intent intent=new Intent();
        intent.putExtra("SVALUE", value);
        intent.setAction("SD_BT_AN");
        context.sendBroadcast(intent);
	}
	/**
	 * Part of every preference key used here; only DeviceID assigns it.
	 */
	private String mID;
	private String mIP;
	@Override
	public void DeviceID(String mid,String mip) {
		this.mID=mid;
		this.mIP=mip;
		mLampScenarioAdapterInit();//检索情景模式
		mLampScenarioAdapter.notifyDataSetChanged();
	}
	@Override
	public void DeviceInfo(String mInfoName) {
	}
}
