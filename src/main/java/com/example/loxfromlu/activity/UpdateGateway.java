/*
 * Gateway firmware upgrade screen that checks a firmware package bundled with the app against the
 * selected gateway and then sends it to that gateway. processLogic reads the gateway's IP, ID and
 * preview info from the "select" extra and picks a model code. The confirm button starts
 * UpdateThread, which runs checkDate and then either streams the package over UDP itself (M10,
 * M11) or hands it to Upgrade (M20). Worker threads report back only through mHandler's message
 * codes, which drive the progress bar, the toasts and finish(). A separate scan can also list .bin
 * files from external storage in the ListView.
 */
package com.example.loxfromlu.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.loxfromlu.BaseFragmentActivity;
import com.example.loxfromlu.thread.Upgrade;
import com.example.loxfromlu.utils.FileUtils;
import com.example.loxfromlu.utils.Function;
import com.example.loxfromlu.utils.MD5Signature;
import com.example.loxfromlu.view.CircleProgressBar;
import com.calvito.mobilec.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 升级网关界面
 */
public class UpdateGateway extends BaseFragmentActivity {
	private ListView mLv;
	private GatewayAdapter mAdapter;
	private List<String> mUpdatas;
	private List<String> mDatapath;
	//选择升级方式
	private ImageView mOnlineSel,mLocalSel;
	//确定
	private ImageButton mConfirm;
	private int MODE_ONLINE = 0,MODE_LOCAL = 1;
	//接收网关应答的缓冲区
	private byte reply[] = new byte[9];
	/**
	 * Bound to local port 4006 in update with a 5 second timeout; every gateway reply is read into
	 * reply through it.
	 */
	private DatagramSocket receviceSocket;
	private String result;
	private int size;
	private byte[] sendBytes;
	/**
	 * Running checksum of one 1024-byte block; as a short it wraps past 32767, and only its low 16
	 * bits are sent.
	 */
	private short sum;
	/**
	 * Sending socket, bound to local port 6001 and reused if it already exists.
	 */
	private DatagramSocket socket;
	private CircleProgressBar progressBar;
	/**
	 * Count of blocks the gateway has acknowledged, read by handler message 3 to move the progress
	 * bar.
	 */
	private int sendsize;
	private String mIp;
	private String mId; // 网关ID
	/**
	 * Character 0 is the gateway state (checked against "i"), characters 2 to 4 are its version
	 * digits, and the text from index 12 on is its chip model.
	 */
	private String mStrPreInfo; // 网关的预览信息
	/**
	 * 1, 2 or 3 for M10, M11 or M20; it stays 0 when the model matches none of them.
	 */
	private int mSel;
	private LinearLayout mll_Updateway;
	private LinearLayout mll_mUpLocal;
	private LinearLayout mll_mUpRestart;
	private int mPosition;
	private String mSelect;
	/**
	 * Set by checkDate before it returns false; shown by handler message 4.
	 */
	private String mErrorInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		initView();

	}
	


	/**
	 * Walks the whole external storage tree on a worker thread, filling mUpdatas and mDatapath,
	 * then posts message 1 so the list refreshes on the UI thread; scan errors are ignored.
	 */
	private Thread InThread = new Thread() {

		@Override
		public void run() {
			Looper.prepare();
			File sdpath = Environment.getExternalStorageDirectory();
			try {
				printAllFile(sdpath);
			} catch (Exception e) {
			}
			mHandler.sendEmptyMessage(1);
		}

	};

	@Override
	protected void findViewById() {
		mLv = (ListView) findViewById(R.id.gw_list);
		progressBar = (CircleProgressBar) findViewById(R.id.circleProgressbar);
		mOnlineSel = (ImageView) findViewById(R.id.gw_uponline);
		mLocalSel = (ImageView) findViewById(R.id.gw_uplocal);
		mConfirm = (ImageButton) findViewById(R.id.gw_confirm);
		mll_Updateway = (LinearLayout) findViewById(R.id.gw_updateway);
		mll_mUpLocal = (LinearLayout) findViewById(R.id.gw_lluplocal);
		mll_mUpRestart = (LinearLayout) findViewById(R.id.gw_uprestart);
	}

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_updategw);
	}

	@Override
	protected void processLogic() {
		mUpdatas = new ArrayList<String>();
		mDatapath = new ArrayList<String>();
		mSelect = getIntent().getStringExtra("select");
		// The extra must hold at least three comma-separated fields in the order IP, ID, preview
		// info, or the indexing below throws.
		String[] mSelects = mSelect.split(",");
		mStrPreInfo = mSelects[2];
		mId = mSelects[1];
		mIp = mSelects[0];
		mAdapter = new GatewayAdapter(this,mUpdatas);
		mLv.setAdapter(mAdapter);
		//获取一个状态
		selectUpdata(mStrPreInfo.substring(12));
		
	}
	
	/**
	 * 由不同更新包名字选择相应的更新模式
	 */
	private void selectUpdata(String selectdata) {
		// A model not listed here leaves mSel at 0.
		switch(selectdata){
		case "M10":
			mSel = 1;
			break;
		case "M11":
			mSel = 2;
			break;
		case "M20":
			mSel = 3;
			break;
		}
	}

	@Override
	protected void setListener() {
		//在线
		mOnlineSel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mOnlineSel.setBackgroundResource(R.drawable.lampselect_down);
				mLocalSel.setBackgroundResource(R.drawable.lampselect_up);
			}
		});
		//本地
		mLocalSel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mLocalSel.setBackgroundResource(R.drawable.lampselect_down);
				mOnlineSel.setBackgroundResource(R.drawable.lampselect_up);
			}
		});
		//确认
		mConfirm.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
					// The confirm button always uses the model picked in processLogic; the online
					// and local selectors only change their images.
					selectUpWay(mSel);
			}
		});
	}

	@Override
	protected void getDataAgain() {
	}

	private void initView() {
		
	}

	protected void selectUpWay(int mode) {
		// A Thread object can be started only once, so this path can run once per activity
		// instance.
		UpdateThread.start();
		mll_Updateway.setVisibility(View.GONE);
		mll_mUpLocal.setVisibility(View.GONE);
		mll_mUpRestart.setVisibility(View.VISIBLE);
	}
	protected void localUp() {
		mll_mUpLocal.setVisibility(View.GONE);
		mll_mUpRestart.setVisibility(View.VISIBLE);
	}

	/**
	 * Shows the file names that printAllFile gathered, one row each, with a button per row.
	 */
	class GatewayAdapter extends BaseAdapter {

		private Context context;
		private List<String> list;

		public GatewayAdapter(Context context, List<String> list) {
			this.context = context;
			this.list = list;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertview, ViewGroup parent) {
			final ViewHolder holder;
			if(convertview == null){
				convertview = LayoutInflater.from(context).inflate(R.layout.gw_updateitem,null);
				holder = new ViewHolder();
				holder.tv = (TextView)convertview.findViewById(R.id.item_tv);
				holder.but = (ImageButton) convertview.findViewById(R.id.item_but);
				convertview.setTag(holder);
			}else{
				holder = (ViewHolder)convertview.getTag();
			}
			holder.tv.setText(list.get(position));
			holder.but.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The row index matches mDatapath too, because printAllFile adds a file's name
					// and path together.
					mPosition = position;
					localUp();
				}
			});
			return convertview;
		}

	}
	
	private class ViewHolder{
		private TextView tv;
		private ImageButton but;
	};
	@Override
	public View onCreateView(String name, Context context, AttributeSet attrs) {
		return super.onCreateView(name, context, attrs);
	}

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		// Set after the first progress report, so the total size is given to the progress bar only
		// once.
		private boolean sizeSet;
		
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				closeProgressDialog();
				mAdapter.notifyDataSetChanged(); // 更新列表
			} else if (msg.what == 2) {
				// 升级线程结束，不做处理
			} else if (msg.what == 3) {
				// Sent by update after each acknowledged block.
				progressBar.setProgressNotInUiThread(sendsize);
			} else if(msg.what == 4){
				Toast.makeText(UpdateGateway.this, mErrorInfo, Toast.LENGTH_SHORT).show();
				finish();
			}else if(msg.what == 5){
				
				String obj = (String) msg.obj;
				
				// Message 5 carries text: a completion notice, a failure message with no comma, or
				// a "sent,total" progress pair.
				if(obj.contains("完成")){
					Toast.makeText(UpdateGateway.this, "升级完成", Toast.LENGTH_SHORT).show();
					finish();
				}else if(!obj.contains(",")){
					// Upgrade reports a failure as text
					Toast.makeText(UpdateGateway.this, obj, Toast.LENGTH_SHORT).show();
					finish();
				}else{
	                    
	                    
	                    // For example "10,200" reports 10 sent out of 200; the total is applied
	                    // only on the first such report.
	                    String[] split = obj.split(",");
	                    int sendTotal = Integer.parseInt(split[0]);
	                    if(sizeSet){
	                                progressBar.setProgressNotInUiThread(sendTotal);
	                        
	                    }
	                    	
	                    else{
	                    	int totalSize = Integer.parseInt(split[1]);
	                    	progressBar.setSize(totalSize);
	                    	progressBar.setProgressNotInUiThread(sendTotal);
	                    	sizeSet = true;
	                    }
					
				}
	                    
	                
				
			}else{
				
                    // Reached with code 6 after update sends the end packet; it closes both
                    // sockets before finishing.
                    Toast.makeText(UpdateGateway.this, "升级完成", Toast.LENGTH_SHORT).show();
                    socket.close();
                    socket = null;
                    receviceSocket.close();
                    finish();
			
			}
		}
	};

	private void update(int rawpath) {
		// Broadcasts the start command with the gateway ID, then waits below for a reply
		// containing "/C104/".
		sendDatatoDriver("/C103/" + mId);
		try {
			if (socket == null) {
				socket = new DatagramSocket(6001);
			}
			if (receviceSocket == null) {
				receviceSocket = new DatagramSocket(4006);
				receviceSocket.setSoTimeout(5000);
			}
			DatagramPacket dp;
			DatagramPacket dpReceive = new DatagramPacket(reply, reply.length);
			// Each receive waits up to 5 seconds, then throws, and the catch below reports the
			// failure; any other reply is discarded and the wait goes on.
			do {
				// Each receive waits up to 5 seconds, then throws and the catch below reports the
				// failure; any other reply is discarded and the wait goes on.
				receviceSocket.receive(dpReceive);
				result = new String(dpReceive.getData(), 0,
						dpReceive.getLength(), "utf-8");
			} while (!result.contains("/C104/"));

			if (result.contains("/C104/")) {
				// Blocks go to the address that sent the /C104/ reply, on port 4002.
				InetAddress ipaddress = dpReceive.getAddress();
				byte[] head = ("/C200/").getBytes();
				sendBytes = new byte[1024];
				InputStream fis = getResources().openRawResource(rawpath);
				//读取64个字节，去除头部
				fis.skip(64);
				// The 64 header bytes were skipped just above, so only the payload is counted and
				// sent.
				size = getsize(fis.available());
				progressBar.setSize(size);
				for (int i = 0; i < size; i++) {
					sum = 0;
					// Prefilling with 0xFF pads a short last block, and the checksum covers all
					// 1024 bytes including the padding.
					Arrays.fill(sendBytes, (byte) 0xFF);
					fis.read(sendBytes, 0, 1024);
					for (int o = 0; o < sendBytes.length; o++) {
						// Each byte is added as unsigned 0 to 255; for example a block of 1024
						// bytes of 0xFF sums to 261120, which wraps in the short.
						sum += sendBytes[o] & 0xff;
					}
					byte[] index = Function.shortToByteArray2(i);
					byte[] checksum = Function.shortToByteArray2(sum);
					// Packet layout: "/C200/", block index, 1024 data bytes, checksum.
					byte[] packet = new byte[head.length + index.length + sendBytes.length
							+ checksum.length];
					System.arraycopy(head, 0, packet, 0, head.length);
					System.arraycopy(index, 0, packet, head.length, index.length);
					System.arraycopy(sendBytes, 0, packet, head.length + index.length,
							sendBytes.length);
					System.arraycopy(checksum, 0, packet, head.length + index.length
							+ sendBytes.length, checksum.length);

					dp = new DatagramPacket(packet, packet.length, ipaddress, 4002);
					Thread.sleep(30);
					socket.send(dp);
					receviceSocket.receive(dpReceive);
					// The ninth reply byte must be 0 to accept the block; otherwise the same
					// packet is resent until it is 0 or a receive times out.
					while (reply[8] != 0) {
						socket.send(dp);
						receviceSocket.receive(dpReceive);
					}
					sendsize = i + 1;
					mHandler.sendEmptyMessage(3);

				}
				// After the last block, "/C201/1" tells the gateway the transfer has ended, and
				// code 6 makes the handler finish.
				byte[] end = "/C201/1".getBytes();
				dp = new DatagramPacket(end, end.length, ipaddress, 4002);
				socket.send(dp);
				mHandler.sendEmptyMessage(6);
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (socket != null) socket.close();
			if (receviceSocket != null) receviceSocket.close();
			// The failure text has no comma, so handler message 5 shows it and finishes.
			mHandler.obtainMessage(5, "网关升级失败...").sendToTarget();
		}
	}

	/**
	 * Number of 1024-byte blocks, rounded up: 2500 bytes gives 2 full blocks plus 452 bytes, so 3.
	 */
	private int getsize(int size) {
		int num = size / 1024;
		if (size % 1024 > 0) {
			num++;
		}
		return num;
	}

	public void printAllFile(File f) {
		if (f.isFile()) {
			// Any file whose path contains ".bin" is listed, not only names ending in it.
			if (f.toString().contains(".bin")){
				mUpdatas.add(f.getName());
				mDatapath.add(f.getPath());
			}
		}

		if (f.isDirectory() & f != null) {
			File f1[] = f.listFiles();
			// listFiles returns null for unreadable directories, which are skipped.
			if (f1 != null) {
				int len = f1.length;
				for (int i = 0; i < len; i++) {
					printAllFile(f1[i]);
				}
			}
		}
	}
	private Thread UpdateThread = new Thread(){
		public void run() {
			try {
				// An invalid package posts message 4 instead, which shows mErrorInfo and closes
				// the screen.
				if(checkDate(mSel)){
					switch(mSel){
					case 1:
						update(R.raw.m10);
						break;
					case 2:
						update(R.raw.m11);
						break;
					case 3:
						// For M20 the transfer runs in Upgrade, which reports through mHandler
						// with message 5.
						new Upgrade(mIp, mId, R.raw.m20, "M20", "A",mHandler, UpdateGateway.this).start();
						break;
					}
				}else{
					mHandler.sendEmptyMessage(4);
				}
			} catch (Exception e) {
			}
			// Posted after every run, including after check failures and exceptions; the handler
			// does nothing with it.
			mHandler.sendEmptyMessage(2);
		};
	};

	/**
	 * 检查soc升级包
	 * 
	 * @param mSels
	 */
	private boolean checkDate(int mSels) {
		try {
			// Package layout: 32 header bytes, 32 bytes of MD5 text, then the payload.
			byte[] fbyte = FileUtils.getBytes(mSels, this);
			byte[] head = new byte[32];
			byte[] byte_md5 = new byte[32];
			byte[] byte_context = new byte[fbyte.length - 64];
			System.arraycopy(fbyte, 0, head, 0, 32);
			System.arraycopy(fbyte, 32, byte_md5, 0, 32);
			System.arraycopy(fbyte, 64, byte_context, 0, fbyte.length - 64);
			String strallMsg = new String(head);
			String strMD5 = new String(byte_md5);
			// The header holds the chip model from index 12 and three version digits at indexes 2
			// to 4.
			String strChip = strallMsg.substring(12).trim();
			String strsendMD5 = MD5Signature.md5Signature(byte_context);
			int version = Integer.parseInt(strallMsg.substring(2, 5));
			String strPreChip = mStrPreInfo.substring(12);
			String strPreState = mStrPreInfo.substring(0, 1);
			// One is taken from the gateway version so that the package may be equal or newer; for
			// example gateway 105 accepts package 105 (105 - 104 = 1) but rejects 104.
			int preVersion = Integer.parseInt(mStrPreInfo.substring(2, 5)) - 1;
			// In state "i" the version is not compared; only the chip model and MD5 must match.
			if (strPreState.equals("i")) {
				if (strChip.equals(strPreChip) && strMD5.equals(strsendMD5)) {
					return true;
				} else {
					mErrorInfo = "下载的文件损坏或者下载文件错误,不适用当前网关";
					return false;
				}
			} else {

				if (strChip.equals(strPreChip) && strMD5.equals(strsendMD5)
						&& version - preVersion > 0) {
						return true;
				} else if (version - preVersion <= 0) {
					mErrorInfo = "当前下载升级包版本过低";
					return false;
				}
				else {
					mErrorInfo = "下载的文件损坏或者下载文件错误,不适用当前网关";
					return false;
				}
			}

		} catch (Exception e) {
			// Any parse or length error, such as a package shorter than 64 bytes, counts as a
			// damaged package.
			mErrorInfo = "下载的文件损坏或者下载文件错误,不适用当前网关";
			return false;
		}
	}
	/**
	 * Reads the whole file in 1000-byte chunks; returns null if opening or reading fails.
	 */
	private byte[] getBytes(File file) {
		byte[] buffer = null;

		try {
			FileInputStream fis = new FileInputStream(file);
			ByteArrayOutputStream bos = new ByteArrayOutputStream(1000);
			byte[] b = new byte[1000];
			int n;
			while ((n = fis.read(b)) != -1) {
				bos.write(b, 0, n);
			}
			fis.close();
			bos.close();
			buffer = bos.toByteArray();

		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		return buffer;
	}
	/**
	 * Broadcasts a command with action "SD_BT_AN", carrying the command text and this gateway's IP
	 * and ID as extras.
	 */
	private void sendDatatoDriver(String value) {
		Intent intent = new Intent();
		intent.putExtra("SVALUE", value);
		intent.putExtra("IP", mIp);
		intent.putExtra("ID", mId);
		intent.setAction("SD_BT_AN");
		sendBroadcast(intent);
	}

}
