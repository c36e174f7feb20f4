/*
 * Uploads a local file as a single-part multipart/form-data POST and reports progress and the
 * server reply through an UploadListener2. uploadWithFileName() and uploadWithFormField() follow
 * the same sequence. They validate arguments, build the part header and closing boundary, and fix
 * the request length to their byte total. Then they stream the file in chunks, read the status
 * and, when a listener is present, read the body decoded by openResponse(). uploadFile() splits a
 * combined name-and-url string and delegates to uploadWithFormField(). Both upload methods return
 * true only for status 200 or 201.
 */
package app.download;

import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.UUID;
import java.util.zip.GZIPInputStream;
import java.util.zip.InflaterInputStream;

import app.bytes.FileUtils;
import app.bytes.IoUtils;
import app.bytes.Logger;
import app.bytes.ThreadUtils;
import app.error.CodedException;
import listener.UploadListener2;
import app.net.AddressUtil;

/**
 * Description:上传文件
 */
public class FileUploader {
    public static final int DEFAULT_HTTP_CONNECT_TIMEOUT = 30000;
    public static final int DEFAULT_HTTP_READ_TIMEOUT = 30000;
    /**
     * Chunk size used only by uploadWithFormField().
     */
    public int bufferSize = 512*1024;

    /**
     * 以form表单的 "file" 字段上传文件，并设置整个报文的 Content-Length
     * @param url 上传地址
     * @param fileName 上传的文件名
     * @param file 需要上传的文件
     */
    public boolean uploadWithFileName(String url, String fileName, File file, UploadListener2 listener) throws CodedException{
        // Invalid arguments are the only case that throws; any exception raised inside the try
        // block is caught and turned into a false result.
        if(TextUtils.isEmpty(url) || file==null || !file.exists()
                || TextUtils.isEmpty(fileName) ){
            throw new CodedException("param invalid.");
        }
        HttpURLConnection conn = null;
        OutputStream out = null;
        BufferedReader reader = null;
        FileInputStream ins = null;
        boolean isSuccess = false;
        try {
            // A fresh random boundary for each request; it appears in the Content-Type header, the
            // part header and the closing delimiter.
            String boundary = UUID.randomUUID().toString().toLowerCase();

            URL uploadUrl = new URL(AddressUtil.route(url));
            conn = (HttpURLConnection) uploadUrl.openConnection();
            conn.setConnectTimeout(50000);
            conn.setReadTimeout(50000);
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Charset", "utf-8");
            conn.setRequestProperty("User-Agent", "python-requests/2.26.0");
            conn.setRequestProperty("Accept-Encoding", "gzip, deflate");
            conn.setRequestProperty("Accept", "*/*");
            conn.setRequestProperty("Connection", "keep-alive");
            conn.setRequestProperty("accept", "*/*");
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);

            // Part header: the opening boundary, the 'file' field with the given filename, a
            // binary content type, and the blank line that separates the headers from the file
            // bytes.
            StringBuilder header = new StringBuilder();
            header.append("--" + boundary + "\r\n");
            header.append("Content-Disposition: form-data; name=\"file\"; filename=\"" + fileName + "\"" + "\r\n");
            header.append("Content-Type: application/octet-stream" + "\r\n");
            header.append("\r\n");

            // Closing delimiter: a CRLF that ends the file bytes, then the boundary with a
            // trailing '--' and one more empty line.
            StringBuffer footer = new StringBuffer();
            footer.append("\r\n");
            footer.append("--" + boundary + "--" + "\r\n");
            footer.append("\r\n");

            // The length counts the bytes getBytes() produces for header and footer, so it matches
            // the bytes sent.
            long dataLength = header.toString().getBytes().length + file.length() + footer.toString().getBytes().length;
            // Fixed-length streaming sends the body without buffering all of it and makes the
            // connection expect exactly dataLength bytes. For example, a 120-byte header, a
            // 1000-byte file and a 44-byte footer give 1164.
            conn.setFixedLengthStreamingMode(dataLength);// 使用大小固定的数据块方式传输，可以设定整个http报文的长度
            conn.setRequestProperty("Content-Length", String.valueOf(dataLength));

            conn.connect();
            out = conn.getOutputStream();//获取输出流，将数据写入
            out.write(header.toString().getBytes());
            out.flush();

            ins = new FileInputStream(file); //以文件输入流读取文件
            if(listener!=null){
                listener.onStart(file.length());
            }
            byte[] bytes = new byte[64*1024];
            int cout = 0;
            long nCount = 0;
            // Each chunk is flushed, and the running byte total, not the chunk size, is passed to
            // onUploadSize.
            while ((cout=ins.read(bytes)) != -1) {
                out.write(bytes, 0, cout);//将文件数据写出
                out.flush();
                nCount += cout;
                if(listener!=null){
                    listener.onUploadSize(nCount);
                }
            }

            out.write(footer.toString().getBytes());
            out.flush();
            // The output stream is closed and nulled after the footer, before the status is
            // requested.
            ThreadUtils.sleep(100);
            IoUtils.close(out);
            out = null;
            // 读取服务端的响应数据
            int code = conn.getResponseCode();
            // The body is read only when a listener exists. Its lines are joined with '\n' and
            // passed to onFinish on 200 or 201; any other status is reported as code 4112. For
            // statuses of 400 and above, getInputStream throws first, so those cases reach the
            // catch block as 4113 instead.
            if(listener!=null){
                reader = new BufferedReader(new InputStreamReader(openResponse(conn)));
                StringBuilder builder = new StringBuilder();
                String line = null;
                while ((line = reader.readLine()) != null) {
                    builder.append(line);
                    builder.append('\n');
                }
                Logger.info("FileUploader", "upload response code:" + code + ",rsp body:" + builder);
                if (HttpURLConnection.HTTP_OK == code || HttpURLConnection.HTTP_CREATED == code) {
                    listener.onFinish(file.getCanonicalPath(), builder.toString());
                }else{
                    listener.onUpError(new CodedException("conn.getResponseCode()"+conn.getResponseCode(),4112));
                }
            }

            // Success depends on the status alone, so without a listener the body is never read.
            isSuccess = HttpURLConnection.HTTP_OK == code || HttpURLConnection.HTTP_CREATED == code;
        } catch (Exception e) {
            // Any exception after validation, from a malformed URL to a failed read, is reported
            // as code 4113 wrapping the cause and yields false.
            try {
                if(listener!=null){
                    listener.onUpError(new CodedException(4113,e));
                }
                Logger.error("FileUploader", "file upload exception: ", e);
            } finally {
                isSuccess = false;
            }
        }finally {
            IoUtils.close(out);
            IoUtils.close(ins);
            IoUtils.close(reader);
            if(conn!=null){
                conn.disconnect();
            }
        }
        return  isSuccess;
    }

    /**
     * @param nameAndUrl 包含上传地址和文件名
     * @param file 需要上传的文件
     */
    public boolean uploadFile(String nameAndUrl,File file,UploadListener2 listener) throws CodedException{
        // FileUtils does the split; the null field name passed on makes the part go out under the
        // name '*'.
        String url = FileUtils.extractUrl(nameAndUrl);
        String fileName = FileUtils.extractFileName(nameAndUrl);
        return uploadWithFormField(url,null,fileName,file,listener);
    }

    /**
     * 以form表单方式上传文件
     * @param fieldName form表单中file字段的name参数，为null时使用 "*"
     * @param formName 上传的文件名
     */
    public boolean  uploadWithFormField(String url, String fieldName, String formName, File file, UploadListener2 listener) throws CodedException{
        // A null field name falls back to '*'; an empty one is kept as it is.
        if(fieldName ==null){ fieldName = "*";}
        if(TextUtils.isEmpty(url) || file==null || !file.exists()
                || TextUtils.isEmpty(formName) ){
            throw new CodedException("param invalid.");
        }
        HttpURLConnection conn = null;
        OutputStream out = null;
        BufferedReader reader = null;
        FileInputStream ins = null;
        boolean isSuccess = false;
        try {
            // The boundary is the UUID string itself. Unlike uploadWithFileName(), this path sets
            // no User-Agent or explicit Content-Length header, and its closing delimiter has no
            // extra empty line.
            String BOUNDARY = UUID.randomUUID().toString();

            URL uploadUrl = new URL(AddressUtil.route(url));
            conn = (HttpURLConnection) uploadUrl.openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            conn.setRequestProperty("Charset", "utf-8");
            conn.setRequestProperty("connection", "keep-alive");
            conn.setRequestProperty("Content-Type", "multipart/form-data;boundary="+ BOUNDARY);
            conn.setRequestProperty("Accept-Encoding", "gzip, deflate");
            // Connect and read timeouts use the class defaults on this path.
            int connTimeout = DEFAULT_HTTP_CONNECT_TIMEOUT;
            conn.setConnectTimeout(connTimeout);
            conn.setReadTimeout(DEFAULT_HTTP_READ_TIMEOUT);

            StringBuffer sBuffer = new StringBuffer();
            sBuffer.append("--"+ BOUNDARY + "\r\n");
            sBuffer.append("Content-Disposition: form-data; name=\""+ fieldName + "\"; filename=\"" + formName + "\"" + "\r\n");
            sBuffer.append("Content-Type: application/octet-stream"+ "\r\n");
            sBuffer.append("\r\n");

            StringBuffer sBuffager2 = new StringBuffer();
            sBuffager2.append("\r\n");
            sBuffager2.append("--"+ BOUNDARY + "--" + "\r\n");

            // Header and footer lengths are counted in the bytes getBytes() produces here too, so
            // dataLength matches the bytes sent.
            long fixedLength = file.length();
            // For example, a 130-byte part header, a 2048-byte file and a 42-byte footer make
            // 2220, the exact count that fixed-length mode will expect.
            long dataLength = sBuffer.toString().getBytes().length + fixedLength + sBuffager2.toString().getBytes().length;
            conn.setFixedLengthStreamingMode(dataLength);// 使用大小固定的数据块方式传输，可以设定整个http报文的长度

            conn.connect();
            out = conn.getOutputStream();//获取输出流，将数据写入
            out.write(sBuffer.toString().getBytes());

            ins = new FileInputStream(file); //以文件输入流读取文件
            if(listener!=null){
                listener.onStart(file.length());
            }
            // Chunks here use the bufferSize field (512 KB by default), while uploadWithFileName() uses a
            // fixed 64 KB array.
            byte[] bytes = new byte[bufferSize];
            int cout = 0;
            long nCount = 0;
            while ((cout=ins.read(bytes)) != -1) {
                out.write(bytes, 0, cout);//将文件数据写出
                out.flush();
                nCount += cout;
                if(listener!=null){
                    listener.onUploadSize(nCount);
                }
            }

            out.write(sBuffager2.toString().getBytes());
            out.flush();
            // Output is closed and nulled before the status is requested, and the file stream is
            // released early as well.
            IoUtils.close(out);
            out = null;
            IoUtils.close(ins);
            // 读取服务端的响应数据
            int code = conn.getResponseCode();
            if(listener!=null){
                reader = new BufferedReader(new InputStreamReader(openResponse(conn)));
                StringBuilder builder = new StringBuilder();
                String line = null;
                while ((line = reader.readLine()) != null) {
                    builder.append(line);
                    builder.append('\n');
                }
                IoUtils.close(reader);
                Logger.info("FileUploader", "upload response code:" + code + ",rsp body:" + builder);
                if (HttpURLConnection.HTTP_OK == code || HttpURLConnection.HTTP_CREATED == code) {
                    listener.onFinish(file.getCanonicalPath(), builder.toString());
                }else{
                    listener.onUpError(new CodedException("conn.getResponseCode()"+conn.getResponseCode(),4112));
                }
            }

            isSuccess = HttpURLConnection.HTTP_OK == code || HttpURLConnection.HTTP_CREATED == code;
        } catch (Exception e) {
            try {
                if(listener!=null){
                    listener.onUpError(new CodedException(4113,e));
                }
                Logger.error("FileUploader", "file upload exception: ", e);
            } finally {
                isSuccess = false;
            }
        }finally {
            IoUtils.close(out);
            IoUtils.close(ins);
            IoUtils.close(reader);
            if(conn!=null){
                conn.disconnect();
            }
        }
        return  isSuccess;
    }

    /**
     * Decompresses the response according to Content-Encoding, matching the gzip and deflate
     * encodings both upload methods advertise; any other or missing encoding returns the raw
     * stream. The deflate branch expects zlib-wrapped data, as InflaterInputStream does by
     * default.
     */
    private static InputStream openResponse(HttpURLConnection conn) throws IOException {
        InputStream in = conn.getInputStream();
        String encoding = conn.getContentEncoding();
        if ("gzip".equalsIgnoreCase(encoding)) {
            return new GZIPInputStream(in);
        }
        if ("deflate".equalsIgnoreCase(encoding)) {
            return new InflaterInputStream(in);
        }
        return in;
    }
}
