/*
 * Background thread that drains a queue of contacts and formats each as vCard text followed by
 * ResponseParser.ITEM_END. Depending on the constructor, each entry is written to a shared stream
 * under that stream's lock or appended to an in-memory buffer. isBusy lets other threads see
 * whether the queue is drained and the current contact finished. The loop has no normal exit; only
 * an exception ends the thread.
 */
package com.zalrelor.android.sync.business;

import android.os.Process;
import android.util.Log;

import com.zalrelor.android.sync.protocol.ResponseParser;
import com.gallavio.common.codec.Contact;
import com.gallavio.common.codec.vcard.VCardContactFormatter;

import java.io.DataOutputStream;
import java.io.IOException;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

public class ContactConsumer extends Thread {
	private static final String TAG = "ContactConsumer";
	private BlockingQueue<Contact> queue;
	private VCardContactFormatter mFastVCardFormatter;
	private DataOutputStream fos;
	private StringBuffer data;
	private volatile boolean isBusy;

	public ContactConsumer(BlockingQueue<Contact> q, DataOutputStream fos) {
		this.queue = q;
		mFastVCardFormatter = new VCardContactFormatter(null, null);
		this.fos = fos;
		isBusy = false;
	}
	
	public ContactConsumer(BlockingQueue<Contact> q) {
		this.queue = q;
		mFastVCardFormatter = new VCardContactFormatter(null, null);
		data = new StringBuffer();
		isBusy = false;
	}

	public boolean isBusy() {
		// True while contacts remain or one is being formatted; the flag is also set at the top of
		// every pass, so it is briefly true even when idle.
		return (queue.size() > 0) || isBusy;
	}
	
	public StringBuffer getData() {
		return data;
	}

	@Override
	public void run() {
		super.run();
		try {
			Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
			while (true) {
				isBusy = true;
				// A zero timeout returns at once; null means the queue is empty, which clears the
				// busy flag.
				Contact c = queue.poll(0, TimeUnit.MILLISECONDS);
				if (c != null) {
					StringBuilder sb = mFastVCardFormatter.formatContact(c, null);
					sb.append(ResponseParser.ITEM_END);
					if (fos != null) {
						// Writing under the stream's lock keeps other code that locks the same
						// stream from interleaving with an entry.
						synchronized (fos) {
							try {
								// getBytes uses the platform default charset.
								fos.write(sb.toString().getBytes());
							} catch (IOException e) {
								Log.e(TAG, "write failed", e);
							}
						}
					}
					
					if (data != null) {
						data.append(sb);
					}
				} else {
					isBusy = false;
				}

				sleep(0);// 给别的线程让点时间
			}
		} catch (Exception e) {
			Log.e(TAG, "run out");
		}
	}
}
