/*
 * Holds one audio item's metadata in plain getter and setter fields and converts it to and from
 * XML bytes. toXml hands the whole object to AudioXmlFormatter and writes the string it returns to
 * a caller's stream. setXml does the reverse: it asks XmlParser for a ContentValues keyed by the
 * public string constants, then copies each value into its field. Numeric fields are parsed from
 * text only when that text is non-empty, so an absent value leaves the field's previous or default
 * value in place. AudioManager fills the same object from a MediaStore cursor instead of from XML.
 */
package com.gallavio.sync.source.media.audio;

import android.content.ContentValues;
import android.text.TextUtils;

import com.zalrelor.android.common.log.Log;
import com.zalrelor.android.common.utils.Base64;
import com.gallavio.common.codec.model.common.FormatterException;
import com.gallavio.common.codec.model.common.ParseException;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class Audio
{
    /**
     * Log tag for the trace message in setXml.
     */
    private static final String TAG = "Photo";
    
    /**
     * These keys are the names setXml passes to XmlParser and then reads back out of the returned
     * ContentValues, so renaming one changes which value is picked up.
     */
    public static final String VERIFICATION_CODE = "verification_code";
    public static final String FILE_ID = "file_id";
    public static final String FILE_URL = "file_url";
    public static final String BUCKET_ID = "bucket_id";
    public static final String BUCKET_DISPLAY_NAME = "bucket_disname";
    public static final String TITLE = "title";
    public static final String PATH = "path";
    public static final String SIZE = "size";
    /**
     * setXml neither requests nor reads this key, so realsize changes only through setRealsize.
     */
    public static final String REALSIZE="realsize";
    public static final String DISPLAY_NAME = "display_name";
    public static final String MIME_TYPE = "mime_type";
    public static final String DATE_ADDED = "create_date";
    public static final String DATE_MODIFIED = "modified_date";
    public static final String DESCRIPTION = "description";
    public static final String PICASA_ID = "picasa_id";
    public static final String IS_PRIVATE = "isprivate";
    public static final String LATITUDE = "latitude";
    public static final String LONGITUDE = "longitude";
    public static final String DATE_TAKEN = "datetaken";
    public static final String ORIENTATION = "orientation";
    public static final String MINI_THUMB_MAGIC = "mini_thumb_magic";
    /*thumb magic*/
    public static final String THUMB_MAGIC_ID="thumb_magic_id";
    public static final String THUMB_MAGIC_M_URL="thumb_magic_murl";
    public static final String THUMB_MAGIC_S_URL="thumb_magic_surl";
    public static final String THUMB_MAGIC_URL="thumb_magic_url";
    public static final String THUMB_MAGIC_WIDTH="thumb_magic_width";
    public static final String THUMB_MAGIC_HEIGHT="thumb_magic_height";
    public static final String THUMB_MAGIC_DIR="thumb_magic_dir";
    
    /**
     * The value under this key is Base64 text; setXml decodes it into the sharethumb byte array.
     */
    public static final String SHARE_THUMB="sharethumb";
    
    /**
     * setXml never assigns id; AudioManager.load sets it to the MediaStore key it was asked for.
     */
    private String id;
    private String title;
    private String path;
    private long size;
    private long realsize;
    private String displayname;
    private String mimetype;
    private long createdate;
    private long modifieddate;
    private String description;
    private String picasaid;
    private String isprivate;
    /**
     * latitude and longitude start at 0 and stay there unless the XML supplies non-empty integer
     * text.
     */
    private int latitude = 0;
    private int longitude = 0;
    private long datetaken;
    /**
     * orientation and minithumbmagic start as empty strings, but setXml assigns them directly from
     * the parser's result, so after parsing they may be null.
     */
    private String orientation ="";
    private String minithumbmagic ="";
    private String bucketid;
    private String bucketdisname;
    private String verificationcode;
    private String fileid;
    private String fileurl;
    
    private String thumbmagicid;
    private String thumbmagicurl;
    private String thumbmgicdir;
    private String thumbmagicMurl;
    private String thumbmagicSurl;
    private int thumbmgicwidth;
    private int thumbmgicheight;
    
    /**
     * Stays null until setSharethumb is called or setXml decodes a share thumb; the getter and
     * setter pass the array reference itself, without copying.
     */
    private byte[] sharethumb = null;
    /**
     * setXml fills the thumb url, M and S urls, dir, width and height, but not thumbmagicid.
     */
    public String getThumbmagicid() {
        return thumbmagicid;
    }
    public void setThumbmagicid(String thumbmagicid) {
        this.thumbmagicid = thumbmagicid;
    }
    public String getThumbmagicurl() {
        return thumbmagicurl;
    }
    public void setThumbmagicurl(String thumbmagicurl) {
        this.thumbmagicurl = thumbmagicurl;
    }
    public String getThumbmgicdir() {
        return thumbmgicdir;
    }
    public void setThumbmgicdir(String thumbmgicdir) {
        this.thumbmgicdir = thumbmgicdir;
    }
    public String getThumbmagicMurl() {
        return thumbmagicMurl;
    }
    public void setThumbmagicMurl(String thumbmagicMurl) {
        this.thumbmagicMurl = thumbmagicMurl;
    }
    public String getThumbmagicSurl() {
        return thumbmagicSurl;
    }
    public void setThumbmagicSurl(String thumbmagicSurl) {
        this.thumbmagicSurl = thumbmagicSurl;
    }
    public int getThumbmgicwidth() {
        return thumbmgicwidth;
    }
    public void setThumbmgicwidth(int thumbmgicwidth) {
        this.thumbmgicwidth = thumbmgicwidth;
    }
    public int getThumbmgicheight() {
        return thumbmgicheight;
    }
    public void setThumbmgicheight(int thumbmgicheight) {
        this.thumbmgicheight = thumbmgicheight;
    }
    public String getId() {
        return id;
    }
    public void setId(String id) {
        this.id = id;
    }
    public String getTitle() {
        return title;
    }
    public void setTitle(String title) {
        this.title = title;
    }
    public String getPath() {
        return path;
    }
    public void setPath(String path) {
        this.path = path;
    }
    /**
     * size comes from the XML or the MediaStore SIZE column; realsize is not filled by either
     * path.
     */
    public long getSize() {
        return size;
    }
    public void setSize(long size) {
        this.size = size;
    }
    
    public long getRealsize() {
        return realsize;
    }
    public void setRealsize(long realsize) {
        this.realsize = realsize;
    }
    public String getDisplayname() {
        return displayname;
    }
    public void setDisplayname(String displayname) {
        this.displayname = displayname;
    }
    public String getMimetype() {
        return mimetype;
    }
    public void setMimetype(String mimetype) {
        this.mimetype = mimetype;
    }
    /**
     * When loaded from MediaStore, createdate and modifieddate hold the DATE_ADDED and
     * DATE_MODIFIED columns, which MediaStore records in seconds since the epoch.
     */
    public long getCreatedate() {
        return createdate;
    }
    public void setCreatedate(long createdate) {
        this.createdate = createdate;
    }
    public long getModifieddate() {
        return modifieddate;
    }
    public void setModifieddate(long modifieddate) {
        this.modifieddate = modifieddate;
    }
    public String getDescription() {
        return description;
    }
    public void setDescription(String description) {
        this.description = description;
    }
    public String getPicasaid() {
        return picasaid;
    }
    public void setPicasaid(String picasaid) {
        this.picasaid = picasaid;
    }
    /**
     * From MediaStore this is either the isprivate_model column or "0", depending on
     * AudioManager's private flag.
     */
    public String getIsprivate() {
        return isprivate;
    }
    public void setIsprivate(String isprivate) {
        this.isprivate = isprivate;
    }
    public int getLatitude() {
        return latitude;
    }
    public void setLatitude(int latitude) {
        this.latitude = latitude;
    }
    public int getLongitude() {
        return longitude;
    }
    public void setLongitude(int longitude) {
        this.longitude = longitude;
    }
    public long getDatetaken() {
        return datetaken;
    }
    public void setDatetaken(long datetaken) {
        this.datetaken = datetaken;
    }
    public String getOrientation() {
        return orientation;
    }
    public void setOrientation(String orientation) {
        this.orientation = orientation;
    }
    public String getMinithumbmagic() {
        return minithumbmagic;
    }
    public void setMinithumbmagic(String minithumbmagic) {
        this.minithumbmagic = minithumbmagic;
    }
    public String getBucketid() {
        return bucketid;
    }
    public void setBucketid(String bucketid) {
        this.bucketid = bucketid;
    }
    public String getBucketdisname() {
        return bucketdisname;
    }
    public void setBucketdisname(String bucketdisname) {
        this.bucketdisname = bucketdisname;
    }
    public String getVerificationcode() {
        return verificationcode;
    }
    public void setVerificationcode(String verificationcode) {
        this.verificationcode = verificationcode;
    }
   /**
    * getBytes() uses the platform default charset, matching the new String(xml) in setXml; both
    * ends need the same default charset for non-ASCII text to survive a round trip. The stream is
    * written but not flushed or closed, so the caller keeps ownership of it.
    */
   public void toXml(OutputStream os) throws FormatterException, IOException {
        AudioXmlFormatter formatter = new AudioXmlFormatter();
        os.write(formatter.format(this).getBytes());
    }

    /**
     * Overwrites the fields named in the list below from an XML document. A null result from the
     * parser becomes ParseException before any field is assigned, so a failed parse leaves the
     * object unchanged.
     */
    public void setXml(byte[] xml) throws ParseException {
        Log.trace(TAG, "Creating Photo from xml");
        String tmpxml = new String(xml);
        // Each key in this list is read back below; the order here does not affect which field
        // receives which value.
        List<String> fields = new ArrayList<String>();
        fields.add(TITLE);
        fields.add(PATH);
        fields.add(SIZE);
        fields.add(DISPLAY_NAME);
        fields.add(MIME_TYPE);
        fields.add(DATE_ADDED);
        fields.add(DATE_MODIFIED);
        fields.add(DESCRIPTION);
        fields.add(PICASA_ID);
        fields.add(IS_PRIVATE);
        fields.add(LATITUDE);
        fields.add(LONGITUDE);
        fields.add(DATE_TAKEN);
        fields.add(ORIENTATION);
        fields.add(MINI_THUMB_MAGIC);
        fields.add(BUCKET_ID);
        fields.add(BUCKET_DISPLAY_NAME);
        fields.add(VERIFICATION_CODE);
        fields.add(FILE_ID);
        fields.add(FILE_URL);
        
        fields.add(SHARE_THUMB);
        fields.add(THUMB_MAGIC_URL);
        fields.add(THUMB_MAGIC_M_URL);
        fields.add(THUMB_MAGIC_S_URL);
        fields.add(THUMB_MAGIC_DIR);
        fields.add(THUMB_MAGIC_WIDTH);
        fields.add(THUMB_MAGIC_HEIGHT);
        ContentValues values = new ContentValues();
        XmlParser sp = new XmlParser();
        values = sp.formart(tmpxml, fields);
        // A null ContentValues is the parser's only failure signal checked here.
        if (values == null) {
            throw new ParseException("Cannot parse audio xml");
        }
        this.title = values.getAsString(TITLE);
        this.path = values.getAsString(PATH);
        // Parsed only when non-empty. For example, a size value of "2048" sets size to 2048, while
        // a missing or empty one keeps the old size. Non-numeric text makes Long.parseLong throw
        // an unchecked NumberFormatException, and fields assigned before that point keep their new
        // values.
        if (!TextUtils.isEmpty(values.getAsString(SIZE))) {
            this.size = Long.parseLong(values.getAsString(SIZE));
        }
        // String fields are copied as returned, so a key the parser did not supply sets the field
        // to null instead of keeping it.
        this.displayname = values.getAsString(DISPLAY_NAME);
        this.mimetype = values.getAsString(MIME_TYPE);
        if (!TextUtils.isEmpty(values.getAsString(DATE_ADDED))) {
            this.createdate = Long.parseLong(values.getAsString(DATE_ADDED));
        }
        if (!TextUtils.isEmpty(values.getAsString(DATE_MODIFIED))) {
            this.modifieddate = Long.parseLong(values.getAsString(DATE_MODIFIED));
        }
        this.description = values.getAsString(DESCRIPTION);
        this.picasaid = values.getAsString(PICASA_ID);
        this.isprivate = values.getAsString(IS_PRIVATE);
        // Latitude and longitude must be whole-number text, because Integer.parseInt rejects a
        // decimal point, for example "12.5".
        if (!TextUtils.isEmpty(values.getAsString(LATITUDE))) {
            this.latitude = Integer.parseInt(values.getAsString(LATITUDE));
        }
        if (!TextUtils.isEmpty(values.getAsString(LONGITUDE))) {
            this.longitude = Integer.parseInt(values.getAsString(LONGITUDE));
        }
        if (!TextUtils.isEmpty(values.getAsString(DATE_TAKEN))) {
            this.datetaken = Long.parseLong(values.getAsString(DATE_TAKEN));
        }
        this.orientation = values.getAsString(ORIENTATION);
        this.minithumbmagic = values.getAsString(MINI_THUMB_MAGIC);
        this.bucketid = values.getAsString(BUCKET_ID);
        this.bucketdisname = values.getAsString(BUCKET_DISPLAY_NAME);
        this.verificationcode = values.getAsString(VERIFICATION_CODE);
        this.fileid = values.getAsString(FILE_ID);
        this.fileurl = values.getAsString(FILE_URL);
        this.thumbmagicurl = values.getAsString(THUMB_MAGIC_URL);
        this.thumbmagicMurl = values.getAsString(THUMB_MAGIC_M_URL);
        this.thumbmagicSurl = values.getAsString(THUMB_MAGIC_S_URL);
        this.thumbmgicdir = values.getAsString(THUMB_MAGIC_DIR);
        // Width and height follow the same rule as the other numbers: empty text keeps the current
        // value, and "120" sets the field to 120.
        String width = values.getAsString(THUMB_MAGIC_WIDTH);
        if(!TextUtils.isEmpty(width)) {
            this.thumbmgicwidth = Integer.parseInt(width);
        }
        String height = values.getAsString(THUMB_MAGIC_HEIGHT);
        if(!TextUtils.isEmpty(height)) {
            this.thumbmgicheight = Integer.parseInt(height);
        }
        // The Base64 text is decoded into raw bytes. When the share thumb key is absent or empty,
        // sharethumb keeps its previous value.
        try {
            String str = values.getAsString(SHARE_THUMB);
            byte[] b = str.getBytes();
            if( b != null && b.length > 0 ){                    
               sharethumb = Base64.decode(b);     
            }
            
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }
    
    public void setFileid(String fileid) {
        this.fileid = fileid;
    }
    public String getFileid() {
        return fileid;
    }
    public void setFileurl(String fileurl) {
        this.fileurl = fileurl;
    }
    public String getFileurl() {
        return fileurl;
    }
    /**
     * Stores the caller's array as is; later changes the caller makes to it show up through
     * getSharethumb.
     */
    public void setSharethumb(byte[] sharethumb) {
        this.sharethumb = sharethumb;
    }
    public byte[] getSharethumb() {
        return sharethumb;
    }
    
    
    
}
