/*
 * Lists the lamps of one room and sends control commands for them as broadcasts. initView
 * registers the activity with MainActivity.mInstance as its DeviceListener, then initData reads
 * id, ip and the room JSON from the intent and broadcasts a request. Lamp lists that arrive in
 * onLamps are filtered by MAC against the room JSON and loaded into the adapter. Each group row
 * shows a lamp's name, brightness, warm or cold tone and an on/off icon that toggles it, and its
 * single child holds brightness and colour-temperature sliders. While a slider is held, a thread
 * polls every 200 ms and sends changed values, and every command goes out with action SD_BT_AN
 * carrying the device id and ip.
 */
package com.example.loxfromlu.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.example.loxfromlu.MainActivity;
import com.example.loxfromlu.bean.AllModel;
import com.example.loxfromlu.bean.DeviceInfo;
import com.example.loxfromlu.bean.LampClass;
import com.example.loxfromlu.callback.DeviceListener;
import com.example.loxfromlu.contans.LedCommand;
import com.example.loxfromlu.utils.LampResolveUtils;
import com.calvito.mobilec.R;

import java.util.ArrayList;
import java.util.List;

public class MyhouseAvtivity extends FragmentActivity implements DeviceListener {
    
        private ExpandableListView exList;
        private ExAdapter adapter;
        private String ip;
        private String id;
        /**
         * Shared between the UI-thread slider listeners and the polling thread, hence volatile; it
         * is true only between a slider's touch start and touch stop.
         */
        private volatile boolean mTick = false;
        private List<LampClass> mLamps = new ArrayList<LampClass>();
        /**
         * Room JSON from the "housedata" extra, parsed again on every lamp update in filterLamps.
         */
        private String sModel;

        @Override
        protected void onCreate(Bundle arg0) {
                super.onCreate(arg0);
                // initView must run first, so the listener and exList exist before initData's
                // request goes out.
                initView();
                initData();
        }
        private void initData() {
                Intent it = getIntent();
                id = it.getStringExtra("id");
                ip = it.getStringExtra("ip");
                sModel = it.getStringExtra("housedata");
                // The request uses the same action and extras layout as lamp commands, with a
                // fixed value in place of a lamp payload.
                sendGettoDrivers(id, ip);
                
        }
        private void initView() {
                setContentView(R.layout.light);
                exList = (ExpandableListView)findViewById(R.id.ligth_elist);
                // Registers this activity so device callbacks such as onLamps are delivered here.
                MainActivity.mInstance.setDeviceListener(this);
                TextView tv1 = (TextView)findViewById(R.id.pageback_text);
                tv1.setText("我的房间");
        }
        protected void sendGettoDrivers(String id2, String ip2) {
                Intent it = new Intent();
                it.putExtra("SVALUE", "/C150/1");
                it.putExtra("ID", id2);
                it.putExtra("IP", ip2);
                it.setAction("SD_BT_AN");
                sendBroadcast(it);
                
        }
        @Override
        public void onDeviceInfo() {
                
        }
        @Override
        public void onDeviceList(DeviceInfo list, int mode) {
                
        }
        @Override
        public void onLamps(List<LampClass> lamps) {
                //刷新灯数据
                if(adapter == null){
                        adapter = new ExAdapter(this);
                        exList.setAdapter(adapter);
                        exList.setGroupIndicator(null);
                        exList.setDivider(null);
                }
                // clearData followed by addData swaps the adapter's list reference for the
                // filtered one, and notifyDataSetChanged redraws the rows.
                adapter.clearData();
                adapter.addData(filterLamps(lamps));
                adapter.notifyDataSetChanged();
        }
        /**
         * 过滤房间的灯，只显示符合初始化数据的灯
         */
        private List<LampClass> filterLamps(List<LampClass> lamps) {
                List<LampClass> tempLs = new ArrayList<LampClass>();
                List<LampClass> valueLamps = new ArrayList<LampClass>();
                AllModel am = JSON.parseObject(sModel, AllModel.class);
                List<LampClass> ls = am.getmLampClass();
                for (int i = 0; i < lamps.size(); i++) {
                        String mac = lamps.get(i).getmMac();
                        for(LampClass lm:ls){
                                if(lm.getmMac().equals(mac)){
                                        valueLamps.add(lamps.get(i));
                                        break;
                                }
                        }
                }
		return valueLamps;
        }
        @Override
        public void onNotDevice() {
                
        }

        
        /**
         * One group per lamp, each with exactly one child. mBrightness and mLedColor hold the
         * latest slider values, lcheck and ccheck the group index of the slider last moved, and
         * lc, mLBar and mCBar the row bound most recently.
         */
        class ExAdapter extends BaseExpandableListAdapter{
                MyhouseAvtivity activity;
                /**
                 * Defaults are the slider minimums: brightness 5 (tenths of a percent) and colour
                 * temperature 3000.
                 */
                private int mBrightness = 5;
                private int mLedColor = 3000;
                private int mLedRGB = Color.argb(255, 255, 255, 255);
                private SeekBar mLBar,mCBar;
                private int lcheck,ccheck;
                private List<LampClass> mELamps = new ArrayList<LampClass>();
                private LampClass lc;
                private boolean switchon = true;
                /**
                 * The newest polling thread. An older thread sees mSender != this at its next
                 * check and ends, so only one keeps sending.
                 */
                private volatile Thread mSender;
                public ExAdapter(MyhouseAvtivity activity) {
                        this.activity = activity;
                }
                public void addData(List<LampClass> mlamps) {
                        mELamps = mlamps;
                }
                public void clearData() {
                        mELamps = null;
                }
                @Override
                public View getGroupView(final int groupPosition, boolean isExpanded,
                                View convertView, ViewGroup parent) {
                        View v = convertView;
                        // lc is overwritten each time a group row is bound, so it only reflects
                        // the last row drawn.
                        lc = mELamps.get(groupPosition);
                        if(v == null){
                                LayoutInflater li = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                                v = li.inflate(R.layout.lightex, null);
                        }
                           TextView t1 = (TextView)v.findViewById(R.id.light_pname);
                           TextView t2 = (TextView)v.findViewById(R.id.light_percent);
                           TextView t3 = (TextView)v.findViewById(R.id.light_state);
                           ImageView iv = (ImageView)v.findViewById(R.id.light_picon);
                           //注意亮度要除以10显示，一位小数
                           t1.setText(lc.getmName());
                           // mBr is in tenths of a percent: 5 shows "0.5%", and 125 shows "12.5%".
                           if(lc.getmBr() < 10){
                                   t2.setText("亮度: 0." + lc.getmBr() + "%");
                           }else{
                                   t2.setText("亮度: " + lc.getmBr() /10+"."+lc.getmBr() %10+"%");
                           }
                           if(lc.getmMode() == LedCommand.LAMP_OFF){
                                   iv.setBackgroundResource(R.drawable.light_off);
                           }else{
                                   iv.setBackgroundResource(R.drawable.light_on);
                           }
                           // Tones below 4700 show as warm and 4700 or more as cold. For example,
                           // 4699 shows warm and 4700 shows cold.
                           if(lc.getmColor() < 4700){
                                   t3.setText("暖");
                           }else
                           {
                                   t3.setText("冷");
                           }
                           iv.setOnClickListener(new View.OnClickListener(){
                                   public void onClick(View v){
                                           // A click sends the opposite of this lamp's state: a
                                           // lamp in mode 1 (off) is switched on (mode 2), any
                                           // other is switched off, and its mode is kept until the
                                           // next lamp data.
                                           switchon = mELamps.get(groupPosition).getmMode() == LedCommand.LAMP_OFF;
                                           if(switchon == true){
                                                   v.setBackgroundResource(R.drawable.light_on);
                                                   sendSwitchValue(groupPosition,LedCommand.LAMP_ON);
                                           }else{
                                                   v.setBackgroundResource(R.drawable.light_off);
                                                   sendSwitchValue(groupPosition,LedCommand.LAMP_OFF);
                                           }
                                           mELamps.get(groupPosition).setmMode(switchon ? LedCommand.LAMP_ON : LedCommand.LAMP_OFF);
                                   }
                           });
                        return v;
                }
                @Override
                public long getGroupId(int groupPosition) {
        
                        // Ids are the positions themselves, which hasStableIds reports as stable.
                        return groupPosition;
                }
                @Override
                public Object getGroup(int groupPosition) {
                       return mELamps.get(groupPosition);
                }
                @Override
                public int getGroupCount() {
                        return mELamps.size();
                }
                @Override
                public View getChildView(int groupPosition, int childPosition,
                                boolean isLastChild, View convertView, ViewGroup parent) {
                        
                         View v = convertView;
                         if(v == null){
                                 LayoutInflater li = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                                 v = li.inflate(R.layout.light_childitem, null);
                         }
                         
                         // Brightness progress 0..995 maps to mBr 5..1000 by adding 5, and colour
                         // progress 0..3400 maps to 3000..6400 by adding 3000. For example, mBr
                         // 125 sets progress 120, and colour 4700 sets progress 1700.
                         mLBar = (SeekBar)v.findViewById(R.id.light_child_lbar);
                         mCBar = (SeekBar)v.findViewById(R.id.light_child_cbar);
                         mLBar.setMax(995);//设置最大值
                         mCBar.setMax(3400);
                         mLBar.setProgress(mELamps.get(groupPosition).getmBr()-5); //原理是除以10后的
                         mCBar.setProgress(mELamps.get(groupPosition).getmColor()-3000);
                         mLBar.setOnSeekBarChangeListener(new mBrightnessListener());
                         mCBar.setOnSeekBarChangeListener(new mColorListener());
                         // The tag carries the group index, so a listener knows which lamp a
                         // slider belongs to.
                         mLBar.setTag(groupPosition);
                         mCBar.setTag(groupPosition);
                         return v;
                }
                @Override
                public long getChildId(int groupPosition, int childPosition) {
                        // The child id is the child position, always 0 since each group has one
                        // child.
                        return childPosition;
                }
                @Override
                public Object getChild(int groupPosition, int childPosition) {
                	 // The child is the lamp itself, the same object that getGroup returns.
                	 return mELamps.get(groupPosition);
                }
                @Override
                public int getChildrenCount(int groupPosition) {
                        return 1;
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
                 * 创建一个定时发送数据的线程
                 */
                public void mTimetask(final byte type){
                        // Polls every 200 ms while mTick is true and it is the latest thread started
                        // here, and sends only when the value has changed since the last send. mTemp
                        // starts at 0, below any slider value, so the first tick after a touch always
                        // sends.
                        Thread mThread = new Thread(){
                                @Override
                                public void run() {
                                        int mTemp = 0;
                                        while(mTick && mSender == this){
                                                try {
                                                        sleep(200);
                                                        switch(type){
                                                        case LedCommand.LCMD_CONSTRAST://亮度
                                                                if(mTemp != mBrightness){
                                                                        mTemp = mBrightness;
                                                                        sendContrastValue();
                                                                }
                                                                break;
                                                        case LedCommand.LCMD_RGB://颜色
                                                                if(mTemp != mLedRGB){
                                                                        mTemp = mLedRGB;
                                                                }
                                                                break;
                                                        case LedCommand.LCMD_COLORK://色温
                                                                if(mTemp != mLedColor){
                                                                        mTemp = mLedColor;
                                                                        sendTColorValue();
                                                                }
                                                                break;
                                                        }
                                                } catch (InterruptedException e) {
                                                        e.printStackTrace();
                                                }
                                        }
                                }
                        };
                        // mSender is set before start, so the new thread's loop condition holds
                        // from its first check while any previous thread fails its own check and
                        // exits.
                        mSender = mThread;
                        mThread.start();
                }
                 /**
                  * Sends the brightness of the lamp at lcheck. The payload wraps the
                  * LampResolveUtils encoding of mBrightness in fixed X placeholders, inside a
                  * message of the form /C002/SN-type-payload.
                  */
                 private void sendContrastValue() {
                         //灯包
                         String s = "XX"+ LampResolveUtils.creatLightMsg(mBrightness)+"XXXX";
                         String sendvalue = "/C002/" + mELamps.get(lcheck).getmSN() + "-" +mELamps.get(lcheck).getmType() +  "-" +s;
                         sendDatatoDriver(sendvalue);
                 }
                 /**
                  * Sends the colour temperature of the lamp at ccheck, with the encoded mLedColor
                  * placed after six X placeholders in the same /C002/SN-type-payload form.
                  */
                 private void sendTColorValue() {
                         //灯包
                         String s = "XXXXXX"+ LampResolveUtils.creatColorMsg(mLedColor);
                         String sendvalue = "/C002/" + mELamps.get(ccheck).getmSN() + "-" +mELamps.get(ccheck).getmType() +  "-" +s;
                         sendDatatoDriver(sendvalue);
                 }
                 /**
                  * The payload is "0", then the mode number, then eight X placeholders, addressed
                  * by the lamp at index dex.
                  */
                 private void sendSwitchValue(int dex,int mode) {
                         //灯包
                         String s = "0"+mode+"XXXXXXXX";
                         String sendvalue = "/C002/" + mELamps.get(dex).getmSN() + "-" +mELamps.get(dex).getmType() +  "-" +s;
                         sendDatatoDriver(sendvalue);
                 }
                 class mColorListener implements SeekBar.OnSeekBarChangeListener{
                         @Override
                         public void onProgressChanged(SeekBar seekBar, int progress,
                                         boolean fromUser) {
                                 if(fromUser){
                                         // For example, progress 1700 gives 4700, which the row
                                         // labels cold. Only user drags update the value, so
                                         // setProgress in getChildView leaves it unchanged.
                                         mLedColor = progress+3000;
                                         ccheck = (Integer) seekBar.getTag();
                                 }
                         }
                         @Override
                         public void onStartTrackingTouch(SeekBar seekBar) {
                                 // mTick is set before the thread starts, so its loop is entered.
                                 mTick = true;
                                 mTimetask(LedCommand.LCMD_COLORK);
                         }
         
                         @Override
                         public void onStopTrackingTouch(SeekBar seekBar) {
                                 // The thread checks mTick only after each sleep, so a change made
                                 // in the last interval is still sent once before it stops.
                                 mTick = false;
                         }
                 }
                 class mBrightnessListener implements SeekBar.OnSeekBarChangeListener{
        
                         @Override
                         public void onProgressChanged(SeekBar seekBar, int progress,
                                         boolean fromUser) {
                              if(fromUser){
                                      // For example, progress 120 gives 125, which the row shows
                                      // as 12.5%.
                                      mBrightness = progress+5;
                                      lcheck = (Integer) seekBar.getTag();
                              }
                         }

                         @Override
                         public void onStartTrackingTouch(SeekBar seekBar) {
                                 // Starting a touch starts a new polling thread and makes any
                                 // earlier one stop.
                                 mTick = true;
                                 mTimetask(LedCommand.LCMD_CONSTRAST);
                         }
         
                         @Override
                         public void onStopTrackingTouch(SeekBar seekBar) {
                                 mTick = false;
                         }
                 }
                 /**
                  * Every lamp command goes out as a broadcast carrying this room's id and ip, sent
                  * through the owning activity.
                  */
                 private void sendDatatoDriver(String s) {
                         Intent it = new Intent();
                         it.putExtra("SVALUE", s);
                         it.putExtra("ID", id);
                         it.putExtra("IP", ip);
                         it.setAction("SD_BT_AN");
                         activity.sendBroadcast(it);
                 }
                
        }
}
