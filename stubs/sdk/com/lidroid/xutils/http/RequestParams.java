/** Stand-in for xUtils 2 (not served by any registry): the headers and form fields of a request. */
package com.lidroid.xutils.http;

import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpRequestBase;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public class RequestParams {

    private final List<String[]> headers = new ArrayList<>();
    private final List<NameValuePair> bodyParams = new ArrayList<>();

    public void addHeader(String name, String value) {
        headers.add(new String[]{name, value});
    }

    public void addBodyParameter(List<NameValuePair> params) {
        bodyParams.addAll(params);
    }

    /** For HttpUtils: puts the headers, and the fields as a UTF-8 form body, on the request. */
    public void applyTo(HttpRequestBase request) throws UnsupportedEncodingException {
        for (String[] header : headers) request.addHeader(header[0], header[1]);
        if (request instanceof HttpEntityEnclosingRequest && !bodyParams.isEmpty()) {
            ((HttpEntityEnclosingRequest) request).setEntity(new UrlEncodedFormEntity(bodyParams, "UTF-8"));
        }
    }
}
