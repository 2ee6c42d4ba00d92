/*
 * Uploads local files to a server over a line-based text protocol that uses one control socket
 * plus one extra data socket per file. login connects the control socket, starts a receive thread
 * and sends USER; a 230 reply triggers RP, and a 803 reply supplies the data port, starts the
 * transfer and heartbeat threads and marks the session logged in. putFile opens a data socket,
 * learns its id from an 801 greeting and sends PUT on the control socket. A 802 reply queues that
 * id for the transfer thread, which streams the file, and a 800 reply reports completion to the
 * file's listener. Pending uploads live in putCmds, keyed by socket id, and queued ids live in
 * socketIds; each list is guarded by its own monitor.
 */
package com.zalrelor.android.neteye.ftp;

import com.zalrelor.android.common.log.Log;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

public class FTPTransporter implements Transporter {
	
	private final String TAG = "FTPTransporter";
	
	/**
	 * When false, getMD5 skips hashing and the PUT line carries the fixed placeholder string
	 * instead of a file digest.
	 */
	private boolean transecond = true;
	/**
	 * Streams and socket of the control connection. createSocket sets them and closeSocket() nulls
	 * them, after which sendCmd returns false for the heartbeat and any later call.
	 */
	private InputStream in = null;
	OutputStream out = null;
	private Socket socket = null;
	private boolean login = false;
	private String host = null;
	/**
	 * Data-connection port used by getSocketId. The port argument of login only opens the control
	 * socket; this field is replaced by the value in a 803 reply.
	 */
	private int port = 20;
	private Thread recvThread = null;
	private Thread transferThread = null;
	private Thread heartbeatThread = null;
	private List<StatListener> statListeners = new ArrayList<StatListener>();
	/**
	 * Uploads whose PUT was sent and whose final 800 reply, or transfer failure, has not yet
	 * arrived.
	 */
	private List<PutCmd> putCmds = new ArrayList<PutCmd>();
	/**
	 * Queue of socket ids acknowledged with 802, handed from the receive thread to the transfer
	 * thread through wait and notify.
	 */
	private List<String> socketIds = new ArrayList<String>();
	
	@Override
	public void addStatListener(StatListener listener) {
		if(listener != null) {
			synchronized (statListeners) {
				if(!statListeners.contains(listener)) {
					Log.info(TAG, "[listener:" + listener.hashCode() +"] add stat listener");
					statListeners.add(listener);
				}
			}
		}
	}

	@Override
	public void removeListener(StatListener listener) {
		if(listener != null) {
			synchronized (statListeners) {
				if(statListeners.contains(listener)) {
					Log.info(TAG, "[listener:" + listener.hashCode() +"] remove stat listener");
					statListeners.remove(listener);
				}
			}
		}
	}

	@Override
	public synchronized void login(String[] hosts, int port, String uid, String pwd) throws Exception {
		if(!login) {
			Log.info(TAG, "ftp will login ...");
			boolean connected = false;
			if(hosts.length < 1 || empty(hosts[0])) {
				throw new IllegalArgumentException("hosts illegal or empty");
			}
			for(String h : hosts) {
				Log.info(TAG, "[host:" + h +"][port" + port +"] create socket");
				connected = createSocket(h, port);
				if(connected) {
					host = h;
					break;
				}
			}
			if(!connected) {
				throw new Exception("create socket failed");
			}
			// The receive thread is started before USER is sent so that the 230 reply is read.
			recvThread = new RecvCmdThread(in);
			recvThread.start();
			sendCmd(out, "USER", uid + "#" + pwd);
		} else {
			Log.info(TAG, "ftp has login already ...");
		}
	}

	@Override
	public synchronized void close() {
		Log.info(TAG, "ftp logout ...");
		statListeners.clear();
		destroyPutCmds();
		socketIds.clear();
		if(recvThread != null) {
			recvThread.interrupt();
		}
		if(transferThread != null) {
			transferThread.interrupt();
		}
		if(heartbeatThread != null) {
			heartbeatThread.interrupt();
		}
		closeSocket();
		login = false;
	}

	@Override
	public boolean putFile(String uid, String filetag, String fileUrl, TransListener listener) {
		boolean putSucc = false;
		Log.info(TAG, "[uid:" + uid +"][fileUrl:" + fileUrl +"] ftp put file");
		if(!login) {
			Log.info(TAG, "[uid:" + uid +"][fileUrl:" + fileUrl +"] ftp hasn't login ...");
		} else {
			PutCmd putCmd = new PutCmd();
			putCmd.setFileUrl(fileUrl);
			putCmd.setListener(listener);
			if(!getSocketId(putCmd)) {
				Log.error(TAG, "[uid:" + uid +"][fileUrl:" + fileUrl +"] get socketId failed");
			} else {
				String option = createPutCmd(putCmd, uid, filetag, fileUrl);
				if(option == null) {
					Log.error(TAG, "[uid:" + uid +"][fileUrl:" + fileUrl +"] create put cmd failed");
					closeSocket(putCmd);
				} else {
					putCmd.setStatus(PutCmd.STATUS_PUT);
					// The upload is registered before sending so the receive thread can match the
					// 802 or 800 reply to it. If the send fails, it is removed again.
					addPutCmd(putCmd);
					if(sendCmd(out, "PUT", option)) {
						putSucc = true;
					} else {
						Log.error(TAG, "[uid:" + uid +"][fileUrl:" + fileUrl +"] send put cmd failed");
						removePutCmd(putCmd.getSocketId());
						closeSocket(putCmd);
					}
				}
			}
		}
		return putSucc;
	}

	@Override
	public synchronized void cancel() {
		Log.info(TAG, "ftp cancel put file");
		if(recvThread != null) {
			recvThread.interrupt();
		}
		if(transferThread != null) {
			transferThread.interrupt();
		}
		if(heartbeatThread != null) {
			heartbeatThread.interrupt();
		}
		statListeners.clear();
		destroyPutCmds();
		socketIds.clear();
		closeSocket();
		login = false;
	}

	public void setTransecond(boolean transecond) {
		this.transecond = transecond;
	}

	/**
	 * Builds the PUT argument as '#'-separated fields with a trailing '#': appsync, uid, filetag,
	 * 0, size in bytes, URL-encoded file name, digest and socket id. For a 2048-byte file named "a
	 * b.txt" this gives appsync#uid#tag#0#2048#a+b.txt#<md5>#<id>#. Returns null when the file
	 * does not exist.
	 */
	private String createPutCmd(PutCmd putCmd, String uid, String filetag, String fileUrl) {
		String cmd = null;
		StringBuffer sb = null;
		File file = new File(fileUrl);
		if(file.exists()) {
			sb = new StringBuffer();
			sb.append("appsync").append("#")
			.append(uid).append("#")
			.append(filetag).append("#")
			.append("0").append("#")
			.append(file.length()).append("#")
			.append(getURL(file.getName())).append("#")
			.append(getMD5(fileUrl)).append("#")
			.append(putCmd.getSocketId()).append("#");
			cmd = sb.toString();
		} else {
			Log.error(TAG, "[uid:" + uid +"][fileUrl:" + fileUrl +"] file not exist");
		}
		return cmd;
	}

	/**
	 * Encodes with URLEncoder, so spaces become '+'. If UTF-8 is unsupported, it falls back to the
	 * current time in milliseconds plus the original extension, so "photo.jpg" becomes
	 * "<millis>.jpg".
	 */
	private String getURL(String fileName) {
		String ret = null;
		try {
			ret = URLEncoder.encode(fileName, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			Log.error(TAG, "[s:" + fileName +"] url encode exception(UnsupportedEncodingException)",e);
			int pos = fileName.lastIndexOf(".");
			String suf = pos >= 0 ? fileName.substring(pos) : "";
			ret = System.currentTimeMillis() + suf;
		}
		return ret;
	}

	/**
	 * A hashing failure is logged and leaves the placeholder in place, so the PUT is still sent.
	 */
	private String getMD5(String fileUrl) {
		String ret = "00000000000000000000000000000000";
		if(transecond) {
			try {
				ret = MD5.getFileMD5String(new File(fileUrl));
			} catch (IOException e) {
				Log.error(TAG, "[fileUrl:" + fileUrl +"] md5 exception(IOException)",e);
			} catch (Exception e) {
				Log.error(TAG, "[fileUrl:" + fileUrl +"] md5 exception(Exception)",e);
			}
		}
		return ret;
	}

	/**
	 * Writes the control fields directly. The 120-second read timeout makes the receive thread's
	 * readLine fail if no line arrives in that time. Any failure closes whatever was partly opened
	 * and resets the fields.
	 */
	private boolean createSocket(String host, int port) {
		boolean created = false;
		if(empty(host)) {
			Log.error(TAG, "host can't be empty");
		} else {
			InetAddress dst = null;
			try {
				dst = InetAddress.getByName(host);
				socket = new Socket(dst, port);
				socket.setSoTimeout(120000);
				in = new BufferedInputStream(socket.getInputStream());
				out = socket.getOutputStream();
				created = true;
			} catch (UnknownHostException e) {
				Log.error(TAG, "create socket exception(UnknownHostException)",e);
			} catch (IOException e) {
				Log.error(TAG, "create socket exception(IOException)",e);
			}
			if(!created) {
				closeSocket();
			}
		}
		return created;
	}

	private void closeSocket() {
		closeSocket(in, out, socket);
		in = null;
		out = null;
		socket = null;
	}

	/**
	 * Runs from the receive thread on each 803 reply. The heartbeat writes "OK" on the control
	 * socket every 60 seconds and exits when it is interrupted during its sleep.
	 */
	private void startThreads() {
		//启动后台线程转送文件
		transferThread = new TransFileThread();
		transferThread.start();
		//启动发送心跳包线程
		heartbeatThread = new Thread(new Runnable() {
			@Override
			public void run() {
				while(true) {
					sendCmd(out, "OK", null);
					try {
						Thread.sleep(60000);
					} catch (InterruptedException e) {
						Log.info(TAG, "heartbeat thread interrupted, break");
						break;
					}
				}
			}
		});
		heartbeatThread.start();
	}

	/**
	 * Opens a separate data connection to host and the data port, with 60-second connect and read
	 * timeouts and a 10-second linger on close. The first line must be "801 <id>"; for example,
	 * "801 57" stores id 57. The socket and its streams are then handed to putCmd and stay open
	 * for the transfer thread. Any other reply, end of stream or exception closes the connection
	 * and returns false.
	 */
	private boolean getSocketId(PutCmd putCmd) {
		boolean ret = true;
		Socket socket = null;
		InputStream in = null;
		OutputStream out = null;
		InetSocketAddress socketAddress = null;
		try {
			socketAddress = new InetSocketAddress(host, port);
			socket = new Socket();
			socket.setSoLinger(true, 10);
			socket.setTcpNoDelay(true);
			socket.setSoTimeout(60000);
			socket.connect(socketAddress, 60000);
			in = socket.getInputStream();
			out = socket.getOutputStream();
			BufferedReader bufferReader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
			String line = bufferReader.readLine();
			if(line != null) {
				String[] socketId = line.split(" ");
				if(socketId.length > 1 && !empty(socketId[1])) {
					if("801".equalsIgnoreCase(socketId[0])) {
						putCmd.setSocketId(socketId[1]);
						putCmd.setIn(in);
						putCmd.setOut(out);
						putCmd.setSocket(socket);
					} else {
						Log.error(TAG, "[line:" + line +"] illegal return code while getting socketId");
						ret = false;
					}
				} else {
					Log.error(TAG, "[line:" + line +"] illegal response while getting socketId");
					ret = false;
				}
			} else {
				Log.error(TAG, "read line failed while getting socketId");
				ret = false;
			}
		} catch (IOException e) {
			Log.error(TAG, "get socketId exception(IOException)",e);
			ret = false;
		} catch (Exception e) {
			Log.error(TAG, "get socketId exception(Exception)",e);
			ret = false;
		}
		if(!ret) {
			closeSocket(in, out, socket);
		}
		return ret;
	}

	/**
	 * Writes "cmd data", or just "cmd" when data is null or empty, as one line. It uses an
	 * auto-flushing writer in the platform's default charset. Returns false only when out is null;
	 * write errors go unreported because PrintWriter swallows them.
	 */
	final boolean sendCmd(OutputStream out, String cmd, String cmdData) {
		boolean ret = true;
		String data = cmd;
		if(!empty(cmdData)) {
			data = data + " " + cmdData;
		}
		// the USER command carries the password, keep it out of the log
		String logData = "USER".equals(cmd) ? cmd + " ******" : data;
		if(out != null) {
			Log.info(TAG, "send cmd: " + logData);
			PrintWriter writer = new PrintWriter(new OutputStreamWriter(out), true);
			writer.println(data);
		} else {
			Log.info(TAG, "[data:" + logData +"] out is null");
			ret = false;
		}
		return ret;
	}

	/**
	 * Dispatches a reply line by its numeric first token. It returns false for a line shorter than
	 * three characters or with a non-numeric code, which makes the receive thread stop with a
	 * response error. Codes 400 to 599 reach listeners as errors and unknown codes are logged and
	 * ignored. Malformed 800, 802 or 803 lines report a response error but still return true.
	 */
	private boolean onParseCmd(String cmd) {
		boolean ret = false;
		String[] parts = null;
		if(empty(cmd)) {
			Log.error(TAG, "[cmd:" + cmd +"] cmd empty");
		} else if(cmd.length() < 3) {
			Log.error(TAG, "[cmd:" + cmd +"] cmd maybe too short");
		} else {
			parts = cmd.split(" ");
			ret = true;
		}
		if(ret) {
			int code = -1;
			try {
				code = Integer.parseInt(parts[0]);
			} catch (NumberFormatException e) {
				Log.info(TAG, "[cmd:" + cmd +"] parse cmd exception(NumberFormatException)" + e);
				return false;
			}
			if(230 == code) {
				onRCode230(true);
			} else if(800 == code) {
				onRCode800(parts);
			} else if(802 == code) {
				if(parts.length > 1 && !empty(parts[1])) {
					onRCode802(0, parts[1]);
				} else {
					Log.error(TAG, "[cmd:" + cmd +"] cmd 801 error, socketId empty");
					onError(Constants.FTP_ERR_RESPONSE);
				}
			} else if(803 == code) {
				if(parts.length > 1 && !empty(parts[1])) {
					try {
						// A non-numeric port, as in "803 x", falls back to 20, which onRCode803
						// then keeps because it is positive.
						port = Integer.parseInt(parts[1]);
					} catch (NumberFormatException e) {
						Log.error(TAG, "[cmd:" + cmd +"] parse port exception(NumberFormatException)",e);
						port = 20;
					}
					onRCode803(port);
				} else {
					Log.error(TAG, "[cmd:" + cmd +"] cmd 803 error, ports empty");
					onError(Constants.FTP_ERR_RESPONSE);
				}
			} else if(code >= 400 && code < 600) {
				Log.error(TAG, "[cmd:" + cmd +"] cmd " + parts[0] + ", error");
				onError(Constants.FTP_ERR_RESPONSE);
			} else {
				Log.info(TAG, "[cmd:" + cmd +"] cmd " + parts[0] + ", ignore");
			}
		}
		return ret;
	}

	private void onRCode230(boolean logined) {
		if(logined) {
			Log.info(TAG, "[230] ftp login OK, will request ports");
			sendCmd(out, "RP", null);
		} else {
			Log.error(TAG, "[230] ftp login failed");
			onLogin(false);
		}
	}

	/**
	 * A size of zero or less leaves the port unchanged. The threads start before login is set, so
	 * putFile cannot queue work before the transfer thread exists.
	 */
	private void onRCode803(int size) {
		Log.info(TAG, "[803][port:" + size +"] ftp request ports done");
		if(size > 0) {
			port = size;
		}
		startThreads();
		login = true;
		onLogin(login);
	}

	/**
	 * Expects "800 <fileId> <socketId>". Status STATUS_PUT means no 802 arrived, so no bytes were
	 * streamed and the data socket is still open; it is closed here. Otherwise the transfer thread
	 * has already closed it. In both cases the listener gets FTP_OK with the server's fileId.
	 */
	private void onRCode800(String[] parts) {
		if(parts.length > 2 && !empty(parts[1]) && !empty(parts[2])) {
			PutCmd putCmd = removePutCmd(parts[2]);
			if(putCmd != null) {
				if(putCmd.getStatus() == PutCmd.STATUS_PUT) {
					Log.info(TAG, "[800][fileUrl:" + putCmd.getFileUrl() +"][fileId:" + parts[1] +"][socketId:" + parts[2] +"] put file second");
					closeSocket(putCmd);
				} else {
					Log.info(TAG, "[800][fileUrl:" + putCmd.getFileUrl() +"][fileId:" + parts[1] +"][socketId:" + parts[2] +"] put file OK");
				}
				putCmd.getListener().onDone(Constants.FTP_OK, putCmd.getFileUrl(), parts[1]);
			} else {
				Log.error(TAG, "[800][fileId:" + parts[1] +"][socketId:" + parts[2] +"] put cmd not found");
				onError(Constants.FTP_ERR_ENV);
			}
		} else {
			Log.error(TAG, "[800] put file failed, cmd illegal response");
			onError(Constants.FTP_ERR_RESPONSE);
		}
	}

	/**
	 * Marks the upload as transferring and queues its socket id, waking the transfer thread. The
	 * upload stays in putCmds until 800 arrives or the transfer fails. errorCode is only logged.
	 */
	private void onRCode802(int errorCode, String socketId) {
		PutCmd putCmd = getPutCmd(socketId);
		if(putCmd != null) {
			Log.info(TAG, "[802][error:" + errorCode +"][socketId:" + socketId +"] ftp put OK");
			putCmd.setStatus(PutCmd.STATUS_TRANS);
			addSocketIdAndNotify(socketId);
		} else {
			Log.error(TAG, "[802][error:" + errorCode +"][socketId:" + socketId +"] put cmd not found");
			onError(Constants.FTP_ERR_ENV);
		}
	}

	private void onLogin(boolean login) {
		Log.info(TAG, "[login:" + login +"] ftp login");
		synchronized (statListeners) {
			for (StatListener l : statListeners) {
				l.onLogin(login);
			}
		}
	}

	private void onError(int error) {
		Log.info(TAG, "[error:" + error +"] ftp error");
		synchronized (statListeners) {
			for (StatListener l : statListeners) {
				l.onError(error);
			}
		}
	}

	/**
	 * Blocks on the socketIds monitor until an id is queued, then takes the oldest. An interrupt
	 * while waiting throws InterruptedException, which ends the transfer thread.
	 */
	private String removeFirstSocketId() throws InterruptedException {
		String socketId = null;
		synchronized (socketIds) {
			if(socketIds.isEmpty()) {
				socketIds.wait();
			}
			socketId = socketIds.remove(0);
		}
		return socketId;
	}

	private void addSocketIdAndNotify(String socketId) {
		synchronized (socketIds) {
			socketIds.add(socketId);
			socketIds.notify();
		}
	}

	private PutCmd getPutCmd(String socketId) {
		PutCmd ret = null;
		synchronized (putCmds) {
			for (PutCmd putCmd : putCmds) {
				if(socketId.equals(putCmd.getSocketId())) {
					ret = putCmd;
					break;
				}
			}
		}
		return ret;
	}

	/**
	 * Removes only the first upload whose socket id matches. The loop breaks right after the
	 * removal, so iteration does not continue over the changed list.
	 */
	private PutCmd removePutCmd(String socketId) {
		PutCmd ret = null;
		synchronized (putCmds) {
			for (PutCmd putCmd : putCmds) {
				if(socketId.equals(putCmd.getSocketId())) {
					ret = putCmd;
					putCmds.remove(ret);
					break;
				}
			}
		}
		return ret;
	}

	private void addPutCmd(PutCmd putCmd) {
		synchronized (putCmds) {
			putCmds.add(putCmd);
		}
	}

	/**
	 * Closes the data socket of every pending upload, then drops them all; their listeners get no
	 * onDone.
	 */
	private void destroyPutCmds() {
		synchronized (putCmds) {
			for (PutCmd putCmd : putCmds) {
				closeSocket(putCmd);
			}
			putCmds.clear();
		}
	}

	private void closeSocket(PutCmd putCmd) {
		if(putCmd != null) {
			closeSocket(putCmd.getIn(), putCmd.getOut(), putCmd.getSocket());
			putCmd.setIn(null);
			putCmd.setOut(null);
			putCmd.setSocket(null);
		}
	}

	/**
	 * Closes the input stream, output stream and socket each in its own try, so one failure does
	 * not stop the others. Null arguments are skipped.
	 */
	private void closeSocket(InputStream in, OutputStream out, Socket socket) {
		try {
			if(in != null) {
				in.close();
			}
		} catch (IOException e) {
			Log.error(TAG, "close input stream exception(IOException)",e);
		}
		try {
			if(out != null) {
				out.close();
			}
		} catch (Exception e) {
			Log.error(TAG, "close output stream exception(Exception)",e);
		}
		try {
			if(socket != null) {
				socket.close();
			}
		} catch (IOException e) {
			Log.error(TAG, "close socket exception(IOException)",e);
		}
	}

	/**
	 * True for null or zero-length strings.
	 */
	private boolean empty(String str) {
		return str == null || str.length() <= 0;
	}

	/**
	 * Tracks one upload. Its status moves from STATUS_PUT after PUT is sent, to STATUS_TRANS after
	 * 802, to STATUS_TRAND after all bytes are written. The streams and socket belong to its data
	 * connection and are nulled once closed.
	 */
	private class PutCmd {
		private final static int STATUS_PUT = 0;
		private final static int STATUS_TRANS = 1;
		private final static int STATUS_TRAND = 2;
		private int status = STATUS_PUT;
		private String fileUrl = null;
		private String socketId = null;
		private InputStream in = null;
		private OutputStream out = null;
		private Socket socket = null;
		private TransListener listener = null;
		public int getStatus() {
			return status;
		}
		public void setStatus(int status) {
			this.status = status;
		}
		public String getFileUrl() {
			return fileUrl;
		}
		public String getSocketId() {
			return socketId;
		}
		public void setSocketId(String socketId) {
			this.socketId = socketId;
		}
		public void setFileUrl(String fileUrl) {
			this.fileUrl = fileUrl;
		}
		public InputStream getIn() {
			return in;
		}
		public void setIn(InputStream in) {
			this.in = in;
		}
		public OutputStream getOut() {
			return out;
		}
		public void setOut(OutputStream out) {
			this.out = out;
		}
		public Socket getSocket() {
			return socket;
		}
		public void setSocket(Socket socket) {
			this.socket = socket;
		}
		public TransListener getListener() {
			return listener;
		}
		public void setListener(TransListener listener) {
			this.listener = listener;
		}
	}

	/**
	 * Reads control replies line by line, skipping blank lines and "OK" lines, until end of
	 * stream, a parse failure, an exception or an abort. After the loop it reports one error to
	 * listeners: FTP_ERR_ABORT when interrupted, otherwise EOF, RESPONSE, IOEXCEPTION or
	 * EXCEPTION, depending on why it stopped.
	 */
	private class RecvCmdThread extends Thread {

		private boolean abort = false;
		private InputStream in;

		public RecvCmdThread(InputStream in) {
			this.in = in;
			this.setName("FTPTransporter-RecvCmd-Thread");
		}

		@Override
		public void interrupt() {
			Log.info(TAG, "[RecvCmdThread] thread interrupt ...");
			this.abort = true;
			super.interrupt();
		}

		@Override
		public void run() {
			BufferedReader bufferReader = null;
			int error = Constants.FTP_ERR_UNKNOWN;
			int doneError = Constants.FTP_ERR_ABORT;
			Log.info(TAG, "[RecvCmdThread] thread start ...");
			if(in == null) {
				Log.error(TAG, "[RecvCmdThread] input stream cann't be null");
				onError(Constants.FTP_ERR_ENV);
			} else {
				String line = null;
				boolean parsed = true;
				try {
					bufferReader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
					while((line = bufferReader.readLine()) != null) {
						if(!abort) {
							if(!empty(line) && !"OK".equalsIgnoreCase(line)) {
								Log.info(TAG, "[RecvCmdThread] recv and parse cmd: " + line);
								parsed = onParseCmd(line);
								if(!parsed) {
									error = Constants.FTP_ERR_RESPONSE;
									break;
								}
							}
						} else {
							error = Constants.FTP_ERR_ABORT;
							break;
						}
					}
					if(abort) {
						error = Constants.FTP_ERR_ABORT;
					} else if(line == null) {
						error = Constants.FTP_ERR_EOF;
					}
				} catch (IOException e) {
					if(abort) {
						error = Constants.FTP_ERR_ABORT;
					} else {
						Log.error(TAG, "[RecvCmdThread] recv cmd exception(IOException), break",e);
						error = Constants.FTP_ERR_IOEXCEPTION;
					}
				} catch (Exception e) {
					if(abort) {
						error = Constants.FTP_ERR_ABORT;
					} else {
						Log.error(TAG, "[RecvCmdThread] recv cmd exception(Exception), break",e);
						error = Constants.FTP_ERR_EXCEPTION;
					}
				}
				if(!abort) {
					doneError = error;
				}
				Log.info(TAG, "[RecvCmdThread][abort:" + abort + "][error:" + doneError + "] thread done ...");
				onError(doneError);
			}
		}

	}

	/**
	 * Takes queued socket ids one at a time and streams the matching file over that upload's data
	 * socket in 8192-byte chunks, reporting cumulative progress. A 20000-byte file reports 8192,
	 * 16384 and then 20000 of 20000.
	 */
	class TransFileThread extends Thread {

		private boolean abort = false;
		TransFileThread() {
			this.setName("FTPTransporter-TransFile-Thread");
		}

		@Override
		public void interrupt() {
			Log.info(TAG, "[TransFileThread] thread interrupt ...");
			this.abort = true;
			super.interrupt();
		}

		@Override
		public void run() {
			Log.info(TAG, "[TransFileThread] thread start ...");
			byte[] b = new byte[8192];
			String socketId = null;
			String tag = null;
			try {
				do {
					socketId = removeFirstSocketId();
					if(socketId != null) {
						if(abort == true) {
							Log.info(TAG, tag + "transfer file abort, break");
							break;
						}
						PutCmd putCmd = getPutCmd(socketId);
						if(putCmd == null) {
							Log.error(TAG, "[socketId:" + socketId +"] get put cmd failed");
							// An id whose upload was already removed is skipped, and the thread
							// waits for the next one.
							continue;
						}
						FileInputStream fin = null;
						int error = Constants.FTP_ERR_UNKNOWN;
						long progress = 0;
						long total = 0;
						try {
							tag = "[TransFileThread][fileUrl:" + putCmd.getFileUrl() +"][socketId:" + putCmd.getSocketId() +"]";
							total = new File(putCmd.getFileUrl()).length();
							fin = new FileInputStream(putCmd.getFileUrl());
							OutputStream socketOut = putCmd.getOut();
							int len = -1;
							do {
								len = fin.read(b);
								if(len != -1) {
									socketOut.write(b, 0, len);
									progress += len;
									putCmd.getListener().onTransfer(progress, total);
								}
							} while(len != -1);
							socketOut.flush();
							error = Constants.FTP_OK;
							putCmd.setStatus(PutCmd.STATUS_TRAND);
						} catch (FileNotFoundException e) {
							Log.error(TAG, tag + " put cmd exception(FileNotFoundException)",e);
							//如果文件未找到，告诉UI而不是停止
							error = Constants.FTP_ERR_FILENOTFOUNDEXCEPTION;
						} catch (IOException e) {
							Log.error(TAG, tag + " put cmd exception(IOException)",e);
							error = Constants.FTP_ERR_IOEXCEPTION;
						} finally {
							try {
								if(fin != null) {
									fin.close();
								}
							} catch (IOException e) {
								Log.error(TAG, tag + " close FileInputStream exception(IOException)" ,e);
							}
							fin = null;
							// The data socket is closed after every attempt. On success the upload
							// stays in putCmds so the later 800 reply can find it and call onDone.
							// On failure the listener gets the error at once, changed to
							// FTP_ERR_ABORT if the thread was interrupted, and the upload is
							// dropped.
							closeSocket(putCmd);
							if(error != Constants.FTP_OK) {
								if(abort == true) {
									error = Constants.FTP_ERR_ABORT;
								}
								putCmd.getListener().onDone(error, putCmd.getFileUrl(), null);
								removePutCmd(socketId);
							}
						}
					}
				} while(socketId != null);
			} catch (InterruptedException e) {
				if(abort == false) {
					Log.error(TAG, "[TransFileThread] put cmd exception(InterruptedException), break", e);
				}
			}
			Log.info(TAG, "[TransFileThread][abort:" + abort +"] thread done ...");
		}
	}
}
