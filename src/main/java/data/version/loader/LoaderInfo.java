/*
 * Mutable state shared by every Loader in one download chain: the request settings (url, size,
 * from), the accumulated bytes and progress, the error flag, and the callback that MassLoader
 * notifies on completion.
 */
package data.version.loader;

public class LoaderInfo {
    public String url;
    public String filePath = "";
    public String rootPath = "";
    public String fileName = "";
    public Integer type;
    public byte[] buf;
    public int size = 0;
    public int from = 0;
    public boolean completeFlag = false;
    public int bytesLoaded;
    public int bytesTotal;
    public double randomNum;
    public MassLoaderCallback callback;
    public boolean error = false;
    public int index;
    /**
     * Drops the byte buffer and callback references.
     */
    public void dispose() {
        buf = null;
        callback = null;
    }

}
