/*
 * Downloads one URL on the AsyncTask thread pool, either as a single request or as a chain of
 * ranged requests of BLOCK bytes each. Each Loader fetches one block and appends it to the bytes
 * already held in the shared LoaderInfo. If more blocks remain, it starts a new Loader on the same
 * info and marks itself handed on. Only the Loader that fetched the last block, or that failed,
 * reports the info to MassLoader.onLoadComplete on the main thread.
 */
package data.version.loader;

import android.os.AsyncTask;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Loader
 */

public class Loader extends AsyncTask<LoaderInfo, Integer, LoaderInfo> {

    private final static String TAG = "Loader";
    private static int netWork;

    /**
     * The info given to load(); onPostExecute reports this object and ignores doInBackground's
     * return value.
     */
    private LoaderInfo loaderInfo = null;
    // set when this loader handed the info on to the loader of the next block
    private boolean handedOn = false;

    /**
     * An instance is run once; each further block gets a fresh Loader. THREAD_POOL_EXECUTOR lets
     * loads run in parallel instead of queueing behind one another.
     */
    public void load(LoaderInfo info) {
        Log.e("ResManager", "load rul : " + info.url);
        loaderInfo = info;
        this.executeOnExecutor(THREAD_POOL_EXECUTOR, info);
    }

    @Override
    protected LoaderInfo doInBackground(LoaderInfo... params) {
        LoaderInfo info = params[0];
        // An info already marked as failed skips the request; onPostExecute still reports it,
        // since handedOn stays false.
        if (info.error) {
            return info;
        }
        loadFile(info);
        return null;
    }

    @Override
    protected void onPostExecute(LoaderInfo result) {
        Log.e(TAG, "");
        // Reports the info passed to load() once: after its last block or an error.
        if (!handedOn) {
            MassLoader.onLoadComplete(this, this.loaderInfo);
        }
    }


    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }


    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
        Log.e(TAG," hahaha : "+values[0]);
    }


    @Override
    protected void onCancelled(LoaderInfo result) {
        super.onCancelled(result);
    }



    @Override
    protected void onCancelled() {
        super.onCancelled();
    }


    // size of one ranged request
    private static final int BLOCK = 20000;
    /**
     * Example with size 50000 and from 0: the first call asks for bytes=0-19999 and sets from to
     * 20000, the second asks for 20000-39999, and the third asks for 40000-59999, where from
     * reaches 60000 >= 50000 and completeFlag is set.
     */
    private void loadFile(LoaderInfo info) {
        Log.e("MY","loadFile");
        byte[] buffer = new byte[1024];
        URL url = null;
        HttpURLConnection connection = null;
        InputStream in = null;
        ByteArrayOutputStream bytestream = null;
        try {
            url = new URL(info.url);
            connection = (HttpURLConnection) url.openConnection();
            int start = info.from;
            // A size of 0 means the total is unknown, so one unranged request fetches the whole
            // body and completes the load.
            if (info.size > 0) {
                info.from += BLOCK;
                connection.setRequestProperty("Range", "bytes=" + start + "-"
                        + (info.from - 1));
                if (info.from >= info.size) {
                    info.completeFlag = true;
                }
            } else {
                info.completeFlag = true;
            }

            connection.setRequestProperty("Cache-control", "no-cache");
            in = connection.getInputStream();

            info.bytesLoaded = start;
            // With size 0 the total comes from Content-Length, which HttpURLConnection reports as
            // -1 when the header is absent.
            info.bytesTotal = info.size == 0 ? connection.getContentLength() : info.size;
            bytestream = new ByteArrayOutputStream();
            // Later blocks start from the earlier bytes so the buffer still begins at byte 0 of
            // the file.
            if (start > 0) {
                bytestream.write(info.buf);
            }
            int count;
            while ((count = in.read(buffer)) != -1) {
                bytestream.write(buffer, 0, count);
                // Includes the earlier blocks, so it is a position in the whole file, not a count
                // for this block.
                info.bytesLoaded = bytestream.size();
            }

            // buf holds the blocks loaded so far, from the file's start.
            info.buf = bytestream.toByteArray();
            bytestream.close();
            in.close();

            // request the next block
            if (!info.completeFlag) {
                Loader loader = new Loader();
                Log.e("MY","loader.load(info)");
                // This makes this task's onPostExecute skip the report and leaves reporting to the
                // last Loader in the chain.
                handedOn = true;
                loader.load(info);
            }
            return;

        } catch (Exception e) {
            Log.e(TAG,"e.printStackTrace"+e.getMessage());
            e.printStackTrace();
            // On any failure, buf keeps the blocks from earlier calls (null on the first), and
            // this task reports the info with error set.
            info.error = true;
        } finally {
            // Runs on both the success and failure paths.
            if (connection != null)
                connection.disconnect();
        }

    }

}
