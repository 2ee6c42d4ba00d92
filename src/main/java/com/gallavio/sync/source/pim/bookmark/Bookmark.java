/*
 * Holds one bookmark or folder record as plain fields and converts it to and from XML for sync.
 * Writing is delegated to BookmarkXmlFormatter, which turns the whole object into a string sent to
 * a stream. setXml reads a byte array back through XmlParser using a fixed list of tag names. The
 * constructor sets neutral defaults, so a record read from XML keeps them for anything setXml does
 * not assign, such as id and modified.
 */
package com.gallavio.sync.source.pim.bookmark;

import android.text.TextUtils;

import com.zalrelor.android.common.log.Log;
import com.zalrelor.android.common.utils.XmlParser;
import com.gallavio.common.codec.model.common.FormatterException;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Bookmark {
    private static final String TAG = "Bookmark";
    
    /**
     * These are the tag names setXml looks up in incoming XML. TAG_MODIFIED is public but is not
     * in setXml's lookup list, so parsing never changes modified.
     */
    private static final String TAG_BOOKMARK = "addedbookmark";
    private static final String TAG_TITLE = "title";
    private static final String TAG_URL = "url";
    private static final String TAG_VISITS = "visits";
    private static final String TAG_DATE = "date";
    public static final String TAG_MODIFIED = "modified";
    
    private static final String TAG_CREATED = "created";
    private static final String TAG_DESCRIPTION = "description";
    private static final String TAG_USER_ENTERED = "user_entered";
    
    private static final String TAG_ISFOLDER = "isfolder";
    private static final String TAG_FOLDER = "folder";
    private static final String TAG_DRAGDROP = "dragdrop";
    private static final String TAG_NODELETE = "nodelete";
    
    /**
     * The id starts as "0" and, within this class, changes only through setId. The sync source
     * calls setId with the server key on update.
     */
    private String id = "0"; 
    private String title; 
    private String url;
    private int visits;
    private String date; 
    private long modified; 
    private long created;
    private String description;
    private int bookmark;
    private String userentered;
    private int isfolder;
    private String folder;
    private long dragdrop;
    private int nodelete;
    
    public Bookmark(){
        title = "";
        url = "";
        visits = 0;
        date = "";
        created = 0;
        description = "";
        
        // bookmark starts at -1. setXml sets it to 1 only when the parsed record is not a folder,
        // so a parsed folder keeps its earlier value.
        bookmark = -1;
        userentered = "";
        isfolder = 0;
        folder = "";
        dragdrop = 0;
        nodelete = 0;
        modified = 0;
    }

    public long getModified() {
        return modified;
    }

    public void setModified(long modified) {
        this.modified = modified;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public int getBookmark() {
        return bookmark;
    }

    public void setBookmark(int bookmark) {
        this.bookmark = bookmark;
    }

    public int getIsfolder() {
        return isfolder;
    }

    public void setIsfolder(int isfolder) {
        this.isfolder = isfolder;
    }
    
    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getVisits() {
        return visits;
    }

    public void setVisits(int visits) {
        this.visits = visits;
    }

    public long getCreated() {
        return created;
    }

    public void setCreated(long created) {
        this.created = created;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getUserentered() {
        return userentered;
    }

    public void setUserentered(String userentered) {
        this.userentered = userentered;
    }

    public String getFolder() {
        return folder;
    }

    public void setFolder(String folder) {
        this.folder = folder;
    }

    public long getDragdrop() {
        return dragdrop;
    }

    public void setDragdrop(long dragdrop) {
        this.dragdrop = dragdrop;
    }

    public int getNodelete() {
        return nodelete;
    }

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
     * Encodes the formatter's string explicitly as UTF-8, so the bytes written do not depend on
     * the device charset.
     */
    public void toXml(OutputStream os) throws  FormatterException, IOException{
        BookmarkXmlFormatter formatter =
                new BookmarkXmlFormatter();
        String xml = formatter.format(this);
        os.write(xml.getBytes("UTF-8"));
    }
    
    /**
     * Unlike toXml, this uses formatEx and encodes with the platform default charset rather than
     * naming UTF-8.
     */
    public void toXmlEx(OutputStream os) throws FormatterException, IOException {
        BookmarkXmlFormatter formatter =
            new BookmarkXmlFormatter();
        String xml = formatter.formatEx(this);
        os.write(xml.getBytes());
    }
    
    public void setXml(byte[] xml) {
        Log.trace(TAG, "Creating bookmark from xml");
        // The bytes are decoded with the platform default charset. Text fields are then copied
        // straight from the parser's map with no empty checks, while the numeric fields are
        // guarded below.
        String bookxml = new String(xml);
        List<String> tagList = new ArrayList<String>();
        tagList.add(TAG_TITLE);
        tagList.add(TAG_URL);
        tagList.add(TAG_VISITS);
        tagList.add(TAG_DATE);
        tagList.add(TAG_CREATED);
        tagList.add(TAG_DESCRIPTION);

        tagList.add(TAG_BOOKMARK);
        tagList.add(TAG_USER_ENTERED);
        tagList.add(TAG_ISFOLDER);
        tagList.add(TAG_FOLDER);
        tagList.add(TAG_DRAGDROP);
        tagList.add(TAG_NODELETE);

        XmlParser xmlParser = new XmlParser();
        Map<String,String> tagMap = xmlParser.parse(bookxml,tagList);

        title = tagMap.get(TAG_TITLE);
        url = tagMap.get(TAG_URL);
        // A numeric tag that is absent or empty falls back to zero. A present but non-numeric
        // value makes parseInt or parseLong throw NumberFormatException, which leaves the fields
        // assigned before it already changed.
        if((TextUtils.isEmpty(tagMap.get(TAG_VISITS)))){
            visits = 0;
        } else {
            visits = Integer.parseInt(tagMap.get(TAG_VISITS));
        }
        date = tagMap.get(TAG_DATE);
        if((TextUtils.isEmpty(tagMap.get(TAG_CREATED)))){
            created = 0;
        } else {
            created = Long.parseLong(tagMap.get(TAG_CREATED));
        }
        
        description = tagMap.get(TAG_DESCRIPTION);
        userentered = tagMap.get(TAG_USER_ENTERED);
        
        if((TextUtils.isEmpty(tagMap.get(TAG_ISFOLDER)))){
            isfolder = 0;
        } else {
            isfolder = Integer.parseInt(tagMap.get(TAG_ISFOLDER));
        }
        
        // When isfolder is 0, bookmark is set to 1 and folder takes the folder tag only if that
        // tag is non-empty; otherwise folder keeps its current value ("" on a fresh object).
        // Example: an empty isfolder gives 0, so folder "7" yields bookmark 1 and folder "7". An
        // isfolder of "1" leaves both bookmark and folder untouched.
        if(isfolder == 0) {
            bookmark = 1;
            if(tagMap.get(TAG_FOLDER) != null){
                String tmpFolder = tagMap.get(TAG_FOLDER);   
                if(!TextUtils.isEmpty(tmpFolder))
                    folder = tmpFolder;
            }
        }
        if((TextUtils.isEmpty(tagMap.get(TAG_DRAGDROP)))){
            dragdrop = 0;
        } else {
            dragdrop = Long.parseLong(tagMap.get(TAG_DRAGDROP));
        }
        
        if((TextUtils.isEmpty(tagMap.get(TAG_NODELETE)))){
            nodelete = 0;
        } else {
            nodelete = Integer.parseInt(tagMap.get(TAG_NODELETE));
        }
    }
}
