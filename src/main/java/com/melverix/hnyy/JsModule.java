/*
 * Bridges calls from a WebView's JavaScript to the JuHe SDK for payment, role-data reporting and a
 * few message commands. sendMessage with identify "g2460" stores goods_id in a field, and pay
 * later reads that field, so that message must come before pay or the product ID is null. pay
 * first saves the order number through GameTools, then sends the SDK pay request on the UI thread
 * after 100 ms. upload maps a key string onto one or two submitExtraData calls, and sendMessage
 * routes on the JSON "identify" field.
 */
package com.melverix.hnyy;

import android.os.Handler;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.galrodex.juhe.sdk.PayParams;
import com.galrodex.juhe.sdk.SDKParams;
import com.galrodex.juhe.sdk.UserExtraData;
import com.galrodex.juhe.sdk.plugin.JuHePay;
import com.galrodex.juhe.sdk.plugin.JuHeSpecial;
import com.galrodex.juhe.sdk.plugin.JuHeUser;

import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class JsModule {

    /**
     * Passed to GameTools for saving the order, used to run the pay request on the UI thread, and
     * passed as the context for the SDK special-function call.
     */
    private final GameUi activity;

    public JsModule(GameUi activity) {
        this.activity = activity;
    }

    private String TAG="Game ->JsModule -------------->";
    /**
     * Stays null until sendMessage receives "g2460", and becomes "" when that message has no
     * goods_id.
     */
    private String goods_id;
    /**
     * Level is parsed inside the delayed runnable, so a non-numeric level throws
     * NumberFormatException on the UI thread after the order has already been saved.
     */
    @JavascriptInterface
    public void pay(String amount, String price, String out_trade_no, String role_id, String role_name, String server_id, String level) {
        GameTools.setOrder(activity,out_trade_no);
        new Handler().postDelayed(()->{
            activity.runOnUiThread(()->{
                JuHePay.getInstance().pay(payParams(amount,price,role_id, Integer.parseInt(level),role_name,server_id,out_trade_no));
            });
        },100);
    }

    /**
     * One role field often fills two SDK slots: amount is both product name and description,
     * server_id both server ID and name, and order both extension and order ID; quantity and VIP
     * are fixed at 1.
     */
    private PayParams payParams(String amount, String price, String role_id, int level, String role_name, String server_id,String order){
        PayParams params = new PayParams();
        params.setBuyNum(1); //购买数量
        params.setExtension(order);
        params.setPrice(price); //价格
        params.setProductId(goods_id);//商品ID
        params.setProductName(amount);//商品名称
        params.setProductDesc(amount); //商品描述
        params.setRoleId(role_id); //角色ID
        params.setRoleLevel(level); //角色等级
        params.setRoleName(role_name);//角色名称
        params.setServerId(server_id); //区服ID
        params.setServerName(server_id); //区服名称
        params.setVip("1"); //VIP等级
        params.setOrderID(order); //订单号
        return params;
    }
    /**
     * Key "1" reports entering the game, preceded by a "create" report when create_time is "1";
     * keys "2" and "0" report a level-up; any other key sends nothing.
     */
    @JavascriptInterface
    public void upload(String key,String level,String role_id,String role_name,String server_id,String create_time) {
        switch (key){
            case "1":
                UserExtraData data = extraData(level,role_id,role_name,server_id);
                // Objects.equals returns false for a null create_time, so no create report is
                // sent.
                if(Objects.equals(create_time, "1")){
                    data.setDataType("create"); //数据协议
                    JuHeUser.getInstance().submitExtraData(data);
                }
                // The same object is reused, so its type is overwritten to "enter" only after the
                // "create" submit, keeping create before enter.
                data.setDataType("enter"); //数据协议
                JuHeUser.getInstance().submitExtraData(data);
                break;
            case "2":
            case "0":
                UserExtraData levelUpData = extraData(level,role_id,role_name,server_id);
                levelUpData.setDataType("levelup"); //数据协议
                JuHeUser.getInstance().submitExtraData(levelUpData);
                break;
        }
    }
    /**
     * server_id is parsed to an int for the ID but kept as text for the name, so a non-numeric
     * server ID throws NumberFormatException back to the JavaScript caller.
     */
    private UserExtraData extraData(String level,String role_id,String role_name,String server_id){
        UserExtraData uData = new UserExtraData();
        uData.setRoleID(role_id); //角色ID
        uData.setRoleName(role_name); //角色名
        uData.setServerID(Integer.parseInt(server_id)); //区服ID
        uData.setServerName(server_id); //区服名称
        uData.setRoleLevel(level); //等级
        uData.setVip(1); //VIP等级
        return uData;
    }

    /**
     * A missing "identify" leaves cmd "", which matches no case; malformed JSON, or a "data" that
     * is not an object, raises JSONException, which is caught and logged.
     */
    @JavascriptInterface
    public void sendMessage(String data) {
        Log.d(TAG,"sendMessage->"+data);
        try {
            JSONObject message = new JSONObject(data);
            String cmd = "";
            if (message.has("identify")) {
                cmd = message.getString("identify");
            }
            Log.d("Game","identify------->"+cmd);
            switch (cmd) {
                case "showKeFuView":
                    showKeFuView();
                    break;
                case "g2460":
                    // Missing levels fall back to empty objects, so {"identify":"g2460","data":{}}
                    // sets goods_id to "" instead of throwing, while
                    // {"data":{"orderData":{"goods_id":"7"}}} sets "7".
                    JSONObject messageData = message.has("data") ? message.getJSONObject("data") : new JSONObject();
                    JSONObject orderData = messageData.has("orderData") ? messageData.getJSONObject("orderData") : new JSONObject();
                    goods_id = orderData.has("goods_id") ? orderData.getString("goods_id") : "";
                    break;
                case "switchAccount":
                    logout();
                default:
                    break;
            }
        } catch (JSONException e) {
            Log.e(TAG,"---->"+e);
        }
    }
    /**
     * Sends an empty SDKParams with the command name to the SDK's special-function entry.
     */
    private void showKeFuView(){
        SDKParams params = new SDKParams();
        JuHeSpecial.getInstance().callSpecialFunc(activity, "showKeFuView", params);
    }

    /**
     * Logout runs only when the SDK reports support for it; otherwise "switchAccount" has no
     * effect.
     */
    private void logout(){
        if (JuHeUser.getInstance().isSupport("logout")) {
            JuHeUser.getInstance().logout();
        }
    }


}
