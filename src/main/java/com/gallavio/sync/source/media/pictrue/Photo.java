/*
 * Holds the metadata of one picture as plain fields with getters and setters, and converts it to
 * and from XML. Writing goes through PhotoXmlFormatter, whose format or formatEx output is written
 * to a stream as bytes in the platform default charset. Reading runs the other way: setXml decodes
 * bytes with that charset and hands the text and a list of tag keys to XmlParser. It then copies
 * the resulting ContentValues into the fields. The public string constants are those tag keys, so
 * changing one changes which XML text a Photo reads back.
 */
package com.gallavio.sync.source.media.pictrue;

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

/**
 * A fresh instance has every numeric field at 0, orientation and minithumbmagic at "", and every
 * other reference null. Because setXml overwrites numeric fields only when their tag has text, a
 * reused instance keeps earlier numbers.
 */
public class Photo {

    /**
     * Keys naming the XML tags setXml looks up in the parsed ContentValues. The tag text can
     * differ from the field name, e.g. DATE_ADDED is "create_date" and fills createdate, and
     * BUCKET_DISPLAY_NAME is "bucket_disname" and fills bucketdisname.
     */
    public static final String BUCKET_DISPLAY_NAME = "bucket_disname";
    public static final String BUCKET_ID = "bucket_id";
    public static final String DATE_ADDED = "create_date";
    public static final String DATE_MODIFIED = "modified_date";
    public static final String DATE_TAKEN = "datetaken";
    public static final String DESCRIPTION = "description";
    public static final String DISPLAY_NAME = "display_name";
    public static final String FILE_ID = "file_id";
    public static final String FILE_URL = "file_url";
    public static final String IS_PRIVATE = "isprivate";
    public static final String LATITUDE = "latitude";
    public static final String LONGITUDE = "longitude";
    public static final String MIME_TYPE = "mime_type";
    public static final String MINI_THUMB_MAGIC = "mini_thumb_magic";
    public static final String ORIENTATION = "orientation";
    public static final String PATH = "path";
    public static final String PICASA_ID = "picasa_id";
    public static final String REALSIZE = "realsize";
    public static final String SHARE_THUMB = "sharethumb";
    public static final String SIZE = "size";
    public static final String THUMB_MAGIC_DIR = "thumb_magic_dir";
    public static final String THUMB_MAGIC_HEIGHT = "thumb_magic_height";
    public static final String THUMB_MAGIC_ID = "thumb_magic_id";
    public static final String THUMB_MAGIC_M_URL = "thumb_magic_murl";
    public static final String THUMB_MAGIC_S_URL = "thumb_magic_surl";
    public static final String THUMB_MAGIC_URL = "thumb_magic_url";
    public static final String THUMB_MAGIC_WIDTH = "thumb_magic_width";
    public static final String TITLE = "title";
    public static final String VERIFICATION_CODE = "verification_code";

    private static final String TAG = "Photo";

    /**
     * Media-store row ID as text; PhotoManager.load copies its lookup key here.
     */
    private String id;

    private String title;

    private String path;

    /**
     * Byte count from the media store SIZE column in PhotoManager.load, or from the size tag via
     * Long.parseLong in setXml.
     */
    private long size;
    
    /**
     * Only setRealsize writes this field; PhotoManager.load leaves it at 0.
     */
    private long realsize;

    private String displayname;

    private String mimetype;

    /**
     * Filled from the create_date tag in setXml, or from the media store DATE_ADDED column in
     * PhotoManager.load.
     */
    private long createdate;

    private long modifieddate;

    private String description;

    private String picasaid;
    
    private String isprivate;

    /**
     * Default 0; PhotoManager.load never fills latitude or longitude, so they stay 0 unless setXml
     * or a setter assigns them.
     */
    private int latitude = 0;
    
    private int longitude = 0;
    
    private long datetaken;
    
    /**
     * Starts as "", but setXml assigns getAsString's result directly, so a missing orientation tag
     * turns it into null.
     */
    private String orientation = "";
    
    private String minithumbmagic = "";
    
	/**
	 * Raw bytes decoded from the Base64 text of the sharethumb tag; setSharethumb and
	 * getSharethumb pass the same array reference without copying.
	 */
	private byte[] sharethumb = null;
	
	/**
	 * From the cursor these come from the MediaStore BUCKET_ID and BUCKET_DISPLAY_NAME columns,
	 * the same bucket name PhotoManager.getPictureSelection filters on.
	 */
	private String bucketid ;
	
	private String bucketdisname ;
	
	private String verificationcode ;
	
    private String fileid;

    private String fileurl;
    
    /**
     * The thumb-magic fields are filled only by setXml or their setters; PhotoManager.load leaves
     * them null or 0.
     */
    private String thumbmagicid;
    
    private String thumbmagicurl;
    
    private String thumbmgicdir;
    
    private String thumbmagicMurl;
    
    private String thumbmagicSurl;
    
    /**
     * Width and height keep their previous values when their tag is empty or absent.
     */
    private int thumbmgicwidth;
    
    private int thumbmgicheight;
    
    
    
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

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }
    
    public long getRealsize() {
        return realsize;
    }

    public void setRealsize(long size) {
        this.realsize = size;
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
     * The stream is neither flushed nor closed here, so the caller owns it and must finish it
     * after this returns.
     */
    public void toXml(OutputStream os) throws FormatterException, IOException {
        String xml = new PhotoXmlFormatter().format(this);

        os.write(xml.getBytes());
    }
    
    /**
     * Same write path as toXml, using PhotoXmlFormatter.formatEx instead of format.
     */
    public void toXmlEx(OutputStream os) throws FormatterException, IOException {
        String xml = new PhotoXmlFormatter().formatEx(this);

        os.write(xml.getBytes());
    }



    /**
     * Fills this object from XML produced by the formatter. Only tags listed in ids are read. id,
     * realsize and thumbmagicid are never assigned here. A non-numeric size,
     * date or dimension throws NumberFormatException, not ParseException.
     */
    public void setXml(byte[] buffer) throws ParseException {
        Log.trace(TAG, "Creating Photo from xml");

        // Decodes with the platform default charset, matching the bytes toXml and toXmlEx write on
        // the same device.
        String data = new String(buffer);
        List<String> ids = new ArrayList<String>();

        ids.add(TITLE);
        ids.add(PATH);
        ids.add(SIZE);
        ids.add(DISPLAY_NAME);
        ids.add(MIME_TYPE);
        ids.add(DATE_ADDED);
        ids.add(DATE_MODIFIED);
        ids.add(DESCRIPTION);
        ids.add(PICASA_ID);
        ids.add(IS_PRIVATE);
        ids.add(LATITUDE);
        ids.add(LONGITUDE);
        ids.add(DATE_TAKEN);
        ids.add(ORIENTATION);
        ids.add(MINI_THUMB_MAGIC);
        ids.add(BUCKET_ID);
        ids.add(BUCKET_DISPLAY_NAME);
        
        ids.add(VERIFICATION_CODE);
        ids.add(FILE_ID);
        ids.add(FILE_URL);
        ids.add(SHARE_THUMB);
        
        ids.add(THUMB_MAGIC_URL);
        ids.add(THUMB_MAGIC_M_URL);
        ids.add(THUMB_MAGIC_S_URL);
        ids.add(THUMB_MAGIC_DIR);
        ids.add(THUMB_MAGIC_WIDTH);
        ids.add(THUMB_MAGIC_HEIGHT);
        
        // The empty ContentValues is immediately replaced by the parser's result; a null result
        // means the text could not be parsed.
        ContentValues values = new ContentValues();
        XmlParser xmlParser = new XmlParser();
        values = xmlParser.formart(data, ids);
        if (values == null) {
            throw new ParseException("Cannot parse photo xml");
        }
        
        // String fields are overwritten unconditionally, so a tag missing from the XML sets its
        // field to null even if it held a value before.
        title = values.getAsString(TITLE);
        path = values.getAsString(PATH);
        // Numeric fields change only when their tag has text; e.g. a missing size tag leaves size
        // at 0 on a fresh Photo, or at its previous value on a reused one.
        if(!TextUtils.isEmpty(values.getAsString(SIZE))){
        	size = Long.parseLong(values.getAsString(SIZE));
        }
        
        displayname = values.getAsString(DISPLAY_NAME);
        mimetype = values.getAsString(MIME_TYPE);
        if(!TextUtils.isEmpty(values.getAsString(DATE_ADDED))){
        	createdate =Long.parseLong(values.getAsString(DATE_ADDED));
        }
        if(!TextUtils.isEmpty(values.getAsString(DATE_MODIFIED))){
        	modifieddate = Long.parseLong(values.getAsString(DATE_MODIFIED));
        }
        description = values.getAsString(DESCRIPTION);        
        picasaid = values.getAsString(PICASA_ID);
        isprivate = values.getAsString(IS_PRIVATE);
        // Latitude and longitude go through Integer.parseInt, so the tag must hold a whole number
        // that fits in an int.
        if(!TextUtils.isEmpty(values.getAsString(LATITUDE))){
        	latitude = Integer.parseInt(values.getAsString(LATITUDE));
        }
        if(!TextUtils.isEmpty(values.getAsString(LONGITUDE))){
        	longitude = Integer.parseInt(values.getAsString(LONGITUDE));
        }
        if(!TextUtils.isEmpty(values.getAsString(DATE_TAKEN))){
        	datetaken = Long.parseLong(values.getAsString(DATE_TAKEN));
        }
        orientation = values.getAsString(ORIENTATION);
        minithumbmagic = values.getAsString(MINI_THUMB_MAGIC);
        bucketid = values.getAsString(BUCKET_ID);
        bucketdisname = values.getAsString(BUCKET_DISPLAY_NAME);
        
        verificationcode = values.getAsString(VERIFICATION_CODE);
        fileid = values.getAsString(FILE_ID);
        fileurl = values.getAsString(FILE_URL);
        
        thumbmagicurl = values.getAsString(THUMB_MAGIC_URL);
        thumbmagicMurl = values.getAsString(THUMB_MAGIC_M_URL);
        thumbmagicSurl = values.getAsString(THUMB_MAGIC_S_URL);
        thumbmgicdir = values.getAsString(THUMB_MAGIC_DIR);
        
        // Read once into a local so the emptiness check and the parse see the same string.
        String width = values.getAsString(THUMB_MAGIC_WIDTH);
        if(!TextUtils.isEmpty(width)){
        	thumbmgicwidth = Integer.parseInt(width);
        }
        String height = values.getAsString(THUMB_MAGIC_HEIGHT);
        if(!TextUtils.isEmpty(height)){
        	thumbmgicheight = Integer.parseInt(height);
        }
        // A missing sharethumb tag makes getAsString return null, so getBytes throws
        // NullPointerException; the catch prints it and sharethumb keeps its earlier value.
        try {
        	byte[] b = values.getAsString(SHARE_THUMB).getBytes();
        	if (b != null && b.length > 0) {
        		this.sharethumb = Base64.decode(b);
        		} 
        	} 
        catch (NullPointerException e) {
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
	public void setSharethumb(byte[] sharethumb1) {
		sharethumb = sharethumb1;
	} 
	public byte[] getSharethumb() {
		return sharethumb;
	} 
    
}
