package xh.jh.base.bean;

import java.util.HashMap;
import java.util.List;

/**
 * The failed requests kept in the local file for a later resend (stored as JSON by Gson).
 */
public class XHHttpLogBean {

    private List<PostData> data;

    public XHHttpLogBean() {
    }

    public XHHttpLogBean(List<PostData> data) {
        this.data = data;
    }

    public List<PostData> getData() {
        return data;
    }

    public void setData(List<PostData> data) {
        this.data = data;
    }

    public static class PostData {
        private String url;
        private HashMap<String, Object> postData;
        private String createTime;
        //失败次数
        private int count;

        public PostData(String url, HashMap<String, Object> postData, String createTime, int count) {
            this.url = url;
            this.postData = postData;
            this.createTime = createTime;
            this.count = count;
        }

        public String getUrl() {
            return url;
        }

        public HashMap<String, Object> getPostData() {
            return postData;
        }

        public int getCount() {
            return count;
        }

        public void setCount(int count) {
            this.count = count;
        }
    }
}
