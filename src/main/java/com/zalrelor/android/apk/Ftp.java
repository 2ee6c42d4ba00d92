/*
 * Client for a line-based protocol with a control socket on port 21 and a data socket on port 20
 * of the same host. connect must come first: it opens the control socket, sends a login line and
 * starts ReadCmd, which passes each reply to parsecmd. putfile starts PutFileThread, which opens
 * the data socket and parses the first line it receives there. It then waits until an 802 reply on
 * the control socket notifies it, and streams the file. An 800 reply sets the fileid that
 * getfileid polls for. Flags and fileid are shared between the caller's thread, the reader thread
 * and the upload thread.
 */
package com.zalrelor.android.apk;

import com.zalrelor.android.common.log.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class Ftp {

	private final String TAG_LOG =  Ftp.class.getSimpleName();
	private boolean isLogin=false;
	
	private int upload_flag=0;
	private int download_flag=0;
	/**
	 * Written by the reader thread when an 800 reply arrives, and polled by getfileid on the
	 * caller's thread.
	 */
	private volatile String fileid=null;
	/**
	 * The upload thread sets this when the file cannot be opened or the transfer throws, which
	 * ends getfileid's wait.
	 */
	private volatile boolean upload_failed=false;
	private String server_host=null;
	private String filename=null;
	

	private Thread sendtid=null;
	/**
	 * Static, so all instances share it. During an upload it holds the bytes sent plus one; after
	 * streaming it is set to 1, and getfileid sets it to 0.
	 */
	public  static long upload_percent=1;
	
	private Thread recvtid=null;
	private Socket socket=null;
	
	private InputStream in;
	private PrintWriter out;
	public interface Listener {
		void ftpCallback(Ftp ftp);
	}
	private List<Listener> listeners = new ArrayList<Listener>();
	public void addListener(Listener listener) {
		listeners.add(listener);
	}
 
	public void removeListener(Listener listener) {
		listeners.remove(listener);
	}
	
	
	/**
	 * Blocks until the upload thread ends, then polls every second until an 800 reply sets fileid,
	 * or returns null when the upload failed. Without either it never returns. Afterwards it
	 * resets fileid, the result and the counter for the next upload.
	 */
	public String getfileid(){
		if(sendtid != null){
			while(true) {
				try {
						while(sendtid.isAlive()){
							Thread.currentThread().sleep(1000);
						}	
						break;
				} catch (Exception e) {
							e.printStackTrace();
				}
			};
		}
		while(fileid==null && !upload_failed){
			try {
				Thread.currentThread().sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		};
		String tmp=fileid;
		fileid=null;
		upload_failed=false;
		upload_result = false;
		upload_percent=0;
		return tmp;
	}
	
	/**
	 * The putfile argument; it is sent after "PUT" when an 801 reply arrives during an upload.
	 */
	private String cmd = null;
	
	public void connect(String host) throws Exception{
		server_host=host;
		InetAddress address = InetAddress.getByName(host);
		socket = new Socket(address, 21);
		
		in =  new BufferedInputStream(socket.getInputStream());
		// Autoflush is on, so each println goes out at once.
		out = new PrintWriter(new BufferedWriter(new OutputStreamWriter(socket.getOutputStream())), true);
	
		sendcmd("USER","nihao");
		ReadCmd cmd = new ReadCmd(in, socket);
		recvtid = new Thread(cmd);
		recvtid.start();
	}
	
	public void sendcmd( String user,String pass){
		// println adds the platform line separator after the two words.
		out.println(user + " " +pass);
	}
	
	/**
	 * Called by both the reader thread and the upload thread; the first space-separated token is
	 * matched as a code, ignoring case.
	 */
	public void parsecmd(String cmd){
		// Lines shorter than three characters are logged and ignored.
		if( cmd.length() < 3) {
			Log.error(TAG_LOG, "CMD too short, cmd=" + cmd);
			return;
		}
		
		Log.info(TAG_LOG, "CMD cmd=" + cmd);
		String cmdinfo[] = cmd.split(" ");
		if(0==cmdinfo[0].compareToIgnoreCase("230")){
			isLogin=true;
		}
		else if(0==cmdinfo[0].compareToIgnoreCase("200")){
			if(1==upload_flag){
				
			}
		}else if( 0==cmdinfo[0].compareToIgnoreCase("800")){ 
			// "800 abc" sets fileid to "abc". "800 a b" has three tokens, so it only logs, and
			// getfileid keeps waiting.
			if( 2== cmdinfo.length)	{
				fileid=cmdinfo[1];
				Log.info(TAG_LOG, "CMD 800 success, fileid=" + fileid);
				upload_result = true;
			}
			else{
				Log.error(TAG_LOG, "CMD 800 error, cmd=" + cmd);
			}
			// When the upload thread is still blocked in wait, this interrupt throws there, and
			// its catch sets upload_failed.
			if (filethread != null) filethread.stop();
		}else if(0==cmdinfo[0].compareToIgnoreCase("801")){	
			if( 2== cmdinfo.length)	{
				Log.info(TAG_LOG, "CMD 801 success");
				fileid = null;
				// The 801 reply is echoed back unchanged, and during an upload "PUT" plus the
				// stored cmd follows it.
				sendcmd(cmdinfo[0], cmdinfo[1]);
				if(1==download_flag){
					download_flag=0;
				}else if(1==upload_flag){
					sendcmd("PUT",this.cmd);
				}
			}
			else{
				Log.error(TAG_LOG, "CMD 801 error, cmd=" + cmd);
			}
		}else if(0==cmdinfo[0].compareToIgnoreCase("802")){
			if(1==upload_flag){
				// let the waiting upload thread start sending
				synchronized(filethread){
					filethread.notify();
				}
				upload_flag = 0;
			}
		}else if(0==cmdinfo[0].compareToIgnoreCase("226")){
			// 226 and 501 are handled alike: they mark the result, stop the upload thread and
			// clear both flags.
			upload_result = true;
			if (filethread != null) filethread.stop();
			upload_flag = 0;
			download_flag = 0;
		}else if(0==cmdinfo[0].compareToIgnoreCase("501")){
			upload_result = true;
			if (filethread != null) filethread.stop();
			upload_flag = 0;
			download_flag = 0;
		}
		

	}
	
	private boolean upload_result=false;
	class PutFileThread implements Runnable {
		private volatile Thread blinker; 
		private String server_host =null;
		private String filename = null;
			
		PutFileThread(String host, String filename){
				this.filename=filename;
				this.server_host=host;
		}
		
		/**
		 * Clearing blinker before the interrupt leaves the old thread reference as the one
		 * interrupted.
		 */
		public void stop() {
			Log.info(TAG_LOG, "ftpstop call");
			Thread tmp = blinker;
			blinker = null;
			if (tmp != blinker) tmp.interrupt();
		}
		
		public void run() {
			// Counting starts at 1, so after 300 bytes upload_percent is 301.
			int total = 1;
			FileInputStream fis = null;
			blinker = Thread.currentThread();
			try {
				Log.info(TAG_LOG, "filename:"+filename);
				fis = new FileInputStream(filename);
			} catch (Exception e) {
				Log.error(TAG_LOG, "can not find this file~");
				// A missing file ends the upload before any socket is opened.
				upload_failed=true;
				return;
			}
			Log.info(TAG_LOG, "start upload file 0");
			
			Socket fsocket = null;
			try {

				InetAddress address = InetAddress.getByName(server_host);
			
				InetSocketAddress ia = new InetSocketAddress(address, 20);
				fsocket = new Socket();
				// Closing the socket waits up to 10 seconds to send data still buffered.
				fsocket.setSoLinger(true, 10);
				fsocket.setTcpNoDelay(true);
				fsocket.setSendBufferSize(128 * 1024);

			
					fsocket.connect(ia);
					OutputStream os = fsocket.getOutputStream();
					DataOutputStream dos = new DataOutputStream(new BufferedOutputStream(os));
					
					Log.info(TAG_LOG, "start upload file");

					InputStream is = new BufferedInputStream(fsocket.getInputStream());
				
					byte data[]= new byte[128*1024];
					int num= is.read(data,0,1024);
					Log.info(TAG_LOG, "start upload file, num = " + num);
					if (num != -1) {
						
						String cmd=new String(data);
						// Only num bytes were read and the last one is dropped, so "801 x\n" with
						// num 6 becomes "801 x".
						cmd=cmd.substring(0,num-1);
						Log.info(TAG_LOG, "start upload file, num = " + cmd);
						// Holds this object's monitor through parsing and until wait; the 802
						// branch of parsecmd notifies the same object.
						synchronized(this){
							parsecmd(cmd);
							this.wait();
						//waiting the pass;	
					    int length=0;
					    // Math.max turns the -1 from an empty file into a zero-length write.
					    length=Math.max(0, fis.read(data,0,128*1024));
					    dos.write(data,0,length);
					    total+=length;
					    upload_percent=total;
					    // Reading continues while available() reports bytes left in the file.
					    while(fis.available()>0){
							length=fis.read(data,0,128*1024);
							dos.write(data,0,length);
							total+=length;
						    upload_percent=total;
						};
					}
						Log.info(TAG_LOG, "start upload file, total = " + total);
					}
					
				dos.flush();
				fis.close();
				dos.close();
				
				Log.info(TAG_LOG, "close the Client socket and the io.");
				upload_percent=1;
				// Listeners run on the upload thread, only after a stream that did not throw.
				Iterator itr = listeners.iterator();
				while (itr.hasNext()) {
					Listener l = (Listener) itr.next();
					l.ftpCallback(Ftp.this);
				}
			} catch (Exception e) {
				e.printStackTrace();
				upload_failed=true;
			} finally {
				System.out.println("close the Client socket and the io.");
				try {
					if (fis != null) fis.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				if (fsocket != null) {
					try {
						fsocket.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
	private PutFileThread filethread = null;
	/**
	 * Waits for any earlier upload thread to end, then resets the result and flags before starting
	 * a new one. It returns without waiting, and server_host must already be set by connect.
	 */
	public void putfile(String filename, String cmd) {
		if(sendtid != null ){
			
			try {
						
					while(sendtid.isAlive()){
						Thread.currentThread().sleep(1000);
					}	
			} catch (Exception e) {
							e.printStackTrace();
			}
		}
		upload_result = false;
		upload_flag =1;
		download_flag = 0;
		this.cmd = cmd;

		filethread = new PutFileThread(server_host,filename);
		sendtid = new Thread(filethread);
		 sendtid.start();
	}
	
	
	
	public void closeconnect(){
		if(sendtid != null){
			
			while(true) {
				try {
						
						while(sendtid.isAlive()){
							Thread.currentThread().sleep(1000);
						}	
						// After the upload thread ends, one more second passes before the control
						// socket is closed.
						Thread.currentThread().sleep(1000);
						break;
				} catch (Exception e) {
							e.printStackTrace();
				}
			};
		}
		try{
			socket.close();
			recvtid.interrupt();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Each read of up to 100 bytes is parsed as one reply, less its last byte, so two replies
	 * arriving in one read reach parsecmd as one string.
	 */
	class ReadCmd implements Runnable{
		private volatile Thread blinker;
		private InputStream in;
		private Socket socket;

		ReadCmd(InputStream in, Socket socket) {
			this.in = in;
			this.socket = socket;
		}

		public void stop() {
			Thread tmp = blinker;
			blinker = null;
			if (tmp != blinker) tmp.interrupt();
		}

		public void run() {
			blinker = Thread.currentThread();
			if (in != null) {
				// The loop runs until stop clears blinker, the stream ends or a read throws.
				while(blinker == Thread.currentThread()) {
					byte data[] = new byte[100];
					try {
						int num = in.read(data);
						if (num > 0) {		
							             
							String cmd = new String(data);
							cmd=cmd.substring(0,num-1);
							System.out.println(cmd + " " + num);
							parsecmd(cmd);
							
						} else {
							// A read of -1 means the server closed the stream, so the socket is
							// closed and reading stops.
							socket.close();
							break;
						}
					} catch (Exception e) {
						e.printStackTrace();
						break;
					}
				}
				Log.info(TAG_LOG, " ***");
				try {
					in.close();
					socket.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			   	
			} else {
				 Log.error(TAG_LOG, "break");
			}
		}
	}
	
	public static long getUploadPercent(){
		return upload_percent;
	}
	    
	/**
	 * Unlike closeconnect it does not wait. It interrupts the upload thread and closes the control
	 * socket, so the reader's pending read throws and its loop ends.
	 */
	public void killconnect(){
		Log.info(TAG_LOG, "killconnect called~");
		try{
			if (filethread != null) filethread.stop();
			socket.close();
			recvtid.interrupt();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
}
