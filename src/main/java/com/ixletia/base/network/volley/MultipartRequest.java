/*
 * A Volley POST request whose body is a multipart form, built once in the constructor from a
 * parameter map, with the response read as a string. String values become UTF-8 text parts, File
 * values become parts typed image/jpeg, and byte arrays become binary parts. Values of any other
 * type, and nulls, are skipped. getBody writes the built entity out on each call, and
 * getBodyContentType returns that entity's content type, which includes its boundary.
 */
package com.ixletia.base.network.volley;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.util.CharsetUtils;

public class MultipartRequest extends Request<String> {

    MultipartEntityBuilder entity = MultipartEntityBuilder.create();
    private final Response.Listener<String> mListener;

    HttpEntity httpentity;

    public MultipartRequest(String url,
                            Map<String, Object> parameters,
                            Response.Listener<String> listener,
                            Response.ErrorListener errorListener) {
        super(Method.POST, url, errorListener);
        mListener = listener;

        // BROWSER_COMPATIBLE mode and the UTF-8 charset together decide how part headers, such as
        // file names, are written.
        entity.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
        try {
            entity.setCharset(CharsetUtils.get("UTF-8"));
        } catch (UnsupportedEncodingException unsupportedEncodingException) {
            unsupportedEncodingException.printStackTrace();
        }
        if (parameters != null) {
            for (Map.Entry<String, Object> entry : parameters.entrySet()) {
                Object object = entry.getValue();
                if (object instanceof String) {
                    buildStringEntity(entry.getKey(), (String) object);
                } else if (object instanceof File) {
                    buildMultipartEntity(entry.getKey(), (File) object);
                } else if (object instanceof byte[]) {
                    buildBanEntity(entry.getKey(), (byte[]) object);
                }
            }
        }
        // The entity is built once here, so the boundary stays fixed and the content type and body
        // reported later match.
        httpentity = entity.build();
    }

    private void buildMultipartEntity(String key, File file) {
        // Every file is declared as image/jpeg whatever its real type, and its name is sent as the
        // part's filename.
        entity.addPart(key, new FileBody(file, (ContentType.create("image/jpeg")), file.getName()));
    }

    private void buildStringEntity(String key, String value) {
        ContentType mContentType = ContentType.create("text/plain", "UTF-8");
        entity.addPart(key, new StringBody(value, mContentType));
    }

    private void buildBanEntity(String key, byte[] value) {
        entity.addBinaryBody(key, value);
    }

    @Override
    public String getBodyContentType() {
        return httpentity.getContentType().getValue();
    }

    @Override
    public byte[] getBody() {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        try {
            httpentity.writeTo(byteArrayOutputStream);
        } catch (IOException e) {
            // On a write error, only the bytes written so far are returned, which may be an empty
            // array.
            VolleyLog.e("IOException writing to ByteArrayOutputStream");
        }

        return byteArrayOutputStream.toByteArray();
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        String parsed;
        try {
            // The charset comes from the Content-Type header, and HttpHeaderParser falls back to
            // ISO-8859-1 when the header names none.
            parsed = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
        } catch (UnsupportedEncodingException e) {
            // If the named charset is unsupported, the platform default charset decodes the bytes.
            parsed = new String(response.data);
        }
        // Cache headers are parsed from the response so that Volley can cache it.
        return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(String response) {
        mListener.onResponse(response);
    }
}
