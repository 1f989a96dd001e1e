/*
 * These tests drive the ad plug-in only through JuHeSpecial.callSpecialFunc, with
 * "PrepareGameLoadAd" to load slots and "ShowVideoAD" to show one. They check two outputs: the
 * messages logged under the "SigmobImp" tag, and the codes the FenriDor listener receives. setUp
 * logs a Dod user in and submits a role before any test runs, because the XH ad report carries
 * both. Each helper idles the main looper after its call, so callbacks posted there have run
 * before the assertions read results or the log.
 */
package com.fenridor.ad;

import static com.galrodex.dodsdk.DodTestKit.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.fenridor.ad.impl.SigmobImp;
import com.galrodex.dodsdk.DodSDKApi;
import com.galrodex.dodsdk.DodTestKit;
import com.galrodex.dodsdk.api.DodSDKUser;
import com.galrodex.dodsdk.api.DodUserManager;
import com.galrodex.juhe.sdk.FenriDor;
import com.galrodex.juhe.sdk.IFenriDorListener;
import com.galrodex.juhe.sdk.InitResult;
import com.galrodex.juhe.sdk.PayResult;
import com.galrodex.juhe.sdk.SDKParams;
import com.galrodex.juhe.sdk.UserExtraData;
import com.galrodex.juhe.sdk.plugin.JuHeSpecial;
import com.galrodex.juhe.sdk.plugin.JuHeUser;
import com.galrodex.juhe.sdk.verify.UToken;
import com.windmill.sdk.WindMillAd;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

import xh.XHTestSupport;

/**
 * The ad plug-in as the juhe layer creates and reaches it (SdkCfg.bytes names AdAppId), on the
 * WindMill stand-in, with the XH report going to the stand-in ad server.
 */
@RunWith(RobolectricTestRunner.class)
public class AdPluginTest {

    /**
     * Each onResult call, kept in arrival order as "code:msg". Tests compare the whole list's
     * toString, so both the count and the order of callbacks matter.
     */
    private final List<String> results = new ArrayList<>();
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Robolectric starts with no ANDROID_ID, and the SDK's device id is made from it.
        DodTestKit.androidId("5e2f0c7a9b1d3468");
        FenriDor.getInstance().init(activity);
        FenriDor.getInstance().setSDKListener(new Recorder());
        // the Dod SDK reports a login, and the game a role: the plug-in reads both
        DodSDKUser user = new DodSDKUser();
        user.setUin("100001");
        user.setToken("t-ad");
        // This uin "100001" is what the ad report later sends as user_id.
        DodUserManager.getInstance().getLoginCallback().onLoginSuccess(user, null);
        UserExtraData role = new UserExtraData();
        role.setRoleID("r-7");
        role.setRoleName("hero");
        role.setRoleLevel("12");
        role.setServerID(3);
        role.setServerName("s3");
        role.setVip(1);
        role.setDataType("enter");
        // This role's id "r-7" is what the ad report later sends as role_id.
        JuHeUser.getInstance().submitExtraData(role);
        idle();
        // Clearing after idle() drops any callbacks from init, login and the role, so each test
        // sees only the results of its own calls.
        results.clear();
    }

    @After
    public void tearDown() throws Exception {
        FenriDor.getInstance().onDestroy();
        DodSDKApi.freeAll();
        // The shared ads object outlives a test, so the prices set in bothReadyShowsTheHigherECPM
        // are put back to 0 here.
        WindMillAd.sharedAds().setPlacementPrice("i1", 0);
        WindMillAd.sharedAds().setPlacementPrice("r1", 0);
    }

    @Test
    public void prepareLoadsThreeRewardedSlotsAndTheInterstitials() {
        // Four rewarded ids are passed, but only three load. The load messages carry slot numbers
        // 1 to 3, and nothing is ever logged for r4.
        prepare("[\"r1\",\"r2\",\"r3\",\"r4\"]", "[\"i1\"]");
        assertTrue(adLogged("------onVideoAdLoadSuccess1------r1"));
        assertTrue(adLogged("------onVideoAdLoadSuccess2------r2"));
        assertTrue(adLogged("------onVideoAdLoadSuccess3------r3"));
        assertFalse(adLogged("------r4"));
        assertTrue(adLogged("------onInterstitialAdLoadSuccess1------i1"));
    }

    @Test
    public void showReadyRewardedRewardsAndReportsToXh() throws Exception {
        // The ad log's length before this test, so adReports reads only the reports sent after
        // this point.
        int mark = XHTestSupport.adLog().length();
        prepare("[\"r1\"]", "");
        String param = "{\"CodeId\":\"r1\"}";
        show(param);
        assertTrue(adLogged("------onVideoRewarded1------"));
        // Two callbacks arrive in this order: 35 carrying the show param, then 32 with an empty
        // message.
        assertEquals("[35:" + param + ", 32:]", results.toString());

        // The report is sent off the main thread, so this polls for up to 10000 ms. Returning null
        // keeps it waiting until at least one ad_master report has arrived, and then the newest
        // one is taken.
        JSONObject report = XHTestSupport.await(10000, () -> {
            List<JSONObject> r = XHTestSupport.adReports(mark, "/api/report/ad_master");
            return r.isEmpty() ? null : r.get(r.size() - 1);
        });
        assertEquals("100001", report.getString("user_id"));
        assertEquals("r-7", report.getString("role_id"));
        // ad_info holds a JSON string inside the report, so it is parsed a second time to read the
        // placement id.
        assertEquals("r1", new JSONObject(report.getString("ad_info")).getString("placementId"));
    }

    @Test
    public void showWithNothingReadyLoadsOnceAndShowsIt() {
        prepare("[\"r1\"]", "");
        // r9 was never prepared, so show loads it on the spot. Its load and reward messages carry
        // no slot number, unlike those for prepared slots.
        String param = "{\"CodeId\":\"r9\",\"UserID\":\"100001\"}";
        show(param);
        assertTrue(adLogged("------onVideoAdLoadSuccess------r9"));
        assertTrue(adLogged("------onVideoRewarded------"));
        assertEquals("[35:" + param + ", 32:]", results.toString());
    }

    @Test
    public void bothReadyShowsTheHigherECPM() {
        // Example: the interstitial at 900 outbids the rewarded ad at 300.5. The interstitial is
        // shown and closed, and no rewarded callback is logged.
        WindMillAd.sharedAds().setPlacementPrice("i1", 900);
        WindMillAd.sharedAds().setPlacementPrice("r1", 300.5);
        prepare("[\"r1\"]", "[\"i1\"]");
        show("{\"CodeId\":\"r1\",\"InterstitialCodeId\":\"i1\"}");
        assertTrue(adLogged("onInterstitialAdClosed"));
        assertFalse(adLogged("------onVideoRewarded1------"));
    }

    @Test
    public void initWithoutMetaDataStartsTheAds() {
        // Nulling the app's metadata shows that Init still takes its app id from the argument.
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName())
                .applicationInfo.metaData = null;
        new SigmobImp().Init(activity, "ad-app-2");
        idle();
        assertEquals("ad-app-2", WindMillAd.sharedAds().getAppId());
    }

    @Test
    public void showWithoutCodeIdLeavesTheReadyAdForTheNextShow() {
        prepare("[\"r1\"]", "[\"i1\"]");
        // With no CodeId, show answers 31 with the failure message and leaves i1 loaded. The next
        // show then uses that ready i1 instead of loading r9.
        show("{\"InterstitialCodeId\":\"i1\"}");
        assertEquals("[31:广告播放失败，请稍后重试]", results.toString());
        results.clear();
        show("{\"CodeId\":\"r9\",\"InterstitialCodeId\":\"i1\"}");
        assertTrue(adLogged("onInterstitialAdClosed"));
        assertFalse(adLogged("------onVideoAdLoadSuccess------r9"));
    }

    private void prepare(String rewardIds, String interstitialIds) {
        SDKParams p = new SDKParams();
        p.put("rewardIds", rewardIds);
        p.put("interstitialIds", interstitialIds);
        JuHeSpecial.getInstance().callSpecialFunc(activity, "PrepareGameLoadAd", p);
        idle();
    }

    private void show(String param) {
        SDKParams p = new SDKParams();
        p.put("param", param);
        JuHeSpecial.getInstance().callSpecialFunc(activity, "ShowVideoAD", p);
        idle();
    }

    private static boolean adLogged(String part) {
        // Substring match across all messages logged under "SigmobImp", so a part such as
        // "------r4" matches any message containing it.
        return ShadowLog.getLogsForTag("SigmobImp").stream().anyMatch(l -> l.msg.contains(part));
    }

    /**
     * Only onResult records anything; every other callback is ignored.
     */
    private class Recorder implements IFenriDorListener {
        @Override
        public void onResult(int code, String msg) {
            results.add(code + ":" + msg);
        }

        @Override
        public void onAuthResult(UToken authResult) {
        }

        @Override
        public void onPayResult(PayResult result) {
        }

        @Override
        public void onInitResult(InitResult result) {
        }

        @Override
        public void onLoginResult(String result) {
        }

        @Override
        public void onSwitchAccount() {
        }

        @Override
        public void onSwitchAccount(String result) {
        }

        @Override
        public void onLogout() {
        }
    }
}
