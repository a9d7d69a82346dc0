/*
 * Upgrades a gateway's firmware over UDP from a raw resource. start checks that the first 15 bytes
 * of the 64-byte header contain the expected type and version. It then sends /C103/ with the id
 * and needs a reply containing C104. upgrade then sends the data packet by packet, picking each
 * next index from the gateway's reply, and ends with /C201/. Progress and errors reach the Handler
 * as message 5 with a text obj.
 */
package com.example.loxfromlu.thread;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import java.io.FileInputStream;
import java.io.InputStream;

import org.apache.mina.core.buffer.IoBuffer;

public class Upgrade {

	private FileInputStream fis;
	private byte[] fileByte;
	private int total;
	private String cmd = "/C200/";
	/**
	 * 1034 bytes hold one packet: 6 bytes of /C200/, a 2-byte index, 1024 data bytes and a 2-byte
	 * checksum.
	 */
	private IoBuffer ioBuffer = IoBuffer.allocate(1034);
	private short sum;//校验码
	private int firmwareRes;
	private String id;
	
	private String getawayType;
	private String getawayVer;
	private Handler handler;
	private UpgradeUdp sendAndReceive;
	
	private Context mContext;
	
	
	public Upgrade(String ip,String id,int firmwareRes,String type,String ver,Handler handler,Context context) {
		getawayType = type;
		getawayVer = ver;
		this.firmwareRes = firmwareRes;
		this.id = id;
		this.handler = handler;
		mContext = context;
		sendAndReceive = new UpgradeUdp(ip);
	}
	
	private void notifyUI(String msg){
		Message message = new Message();
		message.obj = msg;
		message.what = 5;
		handler.sendMessage(message);
	}
	/**
	 * Ceiling of i/1024: 2500 gives 2 remainder 452, so the result is 3.
	 */
	private int getsize(int i) {
		int j = i / 1024;
		if ((i % 1024) > 0) {
			j++;
		}
		return j;
	}
	
	public void start(){
		try {
			
			InputStream is = mContext.getResources().openRawResource(firmwareRes);
			int length = is.available();
			// 64字节文件头之后的数据按1024字节分包，不足一包的补0xff
			if( ((length - 64)%1024) == 0)
				total = ((length - 64)/1024);
			else
				total = ((length - 64)/1024) + 1;
			
			fileByte =new byte[total*1024];
			
			
			// Example: a 2564-byte file has 2500 data bytes, so total is 3, and bytes 2500 to 3071
			// keep the 0xff padding because the file supplies no data for them.
			for(int i = (length - 64);i < (total*1024);i++){
				fileByte[i]=(byte)0xff;
			}
			
			byte[] temp = new byte[64];
			is.read(temp);
			is.read(fileByte);
			
			String str = new String(temp,0,15);
			if(str.contains(getawayType)&&str.contains(getawayVer)){
				
			}else{
				notifyUI("网关升级信息不匹配，请检查...");
				sendAndReceive.des();
				return;
			}
			
			sendAndReceive.send(("/C103/"+id).getBytes());
			if(sendAndReceive.data!=null&&sendAndReceive.data.contains("C104")){
				upgrade((short)0);
			}else{
				notifyUI("网关升级失败...");
				sendAndReceive.des();
				return;
			}
		} catch (Exception e) {
			// e.g. a port that can't be bound, or a send after a failed receive closed the sockets
			e.printStackTrace();
			notifyUI("网关升级失败...");
			sendAndReceive.des();
		}
	}
	
	private void upgrade(short index){
		sum=0;
		// sum is a short, so the byte total wraps modulo 65536.
		for (int i = index*1024; i < (index + 1)*1024; i++)
			sum += fileByte[i]&0xff;//校验码累加
		
		ioBuffer.clear();
		ioBuffer.put(cmd.getBytes());
		ioBuffer.put(toLH(index));//当前包
		ioBuffer.put(fileByte, index*1024, 1024);
		ioBuffer.put(toLH(sum));
		
		sendAndReceive.send(ioBuffer.array());
		notifyUI((index+1)+","+total);
		if(index < total-1){
			// Reply status 0 moves on to the reported index plus one; any other status resends the
			// reported index.
			int next = sendAndReceive.status == 0 ? sendAndReceive.index + 1 : sendAndReceive.index;
			if(sendAndReceive.index > total || next < 0 || next >= total){
				upgrade((short)0);
			}else upgrade((short)next);
		}else{
			sendAndReceive.send(("/C201/"+id).getBytes(),false);
			notifyUI("完成");
			sendAndReceive.des();
			sendAndReceive = null;
		}
	}
	
	/**
	 * Little-endian: 258 becomes the bytes 0x02, 0x01.
	 */
	public static byte[] toLH(short n) {
        byte[] b = new byte[2];
        b[0] = (byte) (n & 0xff);
        b[1] = (byte) (n >> 8 & 0xff);
        return b;
    }
}
