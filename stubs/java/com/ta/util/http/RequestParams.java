// Stands in for ThinkAndroid's http client (com.ta.util.http.RequestParams), which no registry
// serves: string and file parameters, sent as a query string, a url-encoded form or, with files,
// a multipart/form-data body.
package com.ta.util.http;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.message.BasicNameValuePair;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class RequestParams {
    private static final String ENCODING = "UTF-8";

    private final Map<String, String> urlParams = new LinkedHashMap<String, String>();
    private final Map<String, File> fileParams = new LinkedHashMap<String, File>();

    public RequestParams() {
    }

    public void put(String key, String value) {
        if (key != null && value != null) {
            urlParams.put(key, value);
        }
    }

    /**
     * The library opens the file here and throws FileNotFoundException when it is missing; this
     * stub only stores it, so a missing file fails later, in getEntity.
     */
    public void put(String key, File file) {
        if (key != null && file != null) {
            fileParams.put(key, file);
        }
    }

    private List<NameValuePair> getParamsList() {
        List<NameValuePair> list = new ArrayList<NameValuePair>();
        for (Map.Entry<String, String> entry : urlParams.entrySet()) {
            list.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
        }
        return list;
    }

    String getParamString() {
        return URLEncodedUtils.format(getParamsList(), ENCODING);
    }

    HttpEntity getEntity() {
        try {
            if (fileParams.isEmpty()) {
                return new UrlEncodedFormEntity(getParamsList(), ENCODING);
            }
            // 含文件时按 multipart/form-data 提交
            String boundary = UUID.randomUUID().toString().replace("-", "");
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            for (Map.Entry<String, String> entry : urlParams.entrySet()) {
                write(out, "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + entry.getKey()
                        + "\"\r\nContent-Type: text/plain; charset=" + ENCODING + "\r\n\r\n" + entry.getValue() + "\r\n");
            }
            for (Map.Entry<String, File> entry : fileParams.entrySet()) {
                File file = entry.getValue();
                write(out, "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + entry.getKey()
                        + "\"; filename=\"" + file.getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n");
                out.write(Files.readAllBytes(file.toPath()));
                write(out, "\r\n");
            }
            write(out, "--" + boundary + "--\r\n");
            ByteArrayEntity entity = new ByteArrayEntity(out.toByteArray());
            entity.setContentType("multipart/form-data; boundary=" + boundary);
            return entity;
        } catch (IOException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private static void write(ByteArrayOutputStream out, String text) throws UnsupportedEncodingException {
        byte[] bytes = text.getBytes(ENCODING);
        out.write(bytes, 0, bytes.length);
    }
}
