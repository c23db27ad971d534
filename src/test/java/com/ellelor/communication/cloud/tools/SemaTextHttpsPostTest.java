package com.ellelor.communication.cloud.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.os.Build;
import android.os.Looper;

import com.ellelor.communication.manager.BleDeviceCallback;
import com.ellelor.communication.manager.BleDeviceManager;
import com.ellelor.sdk.controller.kd5811bt.Kd5811BtController;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileInputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import standin.ble.ShadowStandInGatt;
import standin.ble.StandInPeripheral;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowStandInGatt.class)
public class SemaTextHttpsPostTest {
    /**
     * One address serves as the advertised peripheral, the connected device and the key for every
     * counter, so the report's device section and connected list both refer to it.
     */
    private static final String MAC = "A4:C1:38:00:58:11";
    /**
     * Holds the generated keystore; JUnit deletes the folder after the test.
     */
    @Rule public TemporaryFolder folder = new TemporaryFolder();

    /** An HTTPS server on 127.0.0.1 with a certificate made for it, trusted by this JVM's connections. */
    private HttpsServer reportServer(BlockingQueue<String> reports) throws Exception {
        File keys = new File(folder.getRoot(), "server.p12");
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                "-alias", "server", "-keyalg", "RSA", "-keysize", "2048", "-validity", "1", "-dname", "CN=127.0.0.1",
                "-ext", "SAN=ip:127.0.0.1", "-storetype", "PKCS12", "-keystore", keys.getPath(),
                "-storepass", "secret", "-keypass", "secret").inheritIO().start();
        // A non-zero exit means no usable keystore was written, so the test stops here rather than
        // failing later in the TLS setup.
        assertEquals(0, keytool.waitFor());
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(keys)) {
            store.load(in, "secret".toCharArray());
        }
        // The same store supplies the key managers and the trust managers, so the server presents
        // its own certificate and the client side accepts it.
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(store, "secret".toCharArray());
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(store);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
        // This sets a JVM-wide default, so every HttpsURLConnection opened after this call uses
        // this context. The server must therefore be built before anything is posted.
        HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());

        // Port 0 lets the system choose a free port, which is read back with getAddress when the
        // URL is built.
        HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        // The context path has to be a prefix of the URL given to setServerUrl, otherwise requests
        // never reach this handler and the queue stays empty.
        server.createContext("/android_sdk/", exchange -> {
            reports.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            // The declared length of 2 matches the two bytes of "ok" written next.
            exchange.sendResponseHeaders(200, 2);
            exchange.getResponseBody().write("ok".getBytes(StandardCharsets.UTF_8));
            exchange.close();
        });
        server.start();
        return server;
    }

    @Test
    public void postsOneReportWithCountersAndConnectedDevicesOnlyWhenEnabledWithContextAndInternet() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        BlockingQueue<String> reports = new LinkedBlockingQueue<>();
        HttpsServer server = reportServer(reports);
        SemaTextHttpsPost post = SemaTextHttpsPost.getInstance();
        post.setServerUrl("https://127.0.0.1:" + server.getAddress().getPort() + "/android_sdk/");
        post.setStatus(true);
        // This post comes before init gives the poster a context, so it must send nothing.
        post.postMessage(MAC, "KD-5811BT", "1006", "no context", "connect");

        // A KD-5811BT connects through the SDK, so the report lists it.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        new StandInPeripheral(MAC, "KD-5811BT", Kd5811BtController.ServiceUUID[0], -1, null).advertise();
        BleDeviceManager.getInstance().init(app, new BleDeviceCallback() {});
        BleDeviceManager.getInstance().connectDevice(MAC, "KD-5811BT");
        // Running the main looper lets the GATT connection and handshake complete before init
        // reads the list of connected devices.
        shadowOf(Looper.getMainLooper()).idle();

        post.init(app);
        // Two successes, one failure and one retry make the st, ft and rt values "2", "1" and "1"
        // that are asserted at the end.
        post.addSuccessTime(MAC, "KD-5811BT");
        post.addSuccessTime(MAC, "KD-5811BT");
        post.addFailedTime(MAC, "KD-5811BT");
        post.addRetryTime(MAC, "KD-5811BT");
        // With INTERNET denied, this post must send nothing, and the permission is granted again
        // straight after.
        shadowOf(app).denyPermissions(Manifest.permission.INTERNET);
        post.postMessage(MAC, "KD-5811BT", "1006", "no internet", "connect");
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET);
        // While the status is false, the next post must also send nothing.
        post.setStatus(false);
        post.postMessage(MAC, "KD-5811BT", "1006", "disabled", "connect");
        post.setStatus(true);
        // This is the only post made with the status enabled, a context and internet access, so
        // its message is the one expected in error_info.
        post.postMessage(MAC, "KD-5811BT", "1006", "connect failed", "connect>gatt");

        // Waits up to 20 seconds for the one report. If the wait returns null, JSONObject's
        // constructor fails the test.
        JSONObject report = new JSONObject(reports.poll(20, TimeUnit.SECONDS));
        // A second report within half a second would mean one of the earlier posts also sent a
        // request.
        assertNull(reports.poll(500, TimeUnit.MILLISECONDS));
        server.stop(0);
        assertEquals(app.getPackageName(), report.getJSONObject("app_info").getString("app_id"));
        JSONObject phone = report.getJSONObject("phone_info");
        assertEquals(Build.MODEL, phone.getString("model"));
        // The phone uuid is expected to be the device ID that AppIDFactory produces for the same
        // application.
        assertEquals(new AppIDFactory(app).getDeviceID(), phone.getString("uuid"));
        JSONObject sdk = report.getJSONObject("sdk_info");
        assertEquals("ASDK_2.15.0", sdk.getString("sdk_ver"));
        // The connected KD-5811BT appears as an object holding only its mac and type.
        assertEquals("{\"mac\":\"" + MAC + "\",\"type\":\"KD-5811BT\"}", sdk.getJSONArray("connected_devices").getJSONObject(0).toString());
        assertEquals("connect failed", report.getJSONObject("error_info").getString("e_msg"));
        JSONObject device = report.getJSONObject("device_info");
        assertEquals("2 1 1", device.getString("st") + " " + device.getString("ft") + " " + device.getString("rt"));
    }
}
