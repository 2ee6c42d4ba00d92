/*
 * Serializes a Photo into a single-line XML document in one of two layouts. format wraps free-text
 * values in CDATA sections, while formatEx Base64-encodes them inside elements that carry an
 * encoding="base64" attribute, and it adds thumbnail URL, directory, dimension and share-thumbnail
 * fields. Each entry method fills a StringBuffer by calling one stateless compose helper per field
 * in a fixed order, then strips every CRLF pair so the whole document ends up on one line. The
 * instance holds no state, so one formatter can serve any number of photos in any order.
 */
package com.gallavio.android.source.media.picture;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.gallavio.util.Base64;

import java.io.ByteArrayOutputStream;
import java.util.Locale;

/**
 * Holds only constant templates. Every compose helper returns one element ending in CRLF. A null
 * or empty string input yields an empty element rather than no element, because TextUtils.isEmpty
 * treats null and "" alike.
 */
public class PhotoXmlFormatter {

    /**
     * Templates for the Base64 layout. The encoding attribute is written even when the value is
     * empty, so an empty title gives <title encoding="base64"></title>.
     */
    private static final String TAG_DESCRIPTION_BASE64 = "<description encoding=\"base64\">%s</description>\r\n";
    private static final String TAG_BUCKET_DISNAME_BASE64 = "<bucket_disname encoding=\"base64\">%s</bucket_disname>\r\n";
    private static final String TAG_FILE_URL_BASE64 = "<file_url encoding=\"base64\">%s</file_url>\r\n";
    private static final String TAG_THUMB_URL_BASE64 = "<thumb_magic_url encoding=\"base64\">%s</thumb_magic_url>\r\n";
    private static final String TAG_THUMB_URL_M_BASE64 = "<thumb_magic_murl encoding=\"base64\">%s</thumb_magic_murl>\r\n";
    private static final String TAG_THUMB_URL_S_BASE64 = "<thumb_magic_surl encoding=\"base64\">%s</thumb_magic_surl>\r\n";
    private static final String TAG_THUMB_DIR_BASE64 = "<thumb_magic_dir encoding=\"base64\">%s</thumb_magic_dir>\r\n";
    private static final String TAG_TITLE_BASE64 = "<title encoding=\"base64\">%s</title>\r\n";
    private static final String TAG_PATH_BASE64 = "<path encoding=\"base64\">%s</path>\r\n";
    private static final String TAG_DISPLAY_NAME_BASE64 = "<display_name encoding=\"base64\">%s</display_name>\r\n";
    /**
     * Markers the non-Ex helpers put around free text, so that characters such as < or & inside
     * the value are not parsed as markup.
     */
    private final static String TAG_CDATA_BEGIN = "<![CDATA[";
    private final static String TAG_CDATA_END = "]]>";

    /**
     * Builds the photo XML with text fields wrapped in CDATA sections.
     */
    public String format(Photo photo) {
        // Making photo item xml
        StringBuffer photoXml = new StringBuffer(
                "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>");
        // Elements appear in the order of these appends. This layout includes thumb_magic_id,
        // thumb_magic_url in CDATA and realsize; formatEx leaves out thumb_magic_id and realsize.
        photoXml.append("\r\n<photo>\r\n");
        photoXml.append(composeFieldTitle(photo.getTitle()));
        photoXml.append(composeFieldPath(photo.getPath()));
        photoXml.append(composeFieldSize(photo.getSize()));
        photoXml.append(composeFieldDisplayname(photo.getDisplayname()));
        photoXml.append(composeFieldMimetype(photo.getMimetype()));
        photoXml.append(composeFieldCreated(photo.getCreatedate()));
        photoXml.append(composeFieldModified(photo.getModifieddate()));
        photoXml.append(composeFielddescription(photo.getDescription()));
        photoXml.append(composeFieldpicasaid(photo.getPicasaid()));
        photoXml.append(composeFieldisprivate(photo.getIsprivate()));
        photoXml.append(composeFieldlatitude(photo.getLatitude()));
        photoXml.append(composeFieldlongitude(photo.getLongitude()));
        photoXml.append(composeFieldDataTaken(photo.getDatetaken()));
        photoXml.append(composeFieldorientation(photo.getOrientation()));
        photoXml.append(composeFieldminithumbmagic(photo.getMinithumbmagic()));
        photoXml.append(composeFieldbucketid(photo.getBucketid()));
        photoXml.append(composeFieldbucketdisname(photo.getBucketdisname()));
        photoXml.append(composeFieldverificationcode(photo.getVerificationcode()));
        photoXml.append(composeFieldfileid(photo.getFileid()));
        photoXml.append(composeFieldfileurl(photo.getFileurl()));
        photoXml.append(composeFieldthumbmagicid(photo.getThumbmagicid()));
        photoXml.append(composeFieldthumbmagicurl(photo.getThumbmagicurl()));
        photoXml.append(composeFieldRealSize(photo.getRealsize()));
        photoXml.append("</photo>");
        // replaceAll takes a regex, but "\r\n" matches only the literal pair. It removes the
        // separators each helper added, and also any CRLF inside a photo value, so a description
        // "a\r\nb" comes out as "ab" inside its CDATA.
        return photoXml.toString().replaceAll("\r\n", "");
    }

    /**
     * Declared to return Object, but StringBuffer.append(Object) uses String.valueOf, so the text
     * appended is the same as for a String.
     */
    private Object composeFieldthumbmagicid(String thumbmagicid) {
        if (TextUtils.isEmpty(thumbmagicid)) {
            return String.format("<thumb_magic_id></thumb_magic_id>\r\n");
        } else {
            return String.format("<thumb_magic_id>%s</thumb_magic_id>\r\n",
                    thumbmagicid);
        }
    }

    private Object composeFieldthumbmagicurl(String thumbmagicurl) {
        if (TextUtils.isEmpty(thumbmagicurl)) {
            return String.format("<thumb_magic_url></thumb_magic_url>\r\n");
        } else {
        	// The URL is passed as an argument rather than built into the template, so a % inside
        	// it is not read as a format specifier.
        	return String.format("<thumb_magic_url>%s</thumb_magic_url>\r\n",
        			TAG_CDATA_BEGIN + thumbmagicurl + TAG_CDATA_END);
        }
    }

    /**
     * Builds the photo XML with the free-text fields Base64-encoded.
     */
    public String formatEx(Photo photo) {
        // Making photo item xml
        StringBuffer photoXml = new StringBuffer(
                "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>");
        // Mixes encodings. Title, path, display name, description, bucket name, file URL, the
        // three thumbnail URLs and the thumbnail dir are Base64. Picasa id, isprivate and mini
        // thumb magic go through Ex helpers that write the value as is, without CDATA.
        photoXml.append("\r\n<photo>\r\n");
        photoXml.append(composeFieldTitleEx(photo.getTitle()));
        photoXml.append(composeFieldPathEx(photo.getPath()));
        photoXml.append(composeFieldSize(photo.getSize()));
        photoXml.append(composeFieldDisplaynameEx(photo.getDisplayname()));
        photoXml.append(composeFieldMimetype(photo.getMimetype()));
        photoXml.append(composeFieldCreated(photo.getCreatedate()));
        photoXml.append(composeFieldModified(photo.getModifieddate()));
        photoXml.append(composeFielddescriptionEx(photo.getDescription()));
        photoXml.append(composeFieldpicasaidEx(photo.getPicasaid()));
        photoXml.append(composeFieldisprivateEx(photo.getIsprivate()));
        photoXml.append(composeFieldlatitude(photo.getLatitude()));
        photoXml.append(composeFieldlongitude(photo.getLongitude()));
        photoXml.append(composeFieldDataTaken(photo.getDatetaken()));
        photoXml.append(composeFieldorientation(photo.getOrientation()));
        photoXml.append(composeFieldminithumbmagicEx(photo.getMinithumbmagic()));
        photoXml.append(composeFieldbucketid(photo.getBucketid()));
        photoXml.append(composeFieldbucketdisnameEx(photo.getBucketdisname()));
        photoXml.append(composeFieldverificationcode(photo.getVerificationcode()));
        photoXml.append(composeFieldfileid(photo.getFileid()));
        photoXml.append(composeFieldfileurlEx(photo.getFileurl()));
        // Here the main thumbnail URL goes through the Base64 helper. format sends the same value
        // through the CDATA helper composeFieldthumbmagicurl instead.
        photoXml.append(composeFieldThumbUrlEx(photo.getThumbmagicurl()));
        photoXml.append(composeFieldThumbMUrlEx(photo.getThumbmagicMurl()));
        photoXml.append(composeFieldThumbSUrlEx(photo.getThumbmagicSurl()));
        photoXml.append(composeFieldThumbDirEx(photo.getThumbmgicdir()));
        photoXml.append(composeFieldThumbHeightEx(photo.getThumbmgicheight()));
        photoXml.append(composeFieldThumbWidthEx(photo.getThumbmgicwidth()));
        
        // The raw thumbnail bytes are Base64-encoded before they reach composeFieldsharethumb. A
        // null or zero-length array falls through to the empty <sharethumb></sharethumb> element.
        if (photo.getSharethumb() != null && photo.getSharethumb().length != 0) {
            photoXml.append(composeFieldsharethumb(new String(Base64.encode(
                    photo.getSharethumb()))));
        } else {
            photoXml.append(composeFieldsharethumb(""));
        }

        photoXml.append("</photo>");
        // Same CRLF stripping as in format, so this document is also a single line.
        return photoXml.toString().replaceAll("\r\n", "");
    }

    /**
     * getBytes() uses the platform default charset, so the bytes that get encoded depend on it.
     * Every Ex helper below that encodes a string does the same.
     */
    private String composeFieldbucketdisnameEx(String bucketdisname) {
        if (!TextUtils.isEmpty(bucketdisname)) {
            return String.format(TAG_BUCKET_DISNAME_BASE64,
                    new String(Base64.encode(bucketdisname.getBytes())));
        } else {
            return String.format(TAG_BUCKET_DISNAME_BASE64,"");
        }
       
    }

    private String composeFielddescriptionEx(String description) {
        if (!TextUtils.isEmpty(description)) {
            return String.format(TAG_DESCRIPTION_BASE64,
                    new String(Base64.encode(description.getBytes())));
        } else {
            return String.format(TAG_DESCRIPTION_BASE64,"");
        }   
    }

    private String composeFieldPathEx(String path) {
        if (!TextUtils.isEmpty(path)) {
            return String.format(TAG_PATH_BASE64,
                    new String(Base64.encode(path.getBytes())));
        } else {
            return String.format(TAG_PATH_BASE64, "");
        } 
    }

    private String composeFieldDisplaynameEx(String displayname) {
        if (!TextUtils.isEmpty(displayname)) {
            return String.format(TAG_DISPLAY_NAME_BASE64,
                    new String(Base64.encode(displayname.getBytes())));
        } else {
            return String.format(TAG_DISPLAY_NAME_BASE64, "");
        } 
    }

    /**
     * Compresses the bitmap as JPEG at quality 100 into the caller's stream. It returns every byte
     * that stream holds, including anything written before the call. The stream is not closed
     * here.
     */
    private byte[] bitmap2Bytes(Bitmap bm, ByteArrayOutputStream bis) {
        bm.compress(Bitmap.CompressFormat.JPEG, 100, bis);
        return bis.toByteArray();
    }

    /**
     * Expects text the caller has already prepared. formatEx passes the Base64 of the thumbnail
     * bytes, and this helper writes it without CDATA.
     */
    public String composeFieldsharethumb(String sharethumb) {
        if (TextUtils.isEmpty(sharethumb)) {
            return String.format("<sharethumb></sharethumb>\r\n");
        } else {
            return String.format("<sharethumb>%s</sharethumb>\r\n",
                    sharethumb);
        }

    }

    public String composeFieldorientation(String orientation) {
        if (TextUtils.isEmpty(orientation)) {
            return String.format("<orientation></orientation>\r\n");
        } else {
            return String.format("<orientation>%s</orientation>\r\n",
                    orientation);
        }

    }

    public String composeFieldverificationcode(String verificationcode) {
        if (TextUtils.isEmpty(verificationcode)) {
            return String.format("<verification_code></verification_code>\r\n");
        } else {
            return String.format("<verification_code>%s</verification_code>\r\n",
                    verificationcode);
        }

    }

    public String composeFieldfileid(String fileid) {
       
        if (TextUtils.isEmpty(fileid)) {
            return String.format("<file_id></file_id>\r\n");
        } else {
            return String.format("<file_id>%s</file_id>\r\n",
                    fileid);
        }
        
    }
    
    /**
     * CDATA variant used by format. formatEx uses composeFieldfileurlEx for the same value.
     */
    public String composeFieldfileurl(String fileurl) {
    	if (TextUtils.isEmpty(fileurl)) {
             return String.format("<file_url></file_url>\r\n");
         } else {
        	
             return String.format("<file_url>%s</file_url>\r\n",
            		TAG_CDATA_BEGIN + fileurl + TAG_CDATA_END);
         }
         
     }
    
  /**
   * Base64 counterpart of composeFieldfileurl. It writes the file_url element with the encoding
   * attribute whether or not a URL is present.
   */
  public String composeFieldfileurlEx(String fileurl) {
    	if (!TextUtils.isEmpty(fileurl)) {
             return String.format(TAG_FILE_URL_BASE64,
            		 new String(Base64.encode(fileurl.getBytes())));
         } else {
             return String.format(TAG_FILE_URL_BASE64, "");
         }
         
     }

    /**
     * Composes the Base64-encoded thumb url field.
     */
    public String composeFieldThumbUrlEx(String thumbUrl) {
        // The three thumbnail URL helpers here differ only in the template they fill.
        if (!TextUtils.isEmpty(thumbUrl)) {
            return String.format(TAG_THUMB_URL_BASE64,
                    new String(Base64.encode(thumbUrl.getBytes())));
        } else {
            return String.format(TAG_THUMB_URL_BASE64, "");
        }

    }
    
    /**
     * Composes the Base64-encoded medium thumb url field.
     */
    public String composeFieldThumbMUrlEx(String thumbUrl) {
        if (!TextUtils.isEmpty(thumbUrl)) {
            return String.format(TAG_THUMB_URL_M_BASE64,
                    new String(Base64.encode(thumbUrl.getBytes())));
        } else {
            return String.format(TAG_THUMB_URL_M_BASE64, "");
        }

    }
    
    /**
     * Composes the Base64-encoded small thumb url field.
     */
    public String composeFieldThumbSUrlEx(String thumbUrl) {
        if (!TextUtils.isEmpty(thumbUrl)) {
            return String.format(TAG_THUMB_URL_S_BASE64,
                    new String(Base64.encode(thumbUrl.getBytes())));
        } else {
            return String.format(TAG_THUMB_URL_S_BASE64, "");
        }

    }
    /**
     * Composes the Base64-encoded thumb dir field.
     */
    public String composeFieldThumbDirEx(String thumbDir) {
        // Same pattern as the thumbnail URL helpers. A null or empty dir gives an empty element
        // that still carries the encoding attribute.
        if (!TextUtils.isEmpty(thumbDir)) {
            return String.format(TAG_THUMB_DIR_BASE64,
                    new String(Base64.encode(thumbDir.getBytes())));
        } else {
            return String.format(TAG_THUMB_DIR_BASE64, "");
        }

    }

    public String composeFieldminithumbmagic(String minithumbmagic) {
        if (TextUtils.isEmpty(minithumbmagic)) {
            return String.format("<mini_thumb_magic></mini_thumb_magic>\r\n");
        } else {
           
            return String.format("<mini_thumb_magic>%s</mini_thumb_magic>\r\n",
                    TAG_CDATA_BEGIN + minithumbmagic + TAG_CDATA_END);
        }

    }
    
    /**
     * Unlike composeFieldminithumbmagic, this writes the value directly, with no CDATA and no
     * encoding.
     */
    public String composeFieldminithumbmagicEx(String minithumbmagic) {
        if (TextUtils.isEmpty(minithumbmagic)) {
            return String.format("<mini_thumb_magic></mini_thumb_magic>\r\n");
        } else {
           
            return String.format("<mini_thumb_magic>%s</mini_thumb_magic>\r\n",
            		minithumbmagic);
        }

    }

    /**
     * Bucket id is written raw in both layouts.
     */
    public String composeFieldbucketid(String bucketid) {
       
        if (TextUtils.isEmpty(bucketid)) {
            return String.format("<bucket_id></bucket_id>\r\n");
        } else {
            return String.format("<bucket_id>%s</bucket_id>\r\n",
                    bucketid);
        }
    }

    /**
     * Locale.US fixes the digits %d produces. Under some default locales %d would write localized
     * digits instead of ASCII 0-9.
     */
    public String composeFieldlongitude(int longitude) {
        return String.format(Locale.US, "<longitude>%d</longitude>\r\n",longitude);
    }

    /**
     * Every value other than -1 is written unchanged; for example -2 is written as -2, and 1500 as
     * <datetaken>1500</datetaken>.
     */
    public String composeFieldDataTaken(long date) {
    	// a date taken of -1 is sent as 0
    	if (date==-1) {
    		date=0;
    	}
        return String.format("<datetaken>%s</datetaken>\r\n",
                Long.toString(date));
    }
    
    /**
     * The CDATA markers go inside the format argument, so a % in a bucket name such as "50% off"
     * is written literally.
     */
    public String composeFieldbucketdisname(String bucketdisname) {
        
        if (TextUtils.isEmpty(bucketdisname)) {
            return String.format("<bucket_disname></bucket_disname>\r\n");
        } else {
           
            return String.format("<bucket_disname>%s</bucket_disname>\r\n",
                    TAG_CDATA_BEGIN + bucketdisname + TAG_CDATA_END);
        }
    }

    /**
     * Same Locale.US digit rule as composeFieldlongitude; 31 is written as
     * <latitude>31</latitude>.
     */
    public String composeFieldlatitude(int latitude) {
        return String.format(Locale.US, "<latitude>%d</latitude>\r\n",latitude);
    }
    
    public String composeFieldisprivate(String isprivate) {
        if (TextUtils.isEmpty(isprivate)) {
            return String.format("<isprivate></isprivate>\r\n");
        } else {
            return String.format("<isprivate>%s</isprivate>\r\n",
                    TAG_CDATA_BEGIN + isprivate + TAG_CDATA_END);
        }
    }
    
    /**
     * Raw variant used by formatEx. The value is written as given, without the CDATA wrapper that
     * composeFieldisprivate adds.
     */
    public String composeFieldisprivateEx(String isprivate) {
        if (TextUtils.isEmpty(isprivate)) {
            return String.format("<isprivate></isprivate>\r\n");
        } else {
            return String.format("<isprivate>%s</isprivate>\r\n",
                    isprivate);
        }
    }
    
    public String composeFieldpicasaid(String picasaid) {
        if (TextUtils.isEmpty(picasaid)) {
            return String.format("<picasa_id></picasa_id>\r\n");
        } else {
            return String.format("<picasa_id>%s</picasa_id>\r\n",
                    TAG_CDATA_BEGIN + picasaid + TAG_CDATA_END);
        }
    }
    
    /**
     * Raw variant used by formatEx. Unlike composeFieldpicasaid, it writes the id without a CDATA
     * section.
     */
    public String composeFieldpicasaidEx(String picasaid) {
        if (TextUtils.isEmpty(picasaid)) {
            return String.format("<picasa_id></picasa_id>\r\n");
        } else {
            return String.format("<picasa_id>%s</picasa_id>\r\n",
            		picasaid);
        }
    }
    
    public String composeFielddescription(String description) {
        if (TextUtils.isEmpty(description)) {
            return String.format("<description></description>\r\n");
        } else {
        
            return String.format("<description>%s</description>\r\n", TAG_CDATA_BEGIN
                    + description + TAG_CDATA_END);
        }
    }

    /**
     * Dates and sizes go through Long.toString before %s, so the output has ASCII digits and no
     * grouping separators under any default locale; 0 becomes <modified_date>0</modified_date>.
     */
    public String composeFieldModified(long modifiedDate) {
        return String.format(
                "<modified_date>%s</modified_date>\r\n",
                Long.toString(modifiedDate));
    }

    public String composeFieldCreated(long dateCreated) {
        return String.format(
                "<create_date>%s</create_date>\r\n", Long.toString(dateCreated));
    }

    /**
     * Mime type is written raw in both layouts, with neither CDATA nor Base64.
     */
    private String composeFieldMimetype(String mimetype) {
        if (TextUtils.isEmpty(mimetype)) {
            return String.format("<mime_type></mime_type>\r\n");
        } else {
            return String.format("<mime_type>%s</mime_type>\r\n",
                    mimetype);
        }
    }

    private String composeFieldDisplayname(String displayname) {
        if (TextUtils.isEmpty(displayname)) {
            return String.format("<display_name></display_name>\r\n");
        } else {
            return String.format("<display_name>%s</display_name>\r\n",
                    TAG_CDATA_BEGIN + displayname + TAG_CDATA_END);
        }
    }

    public String composeFieldSize(long size) {
        return String.format("<size>%s</size>\r\n",
                Long.toString(size));
    }
    
    /**
     * Only format emits realsize; formatEx does not call this helper.
     */
    public String composeFieldRealSize(long realsize) {
        return String.format("<realsize>%s</realsize>\r\n",
                Long.toString(realsize));
    }

    private String composeFieldPath(String url) {
        if (TextUtils.isEmpty(url)) {
            return String.format("<path></path>\r\n");
        } else {
            return String.format("<path>%s</path>\r\n",
                    TAG_CDATA_BEGIN + url + TAG_CDATA_END);
        }
    }

    public String composeFieldTitle(String title) {
        if (TextUtils.isEmpty(title)) {
            return String.format("<title></title>\r\n");
        } else {
            return String.format("<title>%s</title>\r\n", TAG_CDATA_BEGIN
                    + title + TAG_CDATA_END);
        }
    }
    
    /**
     * A null or empty title still writes the element with its encoding attribute and no content.
     */
    public String composeFieldTitleEx(String title) {
        if (!TextUtils.isEmpty(title)) {
            return String.format(TAG_TITLE_BASE64,
                    new String(Base64.encode(title.getBytes())));
        } else {
            return String.format(TAG_TITLE_BASE64, "");
        }
    }
    
    /**
     * Height and width have no empty case: 0 is written as
     * <thumb_magic_height>0</thumb_magic_height>, and negative values keep their sign.
     */
    public String composeFieldThumbHeightEx(int height) {
        return String.format("<thumb_magic_height>%s</thumb_magic_height>\r\n",
                Integer.toString(height));
    }
    
    public String composeFieldThumbWidthEx(int width) {
        return String.format("<thumb_magic_width>%s</thumb_magic_width>\r\n",
                Integer.toString(width));
    }
}
