package com.fenrazo.util;

import android.app.Activity;
import android.content.Context;

import com.fenrazo.common.domain.ConvertData;
import com.fenrazo.common.domain.enumeric.ScfPortCityCode;
import com.fenrazo.common.domain.scfreight.ScfPortData;
import com.fenrazo.common.http.ApiClient;
import com.fenrazo.common.http.AuthCallback;
import com.fenrazo.log.Logger;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

/**
 * 港口数据
 * <p>
 * The ports live in the private file "area": the whole reply of /u/common/port/allPorts, envelope
 * included, as GuideActivity saves it. Its content is a list of ports, each
 * {"portNo":..., "portName":..., "portCityCode":...}, where portCityCode is the
 * ScfPortCityCode.getCode() of the port's city.
 */
public class PortRepository {

    private static final String FILE_NAME = "area";
    private static final String URL = "/u/common/port/allPorts";

    /**
     * Returns the saved ports grouped by city; empty when nothing is saved yet. It then fetches
     * the list again in the background and saves it, so the next load also has the ports added
     * since (the plan screens call it again after adding a port for that reason).
     */
    @SuppressWarnings("unchecked")
    public static Map<ScfPortCityCode, List<ScfPortData>> loadPorts(Context context) {
        Map<ScfPortCityCode, List<ScfPortData>> ports = new HashMap<ScfPortCityCode, List<ScfPortData>>();
        String saved = readFile(context);
        if (saved != null) {
            ConvertData convertData = new ConvertData(saved);
            if ("Success".equals(convertData.getReturnCode()) && convertData.getContent() instanceof List) {
                for (Object item : (List<Object>) convertData.getContent()) {
                    if (!(item instanceof Map)) {
                        continue;
                    }
                    Map<String, Object> portMap = (Map<String, Object>) item;
                    ScfPortCityCode city = findCity((String) portMap.get("portCityCode"));
                    // A port of an unknown city is left out.
                    if (city == null) {
                        continue;
                    }
                    List<ScfPortData> cityPorts = ports.get(city);
                    if (cityPorts == null) {
                        cityPorts = new ArrayList<ScfPortData>();
                        ports.put(city, cityPorts);
                    }
                    cityPorts.add(new ScfPortData(portMap));
                }
            }
        }
        refresh(context);
        return ports;
    }

    private static ScfPortCityCode findCity(String code) {
        for (ScfPortCityCode city : ScfPortCityCode.values()) {
            if (city.getCode().equals(code)) {
                return city;
            }
        }
        return null;
    }

    /**
     * null when the file is missing or cannot be read.
     */
    private static String readFile(Context context) {
        FileInputStream in = null;
        try {
            in = context.openFileInput(FILE_NAME);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Fetches the port list and, on a Success reply, replaces the file. Needs an activity for
     * the request callback; any other context only reads.
     */
    private static void refresh(Context context) {
        if (!(context instanceof Activity)) {
            return;
        }
        final Context appContext = context.getApplicationContext();
        ApiClient client = new ApiClient();
        AuthCallback callback = new AuthCallback((Activity) context, client, URL) {
            @Override
            public void onRequestStart() {
            }

            @Override
            public void onNetworkFailure(Call call, IOException e) {
                Logger.log("更新港口失败 e=" + e.getMessage());
            }

            @Override
            public void onResponse(Call call, String content) {
                ConvertData convertData = new ConvertData(content);
                if ("Success".equals(convertData.getReturnCode())) {
                    try (FileOutputStream outStream = appContext.openFileOutput(FILE_NAME, Context.MODE_PRIVATE)) {
                        outStream.write(content.getBytes(StandardCharsets.UTF_8));
                        outStream.flush();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailureMessage(String message) {
                Logger.log("更新港口失败 m=" + message);
            }
        };
        client.getRequest(URL, callback);
    }
}
