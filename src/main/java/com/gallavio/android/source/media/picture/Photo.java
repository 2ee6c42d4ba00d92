/*
 * Holds the metadata of one picture as a mutable bean: file attributes, dates, location, album
 * data, a decoded thumbnail, and remote file and thumbnail references. Values arrive either
 * through setters or through setXml, which has XmlParser turn an XML payload into keyed strings
 * and then copies them into fields. toXml and toXmlEx hand the object to PhotoXmlFormatter and
 * write the resulting text to a caller's stream. The public string constants are the keys that
 * setXml asks the parser for and reads back from the parsed values.
 */
package com.gallavio.android.source.media.picture;

import android.content.ContentValues;
import android.text.TextUtils;

import com.gallavio.common.pim.model.common.FormatterException;
import com.gallavio.common.pim.vcard.ParseException;
import com.gallavio.util.Base64;
import com.gallavio.util.Log;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class Photo {

    private static final String TAG = "Photo";
    
    /**
     * Keys used by setXml both to build the list of element names given to XmlParser and to read
     * each parsed value back out of the ContentValues it returns.
     */
    public static final String TITLE  = "title";
    public static final String PATH  = "path";
    public static final String SIZE = "size";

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
    public static final String BUCKET_ID = "bucket_id";
    public static final String BUCKET_DISPLAY_NAME = "bucket_disname";
    public static final String VERIFICATION_CODE = "verification_code";

    public static final String FILE_ID = "file_id";
    public static final String FILE_URL = "file_url";
    public static final String SHARE_THUMB = "sharethumb";
    public static final String THUMB_MAGIC_ID = "thumb_magic_id";
    public static final String THUMB_MAGIC_URL = "thumb_magic_url";
    public static final String THUMB_MAGIC_M_URL = "thumb_magic_murl";
    public static final String THUMB_MAGIC_S_URL = "thumb_magic_surl";
    public static final String THUMB_MAGIC_DIR = "thumb_magic_dir";
    public static final String THUMB_MAGIC_WIDTH = "thumb_magic_width";
    public static final String THUMB_MAGIC_HEIGHT = "thumb_magic_height";
    public static final String REALSIZE = "realsize";

    /**
     * Thumbnail references are filled by setXml from the THUMB_MAGIC_* keys; the width and height
     * ints stay 0 until they are set or parsed.
     */
    private String thumbmagicid;
    private String thumbmgicdir;
    private String thumbmagicurl;
    private String thumbmagicMurl;
    private String thumbmagicSurl;
    private int thumbmgicwidth;
    private int thumbmgicheight;

    /**
     * Remote file reference, filled by setXml from FILE_ID and FILE_URL or through the setters
     * near the end of the class.
     */
    private String fileid;
    private String fileurl;

    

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


    /**
     * id is only ever set through setId; setXml does not touch it.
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
     * Both start at 0, and setXml parses them with Integer.parseInt, so the XML text must be a
     * whole number within int range; "45.5" would throw NumberFormatException out of setXml.
     */
    private int latitude = 0;
    private int longitude = 0;
    private long datetaken;
    /**
     * These start as empty strings, but setXml assigns getAsString's result directly, so a payload
     * without ORIENTATION or MINI_THUMB_MAGIC leaves them null.
     */
    private String orientation = "";
    private String minithumbmagic = "";
    /**
     * Holds the thumbnail as raw bytes after Base64 decoding in setXml, or whatever array was
     * passed to setSharethumb; null until then.
     */
    private byte [] sharethumb = null;
 

    private String bucketid;
    private String bucketdisname;
    private String verificationcode;

    
    /**
     * All state comes from setters or from setXml after construction.
     */
    public Photo() {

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

    public void setDisplayname(String displayName) {
        this.displayname = displayName;
    }

    public String getMimetype() {
        return mimetype;
    }

    public void setMimetype(String mimeType) {
        this.mimetype = mimeType;
    }

    public long getCreatedate() {
        return createdate;
    }

    public void setCreatedate(long createDate) {
        this.createdate = createDate;
    }

    public long getModifieddate() {
        return modifieddate;
    }

    public void setModifieddate(long modifiedDate) {
        this.modifieddate = modifiedDate;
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

    public void setPicasaid(String picasaId) {
        this.picasaid = picasaId;
    }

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

    public void setMinithumbmagic(String miniThumbMagic) {
        this.minithumbmagic = miniThumbMagic;
    }

    public String getBucketid() {
        return bucketid;
    }

    public void setBucketid(String bucketId) {
        this.bucketid = bucketId;
    }

    public String getBucketdisname() {
        return bucketdisname;
    }

    public void setBucketdisname(String bucketDisname) {
        this.bucketdisname = bucketDisname;
    }

    public String getVerificationcode() {
        return verificationcode;
    }

    public void setVerificationcode(String verificationCode) {
        this.verificationcode = verificationCode;
    }

    /**
     * Writes PhotoXmlFormatter.format's text using the platform default charset; the stream is
     * neither flushed nor closed here, so the caller keeps ownership of it.
     */
    public void toXml(OutputStream os) throws FormatterException, IOException {
        PhotoXmlFormatter formatter = new PhotoXmlFormatter();
        String value = formatter.format(this);
        os.write(value.getBytes());
    }

    /**
     * Same as toXml except that the text comes from formatEx, so the two outputs differ only in
     * what the formatter's two methods produce.
     */
    public void toXmlEx(OutputStream os) throws FormatterException, IOException {
        PhotoXmlFormatter formatter = new PhotoXmlFormatter();
        String value = formatter.formatEx(this);
        os.write(value.getBytes());
    }

    /**
     * Decodes the bytes with the default charset, names every key to extract, lets
     * XmlParser.formart collect them, then copies each value into its field. String fields are
     * overwritten even when the key is missing, because getAsString then yields null; numeric
     * fields are only overwritten when their text is non-empty. For example, if the parsed values
     * map SIZE to "2048" and have no DATE_TAKEN entry, size becomes 2048 and datetaken keeps
     * whatever value it had before the call.
     */
    public void setXml(byte[] photoXml) throws ParseException {
        String value = null;
        Log.trace(TAG, "Creating Photo from xml");
        String xml = new String(photoXml);
        List<String> mlables = new ArrayList<String>();
        mlables.add(TITLE);
        mlables.add(PATH);
        mlables.add(SIZE);
        mlables.add(DISPLAY_NAME);
        mlables.add(MIME_TYPE);
        mlables.add(DATE_ADDED);
        mlables.add(DATE_MODIFIED);
        mlables.add(DESCRIPTION);
        mlables.add(PICASA_ID);
        mlables.add(IS_PRIVATE);
        mlables.add(LATITUDE);
        mlables.add(LONGITUDE);
        mlables.add(DATE_TAKEN);
        mlables.add(ORIENTATION);
        mlables.add(MINI_THUMB_MAGIC);
        mlables.add(BUCKET_ID);
        mlables.add(BUCKET_DISPLAY_NAME);
        mlables.add(VERIFICATION_CODE);
        mlables.add(FILE_ID);
        mlables.add(FILE_URL);
        mlables.add(SHARE_THUMB);
        mlables.add(THUMB_MAGIC_URL);
        mlables.add(THUMB_MAGIC_M_URL);
        mlables.add(THUMB_MAGIC_S_URL);
        mlables.add(THUMB_MAGIC_DIR);
        mlables.add(THUMB_MAGIC_WIDTH);
        mlables.add(THUMB_MAGIC_HEIGHT);

        ContentValues values = new ContentValues();
        XmlParser parser = new XmlParser();
        // The ContentValues returned here replaces the empty one created above; each entry is read
        // back with getAsString, which returns null for a key the parser did not store.
        values = parser.formart(xml,mlables);
        value = values.getAsString(TITLE);
        title = value;
        value = values.getAsString(PATH);
        path = value;
        // TextUtils.isEmpty is true for both null and "", so an absent or empty size leaves the
        // field unchanged; text that is not a valid long throws NumberFormatException, which is
        // not a ParseException and leaves setXml with the fields before it already assigned.
        if(!TextUtils.isEmpty(values.getAsString(SIZE))){
            size = Long.parseLong(values.getAsString(SIZE));
        }
        value = values.getAsString(DISPLAY_NAME);
        displayname = value;
        value = values.getAsString(MIME_TYPE);
        mimetype = value;
        // The three date values are parsed as longs in the same guarded way as size, so each one
        // keeps its old value when the payload leaves it out.
        if(!TextUtils.isEmpty(values.getAsString(DATE_ADDED))){
            createdate = Long.parseLong(values.getAsString(DATE_ADDED));
        }
        if(!TextUtils.isEmpty(values.getAsString(DATE_MODIFIED))){
            modifieddate = Long.parseLong(values.getAsString(DATE_MODIFIED));
        }
        value = values.getAsString(DESCRIPTION);
        description = value;
        value = values.getAsString(PICASA_ID);
        picasaid = value;
        value = values.getAsString(IS_PRIVATE);
        isprivate = value;
        if(!TextUtils.isEmpty(values.getAsString(LATITUDE))){
            latitude = Integer.parseInt(values.getAsString(LATITUDE));
        }
        if(!TextUtils.isEmpty(values.getAsString(LONGITUDE))){
            longitude = Integer.parseInt(values.getAsString(LONGITUDE));
        }
        if(!TextUtils.isEmpty(values.getAsString(DATE_TAKEN))){
            datetaken = Long.parseLong(values.getAsString(DATE_TAKEN));
        }
        value = values.getAsString(ORIENTATION);
        orientation = value;
        value = values.getAsString(MINI_THUMB_MAGIC);
        minithumbmagic = value;
        value = values.getAsString(BUCKET_ID);
        bucketid = value;
        value = values.getAsString(BUCKET_DISPLAY_NAME);
        bucketdisname = value;
        value = values.getAsString(VERIFICATION_CODE);
        verificationcode = value;

        // fileid and fileurl follow the string rule: a missing key sets them to null.
        value = values.getAsString(FILE_ID);
        fileid = value;
        value = values.getAsString(FILE_URL);
        fileurl = value;

        value = values.getAsString(THUMB_MAGIC_URL);
        thumbmagicurl = value;
        value = values.getAsString(THUMB_MAGIC_M_URL);
        thumbmagicMurl = value;
        value = values.getAsString(THUMB_MAGIC_S_URL);
        thumbmagicSurl = value;
        value = values.getAsString(THUMB_MAGIC_DIR);
        thumbmgicdir = value;
        // Width and height reuse value, checked for null or empty before parsing, so they keep
        // their previous ints when the key is absent.
        value = values.getAsString(THUMB_MAGIC_WIDTH);
        if(!TextUtils.isEmpty(value)){
            thumbmgicwidth = Integer.parseInt(value);
        }
        value = values.getAsString(THUMB_MAGIC_HEIGHT);
        if(!TextUtils.isEmpty(value)){
            thumbmgicheight = Integer.parseInt(value);
        }
        // When SHARE_THUMB is missing, getAsString returns null and calling getBytes on it throws
        // NullPointerException; the catch prints the stack trace and sharethumb keeps its earlier
        // value. An empty string gives a zero-length array, which the length check also skips, so
        // only non-empty text reaches Base64.decode.
        try{
            byte[] bytes = values.getAsString(SHARE_THUMB).getBytes();
            if(bytes != null && bytes.length>0){
                sharethumb = Base64.decode(bytes);
            }
        }catch (NullPointerException e){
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
     * The array reference is stored as given and getSharethumb returns the same reference, so
     * later changes to that array by a caller show up in this photo.
     */
    public void setSharethumb(byte [] sharethumb) {
        this.sharethumb = sharethumb;
    }

    public byte [] getSharethumb() {
        return sharethumb;
    }
}
