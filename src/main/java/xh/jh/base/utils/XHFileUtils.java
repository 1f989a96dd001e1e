/*
 * Reads and writes small files: two readers for files in the app's assets, and a pair that
 * overwrites error.txt in the app's files dir and reads it back. Exceptions are caught and
 * printed; readFile then returns null, and the string readers return whatever text they had read
 * so far.
 */
package xh.jh.base.utils;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class XHFileUtils {

    /**
     * xh readAssetFile
     */
    public static byte[] readFile(Context context, String fileName) {
        //Return an AssetManager instance for your application's package
        AssetManager am = context.getAssets();
        try {
            InputStream is = am.open(fileName);
            // The whole asset is read with one read call into a buffer of available() bytes, and
            // that array is returned; any IOException gives null.
            int length = is.available();

            if (length > Integer.MAX_VALUE) {//当文件的长度超过了int的最大值
                System.out.println("file too big...");
                return null;
            }
            byte[] buffer = new byte[length];
            is.read(buffer);
            is.close();
            return buffer;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * readAssetsTxt
     *
     * @param mAppContext context
     * @return String
     */
    public static String readStringFromAssets(Context mAppContext) {
        Context context = mAppContext.getApplicationContext();
        AssetManager assetManager = context.getAssets();
        StringBuffer sb = new StringBuffer();
        InputStream inputStream = null;
        InputStreamReader inputStreamReader = null;
        BufferedReader bufReader = null;
        try {
            // Reads channel_data.xh with the default charset, which is UTF-8 on Android, and joins
            // its lines with a line break: lines a and b give a, a break, then b, with no break at
            // the end.
            inputStream = assetManager.open("channel_data.xh");
            inputStreamReader = new InputStreamReader(inputStream);
            bufReader = new BufferedReader(inputStreamReader);
            String line = "";
            // An empty asset gives an empty string.
            line = bufReader.readLine();
            if (line != null) {
                sb.append(line);
            }
            while ((line = bufReader.readLine()) != null) {
                sb.append("\n" + line);
            }
            // The streams are closed here and again in finally; the second close covers the path
            // where open or readLine threw.
            bufReader.close();
            inputStreamReader.close();
            inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (bufReader != null) {
                    bufReader.close();
                }
                if (inputStreamReader != null) {
                    inputStreamReader.close();
                }
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return sb.toString();
    }


    /**
     * writeData
     */
    public static void writeData(Context context, String data) {
        // Kept in the app's own files dir.
        File file = new File(context.getFilesDir(), "error.txt");//第一个参数为路径，第二个参数为文件名
        try {
            // FileOutputStream without an append flag truncates the file, so each call replaces
            // the previous contents; getBytes uses the default charset, UTF-8 on Android, which
            // matches the UTF-8 reader in readData.
            FileOutputStream fos = new FileOutputStream(file);
            fos.write(data.getBytes());
            fos.close();
            XHDebugUtils.i("存储请求成功");
        } catch (Exception e) {
            XHDebugUtils.e("存储请求失败:" + e.toString());
            e.printStackTrace();
        }
    }

    /**
     * readData
     */
    public static String readData(Context context) {
        // Stays empty when error.txt is missing or unreadable, since the exception is caught and
        // nothing was appended.
        String readStr = "";
        try {
            File file = new File(context.getFilesDir(), "error.txt");
            FileInputStream fis = new FileInputStream(file);
            InputStreamReader isr = new InputStreamReader(fis, "UTF-8");
            BufferedReader br = new BufferedReader(isr);
            String line = null;
            while ((line = br.readLine()) != null) {
                // Lines are joined with the line breaks between them.
                readStr += readStr.isEmpty() ? line : "\n" + line;
            }
            br.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return readStr;
    }
}
