/*
 * Lists gateways, one row each, with name, serial, version, a network toggle and a nested
 * three-cell count grid. A long press on the name opens a rename dialog; its text watcher sets the
 * shared commit flag, which the confirm button checks before sending the new name. The name goes
 * out as a local broadcast or, in mode 2, through a cloud call on a worker thread. The toggle
 * opens a bind or unbind dialog whose worker thread calls the cloud API and posts result codes to
 * handler, which refreshes the list or shows a toast or error dialog.
 */
package com.example.loxfromlu.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.example.loxfromlu.LuApplication;
import com.example.loxfromlu.MainActivity;
import com.example.loxfromlu.activity.UpdateGateway;
import com.example.loxfromlu.bean.DeviceInfo;
import com.example.loxfromlu.service.MainService;
import com.example.loxfromlu.view.CanChangeDialog;
import com.example.loxfromlu.view.CustomDialog;
import com.example.loxfromlu.view.GateWatGridView;
import com.calvito.mobilec.R;
import com.dordevan.loxcloud.net.lu.ControilDevice;
import com.dordevan.loxcloud.net.lu.ControilGateWay;

import java.util.ArrayList;
import java.util.List;

public class GateWayInfoAdapter extends BaseAdapter {

	public MainService mService;
	private List<DeviceInfo> mDevices = new ArrayList<DeviceInfo>();
	private Context Mcontext;
	private ViewHolder viewHolder;
	/**
	 * Starts true, so an unedited name can be confirmed. EditChangedListener clears it on bad
	 * input and sets it again when the text is under the limit.
	 */
	public boolean commit = true;
	/**
	 * These two fields belong to whichever rename dialog mEdtDialog last opened.
	 * EditChangedListener reads both of them.
	 */
	private EditText mEdt_rename;
	private CustomDialog.Builder builder;

	public GateWayInfoAdapter(Context context, List<DeviceInfo> devices) {
		this.Mcontext = context;
		this.mDevices = devices;
	}

	/**
	 * mDevices is the list object the caller passed in, so clearing it also empties the caller's
	 * list.
	 */
	public void ClearDeviceListAdapter() {
		mDevices.clear();
	}

	public void addDevice(DeviceInfo device) {

		// The list is emptied first, so after this call it holds only the given device.
		ClearDeviceListAdapter();

		if (!mDevices.contains(device)) {

			mDevices.add(device);
		}
	}

	public void rename(int position, String name) {
	}

	@Override
	public int getCount() {
		return mDevices.size();
	}

	@Override
	public DeviceInfo getItem(int position) {
		return mDevices.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		View view = null;
		// The item is read before any view work, so a position outside the list throws here.
		final DeviceInfo deInfo = getItem(position);
		final String gwName = deInfo.getName();
		if (convertView == null) {

			view = LayoutInflater.from(Mcontext).inflate(R.layout.gwinfo_item,
					null);
			viewHolder = new ViewHolder();

			viewHolder.tv_name = (Button) view
					.findViewById(R.id.gw_item_gwname);
			viewHolder.tv_update = (TextView) view
					.findViewById(R.id.gw_item_gwupdate);
			viewHolder.tv_time = (TextView) view
					.findViewById(R.id.gw_item_gwtime);
			viewHolder.tv_serial = (TextView) view
					.findViewById(R.id.gw_item_gwserial);
			viewHolder.tv_version = (TextView) view
					.findViewById(R.id.gw_item_gwvesion);
			viewHolder.gridView = (GateWatGridView) view
					.findViewById(R.id.gw_itme_gridview);
			viewHolder.mNetOnOFF = (Button) view.findViewById(R.id.gw_control);

			view.setTag(viewHolder);
		} else {
			view = convertView;
			viewHolder = (ViewHolder) view.getTag();
		}

		viewHolder.tv_name.setText(gwName);
		viewHolder.tv_serial.setText("序列号: " + deInfo.getDeviceId());
		viewHolder.tv_version.setText("版本号: " + deInfo.getVersion());
		// A new grid adapter is made on each bind. It gets the whole list plus this row's
		// position, so its cells show this gateway's counts.
		viewHolder.gridView.setAdapter(new GWitemgvAdapter(Mcontext, mDevices,
				position));

		// Mode 1 gets the "net off" background and mode 2 also shows the status text. The toggle
		// handler treats mode 1 as unbound.
		if (deInfo.getMode() == 1) {
			viewHolder.mNetOnOFF.setBackgroundResource(R.drawable.gatewaynetoff);
		} else {
			viewHolder.mNetOnOFF.setBackgroundResource(R.drawable.gatewayneton);
			if (deInfo.getMode() == 2) {
				viewHolder.tv_update.setText(deInfo.getStatus());
			}
		}
		// 单行修改
		viewHolder.tv_name.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				mEdtDialog(position, gwName);
				return true;
			}
		});

		viewHolder.tv_update.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 固件更新
				startUpdate(position);
			}
		});
		// 单个设备列表点击
		viewHolder.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int gridviewposion, long id) {
			}
		});
		// 网络切换
		viewHolder.mNetOnOFF.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The mode is read at click time. If the gateway is not in mode 1 the unbind
				// dialog (1) opens; if it is, the bind dialog (0) opens.
				if (getItem(position).getMode() != 1) {
					netDialog(1, position);
				} else {
					netDialog(0, position);
				}
			}

		});

		return view;
	}

	protected void startUpdate(int position) {
		// 跳转到固件更新界面
		Intent intent = new Intent(Mcontext, UpdateGateway.class);
		// The extra is one comma-joined string of IP, id and version, for example "ip,id,version".
		intent.putExtra("select", getItem(position).getDeviceIP() + "," + getItem(position).getDeviceId() + ","
				+ getItem(position).getVersion());
		Mcontext.startActivity(intent);

	}

	/**
	 * The no-argument Handler binds to the Looper of the thread that builds the adapter. Worker
	 * threads post here so list refreshes, toasts and dialogs run on that thread. Codes 0, 1 and 3
	 * are handled; any other code, such as 2, falls through.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {

			switch (msg.what) {
			case 0:
				notifyDataSetChanged();
				break;

			case 1:
				Toast.makeText(Mcontext, "现在没有登录账号，无法绑定", Toast.LENGTH_SHORT).show();

				break;

			case 3:
				errorDialog(2);
				break;
			}

		};
	};

	private void netDialog(int mode, final int position) {

		// Mcontext must be an Activity whose Application is LuApplication. The token is read once
		// here and captured by the button listeners.
		LuApplication app = (LuApplication) ((Activity) Mcontext)
				.getApplication();
		final String token = app.getToken();

		CanChangeDialog.Builder mDialog = new CanChangeDialog.Builder(Mcontext,
				mode);

		if (mode == 0) {

			/**
			 * 绑定到账户
			 * **/
			mDialog.setPositiveButton("", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					// 绑定网关
					new Thread() {
						public void run() {
							try {

								// Only the exact reply "true" counts as success. getItem(position)
								// is read on the worker thread.
								boolean isSuceess = ControilGateWay
										.bindGateWay(
												token,
												getItem(position)
														.getDeviceId()).equals(
												"true");
								// A successful bind sets mode 3, so the toggle now offers unbind.
								// Message 0 then redraws the row.
								if (isSuceess) {
									getItem(position).setMode(3);
									handler.sendEmptyMessage(0);
									return;
								} else {
									handler.sendEmptyMessage(2);
									errorDialog(2);
									return;

								}
							} catch (Exception e) {
								// Any exception from the bind call, including a null reply, ends
								// up here. Message 3 opens an error dialog.
								handler.sendEmptyMessage(3);
								e.printStackTrace();
							}
						};
					}.start();

					// This check runs on the click thread right after the worker starts, so the
					// "not logged in" toast is queued whatever the worker does.
					if (token == null) {
						handler.sendEmptyMessage(1);
					}

					dialog.dismiss();
				}
			});

			mDialog.setNegativeButton("", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();

				}
			});
		} else if (mode == 1) {

			/**
			 * 从用户账户解除绑定
			 */

			mDialog.setPositiveButton("", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {

					new Thread() {

						@Override
						public void run() {
							try {

								// On success mode becomes 1, so the next toggle offers bind. A
								// failed reply or an exception is only logged.
								boolean isSuc = ControilGateWay.unBindGateWay(
										token,
										getItem(position).getDeviceId()).equals(
										"true");
								if (isSuc) {
									getItem(position).setMode(1);
									handler.sendEmptyMessage(0);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}.start();

					dialog.dismiss();
				}
			});

			mDialog.setNegativeButton("", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});

		}

		mDialog.create().show();
	}

	// 显示网络切换失败的dialog
	private void errorDialog(int mode) {
		// The mode argument picks the dialog's variant. Both buttons only dismiss it.
		CanChangeDialog.Builder mErroDialog = new CanChangeDialog.Builder(Mcontext, mode);
		mErroDialog.setPositiveButton("", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		mErroDialog.setNegativeButton("", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		mErroDialog.create().show();
	}

	protected void mEdtDialog(final int position, String name) {
		// Each call makes a fresh EditText and builder, replacing the fields the watcher uses.
		mEdt_rename = new EditText(Mcontext);
		builder = new CustomDialog.Builder(Mcontext);
		builder.setMessage(Mcontext.getResources()
				.getString(R.string.house_rename));
		builder.setTitle(name);
		builder.setEditText(mEdt_rename);
		mEdt_rename.addTextChangedListener(new EditChangedListener());

		builder.setPositiveButton(R.string.house_confirm,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// While commit is false this listener neither sends, renames nor
						// dismisses.
						if (commit) {
							// 同步编辑框里的名字到网关名字
							final String gatewayid;
							final String valueName = mEdt_rename.getText()
									.toString().trim();
							// Mode and id come from MainActivity.mInstance's device list at the
							// same position, so that list must line up with mDevices.
							int mode = MainActivity.mInstance.getDevices()
									.get(position).getMode();
							gatewayid = MainActivity.mInstance.getDevices()
									.get(position).getDeviceId();
							if (mode != 2) {
								// For example, the name "Hall" is sent as "/C005/0-0-Hall".
								sendDatatoDriver(position, "/C005/0-0-"
										+ valueName);
							} else {

								new Thread() {
									public void run() {
										try {

											// The cloud rename runs on its own thread and any
											// failure is only printed.
											ControilDevice
													.controlDevices(
															gatewayid,
															LuApplication.mApp
																	.getToken(),
															"/C005/0-0-"
																	+ valueName,
															"0", "0");

										} catch (Exception e) {
											e.printStackTrace();
										}
									}

								}.start();

							}
							// Both lists are renamed at once, without waiting for the send or
							// cloud call to succeed.
							mDevices.get(position).setName(valueName);
							MainActivity.mInstance.getDevices().get(position)
									.setName(valueName);
							notifyDataSetChanged();
							dialog.dismiss();
						}
					}
				});
		builder.setNegativeButton(R.string.cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}

	class EditChangedListener implements TextWatcher {
		private CharSequence temp;

		private int editStart;
		private int editEnd;
		/**
		 * Byte limit on the name. afterTextChanged resets it to 16 or 32 on every edit.
		 */
		private int charMaxNum = 16;

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			// temp is what the byte-length and special-character checks in afterTextChanged
			// inspect.
			temp = s;
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// onTextChanged runs before afterTextChanged, so a forbidden character found
			// afterwards still clears commit again. This check counts characters, while the
			// over-limit check counts bytes.
			if (s.length() < charMaxNum) {
				commit = true;
				builder.setTig("");
			}
		}

		@Override
		public void afterTextChanged(Editable s) {

			// A getmWIFIGW() value of 0 gives a 16-byte limit; any other value gives 32.
			if (LuApplication.mApp.getmWIFIGW() == 0) {

				charMaxNum = 16;
			} else {

				charMaxNum = 32;
			}

			editStart = mEdt_rename.getSelectionStart();
			editEnd = mEdt_rename.getSelectionEnd();
			// getBytes() uses the platform default charset, UTF-8 on Android, so one Chinese
			// character counts 3 bytes. With limit 16, five such characters (15 bytes) pass and a
			// sixth (18) is over. The character before the cursor is then deleted.
			if (temp.toString().getBytes().length > charMaxNum) {
				s.delete(editStart - 1, editEnd);
				int tempSelection = editStart;
				mEdt_rename.setText(s);
				mEdt_rename.setSelection(tempSelection);
				// 首先设置提示文字然后设置不可提交
				builder.setTig("你输入的字数已经超过了限制");
				commit = false;
			}
			// Each check overwrites the hint, so only the last matching message shows. For "a,b-c"
			// the '-' message wins.
			if (temp.toString().contains(",")) {
				builder.setTig("你输入的字符中,为特殊字符，请重新输入");
				commit = false;
			}
			if (temp.toString().contains("\\")) {
				builder.setTig("你输入的字符中\\为特殊字符，请重新输入");
				commit = false;

			}
			if (temp.toString().contains("/")) {
				builder.setTig("你输入的字符中/为特殊字符，请重新输入");
				commit = false;

			}
			if (temp.toString().contains("-")) {
				builder.setTig("你输入的字符中-为特殊字符，请重新输入");
				commit = false;

			}

			// Every edit rebinds the list rows.
			notifyDataSetChanged();
		}

	}

	/** 网关局域网控制---发送广播数据给服务发送给driver处理决定发送给谁 **/
	private void sendDatatoDriver(int position, String value) {

		// setPackage keeps the broadcast inside this app. Besides the command it carries the
		// gateway's IP, id and a nochange flag.
		Intent intent = new Intent();
		intent.putExtra("SVALUE", value);
		intent.putExtra("nochange", true);
		intent.putExtra("IP", getItem(position).getDeviceIP());
		intent.putExtra("ID", getItem(position).getDeviceId());
		intent.setAction("SD_BT_AN");
		intent.setPackage(Mcontext.getPackageName());
		Mcontext.sendBroadcast(intent);
	}

	class ViewHolder {
		TextView tv_serial;
		TextView tv_time;
		Button tv_name;
		Button mNetOnOFF;
		TextView tv_update;
		TextView tv_version;
		GateWatGridView gridView;
	}

}
