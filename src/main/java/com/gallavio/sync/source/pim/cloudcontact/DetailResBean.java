package com.gallavio.sync.source.pim.cloudcontact;

import com.zalrelor.android.common.log.Log;
import com.gallavio.common.codec.Contact;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

import org.json.JSONException;

/**
 * This class deals with the detailed information, which is used to
 * parse the data downloaded from the cloud server. 
 *
 */
public class DetailResBean {

    private static final String TAG = "DetailResBean";

    /**vcard data identification at the start of the data*/
    private String DATA_TYPE = "DATA_TYPE: text/x-vcard";
    private static String UTF_8_ENCODE  = "utf-8";
    
    /**start symbol of the data get from cloud server*/
    private String COOL_CLOUD_DATA_GET_DETAIL_START_SYMBOL = 
         "COOL_CLOUD_DATA_GET_DETAIL_START_SYMBOL";
    
    /**symbol used to split different data*/
    private String COOL_CLOUD_DATA_SPLITER_SYMBOL = "COOL_CLOUD_DATA_SPLITER_SYMBOL";
    
    /**end symbol of the data get from cloud server*/
    private String COOL_CLOUD_DATA_GET_DETAIL_END_SYMBOL = "COOL_CLOUD_DATA_GET_DETAIL_END_SYMBOL";
    
    /**
     * Only one Contact is kept. Each splitter line parses the gathered block into it, so later
     * blocks overwrite earlier ones.
     */
    private Contact contact = new Contact();

    /**
     * Default constructor
     */
    public DetailResBean(){
    }
    
    /**
     * Parse the local file(downloaded data from cloud server), get all the values 
     * of the property and save these to the Contact object 
     * @param localFile local vcard data file
     * @throws JSONException
     */
    public void parse(String localFile) throws JSONException{
        StringBuffer sb = new StringBuffer();
        String dataStr = null;
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(new File(localFile));
            // readLine drops line ends, so each kept line is rejoined with CRLF as vCard text
            // expects.
            BufferedReader reader = new BufferedReader(new InputStreamReader(fis, UTF_8_ENCODE));
            while ((dataStr = reader.readLine()) != null) {
                // Marker lines are matched whole and case-insensitively. A start or data-type line
                // discards anything gathered before it.
                if (dataStr.equalsIgnoreCase(COOL_CLOUD_DATA_GET_DETAIL_START_SYMBOL)
                        || dataStr.equalsIgnoreCase(DATA_TYPE)) {
                    sb.setLength(0);
                    continue;
                } else if (dataStr.equalsIgnoreCase(COOL_CLOUD_DATA_SPLITER_SYMBOL)) {
                    contact.setVCard(sb.toString().getBytes());
                    sb.setLength(0);

                } else if (dataStr.equalsIgnoreCase(COOL_CLOUD_DATA_GET_DETAIL_END_SYMBOL)) {
                    // Text after the last splitter is dropped here and never parsed.
                    sb.setLength(0);                   
                } else {
                    // add the dataStr and to the sb.
                    sb.append(dataStr).append("\r\n" );
                }
            }
            reader.close();

        } catch (Exception e) {
            // Read and parse errors are only logged; the contact keeps whatever was parsed before
            // the failure.
            Log.error(TAG, "parse get cloud data error", e);
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    Log.error(TAG, "close cloud data file error", e);
                }
            }
        }

    }
    
    
    public Contact getContactDetail() {
        return contact;
    }

}
