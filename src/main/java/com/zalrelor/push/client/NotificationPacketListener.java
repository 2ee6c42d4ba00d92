/*
 * Turns incoming push notification IQ packets into local broadcasts, or into a re-login request to
 * NotificationService, for this application. processPacket keeps only NotificationIQ packets whose
 * child XML contains the expected namespace text and acknowledges each with a ConfirmIQ through
 * sendConfirmPacket. It then either starts the re-login or decodes the content with uncompress and
 * broadcasts it. The msgType attribute chooses the broadcast action and how the extras are laid
 * out, and decoding follows the compression type that ConnectionAccess holds statically.
 */
package com.zalrelor.push.client;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.zalrelor.push.logger.Logger;
import com.zalrelor.push.sdk.PushManager;
import com.zalrelor.push.utils.Base64;
import com.zalrelor.push.utils.ZipUtil;


import org.jivesoftware.smack.Netstat;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.ConnectionAccess;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Packet;

/**
 * A PacketListener that handles the Push notification
 */
public final class NotificationPacketListener implements PacketListener {

    /**
     * Supplies both the Context used for broadcasts and service starts and the connection used to
     * send acknowledgements.
     */
    private final XmppManager mXmppManager;
    /**
     * msgType values compared in processPacket; any other value, including a missing one, takes
     * the default broadcast.
     */
    private static final String DIAGNOSIS_TYPE = "DIAGNOSIS";
    private static final String THIRDPARTY_BROADCAST = "AppBroadcast";
    private static final String PUSHCMD_TYPE = "PushCmd";

    public NotificationPacketListener(XmppManager xmppManager) {
        mXmppManager = xmppManager;
    }

    /**
     * Packets that are not NotificationIQ, or whose child XML lacks the namespace text, are
     * ignored with no acknowledgement and no broadcast.
     */
    public void processPacket(Packet packet) {

        if (packet instanceof NotificationIQ) {

            NotificationIQ notification = (NotificationIQ) packet;
            Logger.info(notification.toXML());
            // The traffic counter uses the byte length of the re-serialized XML in the platform
            // default charset, not the bytes actually received.
            Netstat.addInBytes(notification.toXML().getBytes().length);
            if (notification.getChildElementXML().contains("coolpad:iq:notification")) {


                // One confirmation is built per packet; the re-login branch and the delivery
                // branch fill in different attributes.
                ConfirmIQ confirmIQ = new ConfirmIQ();
                confirmIQ.setType(IQ.Type.SET);
                String pushId = notification.getAttribute("pushId");
                String login = notification.getAttribute("login");

                // login == "1" asks the client to log in again
                if (!TextUtils.isEmpty(login) && login.equals("1")) {

                	// The re-login acknowledgement carries only pushId, and this branch never
                	// decodes or broadcasts any content.
                	confirmIQ.addAttribute("pushId", pushId);
                	sendConfirmPacket(confirmIQ);

                	Bundle data = new Bundle();

                	data.putString("method", "com.zalrelor.push.client.action.RELOGIN");

                	// The re-login itself is left to NotificationService, which receives the
                	// action through the "method" entry of the bundle.
                	PushManager.startTargetService(mXmppManager.getContext(), NotificationService.class, data);

                }else {

                    String id = notification.getAttribute("id");
                    String apiKey = notification.getAttribute("apiKey");
                    String title = notification.getAttribute("title");
                    String sender = notification.getAttribute("sender");
                    String serverId = notification.getAttribute("serverId");
                    String dataType = notification.getAttribute("dataType");
                    String contentType = notification.getAttribute("contentType");
                    String uri = notification.getAttribute("uri");
                    String sendtime = notification.getAttribute("sendtime");
                    String msgType = notification.getAttribute("msgType");
                    
                    confirmIQ.addAttribute("pushId", pushId);
                    confirmIQ.addAttribute("serverId", serverId);
                    confirmIQ.addAttribute("msgType", msgType);
                    confirmIQ.addAttribute("dataType", dataType);
                    confirmIQ.addAttribute("confirmType", "1");
                    
                    // The acknowledgement goes out before decoding, so a packet whose content then
                    // fails to decode is still confirmed to the server.
                    sendConfirmPacket(confirmIQ);
                    
                    
                    String content = uncompress(notification.getAttribute("content"));
                    // null comes only from an exception during decoding; empty content, or a
                    // compression type none of the four checks matches, yields "" and is still
                    // broadcast.
                    if (content == null) {
                        Logger.info("NotificationPacketListener processPacket():content could not be decoded, pushId = " + pushId);
                        return;
                    }
                    
                    Intent intent = new Intent();
                    // Deliver the broadcast to stopped packages as well
                    intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
                    // this application's receivers (find phone, sync) take it; implicit broadcasts
                    // no longer reach receivers declared in the manifest
                    intent.setPackage(mXmppManager.getContext().getPackageName());
                    
                	// Putting the constant first keeps a null msgType from throwing; such a packet
                	// falls through to the default branch.
                	if(THIRDPARTY_BROADCAST.equals(msgType)){
                		
                		// The contentType attribute becomes the broadcast action, so the server
                		// decides which receiver in this package gets the message.
                		intent.setAction(contentType);
                		
                		Bundle value = new Bundle();
        				
        				value.putString("NOTIFICATION_CONTENT", content);
        				
        				// The content is wrapped in a nested Bundle under the same key, so
        				// receivers must read a Bundle extra rather than a String.
        				intent.putExtra("NOTIFICATION_CONTENT", value);
        				
        				this.mXmppManager.getContext().sendBroadcast(intent);
        				
        				Logger.info("NotificationPacketListener processPacket():sendBroadcast action = "+contentType);
                    	
                	}else if(DIAGNOSIS_TYPE.equals(msgType)){
                		
                		intent.setAction("com.coolpush.sdk.action.DIAGNOSIS_NOTIFICATION");
                		
                		Bundle value = new Bundle();
        				
        				value.putString("DIAGNOSIS_CONTENT", content);
    	
        				intent.putExtra("DIAGNOSIS_CONTENT", value);
        				
        				this.mXmppManager.getContext().sendBroadcast(intent);
        				
        				Logger.info("NotificationPacketListener processPacket():sendBroadcast action = "+contentType);
                		
                	}else if(PUSHCMD_TYPE.equals(msgType)){
                		
                		intent.setAction("com.coolpush.sdk.action.PUSHCMD");
                		
                		Bundle value = new Bundle();
        				
        				value.putString("NOTIFICATION_PUSHID", pushId);
    
        				value.putString("pushcmd_content", content);
        				
        				// Unlike the other branches, putExtras copies the keys flat onto the
        				// intent, so receivers read pushcmd_content directly as a String.
        				intent.putExtras(value);
        				
        				this.mXmppManager.getContext().sendBroadcast(intent);
        				
        				Logger.info("NotificationPacketListener processPacket():sendBroadcast action = "+contentType);
                		
                	}else{

                		intent.setAction("org.coolpadpn.client.PUSH_NOTIFICATION.3.0");

        				// Every attribute read earlier is passed through unchanged as a String
        				// extra, alongside the decoded content.
        				intent.putExtra("NOTIFICATION_ID", id);
        				intent.putExtra("NOTIFICATION_API_KEY", apiKey);
        				intent.putExtra("NOTIFICATION_TITLE", title);
        				intent.putExtra("NOTIFICATION_SENDER", sender);
        				intent.putExtra("NOTIFICATION_PUSHID", pushId);
        				intent.putExtra("NOTIFICATION_SERVERID", serverId);
        				intent.putExtra("NOTIFICATION_MESSAGETYPE", msgType);
        				intent.putExtra("NOTIFICATION_DATATYPE", dataType);
        				intent.putExtra("NOTIFICATION_CONTENTTYPE", contentType);
        				intent.putExtra("NOTIFICATION_CONTENT", content);
        				intent.putExtra("NOTIFICATION_URI", uri);
        				intent.putExtra("NOTIFICATION_SENDTIME", sendtime);

						this.mXmppManager.getContext().sendBroadcast(intent);
						Logger.info("NotificationPacketListener processPacket():sendBroadcast");
						
                	}
                		
        }
                

            }

        }

    }

    /**
     * When there is no connection or it is not authenticated, the acknowledgement is dropped;
     * nothing here queues or retries it.
     */
    private void sendConfirmPacket(ConfirmIQ confirmIQ) {
        if (this.mXmppManager.getConnection() != null && this.mXmppManager.getConnection().isAuthenticated()) {
            this.mXmppManager.getConnection().sendPacket(confirmIQ);
        }
    }

    
    /**
     * Example: with zlib selected, the attribute text is Base64-decoded with flags 0, inflated by
     * ZipUtil.unZLib, and turned into a String using the default charset. Any exception during
     * these steps makes the result null.
     */
    private String uncompress(String originality) {

		String uncompres = "";

		// Empty or null input skips decoding and returns "" unchanged.
		if (!TextUtils.isEmpty(originality)) {

			try {

				// The compression type is fetched again for each comparison, so the result follows
				// whatever ConnectionAccess reports at the moment of each call.
				if (ConnectionAccess.getCompressType() == ConnectionAccess.CompressType.nocompress) {
					uncompres = originality;
				} else if (ConnectionAccess.getCompressType() == ConnectionAccess.CompressType.zlib) {
					uncompres = new String(ZipUtil.unZLib(Base64.decode(originality.getBytes(), 0)));
				} else if (ConnectionAccess.getCompressType() == ConnectionAccess.CompressType.gzip) {
					uncompres = new String(ZipUtil.unGZip(Base64.decode(originality.getBytes(), 0)));
				} else if (ConnectionAccess.getCompressType() == ConnectionAccess.CompressType.zip) {
					uncompres = new String(ZipUtil.unZip(Base64.decode(originality.getBytes(), 0)));
				}

			} catch (Exception e) {
				Logger.info("NotificationPacketListener uncompress() failed: " + e);
				uncompres = null;
			}

		}

		// Returns the decoded text, "" when nothing was decoded, or null after a failure, which
		// processPacket treats as a reason to stop.
		return uncompres;
	}
    
}
