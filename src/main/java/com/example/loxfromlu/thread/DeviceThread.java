/*
 * Keeps a heartbeat to one device IP over UDP: run schedules a Timer that, after a 1 ms delay,
 * runs every 3 seconds, waits 100 ms and sends /C102/1 to that IP. heartbeatRun is also called
 * directly to send commands, and all sends in the process take turns on the class lock. des
 * cancels the timer and clears isrun, so a run that begins afterwards schedules nothing.
 */
package com.example.loxfromlu.thread;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Timer;
import java.util.TimerTask;

public class DeviceThread extends Thread{

	private boolean isrun = true;
	private Timer timer;
	private TimerTask task;
	private int timer_wait = 100;

	private String ip;
	private String id;

	protected static final int LAMPVALUEOK = 0;
	
	
	public DeviceThread(String sip,String deviceid) {
		ip=sip;
		id=deviceid;
	}
	
	// run and des hold the lock, so a des that comes while run starts still cancels its timer.
	public synchronized void run() {
		
		super.run();
		if (isrun) {
			createTimer(ip,id);
		}
	}
	
	
	
	
	public void createTimer(final String ip,final String id) {
		task = new TimerTask() {
			public void run() {
				try {
					synchronized (this) {
						wait(timer_wait);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				heartbeatRun("/C102/1",ip);
			}
		};
		timer = new Timer();
		timer.schedule(task, 1, 3000);
	}
	
	
	public void heartbeatRun(String command,String ip) {
		synchronized (DeviceThread.class) {
		  DatagramSocket ds =null;
			try {
				// Each send binds local port 6000 and closes it afterwards, so sends take turns:
				// two cannot hold the port at once.
				ds = new DatagramSocket(6000);
			} catch (SocketException e1) {
				
				// If port 6000 cannot be bound, ds stays null and the packet is not sent.
				System.out.println("Cannot open port!");
			}
			byte buf[] = command.getBytes();
			InetAddress destination=null;
			try {
					destination = InetAddress.getByName(ip);
			} catch (UnknownHostException e1) {
				System.out.println("Cannot open findhost!");
			}
			// Packets go to port 4002 on the device, and the command text is encoded with the
			// platform default charset.
			DatagramPacket dp = new DatagramPacket(buf,(buf.length),destination,4002);
			
				if(ds!=null&&dp!=null){
					try {
							ds.send(dp);
					} catch (IOException e) {
							if (ds != null) {
								ds.close();
							}
					}
				}
			
			if (ds != null) {
				ds.close();
			}
		}
	}
	
	
	

	public synchronized void des() {
		if (timer != null) {
			timer.cancel();
		}
		isrun=false;
		Thread.currentThread().interrupt();// 线程中断
	}
	

}
