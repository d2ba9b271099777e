package com.ixletia.base.network;

import com.android.volley.toolbox.HurlStack;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * The HTTP stack Network hands to Volley's queue. It is Volley's own HttpURLConnection stack; like
 * OkHttp, it percent-encodes the characters of a URL that are not ASCII (a keyword in a path).
 */
public class OkHttpStack extends HurlStack {

    @Override
    protected HttpURLConnection createConnection(URL url) throws IOException {
        String spec = url.toString();
        StringBuilder encoded = new StringBuilder();
        for (int i = 0; i < spec.length(); i++) {
            char c = spec.charAt(i);
            if (c < 0x80) {
                encoded.append(c);
                continue;
            }
            int end = Character.isHighSurrogate(c) && i + 1 < spec.length() ? i + 2 : i + 1;
            for (byte b : spec.substring(i, end).getBytes(StandardCharsets.UTF_8)) {
                encoded.append('%').append(String.format("%02X", b & 0xff));
            }
            i = end - 1;
        }
        return super.createConnection(new URL(encoded.toString()));
    }
}
