package xh.ad.bean;

/**
 * @SdkFunction : 上报接口的返回 {code, msg, data}
 */
public class XHTjBean {
}
