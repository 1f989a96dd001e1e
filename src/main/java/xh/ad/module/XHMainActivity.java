/*
 * Demo screen whose public handlers each call one ad SDK entry point with fixed sample data:
 * register, login, pay, role submission, logout, exit and the ad revenue report. onCreate hands
 * the activity to the XHADMethod singleton through oncreateInit. Two handlers build XHHttpClient
 * posts directly to exercise the client's flags. Results are shown through a toast helper that
 * hops to the UI thread.
 */
package xh.ad.module;

import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.util.HashMap;
import java.util.List;

import xh.ad.XHADMethod;
import xh.ad.bean.XHRegisterInfo;
import xh.jh.base.http.XHHttpCallback;
import xh.jh.base.http.XHHttpClient;
import xh.jh.base.info.XHPayInfo;
import xh.jh.base.info.XHRoleData;
import xh.jh.base.utils.XHDebugUtils;

public class XHMainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xh_activity_main);
        // Gives the SDK singleton this activity once its layout is set.
        XHADMethod.getInstance().oncreateInit(this);

    }

    private void test() {
    }

    public void register(View v) {
        // Builds a sample successful registration of type xh for a fixed user id.
        XHRegisterInfo xhRegisterInfo = new XHRegisterInfo();
        xhRegisterInfo.setRegisterType("xh");
        xhRegisterInfo.setSuccess(true);
        xhRegisterInfo.setUserId("123123");
        XHADMethod.getInstance().register(this, xhRegisterInfo);

    }

    public void pay(View v) {
        XHPayInfo payInfo = new XHPayInfo();
        payInfo.setUserId("1111");
        payInfo.setTradeNo("213312");
        // XHPayInfo holds the amount as text; XHTjUtils.payReport parses it with
        // Double.parseDouble when the server reply is null, so it must be numeric there.
        payInfo.setAmount("6");
        payInfo.setGoodsType("gift");
        payInfo.setGoodsId("goodsIdtest");
        payInfo.setGoodsName("龙途币");
        payInfo.setServerId("110");
        payInfo.setServerName("云桥服");
        payInfo.setRoleId("1010101");
        payInfo.setRoleName("云桥亨少");
        payInfo.setRoleLevel("12");
        XHADMethod.getInstance().pay(payInfo, "alipay");
    }

    public void exit(View v) {
        XHADMethod.getInstance().exit();

    }

    public void errorCode(View v) {
    }

    public void logout(View view) {
        XHADMethod.getInstance().logout(this);
    }

    public void login(View view) {
        XHADMethod.getInstance().login(this, "111113");
    }

    public void submitRole(View view) {
        XHRoleData xhRoleData = new XHRoleData();
        xhRoleData.setRoleId("00271");
        xhRoleData.setRoleName("ROLE_NAME11");
        xhRoleData.setRoleLevel(112);
        xhRoleData.setServerId("122");
        xhRoleData.setServerName("123");
        xhRoleData.setVip(2);
        // Differs from submitUpdateRole only in the VIP level (2 here, 3 there) and the data type
        // (1 here, 3 there).
        xhRoleData.setDataType(1);
        XHADMethod.getInstance().submitRole(xhRoleData);
    }

    public void submitUpdateRole(View view) {
        XHRoleData xhRoleData = new XHRoleData();
        xhRoleData.setRoleId("00271");
        xhRoleData.setRoleName("ROLE_NAME11");
        xhRoleData.setRoleLevel(112);
        xhRoleData.setServerId("122");
        xhRoleData.setServerName("123");
        xhRoleData.setVip(3);
        xhRoleData.setDataType(3);
        XHADMethod.getInstance().submitRole(xhRoleData);
    }

    public void chanceOutTime(View v) {
        // Both outcomes go through toast, which reposts to the UI thread, so the callback may run
        // on any thread.
        XHHttpCallback testCallback = new XHHttpCallback<List<String>>() {
            @Override
            public void success(List<String> bean) {
                XHDebugUtils.i("测试接口网络请求成功");
                toast("请求成功");
            }

            @Override
            public void error(int code, String msg) {
                XHDebugUtils.i("测试接口网络请求失败");
                toast("请求失败");
            }
        };
        // Uses the same count and local-submit settings as the activation, register and pay
        // reports, and posts an empty map, so no body fields are sent.
        new XHHttpClient<String>()
                .setTag("测试接口")
                .setCount(2)
                .setLocalSubmit(true)
                .setUrl("https://ad-server.example/api/test/index?type=3")
                .setCallback(testCallback)
                .post(new HashMap<>(), String.class);
    }

    public void onGameMaster(View v) {
        // Passes an empty string and a fixed JSON object as the two trailing arguments.
        XHADMethod.getInstance().onGameAdMaster(this, "", "{\"test\":\"test\"}");
    }

    public void readTimeOut(View v) {
        XHHttpCallback httpCallback = new XHHttpCallback() {
            @Override
            public void success(Object object) {

            }

            @Override
            public void error(int code, String msg) {
            }
        };
        // Untyped client with local submit and local request both on and 30_000 passed to
        // setOutTime; the callback ignores both outcomes.
        new XHHttpClient()
                .setLocalSubmit(true)
                .setLocalRequest(true)
                .setOutTime(30_000)
                .setTag("本地日志上传")
                .setCallback(httpCallback)
                .setUrl("https://ad-server.example/api/test/index?type=1")
                .post(new HashMap<>(), String.class);
    }

    public void getPackageId(View v) {
        XHADMethod.getInstance().getPackageId(this);
    }

    public void getPkgName(View v) {
        // Shows whatever the SDK configuration holds under the key PkgName.
        toast(XHADMethod.getInstance().getSdkCfgFormKey("PkgName"));
    }

    private void toast(final String msg) {
        // Android toasts must be shown from the UI thread, and the HTTP callbacks above may run
        // elsewhere, so the toast is posted with runOnUiThread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(XHMainActivity.this, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

}
