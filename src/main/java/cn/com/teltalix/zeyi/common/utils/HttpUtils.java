/*
 * Static HTTP helpers built on HttpURLConnection. post and download send a form-encoded body, get
 * appends it as a query string, and upload streams one file as a multipart body. Each one returns
 * the response text, or a success flag, and on failure writes a user-facing message into the
 * shared static errMsg. encodeUrl builds the form string these methods send, and decodeUrl parses
 * such a string back into a Bundle. The request methods are static synchronized, so they share one
 * class lock and run one at a time across all callers.
 */
package cn.com.teltalix.zeyi.common.utils;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Map;
import java.util.Set;

public class HttpUtils {
    private static final String TAG = "HttpUtils";
    /**
     * Shared by every caller and set only on failure paths. In this class it is reset only by
     * clear(), which upload calls first, so after a successful post, get or download it can still
     * hold an older message.
     */
    private static String errMsg = "";

    /**
     * Returns the response body with its lines joined and their line breaks dropped, e.g. "a\nb"
     * gives "ab". It returns "" on a bad URL, a non-200 status or an I/O error. Redirects are not
     * followed, so a 3xx also yields "".
     */
    public static synchronized String post(String actionUrl, Map<String, String> param) {
        String result = "";
        URL url = null;
        HttpURLConnection conn;
        try {
            url = new URL(actionUrl);
        } catch (IOException e) {
            errMsg = "网络访问异常，请重试";
            e.printStackTrace();
            return result;
        }
        try {
            conn = (HttpURLConnection) url.openConnection();
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setUseCaches(false);
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setInstanceFollowRedirects(false);
            conn.setRequestProperty("Charset", "UTF-8");

            conn.connect(); // 尝试连接下目标资源地址
            DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
            // The body is encodeUrl(param) in the platform default charset; a null map sends an
            // empty body.
            dos.write(encodeUrl(param).getBytes());
            dos.flush();
            dos.close();

            // 写完请求数据后,接着该连接开始下载
            Log.i("info", conn.getResponseCode() + "");
            // A non-200 leaves result as "" and only sets errMsg; the error body is not read.
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                InputStream in = conn.getInputStream();
                BufferedReader buffer = new BufferedReader(new InputStreamReader(in));
                String strLine = "";
                while ((strLine = buffer.readLine()) != null) {
                    result += strLine;
                }
                in.close();
                buffer.close();
                conn.disconnect();
            } else {
                Log.e(TAG, "error msg:" + conn.getResponseMessage().toString());
                errMsg = "网络异常错误";
            }
        } catch (IOException e) {
            // 此时是网络访问出错了
            errMsg = "网络访问异常，请重试";
            e.printStackTrace();
        }
        return result;
    }

    public static synchronized String get(String actionUrl, Map<String, String> param) {
        String result = "";

        try {
            StringBuilder sb = new StringBuilder(actionUrl);
            sb.append("?").append(encodeUrl(param));
            URL url = new URL(sb.toString());
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("GET");
            conn.setDoOutput(false);
            conn.setConnectTimeout(10 * 1000);
            conn.setReadTimeout(10 * 1000);
            conn.setRequestProperty("Charset", "UTF-8");
            conn.connect();

            InputStream in = conn.getInputStream();
            BufferedReader buffer = new BufferedReader(new InputStreamReader(in));
            String strLine = "";
            while ((strLine = buffer.readLine()) != null) {
                result += strLine;
            }
            in.close();
            buffer.close();
            conn.disconnect();
        } catch (IOException e) {
            errMsg = "网络访问异常，请重试";
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Sends the file at uploadFile under the form field "file", declared as image/jpeg whatever
     * its content. Returns the response text, or "" on any failure, with errMsg holding the cause.
     */
    public static synchronized String upload(String actionUrl, String uploadFile, Map<String, String> params) {
        // Resets errMsg so that it reflects only this upload.
        clear();

        StringBuilder sb = new StringBuilder();
        /**
         * 上传的表单参数部分
         *
         * Divider 是用于分割不同的参数。用自己填写的随意Value值即可。
         */
        String divider = "-----------------------------7db1c523809b2";
        // The divider is "--" followed by the boundary declared in the Content-Type header below,
        // and end_data adds a trailing "--" to close the body. Both strings must stay in step with
        // that header, or the server cannot split the part.
        sb.append(divider + "\r\n");
        // The filename sent is the full path string exactly as passed in.
        sb.append("Content-Disposition: form-data; name=\"file\"; filename=" + "\"" + uploadFile
                + "\"" + "\r\n");
        sb.append("Content-Type: image/jpeg" + "\r\n");
        sb.append("\r\n");
        String status = "";
        byte[] top_data = null;
        byte[] end_data = null;
        try {
            top_data = sb.toString().getBytes("UTF-8");
            end_data = ("\r\n-----------------------------7db1c523809b2--\r\n").getBytes("UTF-8");
            File file = new File(uploadFile);
            URL url = new URL(actionUrl);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setDoInput(true);
            conn.setDoOutput(true);

            conn.setRequestMethod("POST");
            conn.setUseCaches(false);
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setInstanceFollowRedirects(false);
            conn.setRequestProperty("Charset", "UTF-8");
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + "---------------------------7db1c523809b2");
            // Content-Length must match every byte written: the header part, the file, and the
            // closing part. For example, 150, 5000 and 50 bytes give 5200. file.length() is read
            // before streaming, so the file must not change size while it uploads.
            conn.setRequestProperty("Content-Length", String.valueOf(top_data.length + file.length() + end_data.length));
            conn.setDoOutput(true);

            OutputStream output = conn.getOutputStream();
            output.write(top_data);
            // A missing file throws FileNotFoundException here, and it is caught below.
            FileInputStream inputStream = new FileInputStream(file);

            int res = 0;
            byte[] buffer = new byte[1024];
            while ((res = inputStream.read(buffer)) != -1) {
                output.write(buffer, 0, res);
            }
            output.write(end_data);

            output.flush();
            output.close();
            inputStream.close();

            // 上述是输出流部分
            // 接下来是控制返回流的部分
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                InputStream in = conn.getInputStream();
                BufferedReader buffer2 = new BufferedReader(new InputStreamReader(in));
                String strLine = "";
                while ((strLine = buffer2.readLine()) != null) {
                    status += strLine;
                }
                in.close();
                buffer2.close();
                conn.disconnect();
            } else {
                Log.e(TAG, "error msg:" + conn.getResponseMessage().toString());
                errMsg = "网络异常错误";
            }
        } catch (UnsupportedEncodingException e) {
            errMsg = e.toString();
            e.printStackTrace();
        } catch (MalformedURLException e) {
            errMsg = e.toString();
            e.printStackTrace();
        } catch (ProtocolException e) {
            errMsg = e.toString();
            e.printStackTrace();
        } catch (FileNotFoundException e) {
            errMsg = e.toString();
            e.printStackTrace();
        } catch (IOException e) {
            errMsg = e.toString();
            e.printStackTrace();
        }
        return status;
    }

    /**
     * Returns true only when a 200 response has been fully written to disk, and false on any
     * failure. The target file is named by the "filename" entry of param, which is also sent in
     * the body, so param must not be null here even though encodeUrl accepts null.
     */
    public static synchronized boolean download(String actionUrl, Map<String, String> param) {
        URL url = null;
        HttpURLConnection conn;
        try {
            url = new URL(actionUrl);
        } catch (IOException e) {
            errMsg = "网络访问异常，请重试";
            e.printStackTrace();
            return false;
        }
        try {
            conn = (HttpURLConnection) url.openConnection();
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setUseCaches(false);
            conn.setConnectTimeout(10 * 1000);
            conn.setReadTimeout(10 * 1000);
            conn.setInstanceFollowRedirects(false);
            conn.setRequestProperty("Charset", "UTF-8");
            conn.connect(); // 尝试连接下目标资源地址
            DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
            dos.write(encodeUrl(param).getBytes());
            dos.flush();
            dos.close();

            // 写完请求数据后,接着该连接开始下载
            Log.i("info", conn.getResponseCode() + "");
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                InputStream in = conn.getInputStream();// inputStream就是下载的文件了
                byte[] buff = new byte[1024];
                RandomAccessFile itemFile = new RandomAccessFile("root/path" + param.get("filename"), "rw");
                itemFile.seek(0);// 将文件指针指向文件头部
                int length = 0;
                // Copies in chunks of up to 1 KB until read reports no more bytes.
                while ((length = in.read(buff)) > 0) {
                    itemFile.write(buff, 0, length);// 逐步写入文件
                }
                itemFile.close();
                in.close();
                conn.disconnect();
            } else {
                Log.e(TAG, "error msg:" + conn.getResponseMessage().toString());
                errMsg = "网络异常错误";
                return false;
            }
        } catch (IOException e) {
            // 此时是网络访问出错了
            errMsg = "网络访问异常，请重试";
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Joins the entries as key=value pairs separated by "&", both sides URL-encoded as UTF-8
     * (spaces become "+"), in the map's iteration order. For example, {q:"a b", page:""} gives
     * "q=a+b", {description:null} gives "description=", and a null map gives "".
     */
    public static synchronized String encodeUrl(Map<String, String> param) {
        if (param == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        boolean first = true;
        Set<String> set = param.keySet();
        for (String key : set) {
            String tempValue = param.get(key);
            // Empty or null values are dropped, except for the keys "description" and "url", which
            // are sent even when empty (a null one as "").
            if (TextUtils.isEmpty(tempValue) && (!key.equals("description") && !key.equals("url"))) {
                continue;
            }

            // The first flag keeps a "&" from being written before the first pair that is kept.
            if (first) {
                first = false;
            } else {
                sb.append("&");
            }
            try {
                sb.append(URLEncoder.encode(key, "UTF-8") + "=" + URLEncoder.encode(tempValue == null ? "" : tempValue, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
            }
        }
        return sb.toString();
    }

    /**
     * An instance method reading the static field, so every instance sees the same last message.
     */
    public String getErrMsg() {
        return errMsg;
    }

    public static void clear() {
        errMsg = "";
    }

    /**
     * The reverse of encodeUrl: it splits on "&" and then "=", and URL-decodes both sides into a
     * Bundle of strings. For example, "q=a+b&n=2" gives q="a b" and n="2". A null input gives an
     * empty Bundle. A raw second "=" cuts the value short, so "k=x=y" stores "x".
     */
    public static Bundle decodeUrl(String s) {
        Bundle params = new Bundle();
        if (s != null) {
            String array[] = s.split("&");
            for (String parameter : array) {
                String v[] = parameter.split("=");
                try {
                    // putString overwrites, so a key that repeats keeps only its last value. A
                    // parameter with an empty value or without "=" gets "".
                    params.putString(URLDecoder.decode(v[0], "UTF-8"), v.length > 1 ? URLDecoder.decode(v[1], "UTF-8") : "");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        }
        return params;
    }

}
