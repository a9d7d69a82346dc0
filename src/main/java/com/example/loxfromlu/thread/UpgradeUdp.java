package com.example.loxfromlu.thread;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;

public class UpgradeUdp {

	private DatagramSocket sendSocket=null;
	private DatagramSocket receiveSocket=null;

	private String ip;
	
	
	public String data ;
	public byte status ;
	public int index ;
	
	public UpgradeUdp(String sip) {
		ip=sip;
		try {
			// Sends from port 6001 and listens on 4006. If 6001 cannot be bound, 4006 is not
			// opened either.
			sendSocket = new DatagramSocket(6001);
			receiveSocket = new DatagramSocket(4006);
			// A reply that doesn't come within 5 seconds fails the receive.
			receiveSocket.setSoTimeout(5000);
		} catch (SocketException e) {
			System.out.println("Cannot open port!");
		}
	}
	
	public void send(byte[] buf){
		send(buf,true);
	}
	
	
	public void send(byte[] buf,boolean isrec) {
		
		InetAddress destination=null;
		try {
				destination = InetAddress.getByName(ip);
		} catch (UnknownHostException e1) {
			System.out.println("Cannot open findhost!");
		}
		DatagramPacket dp = new DatagramPacket(buf,(buf.length),destination,4002);
		
			try {
				sendSocket.send(dp);
				
				// Reset before receiving, so a failed receive leaves data null and status 4, with
				// the sockets closed: Upgrade's next send then fails and ends the upgrade.
				data = null;
				status = 4;
				if(isrec)receive();
				
			} catch (IOException e) {
				e.printStackTrace();
				// Both sockets go, so the next send fails and Upgrade reports the failure.
				des();
			}
	}
	
	void receive(){
		try {
			byte buf[] = new byte[50];
			DatagramPacket dp = new DatagramPacket(buf,0,buf.length);
			receiveSocket.receive(dp);
			// Reply layout: bytes 0-5 command text, 6-7 packet index low byte first, 8 status
			// byte.
			data = new String(dp.getData(),0,6).trim();
			status = dp.getData()[8];
			index = (dp.getData()[6] & 0xff) | ((dp.getData()[7] << 8) & 0xff00);
			System.out.println("接收："+index+"----"+status);
		} catch (Exception e) {
			e.printStackTrace();
			// A failed receive (also a timeout) closes and nulls both sockets.
			des();
		}
	}
	
	public void des() {
		if(sendSocket!=null){
			sendSocket.close();
			sendSocket=null;
		}
		if(receiveSocket!=null){
			receiveSocket.close();
			receiveSocket=null;
		}

	
	}
}
