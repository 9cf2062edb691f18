// Stands in for the xUtils library (com.lidroid.xutils), which no package registry serves.
package com.lidroid.xutils.http;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.message.BasicNameValuePair;

/**
 * Body parameters of a request. Without files they are sent as a UTF-8 url-encoded form; with any
 * file, as multipart/form-data in the order they were added.
 */
public class RequestParams {

    private final List<Object[]> bodyParams = new ArrayList<Object[]>();
    private boolean hasFile;

    public RequestParams() {
    }

    public void addBodyParameter(String name, String value) {
        bodyParams.add(new Object[] {name, value});
    }

    public void addBodyParameter(String name, File file) {
        bodyParams.add(new Object[] {name, file});
        hasFile = true;
    }

    /**
     * The request body made from the parameters, or null when there are none.
     */
    public HttpEntity getEntity() {
        if (bodyParams.isEmpty()) {
            return null;
        }
        if (hasFile) {
            MultipartEntityBuilder builder = MultipartEntityBuilder.create()
                    .setMode(HttpMultipartMode.RFC6532)
                    .setCharset(StandardCharsets.UTF_8);
            ContentType text = ContentType.create("text/plain", StandardCharsets.UTF_8);
            for (Object[] param : bodyParams) {
                String name = (String) param[0];
                if (param[1] instanceof File) {
                    File file = (File) param[1];
                    builder.addBinaryBody(name, file, ContentType.DEFAULT_BINARY, file.getName());
                } else {
                    builder.addTextBody(name, param[1] == null ? "" : (String) param[1], text);
                }
            }
            return builder.build();
        }
        List<NameValuePair> pairs = new ArrayList<NameValuePair>();
        for (Object[] param : bodyParams) {
            pairs.add(new BasicNameValuePair((String) param[0], (String) param[1]));
        }
        return new UrlEncodedFormEntity(pairs, StandardCharsets.UTF_8);
    }
}
