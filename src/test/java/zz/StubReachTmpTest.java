package zz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import javax.net.ssl.HttpsURLConnection;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StubReachTmpTest {
    @Test
    public void reaches() throws Exception {
        HttpsURLConnection c = (HttpsURLConnection) new URL("https://ad-server.example/stub/ping").openConnection();
        InputStream in = c.getInputStream();
        String s = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        System.out.println("HTTPS via " + c.getClass() + " cipher " + c.getCipherSuite() + ": " + s);
        assertEquals("StubServer", s);
        HttpsURLConnection c2 = (HttpsURLConnection) new URL("https://apiv2.sdk.example/login/fcm_config.php?appid=1").openConnection();
        System.out.println(new String(c2.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
        HttpURLConnection c3 = (HttpURLConnection) new URL("http://test.apiv2.sdk.example/login/login_config.php").openConnection();
        c3.setRequestMethod("POST");
        c3.setDoOutput(true);
        c3.getOutputStream().write("appid=1".getBytes());
        String r = new String(c3.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        System.out.println(r);
        assertTrue(r.contains("\"ret\":0"));
    }
}
