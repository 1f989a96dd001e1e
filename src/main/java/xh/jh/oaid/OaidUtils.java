package xh.jh.oaid;

import android.content.Context;

import xh.jh.base.bean.XHBean;
import xh.jh.base.utils.XHDebugUtils;

/**
 * OAID of the device. The MSA OAID library is not part of this build, so no supplier answers and
 * XHBean.oaid stays as it is ("" until some supplier sets it).
 */
public class OaidUtils {

    /**
     * Only logs; nothing here sets XHBean.oaid.
     */
    public static void initOaid() {
        XHDebugUtils.i("OaidUtils initOaid");
    }

    //context可为null
    public static void getOaid(Context context) {
        // Reads XHBean.oaid as it stands and leaves it unchanged; context is never read.
        XHDebugUtils.i("OaidUtils getOaid oaid:" + XHBean.oaid);
    }
}
