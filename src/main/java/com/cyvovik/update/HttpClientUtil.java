/*
 * Performs blocking HTTP GET and POST requests and returns the whole response body as one string,
 * or null when any step throws. Each method opens its own connection, applies timeouts, reads the
 * reply as UTF-8 line by line, and closes the reader and connection in a finally block. The two
 * methods share no state, so calls are independent. On Android they belong on a worker thread, as
 * UpdateHttpUtil runs them.
 */
package com.cyvovik.update;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public final class HttpClientUtil {

    /**
     * <pre>
     * Get Http Body
     */
    public static String simpleHttpGet(String url) {
        HttpURLConnection con = null;
        BufferedReader reader = null;
        try {
            con = (HttpURLConnection) new URL(url).openConnection();
            con.setUseCaches(false);
            //设置连接主机超时（单位：毫秒）
            con.setConnectTimeout(10000);
            con.setDoInput(true);
            //设置从主机读取数据超时（单位：毫秒）
            con.setReadTimeout(10000);
            con.setRequestMethod("GET");
            // getInputStream sends the request and throws on connection failure or, for
            // HttpURLConnection, on an error status; either case lands in the catch and yields
            // null.
            reader = new BufferedReader(new InputStreamReader(con.getInputStream(), "UTF-8"));
            String line = null;
            StringBuffer sb = new StringBuffer();
            // readLine drops line terminators, so a body of "a\nb" comes back as "ab".
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (con != null) {
                con.disconnect();
            }
        }
        // Reached only after an exception, so callers read null as failure.
        return null;
    }

    /**
     * <pre>
     * Post send Http Body
     */
    public static String simpleHttpPost(String url, String postContent) {
        HttpURLConnection con = null;
        BufferedReader reader = null;
        BufferedOutputStream out = null;
        try {
            URL realUrl = new URL(url);
            // Encoding first lets Content-Length carry the byte count rather than the character
            // count, since a two-character Chinese string is six UTF-8 bytes.
            byte[] postData = postContent.getBytes("UTF-8");
            con = (HttpURLConnection) realUrl.openConnection();

            con.setUseCaches(false);
            //设置连接主机超时（单位：毫秒）
            con.setConnectTimeout(5000);
            con.setDoInput(true);
            con.setDoOutput(true);
            //设置从主机读取数据超时（单位：毫秒）
            con.setReadTimeout(10000);
            con.setRequestMethod("POST");
            con.setRequestProperty("Content-Length", String.valueOf(postData.length));

            // The body must be fully written and flushed before getInputStream, which completes
            // the request and reads the reply.
            out = new BufferedOutputStream(con.getOutputStream());
            out.write(postData);
            out.flush();

            reader = new BufferedReader(new InputStreamReader(con.getInputStream(), "UTF-8"));
            String line = null;
            StringBuffer sb = new StringBuffer();
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
                if (reader != null) {
                    reader.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // disconnect sits outside the try around the closes, so it runs even when a close
            // throws.
            if (con != null) {
                con.disconnect();
            }
        }
        return null;
    }
}
