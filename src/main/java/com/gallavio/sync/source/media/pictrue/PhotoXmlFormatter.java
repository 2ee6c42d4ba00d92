/*
 * Turns a Photo's metadata into a single-line XML document with one <photo> root and one child
 * element per field. format() and formatEx() each build that document by appending, in a fixed
 * order, strings from small private compose helpers, each of which returns one element ending in
 * CRLF. format() wraps most text values in CDATA. formatEx() Base64-encodes them into elements
 * that carry encoding="base64", using the TAG_*_BASE64 templates. Both methods finish by stripping
 * every CRLF pair, so the separators exist only while the document is being built. The class holds
 * only constants, so calls need no particular order and one instance can be reused.
 */
package com.gallavio.sync.source.media.pictrue;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.zalrelor.android.common.utils.Base64;

import java.io.ByteArrayOutputStream;

/**
 * 
 * @hide
 * 
 *       Format picture` Meta's to xml .
 */
public class PhotoXmlFormatter {

    /**
     * Templates for the Ex helpers. The single %s receives the Base64 text of a value, or "" when
     * the value is null or empty, so the element and its encoding attribute are always present.
     * Each template ends in CRLF like every other field, so the final strip in formatEx() treats
     * them all the same way.
     */
    private static final String TAG_BUCKET_DISNAME_BASE64 = "<bucket_disname encoding=\"base64\">%s</bucket_disname>\r\n";

    private static final String TAG_DESCRIPTION_BASE64 = "<description encoding=\"base64\">%s</description>\r\n";

    private static final String TAG_PATH_BASE64 = "<path encoding=\"base64\">%s</path>\r\n";

    private static final String TAG_DISPLAY_NAME_BASE64 = "<display_name encoding=\"base64\">%s</display_name>\r\n";

    private static final String TAG_TITLE_BASE64 = "<title encoding=\"base64\">%s</title>\r\n";

    private static final String TAG_FILE_URL_BASE64 = "<file_url encoding=\"base64\">%s</file_url>\r\n";

    private static final String TAG_THUMB_URL_BASE64 = "<thumb_magic_url encoding=\"base64\">%s</thumb_magic_url>\r\n";

    private static final String TAG_THUMB_URL_M_BASE64 = "<thumb_magic_murl encoding=\"base64\">%s</thumb_magic_murl>\r\n";

    private static final String TAG_THUMB_URL_S_BASE64 = "<thumb_magic_surl encoding=\"base64\">%s</thumb_magic_surl>\r\n";

    private static final String TAG_THUMB_DIR_BASE64 = "<thumb_magic_dir encoding=\"base64\">%s</thumb_magic_dir>\r\n";

    /**
     * Delimiters for the non-Ex text fields. A value goes between them unescaped, so characters
     * such as < or & in a title stay literal text to an XML parser instead of being read as
     * markup.
     */
    private static final String TAG_CDATA_BEGIN = "<![CDATA[";

    private static final String TAG_CDATA_END = "]]>";

    /**
     * Builds the CDATA flavour of the document. Every field element is emitted even when it has no
     * value, so a reader always sees the same set of elements. Numeric fields always get a number,
     * and string fields become an empty element on null or "". For a photo titled "Beach", the
     * result begins <?xml version="1.0" encoding="UTF-8"
     * ?><photo><title><![CDATA[Beach]]></title>.
     */
    public String format(Photo photo) {
        StringBuffer formattedPhoto = new StringBuffer(
                "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>");
        // The CRLF pairs here and after each field only mark boundaries during assembly; all of
        // them disappear at the final replaceAll.
        formattedPhoto.append("\r\n<photo>\r\n");
        formattedPhoto.append(composeFieldTitle(photo.getTitle()));
        formattedPhoto.append(composeFieldPath(photo.getPath()));
        formattedPhoto.append(composeFieldSize(photo.getSize()));
        formattedPhoto.append(composeFieldDisplayname(photo.getDisplayname()));
        formattedPhoto.append(composeFieldMimetype(photo.getMimetype()));
        formattedPhoto.append(composeFieldCreated(photo.getCreatedate()));
        formattedPhoto.append(composeFieldModified(photo.getModifieddate()));
        formattedPhoto.append(composeFielddescription(photo.getDescription()));
        formattedPhoto.append(composeFieldpicasaid(photo.getPicasaid()));
        formattedPhoto.append(composeFieldisprivate(photo.getIsprivate()));
        formattedPhoto.append(composeFieldlatitude(photo.getLatitude()));
        formattedPhoto.append(composeFieldlongitude(photo.getLongitude()));
        // A datetaken of -1 is written as 0 (see composeFieldDataTaken), while the created and
        // modified dates just before it are written exactly as given.
        formattedPhoto.append(composeFieldDataTaken(photo.getDatetaken()));
        formattedPhoto.append(composeFieldorientation(photo.getOrientation()));
        // In this flavour the mini thumb magic value is wrapped in CDATA; formatEx() writes the
        // same value raw.
        formattedPhoto.append(composeFieldminithumbmagic(photo.getMinithumbmagic()));
        formattedPhoto.append(composeFieldbucketid(photo.getBucketid()));
        formattedPhoto.append(composeFieldbucketdisname(photo.getBucketdisname()));
        formattedPhoto.append(composeFieldverificationcode(photo.getVerificationcode()));
        formattedPhoto.append(composeFieldfileid(photo.getFileid()));
        formattedPhoto.append(composeFieldfileurl(photo.getFileurl()));
        // These two helpers return Object. StringBuffer.append turns that into text through
        // String.valueOf, which gives the same characters as the String-returning helpers.
        formattedPhoto.append(composeFieldthumbmagicid(photo.getThumbmagicid()));
        formattedPhoto.append(composeFieldthumbmagicurl(photo.getThumbmagicurl()));

        // realsize is the last field and appears only in this flavour.
        formattedPhoto.append(composeFieldRealSize(photo.getRealsize()));
        formattedPhoto.append("</photo>");

        // replaceAll takes a regex, and "\r\n" matches only the two-character CR LF sequence, so
        // every field separator is removed and the result is one line. A CRLF pair inside a CDATA
        // value, such as a multi-line description, is removed as well, while a lone \n or \r
        // stays.
        return formattedPhoto.toString().replaceAll("\r\n", "");

    }

    /**
     * The id is inserted raw, without CDATA or encoding. String.format called with no arguments
     * returns the empty-element template unchanged, because that template holds no format
     * specifiers.
     */
    private Object composeFieldthumbmagicid(String photoThumbmagicid) {
        String formattedField;
        if (TextUtils.isEmpty(photoThumbmagicid)) {
            formattedField = String.format("<thumb_magic_id></thumb_magic_id>\r\n");
        }
        else {
            formattedField = String.format("<thumb_magic_id>%s</thumb_magic_id>\r\n",
                    photoThumbmagicid);
        }
        return formattedField;
    }

    /**
     * Only the non-empty branch wraps the value in CDATA. For "a/b.jpg" the element is
     * <thumb_magic_url><![CDATA[a/b.jpg]]></thumb_magic_url>, and for null it is
     * <thumb_magic_url></thumb_magic_url>.
     */
    private Object composeFieldthumbmagicurl(String photoThumbmagicurl) {
        String formattedField;
        if (TextUtils.isEmpty(photoThumbmagicurl)) {
            formattedField = String.format("<thumb_magic_url></thumb_magic_url>\r\n");
        }
        else {
            formattedField = String.format("<thumb_magic_url>%s</thumb_magic_url>\r\n",
                    TAG_CDATA_BEGIN + photoThumbmagicurl + TAG_CDATA_END);
        }
        return formattedField;
    }

    /**
     * Build photo XML format using all photo data
     * 
     * @param photo the photo data
     * 
     * @return photo XML string
     */
    public String formatEx(Photo photo) {
        // Most free-text fields here are Base64-encoded instead of CDATA-wrapped. Mime type, ids,
        // orientation, isprivate, picasa id and mini thumb magic are written raw. Unlike format(),
        // this writes the three thumbnail URLs, the thumbnail dir and dimensions, and sharethumb.
        // It does not write realsize or thumb_magic_id.
        StringBuffer formattedPhoto = new StringBuffer(
                "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>");
        formattedPhoto.append("\r\n<photo>\r\n");
        formattedPhoto.append(composeFieldTitleEx(photo.getTitle()));
        formattedPhoto.append(composeFieldPathEx(photo.getPath()));
        // Size, dates, coordinates, datetaken, orientation, bucket id, verification code and file
        // id reuse the same helpers as format(), so those elements come out identical in both
        // flavours.
        formattedPhoto.append(composeFieldSize(photo.getSize()));
        formattedPhoto.append(composeFieldDisplaynameEx(photo.getDisplayname()));
        formattedPhoto.append(composeFieldMimetype(photo.getMimetype()));
        formattedPhoto.append(composeFieldCreated(photo.getCreatedate()));
        formattedPhoto.append(composeFieldModified(photo.getModifieddate()));
        formattedPhoto.append(composeFielddescriptionEx(photo.getDescription()));
        formattedPhoto.append(composeFieldpicasaidEx(photo.getPicasaid()));
        formattedPhoto.append(composeFieldisprivateEx(photo.getIsprivate()));
        formattedPhoto.append(composeFieldlatitude(photo.getLatitude()));
        formattedPhoto.append(composeFieldlongitude(photo.getLongitude()));
        formattedPhoto.append(composeFieldDataTaken(photo.getDatetaken()));
        formattedPhoto.append(composeFieldorientation(photo.getOrientation()));
        formattedPhoto.append(composeFieldminithumbmagicEx(photo.getMinithumbmagic()));
        formattedPhoto.append(composeFieldbucketid(photo.getBucketid()));
        formattedPhoto.append(composeFieldbucketdisnameEx(photo.getBucketdisname()));
        formattedPhoto.append(composeFieldverificationcode(photo.getVerificationcode()));
        formattedPhoto.append(composeFieldfileid(photo.getFileid()));
        formattedPhoto.append(composeFieldfileurlEx(photo.getFileurl()));

        // The three thumbnail URL elements are named thumb_magic_url, thumb_magic_murl and
        // thumb_magic_surl, and each is encoded independently. An empty one yields an empty
        // element while the others keep their content.
        formattedPhoto.append(composeFieldThumbUrlEx(photo.getThumbmagicurl()));
        formattedPhoto.append(composeFieldThumbMUrlEx(photo.getThumbmagicMurl()));
        formattedPhoto.append(composeFieldThumbSUrlEx(photo.getThumbmagicSurl()));
        formattedPhoto.append(composeFieldThumbDirEx(photo.getThumbmgicdir()));
        // Height and width are ints written in decimal and have no empty case, so each element
        // always holds whatever number the Photo returns.
        formattedPhoto.append(composeFieldThumbHeightEx(photo.getThumbmgicheight()));
        formattedPhoto.append(composeFieldThumbWidthEx(photo.getThumbmgicwidth()));

        // A null array and a zero-length array both produce <sharethumb></sharethumb>. Testing for
        // null first keeps the length check from throwing.
        if (photo.getSharethumb() == null || photo.getSharethumb().length == 0) {
            formattedPhoto.append(composeFieldsharethumb(""));
        }
        else {
            // Non-empty bytes are Base64-encoded, and the encoded bytes are turned into a String
            // with the platform default charset. composeFieldsharethumb then inserts that text as
            // is, without an encoding attribute on the element.
            formattedPhoto.append(composeFieldsharethumb(new String(Base64.encode(photo
                    .getSharethumb()))));
        }
        formattedPhoto.append("</photo>");

        // Same CRLF strip as in format(). Because the text fields here are Base64-encoded, a CRLF
        // inside a title or description is carried within the encoded value instead of being
        // deleted.
        return formattedPhoto.toString().replaceAll("\r\n", "");
    }

    /**
     * The value becomes bytes with the platform default charset and is encoded. The encoded bytes
     * are then turned back into a String the same way and placed in the template. Null and "" both
     * produce the element with empty content.
     */
    private String composeFieldbucketdisnameEx(String photoBucketdisname) {
        String formattedField;
        if (!TextUtils.isEmpty(photoBucketdisname)) {
            byte[] bucketdis = Base64.encode(photoBucketdisname.getBytes());
            formattedField = String.format(TAG_BUCKET_DISNAME_BASE64, new String(bucketdis));
        }
        else {
            formattedField = String.format(TAG_BUCKET_DISNAME_BASE64, "");
        }
        return formattedField;
    }

    /**
     * Same encode-or-empty pattern as composeFieldbucketdisnameEx, applied to the description
     * element.
     */
    private String composeFielddescriptionEx(String photoDescription) {
        String formattedField;
        if (!TextUtils.isEmpty(photoDescription)) {
            byte[] description = Base64.encode(photoDescription.getBytes());
            formattedField = String.format(TAG_DESCRIPTION_BASE64, new String(description));
        }
        else {
            formattedField = String.format(TAG_DESCRIPTION_BASE64, "");
        }
        return formattedField;
    }

    /**
     * Same encode-or-empty pattern, applied to the path element.
     */
    private String composeFieldPathEx(String path) {
        String formattedField;
        if (!TextUtils.isEmpty(path)) {
            byte[] encodedPath = Base64.encode(path.getBytes());
            formattedField = String.format(TAG_PATH_BASE64, new String(encodedPath));
        }
        else {
            formattedField = String.format(TAG_PATH_BASE64, "");
        }
        return formattedField;
    }

    /**
     * Same encode-or-empty pattern, applied to the display_name element.
     */
    private String composeFieldDisplaynameEx(String displayName) {
        String formattedField;
        if (!TextUtils.isEmpty(displayName)) {
            byte[] encodedPath = Base64.encode(displayName.getBytes());
            formattedField = String.format(TAG_DISPLAY_NAME_BASE64, new String(encodedPath));
        }
        else {
            formattedField = String.format(TAG_DISPLAY_NAME_BASE64, "");
        }
        return formattedField;
    }

    /**
     * Compresses the bitmap into the caller's stream as JPEG at quality 100 and returns every byte
     * the stream holds. A stream that already has content therefore yields those earlier bytes
     * followed by the new image.
     */
    private byte[] bitmap2Bytes(Bitmap bm, ByteArrayOutputStream baos) {
        bm.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        return baos.toByteArray();
    }

    /**
     * Receives text that has already been prepared (formatEx passes Base64 text or ""), so this
     * helper only chooses between the empty element and inserting the text as is.
     */
    private String composeFieldsharethumb(String sharethumb) {
        String formattedField;
        if (TextUtils.isEmpty(sharethumb)) {
            formattedField = String.format("<sharethumb></sharethumb>\r\n");
        }
        else {
            formattedField = String.format("<sharethumb>%s</sharethumb>\r\n", sharethumb);
        }

        return formattedField;
    }

    /**
     * Orientation is written raw in both flavours. A null or empty value gives an empty element,
     * not 0.
     */
    private String composeFieldorientation(String orientation) {
        String formattedField;
        if (TextUtils.isEmpty(orientation)) {
            formattedField = String.format("<orientation></orientation>\r\n");
        }
        else {
            formattedField = String.format("<orientation>%s</orientation>\r\n", orientation);
        }
        return formattedField;
    }

    /**
     * Written raw in both flavours. A value containing a percent sign is still inserted literally,
     * because it is passed as an argument and not as the format string.
     */
    private String composeFieldverificationcode(String photoVerificationcode) {
        String formattedField;
        if (TextUtils.isEmpty(photoVerificationcode)) {
            formattedField = String.format("<verification_code></verification_code>\r\n");
        }
        else {
            formattedField = String.format("<verification_code>%s</verification_code>\r\n",
                    photoVerificationcode);
        }
        return formattedField;
    }

    private String composeFieldfileid(String photoFileid) {
        String formattedField;
        if (TextUtils.isEmpty(photoFileid)) {
            formattedField = String.format("<file_id></file_id>\r\n");
        }
        else {
            formattedField = String.format("<file_id>%s</file_id>\r\n", photoFileid);
        }
        return formattedField;
    }

    /**
     * CDATA flavour of the file URL. composeFieldfileurlEx emits the same element name with an
     * encoding="base64" attribute, so a reader has to check that attribute to know how to
     * interpret the content.
     */
    private String composeFieldfileurl(String fileurl) {
        String formattedField;
        if (TextUtils.isEmpty(fileurl)) {
            formattedField = String.format("<file_url></file_url>\r\n");
        }
        else {
            formattedField = String.format("<file_url>%s</file_url>\r\n", TAG_CDATA_BEGIN
                    + fileurl + TAG_CDATA_END);
        }
        return formattedField;
    }

    private String composeFieldfileurlEx(String fileurl) {
        String formattedField;
        if (!TextUtils.isEmpty(fileurl)) {
            byte[] encodedPath = Base64.encode(fileurl.getBytes());
            formattedField = String.format(TAG_FILE_URL_BASE64, new String(encodedPath));
        }
        else {
            formattedField = String.format(TAG_FILE_URL_BASE64, "");
        }
        return formattedField;
    }

    /**
     * This helper and the murl, surl and dir helpers after it follow one pattern. A non-empty
     * value is encoded from its default-charset bytes; otherwise the template is filled with "".
     */
    private String composeFieldThumbUrlEx(String url) {
        String formattedField;
        if (!TextUtils.isEmpty(url)) {
            byte[] encodedPath = Base64.encode(url.getBytes());
            formattedField = String.format(TAG_THUMB_URL_BASE64, new String(encodedPath));
        }
        else {
            formattedField = String.format(TAG_THUMB_URL_BASE64, "");
        }
        return formattedField;
    }

    private String composeFieldThumbMUrlEx(String murl) {
        String formattedField;
        if (!TextUtils.isEmpty(murl)) {
            byte[] encodedPath = Base64.encode(murl.getBytes());
            formattedField = String.format(TAG_THUMB_URL_M_BASE64, new String(encodedPath));
        }
        else {
            formattedField = String.format(TAG_THUMB_URL_M_BASE64, "");
        }
        return formattedField;
    }

    private String composeFieldThumbSUrlEx(String surl) {
        String formattedField;
        if (!TextUtils.isEmpty(surl)) {
            byte[] encodedPath = Base64.encode(surl.getBytes());
            formattedField = String.format(TAG_THUMB_URL_S_BASE64, new String(encodedPath));
        }
        else {
            formattedField = String.format(TAG_THUMB_URL_S_BASE64, "");
        }
        return formattedField;
    }

    private String composeFieldThumbDirEx(String odir) {
        String formattedField;
        if (!TextUtils.isEmpty(odir)) {
            byte[] encodedPath = Base64.encode(odir.getBytes());
            formattedField = String.format(TAG_THUMB_DIR_BASE64, new String(encodedPath));
        }
        else {
            formattedField = String.format(TAG_THUMB_DIR_BASE64, "");
        }
        return formattedField;
    }

    /**
     * Used by format(): a non-empty value is wrapped in CDATA. The Ex variant below writes the
     * value raw, with no wrapping.
     */
    private String composeFieldminithumbmagic(String photoMinithumbmagic) {
        String formattedField;
        if (TextUtils.isEmpty(photoMinithumbmagic)) {
            formattedField = String.format("<mini_thumb_magic></mini_thumb_magic>\r\n");
        }
        else {
            formattedField = String.format("<mini_thumb_magic>%s</mini_thumb_magic>\r\n",
                    TAG_CDATA_BEGIN + photoMinithumbmagic + TAG_CDATA_END);
        }
        return formattedField;
    }

    private String composeFieldminithumbmagicEx(String photoMinithumbmagic) {
        String formattedField;
        if (TextUtils.isEmpty(photoMinithumbmagic)) {
            formattedField = String.format("<mini_thumb_magic></mini_thumb_magic>\r\n");
        }
        else {
            formattedField = String.format("<mini_thumb_magic>%s</mini_thumb_magic>\r\n",
                    photoMinithumbmagic);
        }
        return formattedField;
    }

    private String composeFieldbucketid(String photoBucketid) {
        String formattedField;
        if (TextUtils.isEmpty(photoBucketid)) {
            formattedField = String.format("<bucket_id></bucket_id>\r\n");
        }
        else {
            formattedField = String.format("<bucket_id>%s</bucket_id>\r\n", photoBucketid);
        }
        return formattedField;
    }

    /**
     * Coordinates are printed as signed decimal ints, so -12 becomes <longitude>-12</longitude>.
     * There is no empty branch, so the element always holds a number.
     */
    private String composeFieldlongitude(int longitude) {
        String formattedField;
        formattedField = String.format("<longitude>%s</longitude>\r\n", Integer.toString(longitude));

        return formattedField;
    }

    /**
     * Maps only the value -1 to 0 and leaves every other value, including other negatives,
     * unchanged. For example, -1 gives <datetaken>0</datetaken>, and 1500 gives
     * <datetaken>1500</datetaken>.
     */
    private String composeFieldDataTaken(long dateTaken) {
        String formattedField;
        if (dateTaken == -1) {// the invalid dateTaken
            formattedField = String.format("<datetaken>%s</datetaken>\r\n", Long.toString(0));
        }
        else {
            formattedField = String.format("<datetaken>%s</datetaken>\r\n",
                    Long.toString(dateTaken));
        }
        return formattedField;
    }

    /**
     * CDATA flavour of the bucket display name, used by format(). formatEx() uses the Base64
     * helper instead.
     */
    private String composeFieldbucketdisname(String photoBucketdisname) {
        String formattedField;
        if (TextUtils.isEmpty(photoBucketdisname)) {
            formattedField = String.format("<bucket_disname></bucket_disname>\r\n");
        }
        else {

            formattedField = String.format("<bucket_disname>%s</bucket_disname>\r\n",
                    TAG_CDATA_BEGIN + photoBucketdisname + TAG_CDATA_END);
        }
        return formattedField;
    }

    /**
     * Same as composeFieldlongitude: always emits a signed decimal, with no empty case.
     */
    private String composeFieldlatitude(int latitude) {
        String formattedField;
        formattedField = String.format("<latitude>%s</latitude>\r\n", Integer.toString(latitude));

        return formattedField;
    }

    /**
     * In this flavour isprivate is wrapped in CDATA, so "1" becomes
     * <isprivate><![CDATA[1]]></isprivate>. The Ex variant writes <isprivate>1</isprivate>.
     */
    private String composeFieldisprivate(String photoIsPrivate) {
        String formattedField;
        if (TextUtils.isEmpty(photoIsPrivate)) {

            formattedField = String.format("<isprivate></isprivate>\r\n");
        }
        else {
            formattedField = String.format("<isprivate>%s</isprivate>\r\n", TAG_CDATA_BEGIN
                    + photoIsPrivate + TAG_CDATA_END);
        }
        return formattedField;
    }

    /**
     * Raw variant used by formatEx(). It keeps the same empty-element behaviour for null or "".
     */
    private String composeFieldisprivateEx(String photoIsPrivate) {
        String formattedField;
        if (TextUtils.isEmpty(photoIsPrivate)) {

            formattedField = String.format("<isprivate></isprivate>\r\n");
        }
        else {
            formattedField = String.format("<isprivate>%s</isprivate>\r\n", photoIsPrivate);
        }
        return formattedField;
    }

    /**
     * CDATA variant used by format(). For "x7", the element is
     * <picasa_id><![CDATA[x7]]></picasa_id>.
     */
    private String composeFieldpicasaid(String photoPicasaid) {
        String formattedField;
        if (TextUtils.isEmpty(photoPicasaid)) {
            formattedField = String.format("<picasa_id></picasa_id>\r\n");
        }
        else {
            formattedField = String.format("<picasa_id>%s</picasa_id>\r\n", TAG_CDATA_BEGIN
                    + photoPicasaid + TAG_CDATA_END);
        }
        return formattedField;
    }

    /**
     * Raw variant used by formatEx(). The same "x7" becomes <picasa_id>x7</picasa_id>.
     */
    private String composeFieldpicasaidEx(String photoPicasaid) {
        String formattedField;
        if (TextUtils.isEmpty(photoPicasaid)) {
            formattedField = String.format("<picasa_id></picasa_id>\r\n");
        }
        else {
            formattedField = String.format("<picasa_id>%s</picasa_id>\r\n", photoPicasaid);
        }
        return formattedField;
    }

    /**
     * The description is wrapped in CDATA. Any CRLF pairs inside it are lost later, when format()
     * strips them from the whole document.
     */
    private String composeFielddescription(String photoDescription) {
        String formattedField;
        if (TextUtils.isEmpty(photoDescription)) {
            formattedField = String.format("<description></description>\r\n");
        }
        else {
            formattedField = String.format("<description>%s</description>\r\n", TAG_CDATA_BEGIN
                    + photoDescription + TAG_CDATA_END);
        }
        return formattedField;
    }

    /**
     * Dates are written as plain long values. Unlike datetaken, -1 is not mapped here, so it
     * appears as -1.
     */
    private String composeFieldModified(long modifyDate) {
        String formattedField;
        formattedField = String.format("<modified_date>%s</modified_date>\r\n",
                Long.toString(modifyDate));
        return formattedField;
    }

    private String composeFieldCreated(long createdDate) {
        String formattedField;
        formattedField = String.format("<create_date>%s</create_date>\r\n",
                Long.toString(createdDate));
        return formattedField;
    }

    /**
     * The mime type is written raw in both flavours. Null or "" gives <mime_type></mime_type>.
     */
    private String composeFieldMimetype(String mimeType) {
        String formattedField;
        if (TextUtils.isEmpty(mimeType)) {
            formattedField = String.format("<mime_type></mime_type>\r\n");
        }
        else {

            formattedField = String.format("<mime_type>%s</mime_type>\r\n", mimeType);
        }
        return formattedField;
    }

    private String composeFieldDisplayname(String displayName) {
        String formattedField;
        if (TextUtils.isEmpty(displayName)) {
            formattedField = String.format("<display_name></display_name>\r\n");
        }
        else {
            formattedField = String.format("<display_name>%s</display_name>\r\n", TAG_CDATA_BEGIN
                    + displayName + TAG_CDATA_END);
        }
        return formattedField;
    }

    /**
     * Shared by both flavours. The size is always a decimal long, and 0 is written as 0, not as an
     * empty element.
     */
    private String composeFieldSize(long size) {
        String formattedField;
        formattedField = String.format("<size>%s</size>\r\n", Long.toString(size));
        return formattedField;
    }

    /**
     * Used only by format(). It always emits a decimal number.
     */
    private String composeFieldRealSize(long realsize) {
        String formattedField;
        formattedField = String.format("<realsize>%s</realsize>\r\n", Long.toString(realsize));
        return formattedField;
    }

    /**
     * CDATA flavour of the path. Its Ex counterpart carries the encoding attribute instead.
     */
    private String composeFieldPath(String path) {
        String formattedField;
        if (TextUtils.isEmpty(path)) {
            formattedField = String.format("<path></path>\r\n");
        }
        else {
            formattedField = String.format("<path>%s</path>\r\n", TAG_CDATA_BEGIN + path
                    + TAG_CDATA_END);
        }
        return formattedField;
    }

    /**
     * CDATA flavour of the title. Null and "" both give <title></title>.
     */
    private String composeFieldTitle(String title) {
        String formattedField;
        if (TextUtils.isEmpty(title)) {
            formattedField = String.format("<title></title>\r\n");
        }
        else {
            formattedField = String.format("<title>%s</title>\r\n", TAG_CDATA_BEGIN + title
                    + TAG_CDATA_END);
        }
        return formattedField;
    }

    private String composeFieldTitleEx(String title) {
        // Like the other Ex fields, a null or empty title still produces the element with no
        // content.
        if (TextUtils.isEmpty(title)) {
            return String.format(TAG_TITLE_BASE64, "");
        }
        // Encodes the default-charset bytes of the title and builds the element through
        // TAG_TITLE_BASE64, as the other Ex helpers do.
        byte[] bdata = Base64.encode(title.getBytes());
        String formattedField = String.format(TAG_TITLE_BASE64, new String(bdata));
        return formattedField;
    }

    /**
     * Has no empty branch, so 0 and negative heights are emitted as numbers too.
     */
    private String composeFieldThumbHeightEx(int thumbh) {
        String formattedField = String.format("<thumb_magic_height>%s</thumb_magic_height>\r\n",
                Integer.toString(thumbh));
        return formattedField;
    }

    /**
     * Same as the height helper, but for thumb_magic_width.
     */
    private String composeFieldThumbWidthEx(int thumbw) {
        String formattedField = String.format("<thumb_magic_width>%s</thumb_magic_width>\r\n",
                Integer.toString(thumbw));
        return formattedField;
    }

}
