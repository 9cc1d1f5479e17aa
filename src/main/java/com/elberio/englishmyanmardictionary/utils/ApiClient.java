/*
 * Sends every HTTP request for the app through one shared AsyncHttpClient that the static
 * initializer sets up. loadEndpoints first fills the prefix, base and path fields through decode,
 * then the client is created and given a header built from those fields and a timeout. get and
 * post each join baseUrl, apiPrefix and the caller's relative path, so the public path fields hold
 * their values only once the class has been initialised.
 */
package com.elberio.englishmyanmardictionary.utils;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;

import java.io.UnsupportedEncodingException;

public class ApiClient {

    public static String searchPath, checkUpdatePath;
    private static String apiPrefix, baseUrl;
    public static String keyPart, updatePath, versionTag;
    public static String wordKey = "word";
    public static String defKey = "def";
    public static String stateKey = "state";
    public static String typeKey = "type";
    public static String addKey = "add";
    public static String savedKey = "Saved";

    /**
     * Created once in the static block and shared by every get and post call.
     */
    private static AsyncHttpClient client;

    /**
     * Returns at once; the result reaches the caller only through the handler's callbacks. A URL
     * the client rejects is passed to the handler with status 0 and null headers rather than
     * thrown.
     */
    public static void get(String relativeUrl, RequestParams params, ResponseHandlerInterface handler) {
        try {
            client.get(buildUrl(relativeUrl), params, handler);
        } catch (IllegalArgumentException e) {
            fail(handler, e);
        }
    }

    /**
     * A URL the client cannot parse fails before any request goes out; the handler gets that
     * failure, its message as the body, the way it gets a failed response.
     */
    private static void fail(ResponseHandlerInterface handler, IllegalArgumentException e) {
        handler.sendFailureMessage(0, null, String.valueOf(e.getMessage()).getBytes(), e);
    }

    private static String CHARSET = "US-ASCII";
    // Placeholder values for the decoding key
    private static int[] decodeKey = {0, 0, 0, 0, 0, 0, 0};

    /**
     * Plain concatenation with no separator added, so the relative URL must carry its own slashes;
     * callers pass values such as a path plus "/" plus a timestamp.
     */
    private static String buildUrl(String relativeUrl) {
        return baseUrl + apiPrefix + relativeUrl;
    }

    static {

        // Must run before the header line below, which reads checkUpdatePath, updatePath, keyPart
        // and versionTag; without it the header would be built from null fields.
        loadEndpoints();

        // false keeps the library's default SSL socket factory; 80 and 443 are the HTTP and HTTPS
        // ports.
        client = new AsyncHttpClient(false, 80, 443);
        // Sent with every request from this client: the header name is checkUpdatePath and the
        // value joins four fields with hyphens and a trailing "k", so fields a, b, c, d give
        // "a-b-c-dk".
        client.addHeader(checkUpdatePath, String.format("%s-%s-%s-%sk", checkUpdatePath, updatePath, keyPart, versionTag));
        // 40000 ms, i.e. 40 seconds, applied to both connecting and waiting for a response.
        client.setTimeout(40000);
    }

    /**
     * Same flow as get, but params travel in the request body.
     */
    public static void post(String relativeUrl, RequestParams params, ResponseHandlerInterface handler) {
        try {
            client.post(buildUrl(relativeUrl), params, handler);
        } catch (IllegalArgumentException e) {
            fail(handler, e);
        }
    }

    /**
     * Each field comes from its own array, one output byte per array element, so an array of
     * length 4 yields a 4-character string.
     */
    private static void loadEndpoints(){
        apiPrefix = decode(new int[]{897, 117, 114, -9966});
        checkUpdatePath = decode(new int[]{899, 109, 116, -9926, -231, 679, -738, 867, 116, 126, -9903, -226});
        updatePath = decode(new int[]{903, 106, 125, -9928, -230, 665, -741, 916, 106, 109, -9926, -231, 679, -738, 915});
        keyPart = decode(new int[]{914, 106, 122, -9896, -241, 680, -722, 887, 116, 123, -9913});
        searchPath = decode(new int[]{901, 105, 114, -9897, -255, 676, -724, 900});
        baseUrl = decode(new int[]{904, 121, 125, -9901, -227, 623, -791, 847, 124, 128, -9894, -296, 675, -741, 905, 115, 112, -9913, -228, 676, -733, 900, 102, 121, -9901, -227, 611, -739, 911, 114, 56});
        versionTag = decode(new int[]{853, 55, 120, -9959, -266, 654, -734, 882, 104, 61, -9934, -266, 652, -760, 856, 61});

    }

    /**
     * Subtracts the key element at the same position, cycling through decodeKey by index modulo
     * its length of 7, so index 9 uses key index 2. The cast keeps only the low eight bits of each
     * difference. The bytes are read as US-ASCII, and if that charset were unsupported the method
     * returns an empty string.
     */
    private static String decode(int[] arr){

        byte[] bytes = new byte[arr.length];

        for(int i=0; i<arr.length; i++){
            bytes[i] = (byte) (arr[i] - decodeKey[i % decodeKey.length]);
        }

        String str = "";
        try {
            str = new String(bytes, CHARSET);
        } catch (UnsupportedEncodingException e) {

        }

        return str;
    }



}
