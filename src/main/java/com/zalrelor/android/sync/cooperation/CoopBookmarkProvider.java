/*
 * Adapts bookmark storage to the generic ICoopProvider contract. Bookmarks can be read from the
 * device, converted between objects and XML text, and added, deleted or updated. No state is kept:
 * each method builds its own BookmarkManager from the given context. Every write runs
 * beginTransaction, the single change, then commit.
 */
package com.zalrelor.android.sync.cooperation;

import android.content.Context;

import com.gallavio.android.source.pim.bookmark.Bookmark;
import com.gallavio.android.source.pim.bookmark.BookmarkManager;
import com.gallavio.common.pim.model.common.FormatterException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Vector;

public class CoopBookmarkProvider implements ICoopProvider<Bookmark> {
	
	public CoopBookmarkProvider() {
	}

	@Override
	public Bookmark load(Context context, String dataId) throws IOException {
		BookmarkManager bm = new BookmarkManager(context);
		Bookmark b = bm.load(dataId);
		return b;
	}

	@Override
	public Bookmark load(String data) {
		// parameter validation
		if (data == null) {
			throw new IllegalArgumentException();
		}

		Bookmark bookmark = new Bookmark();	
		bookmark.setXml(data.getBytes());

		return bookmark;
	}

	@Override
	public String load(Bookmark bookmark) throws FormatterException, IOException {
		if (bookmark == null) {
			throw new IllegalArgumentException();
		}
		
		ByteArrayOutputStream os = null;
		try {
			os = new ByteArrayOutputStream();
			bookmark.toXmlEx(os);
			// Decoded with the platform charset, matching the getBytes call in the
			// string-to-bookmark load, so text round-trips between the two methods.
			return new String(os.toByteArray());
		} finally {
			if (os != null) {
				os.flush();
				os.close();
			}
		}
	}

	@Override
	public String add(Context context, Bookmark bookmark) throws IOException {
		if (bookmark == null || context == null) {
			throw new IllegalArgumentException();
		}
		
		// Returned when commit yields no key vector; otherwise the first key is used, so a vector
		// holding 42 gives "42".
		String id = "-1";
		
		BookmarkManager dm = new BookmarkManager(context);
		dm.beginTransaction();			
		dm.add(bookmark);
		Vector newKey = dm.commit();
		if (newKey != null) {
			id = newKey.get(0).toString();
		}	
		
		return id;
	}

	@Override
	public void del(Context context, String dataId) throws IOException {
		if(dataId == null || dataId.equals("")) {
			throw new IllegalArgumentException();
		}
		
		BookmarkManager dm = new BookmarkManager(context);
		dm.beginTransaction();	
		dm.delete(dataId);
		dm.commit();
			
		return;
	}

	@Override
	public void update(Context context, String dataId, Bookmark bookmark) 
		throws IOException {
		if(dataId == null || dataId.equals("") || context == null || bookmark == null) {
			throw new IllegalArgumentException();
		}
		
		BookmarkManager dm = new BookmarkManager(context);
		dm.beginTransaction();	
		dm.update(dataId, bookmark);
		dm.commit();
			
		return;		
	}

}
