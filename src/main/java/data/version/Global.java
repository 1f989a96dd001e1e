package data.version;

import com.melverix.hnyy.GameUi;

/**
 * Links the resource loader to the game screen.
 */
public class Global {

    /**
     * The game screen; its isIntercept switches VersionWebClient's interception.
     */
    public static GameUi main;

    /**
     * "/" + the part of url under the version list's root (query kept), e.g. "/res/a.png";
     * the url itself when it is not under the root.
     */
    public static String getPath(String url) {
        String root = VersionCompare.root();
        if (root.isEmpty() || !url.startsWith(root)) {
            return url;
        }
        return "/" + url.substring(root.length());
    }
}
