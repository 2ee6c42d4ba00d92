/*
 * Helpers for the lottery protocol: a blocking HTTP POST that returns the reply body as text,
 * stream and connection cleanup, resolution of the server base address, and the padded, Base64 and
 * URL encoded form of device ids. getHttpReturnByPost reports every I/O failure as null, which
 * LotteryOpreate treats as a failed request with code "-1".
 */
package com.zenlalio.sns.lottery.protocol.util;

import com.miraro.utils.Base64;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Properties;
import java.util.Random;

public class LotteryProcotolUtil {

    /**
     * 
     *  功能描述 : 发送http请求，并获取返回内容<br>
     *  注意事项 : <br>
     * @param linkUrl 请求链接地址
     * @param requestContent 请求内容
     * @return 返回请求成功和失败时返回内容
     */
    public static String getHttpReturnByPost(String linkUrl, String requestContent) {

        String returnstr=null;
        int byteOfRead = -1;
        byte buffer[] = new byte[1024];
        HttpURLConnection conn=null;
        InputStream is=null;
        DataOutputStream dos =null;
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        try {            
            URL url =new URL(linkUrl);
            conn=(HttpURLConnection) url.openConnection();

            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setRequestMethod ("POST");
            conn.setConnectTimeout(30000);

            dos =new DataOutputStream(conn.getOutputStream());
            // The body is encoded with the platform default charset, while the reply is decoded as
            // UTF-8 below.
            dos.write(requestContent.getBytes());
            dos.flush();     
            // For an HTTP error status, HttpURLConnection throws here, so error replies also end
            // as a null return.
            is=conn.getInputStream();
            while(true){
                byteOfRead=is.read(buffer);
                // Stops at end of stream (-1); chunks of up to 1024 bytes are appended until then.
                if(byteOfRead<=0) {
                    break;
                }
                byteArrayOutputStream.write(buffer, 0, byteOfRead);
                
            }
            returnstr= byteArrayOutputStream.toString("UTF-8");
            
        } catch (IOException e) {
            e.printStackTrace();
        } finally{
            closeConnection(dos,is,conn);
        }
        return returnstr;
    }
    
    /**
     * 功能描述 :关闭数据流<br>
     * 注意事项 <br>
     * @param out
     * @param is
     * @param iconnection
     */
    public static void closeConnection(OutputStream out, InputStream is, HttpURLConnection iconnection) {
        // Each close has its own try block, so a failure closing the output stream still lets the
        // input stream close and the connection disconnect.
        try {
            if(out != null){
                out.close();
            }
        } catch (IOException e1) {
            e1.printStackTrace();
        }
        try {
            if(is != null){
                is.close();   
            }
        } catch (IOException e) {
            e.printStackTrace();
        } 
        if(iconnection != null){
            iconnection.disconnect();
        }
    } 

    /**
     * The lottery platform address: the LOTTERY_URL system property, else LOTTERY_URL of the
     * app's settings (class path assets/zalrelor.properties), else defaultUrl.
     */
    public static String getServerUrl(String defaultUrl) {
        Properties props = new Properties();
        InputStream in = LotteryProcotolUtil.class.getResourceAsStream("/assets/zalrelor.properties");
        // A missing resource or a load failure leaves props empty, and the lookup then falls
        // through to defaultUrl.
        try {
            if (in != null) {
                props.load(in);
                in.close();
            }
        } catch (IOException e) {
        }
        return System.getProperty("LOTTERY_URL", props.getProperty("LOTTERY_URL", defaultUrl));
    }

    public static String getEncodeStr(String srcStr){
        String temp = "";
        String randomBefore = getRandomThree();
        String randomAfter = getRandomThree();
        
        // For example, "ABC" with digits "123" and "456" becomes "123ABC456" before encoding. A
        // null srcStr is concatenated as the text null.
        temp = randomBefore + srcStr + randomAfter;
        String s = "";
        try {
            byte[] aa = Base64.encodeBase64(temp.getBytes("UTF-8"));
            s = new String(aa, "UTF-8");
            // URL encoding turns the Base64 characters '+', '/' and '=' into percent escapes, so
            // the value can sit in a query string.
            s = URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return s;
    }
    
    public static String getRandomThree(){
        StringBuffer sb = new StringBuffer();
        Random ran = new Random();
        // nextInt(9) yields 0 to 8, so each of the three digits is one character and the result is
        // always exactly three characters long, for example "807".
        int a = ran.nextInt(9);
        int b = ran.nextInt(9);
        int c = ran.nextInt(9);
        sb.append(a).append(b).append(c);
        return sb.toString();
        
    }
    public static void main(String[] args) {
    }
}
