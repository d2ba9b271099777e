package com.ixletia.base.network;

import com.android.volley.toolbox.HurlStack;

/**
 * The HTTP stack Network hands to Volley's queue. It is Volley's own HttpURLConnection stack.
 */
public class OkHttpStack extends HurlStack {
}
