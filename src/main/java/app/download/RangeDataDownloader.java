/*
 * Fetches a resource's length, or one byte range of it, over HTTP with 5-second timeouts and the
 * same URL encoding and routing as Downloader. Both public methods open a fresh connection and
 * disconnect it in finally. They signal any failure with a sentinel, -1 or null, rather than an
 * exception. downloadRange() relies on setRangeHeader() to build the Range request header.
 */
package app.download;

import android.net.Uri;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

import app.bytes.Logger;
import app.net.AddressUtil;

/**
 * Description:http range方式获取数据的工具类
 */
public class RangeDataDownloader {
    public static final int DEFAULT_HTTP_CONNECT_TIMEOUT = 5 * 1000;
    public static final int DEFAULT_HTTP_READ_TIMEOUT = 5 * 1000;

    /**
     * 连接http获取长度
     * @param urlFile 地址
     * @return 内容长度，出错时返回-1
     */
    public int fetchContentLength(String urlFile){
        HttpURLConnection conn= null;
        try {
            // Uses the same allowed set as Downloader, so existing percent escapes are not encoded
            // twice; the empty Accept-Encoding below keeps the reported length that of the
            // uncompressed body.
            String newUrl = Uri.encode(urlFile,"@#&=*+-_.,:!?()/~\'%");
            URL url = new URL(AddressUtil.route(newUrl));
            conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(DEFAULT_HTTP_CONNECT_TIMEOUT);
            conn.setReadTimeout(DEFAULT_HTTP_READ_TIMEOUT);
            conn.setRequestProperty("Accept-Encoding", "");
            // getContentLength() performs the request itself and yields -1 when the server sends
            // no usable length, which is the same value used for errors.
            return conn.getContentLength();
        } catch (Exception e) {
            Logger.error("HttpRangeDataDownloader",e);
            return -1;
        }finally {
            if(conn != null)conn.disconnect();
        }
    }

    /**
     * 获取指定范围的数据
     * @param urlFile url
     * @param fromBegin true-从头获取，false-从尾部获取
     * @param from 开始字节位置，fromBegin=true时有效
     * @param length 长度
     * @return 读取的数据，出错时返回null
     */
    public byte[] downloadRange(String urlFile,boolean fromBegin,long from,int length){
        HttpURLConnection conn= null;
        byte[] bytes = null;
        try {
            String newUrl = Uri.encode(urlFile,"@#&=*+-_.,:!?()/~\'%");
            URL url = new URL(AddressUtil.route(newUrl));
            conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(DEFAULT_HTTP_CONNECT_TIMEOUT);
            conn.setReadTimeout(DEFAULT_HTTP_READ_TIMEOUT);
            conn.setRequestProperty("Accept-Encoding", "");
            conn.setRequestProperty("Accept", "*/*");
            conn.setRequestProperty("Charset", "UTF-8");
            setRangeHeader(conn,fromBegin,from,length);
            // An error status makes getInputStream throw, which ends in the catch block with a
            // null result.
            InputStream inputStream =conn.getInputStream();
            // The array is length bytes long. If the body ends early it is trimmed to the bytes
            // actually read.
            bytes = new byte[length];
            int allCount = 0;
            // Reads until length bytes arrive or the stream ends, because one read may return
            // fewer bytes than asked.
            while(allCount<length){
                int count = inputStream.read(bytes, allCount, length-allCount);
                if (count == -1) {
                    break;
                }
                allCount +=count;
            }
            if (allCount < length) {
                bytes = Arrays.copyOf(bytes, allCount);
            }
        } catch (Exception e) {
            Logger.error("HttpRangeDataDownloader",e);
            return null;
        }finally {
            if(conn!=null)conn.disconnect();
        }
        return bytes;
    }


    /**
     * 设置http请求头，获取数据的开始位置
     * @param conn 连接
     * @param fromBegin  true-从头获取，false-从尾部获取,从尾部获取时，bytesCount为需要获取的数据长度
     * @param bytesStart 获取的数据开始字节数，从0开始计算
     * @param bytesCount 获取的数据长度
     */
    public final void setRangeHeader(HttpURLConnection conn,boolean fromBegin,long bytesStart,int bytesCount){
        StringBuilder sb = new StringBuilder();
        sb.append("bytes=");
        if(fromBegin){
            long start = bytesStart;
            sb.append(start);
            sb.append("-");
            // HTTP range ends are inclusive, so start 100 and count 10 give "bytes=100-109",
            // ten bytes.
            long end = start+bytesCount-1;
            sb.append(end);
        }else{
            // A suffix range: bytesCount 500 appends -500, giving 'bytes=-500', the last 500
            // bytes; bytesStart is ignored.
            sb.append(0-bytesCount);
        }
        conn.setRequestProperty("Range", sb.toString());
    }

}
