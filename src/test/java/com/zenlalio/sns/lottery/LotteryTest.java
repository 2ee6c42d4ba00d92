package com.zenlalio.sns.lottery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.android.coolwind.R;
import com.miraro.server.UpdateServer;
import com.zalrelor.android.sync.view.LotteryActivity;
import com.zenlalio.sns.lottery.protocol.opreation.LotteryOpreate;
import com.zenlalio.sns.lottery.protocol.repost.GetLotteryInfoRep;
import com.zenlalio.sns.lottery.protocol.request.GetLotteryInfoReq;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LotteryTest {

    private UpdateServer server;

    @After
    public void tearDown() {
        System.clearProperty("LOTTERY_URL");
        if (server != null) {
            server.stop();
        }
    }

    /** Starts the stand-in on a free port and points the app's LOTTERY_URL setting at it. */
    private UpdateServer startServer() throws Exception {
        UpdateServer s = new UpdateServer(0);
        System.setProperty("LOTTERY_URL", "http://127.0.0.1:" + s.getPort() + "/LotteryPlatformServer");
        return s;
    }

    private static GetLotteryInfoReq request() {
        GetLotteryInfoReq req = new GetLotteryInfoReq();
        req.setAppid("1");
        req.setChannelid("04001");
        req.setSubversion("2");
        req.setResolution("2");
        req.setDeviceName("phone");
        req.setDeviceid("dev-1");
        return req;
    }

    /** The lottery platform (LOTTERY_URL setting) answers the running lottery; its page opens from the lottery screen. */
    @Test
    public void lotteryScreenOpensServersLottery() throws Exception {
        server = startServer();
        server.setLottery("42", "http://127.0.0.1:18087/lottery?", "http://127.0.0.1:18087/bg.png", "", "Spring draw");
        GetLotteryInfoRep rep = LotteryOpreate.getInstance().getLotteryInfo(request());
        assertEquals("0", rep.getRtncode());
        assertEquals("42", rep.getActiveid());
        assertEquals("Spring draw", rep.getContent());
        assertTrue(rep.getWeburl(), rep.getWeburl().startsWith("http://127.0.0.1:18087/lottery?devname=phone&deviceid="));
        // the page gets the device id encoded once: Base64 of three random characters, the id, three more
        String deviceid = rep.getWeburl().replaceAll(".*&deviceid=([^&]*).*", "$1");
        String decoded = new String(java.util.Base64.getDecoder().decode(java.net.URLDecoder.decode(deviceid, "UTF-8")), "UTF-8");
        assertEquals("dev-1", decoded.substring(3, decoded.length() - 3));

        // as HomeSyncActivity.startLotteryActivity opens it
        Intent intent = new Intent().putExtra("weburl", rep.getWeburl()).putExtra("bgPath", "");
        LotteryActivity activity = Robolectric.buildActivity(LotteryActivity.class, intent).setup().get();
        activity.findViewById(R.id.lottery_go).performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(Uri.parse(rep.getWeburl()), opened.getData());
        assertTrue(activity.isFinishing());
    }

    /** No running lottery, or no platform at all, gives a non-zero return code. */
    @Test
    public void noLotteryGivesErrorCode() throws Exception {
        server = startServer();
        assertEquals("1", LotteryOpreate.getInstance().getLotteryInfo(request()).getRtncode());
        server.stop();
        server = null;
        assertEquals("-1", LotteryOpreate.getInstance().getLotteryInfo(request()).getRtncode());
    }
}
