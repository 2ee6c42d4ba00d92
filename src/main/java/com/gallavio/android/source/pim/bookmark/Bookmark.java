/*
 * Holds one bookmark or bookmark folder as plain fields, writes it out as XML through
 * BookmarkXmlFormatter and fills itself from XML through XmlParser. setXml asks the parser for
 * twelve tagged values, applies defaults to empty numeric ones and derives the bookmark flag from
 * isfolder. toXml and toXmlEx hand the whole object to the formatter and write the resulting
 * string to a stream. The id and modified fields are never read from XML, so a caller sets them
 * separately, as BookmarkSyncSource does with the item key after parsing.
 */
package com.gallavio.android.source.pim.bookmark;

import android.text.TextUtils;

import com.zalrelor.android.common.utils.XmlParser;
import com.gallavio.common.pim.model.common.FormatterException;
import com.gallavio.util.Log;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A bookmark or bookmark folder, serialized to and parsed from its XML form.
 */
public class Bookmark {
	
    private static final String TAG_LOG = "Bookmark";

    /**
     * This tag is public and is not among the labels setXml requests, so a modified value in
     * incoming XML is not parsed into this object.
     */
    public static final String TAG_MODIFIED    = "modified";
    
    private static final String TAG_TITLE = "title";
    private static final String TAG_URL = "url";
    private static final String TAG_VISITS = "visits";
    private static final String TAG_DATE = "date";
    private static final String TAG_CREATED = "created";
    private static final String TAG_DESCRIPTION = "description";
    private static final String TAG_BOOKMARK = "addedbookmark";
    private static final String TAG_USER_ENTERED = "user_entered";
    private static final String TAG_ISFOLDER = "isfolder";
    private static final String TAG_FOLDER = "folder";
    private static final String TAG_DRAGDROP = "dragdrop";
    private static final String TAG_NODELETE = "nodelete";
    
    
    /**
     * Defaults for a new, unparsed instance; id stays "0" until setId is called, because setXml
     * never touches it.
     */
    private String id = "0";
    private String title = "";
    private String url = "";
    private int visits = 0;
    private String date = "";
    private long   created = 0;
    private String description = "";
    /**
     * Stays -1 until setXml sees a non-folder, which sets it to 1; when a folder is parsed,
     * whatever value was here before parsing is kept.
     */
    private int bookmark = -1; // addedbookmark
    private String userentered = "";
    /**
     * Zero means a plain bookmark; setXml treats any non-zero parsed value as a folder.
     */
    private int isfolder = 0;
    private String folder = "";
    private long dragdrop = 0;
    private int nodelete = 0;
	
	/** Modified timestamp */
	private long modified;

    public long getModified() {
        return modified;
    }

    public void setModified(long modified) {
        this.modified = modified;
    }

    /**
     * @return the date
     */
    public String getDate() {
        return date;
    }

    /**
     * @param date the date to set
     */
    public void setDate(String date) {
        this.date = date;
    }

    /**
     * @return the bookmark
     */
    public int getBookmark() {
        return bookmark;
    }

    /**
     * @param bookmark the bookmark to set
     */
    public void setBookmark(int bookmark) {
        this.bookmark = bookmark;
    }

    /**
     * @return the isfolder
     */
    public int getIsfolder() {
        return isfolder;
    }

    /**
     * @param isfolder the isfolder to set
     */
    public void setIsfolder(int isfolder) {
        this.isfolder = isfolder;
    }
	
    /**
     * @return the title
     */
    public String getTitle() {
        return title;
    }

    /**
     * @param title the title to set
     */
    public void setTitle(String title) {
        this.title = title;
    }
    /**
     * @return the url
     */
    public String getUrl() {
        return url;
    }

    /**
     * @param url the url to set
     */
    public void setUrl(String url) {
        this.url = url;
    }
    /**
     * @return the visits
     */
    public int getVisits() {
        return visits;
    }

    /**
     * @param visits the visits to set
     */
    public void setVisits(int visits) {
        this.visits = visits;
    }

    /**
     * @return the created
     */
    public long getCreated() {
        return created;
    }

    /**
     * @param created the created to set
     */
    public void setCreated(long created) {
        this.created = created;
    }
    

    /**
     * @return the description
     */
    public String getDescription() {
        return description;
    }

    /**
     * @param description the description to set
     */
    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * @return the userEntered
     */
    public String getUserentered() {
        return userentered;
    }

    /**
     * @param userentered the userEntered to set
     */
    public void setUserentered(String userentered) {
        this.userentered = userentered;
    }

    /**
     * @return the folder
     */
    public String getFolder() {
        return folder;
    }

    /**
     * @param folder the folder to set
     */
    public void setFolder(String folder) {
        this.folder = folder;
    }


    /**
     * @return the dragdrop
     */
    public long getDragdrop() {
        return dragdrop;
    }

    /**
     * @param dragdrop the dragdrop to set
     */
    public void setDragdrop(long dragdrop) {
        this.dragdrop = dragdrop;
    }

    /**
     * @return the nodelete
     */
    public int getNodelete() {
        return nodelete;
    }

    /**
     * @param nodelete the nodelete to set
     */
    public void setNodelete(int nodelete) {
        this.nodelete = nodelete;
    }
    
	public void setId(String id){
		this.id = id;
	}

	public String getId(){
		return id;
	}

    /**
     * Encodes the formatter's string as UTF-8 before writing; this is the form
     * BookmarkSyncSource.getItemContent puts into an outgoing SyncItem.
     */
    public void toXml(OutputStream os) throws FormatterException, IOException {
        BookmarkXmlFormatter f = new BookmarkXmlFormatter();
        os.write(f.format(this).getBytes("UTF-8"));
    }
    
    /**
     * Uses formatEx instead of format and encodes with the platform default charset rather than
     * UTF-8, so non-ASCII text can come out as different bytes than toXml writes.
     */
    public void toXmlEx(OutputStream os) throws FormatterException, IOException {
        BookmarkXmlFormatter f = new BookmarkXmlFormatter();
        String adf = f.formatEx(this);
        os.write(adf.getBytes());
    }
    
    /**
     * Decodes source with the platform default charset, then looks each field up in the map the
     * parser returns. Text fields take the looked-up value as is, with no default, while numeric
     * fields fall back to 0 when the value is null or empty. A non-numeric value makes parseInt or
     * parseLong throw NumberFormatException out of this method, leaving the fields assigned so far
     * already changed.
     */
    public void setXml(byte[] source) {
        Log.trace(TAG_LOG, "Creating bookmark from xml");
        String txt = new String(source);
        List<String> labels = new ArrayList<String>();

        labels.add(TAG_TITLE);
        labels.add(TAG_URL); 
        labels.add(TAG_VISITS);
        labels.add(TAG_DATE);
        labels.add(TAG_CREATED);
        labels.add(TAG_DESCRIPTION);
        // The addedbookmark value is requested but never read; bookmark is derived from isfolder
        // further down instead.
        labels.add(TAG_BOOKMARK);
        labels.add(TAG_USER_ENTERED);
        labels.add(TAG_ISFOLDER);
        labels.add(TAG_FOLDER);
        labels.add(TAG_DRAGDROP);
        labels.add(TAG_NODELETE);

        XmlParser xh = new XmlParser();
        Map<String, String> values = xh.parse(txt, labels);

        title = values.get(TAG_TITLE);
        url  = values.get(TAG_URL);
        if(TextUtils.isEmpty(values.get(TAG_VISITS))) {
            visits = 0;
        }else
        {
        visits = Integer.parseInt(values.get(TAG_VISITS));
        }
        date = values.get(TAG_DATE);
        if(TextUtils.isEmpty(values.get(TAG_CREATED))) {
            created = 0l;
        }else
        {
        created = Long.parseLong(values.get(TAG_CREATED));
        }
        description  = values.get(TAG_DESCRIPTION);
        userentered = values.get(TAG_USER_ENTERED);
        if(TextUtils.isEmpty(values.get(TAG_ISFOLDER))) {
            isfolder = 0;
        }else
        {
        isfolder = Integer.parseInt(values.get(TAG_ISFOLDER));
        }
        // Example: isfolder "0" with folder "7" gives bookmark 1 and folder "7"; isfolder "0" with
        // folder "" sets bookmark 1 but keeps the previous folder; isfolder "1" leaves both
        // bookmark and folder untouched.
        if (isfolder == 0) {
            bookmark = 1;
            if (values.get(TAG_FOLDER) != null) {
                String folderId = values.get(TAG_FOLDER);
                if(!TextUtils.isEmpty(folderId)) {
                    folder = folderId;
                }
            }
        }
        if(TextUtils.isEmpty(values.get(TAG_DRAGDROP))) {
            dragdrop = 0l;
        }else
        {
        dragdrop = Long.parseLong(values.get(TAG_DRAGDROP));
        }
        if(TextUtils.isEmpty(values.get(TAG_NODELETE))) {
            nodelete = 0;
        }else
        {
        nodelete = Integer.parseInt(values.get(TAG_NODELETE));
        }
    }

}
