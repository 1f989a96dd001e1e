package xh.ad.bean;

/**
 * @SdkFunction : 注册信息
 */
public class XHRegisterInfo {

    private String registerType;
    private boolean success;
    private String userId;

    public void setRegisterType(String registerType) {
        this.registerType = registerType;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    @Override
    public String toString() {
        return "XHRegisterInfo{registerType=" + registerType + ", success=" + success + ", userId=" + userId + "}";
    }
}
