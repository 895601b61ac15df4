package com.fenrazo.util;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.util.Base64;

import backend.BackendServer;
import backend.Store;

import com.fenrazo.common.domain.ConvertData;
import com.fenrazo.common.domain.enumeric.ScfPortCityCode;
import com.fenrazo.common.domain.scfreight.ScfPortData;
import com.fenrazo.common.http.ApiClient;
import com.fenrazo.scfcargo.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;

import okhttp3.Request;

/** The saved port list as the pickers read it, and the password cipher. */
@RunWith(RobolectricTestRunner.class)
public class PortRepositoryTest {

    private static String get(String path, String sessionId) throws Exception {
        // The new instance is discarded; the request goes through the static ApiClient.client.
        new ApiClient();
        Request request = new Request.Builder().url("http://api.freight.example" + path)
                .addHeader("Authorization", sessionId).build();
        // Returns the raw reply text whatever its returnCode; callers check it themselves.
        return ApiClient.client.newCall(request).execute().body().string();
    }

    /** The reply saved as GuideActivity saves it, then read as the port pickers read it. */
    private static Map<ScfPortCityCode, List<ScfPortData>> savedPorts() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // MODE_PRIVATE overwrites the file on each call, so the second savedPorts read holds only
        // the newer reply.
        FileOutputStream out = context.openFileOutput("area", Context.MODE_PRIVATE);
        // The port list is requested with an empty Authorization header.
        out.write(get("/u/common/port/allPorts", "").getBytes(StandardCharsets.UTF_8));
        out.close();
        return PortRepository.loadPorts(context);
    }

    private static String names(List<ScfPortData> ports) {
        List<String> names = new ArrayList<String>();
        for (ScfPortData port : ports) {
            // Each entry reads "portNo portName", so the list prints as "[P0001 外高桥, P0002 洋山]".
            names.add(port.getPortNo() + " " + port.getPortName());
        }
        return names.toString();
    }

    @Test
    @SuppressWarnings("unchecked")
    public void savedPortsGroupByCityAndAnAddedPortJoinsThem() throws Exception {
        AppDriver.freshServer();
        Map<ScfPortCityCode, List<ScfPortData>> ports = savedPorts();
        assertEquals(6, ports.size());
        assertEquals("[P0001 外高桥, P0002 洋山, P0003 罗泾]", names(ports.get(ScfPortCityCode.shanghai)));
        assertEquals("[P0011 阳逻]", names(ports.get(ScfPortCityCode.wuhan)));

        // a port added to a city the add-port dialog offers (its getCode())
        Store.Session session = BackendServer.store().login(BackendServer.store().userByName(AppDriver.MOBILE), "sim");
        // portNo is left empty, so the test reads the number back from the reply content and does
        // not fix it.
        ConvertData added = new ConvertData(get("/u/common/port/addPort?portCityCode="
                + ScfPortCityCode.jiangyin.getCode() + "&portName=申港&portNo=", session.id));
        assertEquals(added.getMessage(), "Success", added.getReturnCode());
        Map<String, Object> content = (Map<String, Object>) added.getContent();
        // The reply stores portName as city name, space, port name, and fullPortName with a dot
        // between them.
        assertEquals("江阴 申港", content.get("portName"));
        assertEquals("江阴.申港", content.get("fullPortName"));
        assertEquals("[" + content.get("portNo") + " 申港]", names(savedPorts().get(ScfPortCityCode.jiangyin)));
    }

    @Test
    public void serverKeyEncryptionDecryptsWithItsPrivateKey() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        // A 1024-bit key with PKCS1 padding takes at most 117 bytes of plaintext; "支付abc123" is 12
        // bytes in UTF-8.
        generator.initialize(1024);
        KeyPair pair = generator.generateKeyPair();
        // The key is stored Base64 in its X.509 encoding; commit writes it synchronously, before
        // encryptWithServerKey reads it.
        RuntimeEnvironment.getApplication().getSharedPreferences("rsa_key", Context.MODE_PRIVATE).edit()
                .putString("serverPubKey", Base64.encodeToString(pair.getPublic().getEncoded(), Base64.DEFAULT))
                .commit();
        String encrypted = RsaCipher.encryptWithServerKey("支付abc123");
        // The round trip passes when encryptWithServerKey used the stored key, PKCS1 padding and
        // UTF-8 text.
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, pair.getPrivate());
        byte[] plain = cipher.doFinal(Base64.decode(encrypted, Base64.DEFAULT));
        assertEquals("支付abc123", new String(plain, StandardCharsets.UTF_8));
    }
}
