package com.zalvavik.whitelabel.web;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import com.zalvavik.whitelabel.component.App;
import com.zalvavik.whitelabel.component.callback.Progress;
import com.zalvavik.whitelabel.constant.C;
import com.zalvavik.whitelabel.exception.GTException;
import com.zalvavik.whitelabel.util.LogUtil;
import com.zalvavik.whitelabel.util.StreamUtil;
import com.zalvavik.whitelabel.web.model.HttpOutputMap;
import com.zalvavik.whitelabel.web.util.HttpUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Iterator;
import java.util.Map;

/**
 * This class handles the HTTP i/o for sending requests and reading responses.
 * It does not handle connections for Sockets and other i/o type.
 */
public class ConnectionManager {

    public static boolean isConnected() {
        // tied to ACCESS_NETWORK_STATE permission
        ConnectivityManager connMgr = (ConnectivityManager) App.getContext().getSystemService(
                Context.CONNECTIVITY_SERVICE);
        // Null when there is no active network, which counts as not connected.
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();

        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * Convenience method with default OPTIONAL parameters (for less verbosity)
     * Connects with the given url as a GET request.
     *
     * @param url    the String to construct the URL from. Must have prefixed "http://" or "https://"
     * @return the String response from the server. Includes the header
     * fields after the response, separated by the static String connection.delimiter.
     * Also includes the Content-Type header and Content-Encoding header (respectively)
     * @throws com.zalvavik.whitelabel.web.ConnectionManager.NotConnectedException
     * @throws com.zalvavik.whitelabel.web.ConnectionManager.ConnectionException
     */
    public static String connect(String url) throws NotConnectedException, ConnectionException {
        return connect(url, null, null);
    }

    /**
     * Convenience method with default OPTIONAL parameters (for less verbosity)
     *
     * @param url
     * @param outputMap
     * @return
     * @throws com.zalvavik.whitelabel.web.ConnectionManager.NotConnectedException
     * @throws com.zalvavik.whitelabel.web.ConnectionManager.ConnectionException
     */
    public static String connect(String url, HttpOutputMap outputMap) throws NotConnectedException, ConnectionException {
        return connect(url, outputMap, null);
    }

    public static String connect(String url, Progress progress) throws NotConnectedException, ConnectionException {
        return connect(url, null, progress);
    }

    /**
     * Attempts to connect to the URL. If the output map is non-empty, it is written out to the
     * server (POST), otherwise a GET request is made.
     *
     * @param url                 the String to construct the URL from. Must have prefixed "http://" or "https://"
     * @param outputMap           contains key-value pairs to write out to server.
     * @param progress            is the progress listener for this network task.
     * @return the String response from the server. Includes the header
     *                               fields after the response, separated by the static String connection.delimiter.
     *                               Also includes the Content-Type header and Content-Encoding header (respectively)
     */
    public static String connect(String url, HttpOutputMap outputMap, Progress progress)
            throws NotConnectedException, ConnectionException {

        // Checked before the try, so NotConnectedException reaches callers as itself and is never
        // wrapped in ConnectionException.
        if (!isConnected()) throw new NotConnectedException();

        // prepare header settings config

        boolean isOutput = (outputMap != null && !outputMap.isEmpty());

        OutputStream os = null;
        InputStream is = null;

        try {
            // outputMap may be null when there is no output, so it is only consulted when isOutput
            // is true.
            boolean isMultipart = isOutput ? outputMap.isMultipart() : false;

            HttpURLConnection conn;

            // convert String into URL object
            URL urlObj = new URL(url);

            // open connection
            conn = (HttpURLConnection) urlObj.openConnection();

            // 1. Do some setup
            /* Starting Write and Read on input and output stream */
            conn.setDoInput(true);
            // Passing true here makes HttpURLConnection send a POST. With false the request stays
            // a GET.
            conn.setDoOutput(isOutput);
            conn.setConnectTimeout(C.connection.setting.connectTimeout);
            conn.setReadTimeout(C.connection.setting.readTimeout);

            // 2. Set the request headers for both GET and POST
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                // Asks the server to close the socket after this response rather than keeping it
                // for reuse.
                conn.setRequestProperty("Connection", "close");
            }
            setRequestHeaders(conn, isOutput);

            // Runs after setRequestHeaders because setRequestProperty replaces any Content-Type
            // the configured set added, so the value carrying the boundary is the one sent.
            if (isMultipart) setMultipartRequestHeader(conn);

            if (progress != null) progress.setPhaseProgress(5);

            // if POST method, write out to server
            if (isOutput) {
                // set additional headers
                String contentLength = String.valueOf(outputMap.getContentLength());
                conn.setRequestProperty("Content-Length", contentLength);
                // Must be set before connect(). The declared length has to equal exactly the bytes
                // writeOutput writes, or the request fails.
                conn.setFixedLengthStreamingMode((int) outputMap.getContentLength());
            }

            if (progress != null) progress.setPhaseProgress(25);

            // open connection
            conn.connect();

            // write to output if necessary
            if (isOutput) {
                // prepare byte output for output and write byes out to server
                os = conn.getOutputStream();
                writeOutput(outputMap, os, progress);
            }

            if (progress != null) progress.setPhaseProgress(100);

            // 3. Implement the request and read the response as a string
            int responseCode = conn.getResponseCode();

            // Any status outside 200-299 fails before the body is read. For example, 404 / 100 = 4
            // and 304 / 100 = 3.
            if (responseCode / 100 != 2) throw new HttpException(responseCode);
            if (progress != null) progress.setPhaseProgress(20);

            is = conn.getInputStream();

            // read the inputstream and return as a string
            String inputString = StreamUtil.readInputStreamToString(new BufferedInputStream(is),
                    C.connection.setting.characterEncoding);

            // append the headers found after the response
            String returnString = inputString
                    + C.connection.delimiter.boundaryPart
                    + conn.getContentType() + C.connection.delimiter.boundaryPart
                    + conn.getContentEncoding();

            if (progress != null) progress.setPhaseProgress(95);

            // The result is the body, a delimiter, the Content-Type, a delimiter, then the
            // Content-Encoding. A missing header is concatenated as the text "null".
            return returnString;

        }
        catch (HttpException e) {
            // Every failure inside the try reaches callers as ConnectionException, with the
            // original exception as its cause.
            throw new ConnectionException(e);
        }
        catch (MalformedURLException e) {
            throw new ConnectionException(e);
        }
        catch (IOException e) {
            throw new ConnectionException(e);
        }
        finally {
            // writeOutput already closes this stream through its wrapper. Closing again here
            // covers the case where writing threw first.
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    // Close failures are reported silenced, and they do not replace the returned
                    // value or an exception already thrown.
                    App.resolveException(new ConnectionException("upon closing output stream", e).silence());
                }
            }
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    App.resolveException(new ConnectionException("upon closing input stream", e).silence());
                }
            }
        }
    }

    /**
     * Sets the common header fields for HTTP GET and POST methods.
     */
    private static void setRequestHeaders(HttpURLConnection conn, boolean isOutput) {
        String [] headerSet;

        // Set the request headers for both GET and POST
        if (isOutput) {
            headerSet = C.connection.httpHeader.post;
        }
        // just GET method is necessary
        else {
            headerSet = C.connection.httpHeader.get;
        }

        for (String header : headerSet) {
            // Entries are "name:value" with no trimming. An entry containing a second ":" splits
            // into more than two parts and is skipped. For example, "Accept:text/html" gives name
            // "Accept" and value "text/html".
            String[] split = header.split(":");
            if (split.length == 2) {
                // addRequestProperty appends, so a name repeated in the set is sent with several
                // values.
                conn.addRequestProperty(split[0], split[1]);
            }
        }
    }

    /**
     * Sets the proper header for the Content-Type if making a multipart request.
     */
    private static void setMultipartRequestHeader(HttpURLConnection conn) {
        String multipartHeader = C.connection.httpHeader.multipart;
        String[] split = multipartHeader.split(":");
        if (split.length == 2) {
            // The boundary is appended directly to the configured value, so that value must end
            // exactly where the boundary text belongs.
            String val = split[1] + C.connection.delimiter.boundary;
            conn.setRequestProperty(split[0], val);
        }
    }

    /**
     * Writes the output bytes to the stream passed in.
     */
    private static void writeOutput(HttpOutputMap outputMap, OutputStream outputStream, Progress progress)
            throws IOException {
        // Closing dos at the end also closes the connection's output stream passed in.
        DataOutputStream dos = new DataOutputStream(new BufferedOutputStream(outputStream));

        if (outputMap.isMultipart()) {
            // write out multipart params
            dos.write(outputMap.getMultipartParams().getBytes(C.connection.setting.characterEncoding));
            LogUtil.log("ConnectionManager writeOutput", outputMap.getMultipartParams());

            Map<String, String> fileMPHeaders = outputMap.getFileMultipartHeaders();
            Map<String, String> byteArrayMPHeaders = outputMap.getByteArrMultipartHeaders();

            // update progress
            int incrementPerFileAmount = 0;
            if (progress != null) {
                // increment per phase progress by 10%
                progress.incrementPhaseProgress(10);
                // calculate amount per file
                int progressSoFar = progress.getPhaseProgress();
                // Parts share what remains up to 95 evenly, truncated. Starting from the 25 that
                // connect sets, adding 10 gives 35, and 95 - 35 = 60. With 7 parts, 60 / 7 = 8.57
                // becomes 8, and the final setPhaseProgress(95) covers the shortfall.
                int hardCodedTotalTarget = 95 - progressSoFar;
                // determine how much to weigh per file param (even though they are not equal by size due to multipart headers)
                int totalFiles = fileMPHeaders.size() + byteArrayMPHeaders.size();
                // With no file or byte-array parts totalFiles is 0, but the amount is then never
                // used because neither loop runs.
                double incrementPerFileAmountRaw = (double) hardCodedTotalTarget * 1.0 / (double) totalFiles;
                incrementPerFileAmount = (int) incrementPerFileAmountRaw;
            }

            // IF NO FILES PASSED IN, end the multipart request with a standard closing boundary
            if (fileMPHeaders.isEmpty() && byteArrayMPHeaders.isEmpty()) {
                // Without attachments, the plain parameters are followed only by the closing
                // delimiter.
                dos.write(HttpUtil.getMultipartDelimiter(false).getBytes(C.connection.setting.characterEncoding));
            }
            // IF 1 OR MORE FILES ATTACHED, add them onto request. If more than one encountered, separate them with multipart start boundary
            else {
                // With attachments, an opening delimiter comes before the first part. Each part
                // then ends with either a continuing delimiter or the closing one.
                dos.write(HttpUtil.getMultipartDelimiter(true).getBytes(C.connection.setting.characterEncoding));

                // WRITE FILE PARAMS FIRST
                // for each file to upload write out...
                for (Iterator<Map.Entry<String, String>> it = fileMPHeaders.entrySet().iterator(); it.hasNext(); ) {
                    // Determine if more files to follow
                    Map.Entry<String, String> entry = it.next();
                    // Files are written before byte arrays. A file is followed by another part if
                    // any byte array exists or another file remains, so only the very last part
                    // gets the closing delimiter.
                    boolean moreParamsFollow = (byteArrayMPHeaders.isEmpty() == false || it.hasNext());

                    // 1. ...header of multipart file param
                    String multipartHeader = entry.getKey();
                    File file = outputMap.getFile(multipartHeader);
                    dos.write(entry.getValue().getBytes(C.connection.setting.characterEncoding));

                    // update progress
                    if (progress != null) {
                        // Gives progress this file's size and its share before the file bytes are
                        // streamed.
                        progress.setRawPhaseTargetValue(file.length());
                        progress.setHardcodedPartialTarget(incrementPerFileAmount);
                    }

                    // 2. ...raw bytes of file
                    LogUtil.log("ConnectionManager writeOutput", entry.getValue());
                    StreamUtil.writeFileToStream(file, dos);

                    // 3. ...closing multipart boundary for file
                    // determine if more files to follow
                    dos.write(HttpUtil.getMultipartDelimiter(moreParamsFollow).getBytes(C.connection.setting.characterEncoding));
                    LogUtil.log("ConnectionManager writeOutput", HttpUtil.getMultipartDelimiter(moreParamsFollow));

                    // update progress
                    if (progress != null) {
                        progress.incrementPhaseProgress(incrementPerFileAmount);
                    }
                }

                // WRITE BYTE ARRAY PARAMS SECOND
                // for each byte array to upload write out
                for (Iterator<Map.Entry<String, String>> it = byteArrayMPHeaders.entrySet().iterator(); it.hasNext(); ) {
                    Map.Entry<String, String> entry = it.next();
                    // Byte arrays are written last, so only this iterator decides whether more
                    // parts follow.
                    boolean moreBytesFollow = it.hasNext();

                    // 1. ...header of multipart file param
                    String multipartHeader = entry.getKey();
                    byte[] bytes = outputMap.getByteArray(multipartHeader);
                    dos.write(entry.getValue().getBytes(C.connection.setting.characterEncoding));
                    LogUtil.log("ConnectionManager writeOutput", entry.getValue());
                    // 2. ...raw bytes of file
                    dos.write(bytes);
                    // 3. ...closing multipart boundary for file
                    dos.write(HttpUtil.getMultipartDelimiter(moreBytesFollow).getBytes(C.connection.setting.characterEncoding));
                    LogUtil.log("ConnectionManager writeOutput", HttpUtil.getMultipartDelimiter(moreBytesFollow));

                    // update progress
                    if (progress != null) {
                        progress.incrementPhaseProgress(incrementPerFileAmount);
                    }
                }
            }
        }
        // if not multipart, assume POST form data and write out
        else {
            // write out normal params
            dos.write(outputMap.toString().getBytes(C.connection.setting.characterEncoding));
            LogUtil.log("ConnectionManager writeOutput", outputMap.toString());
        }

        // close stream
        dos.flush();
        // No further writes may follow. connect reads the response after this returns.
        dos.close();

        if (progress != null) {
            // set to 95 percent written
            progress.setPhaseProgress(95);
        }
    }

    /**
     * HttpException can be thrown if response is not 2xx
     *
     */
    public static class HttpException extends GTException {

        public HttpException() { }

        /**
         * The message is the text HttpUtil gives for the status code. The code itself is not kept
         * on the exception.
         */
        public HttpException(int responseCode) {
            super(HttpUtil.getHttpErrorMessage(responseCode));
        }

        private HttpException(String detailMessage, int responseCode) {
            super(detailMessage + " - " + HttpUtil.getHttpErrorMessage(responseCode));
        }

        public HttpException(Throwable throwable, int responseCode) {
            super(HttpUtil.getHttpErrorMessage(responseCode), throwable);
        }

        public HttpException(String detailMessage, Throwable throwable, int responseCode) {
            super(detailMessage + " - " + HttpUtil.getHttpErrorMessage(responseCode), throwable);
        }

        @Override
        public String getTypeMessage() {
            return C.exception.http.msg.debug;
        }

        @Override
        public String getUserFriendlyMessage() {
            return C.exception.http.msg.userfriendly;
        }

        @Override
        public void initializeFlags() {
            // Silent, error-report and surface behaviour for each exception type come from the
            // settings in C.
            setSilent(C.exception.http.silent);
            setShouldSendErrorReport(C.exception.http.sendErrorReport);
            setShouldSurface(C.exception.http.surface);
        }
    }

    /**
     * Thrown when no connection detected on the device
     *
     */
    public static class NotConnectedException extends GTException {

        public NotConnectedException() { }

        public NotConnectedException(String detailMessage) {
            super(detailMessage);
        }

        public NotConnectedException(Throwable throwable) {
            super(throwable);
        }

        public NotConnectedException(String detailMessage, Throwable throwable) {
            super(detailMessage, throwable);
        }

        @Override
        public String getTypeMessage() {
            return C.exception.notConnected.msg.debug;
        }

        @Override
        public String getUserFriendlyMessage() {
            return C.exception.notConnected.msg.userfriendly;
        }

        @Override
        public void initializeFlags() {
            setSilent(C.exception.notConnected.silent);
            setShouldSendErrorReport(C.exception.notConnected.sendErrorReport);
            setShouldSurface(C.exception.notConnected.surface);
        }
    }

    /**
     * Thrown for general error during connection process
     *
     */
    public static class ConnectionException extends GTException {

        public ConnectionException() { }

        public ConnectionException(String detailMessage) {
            super(detailMessage);
        }

        public ConnectionException(Throwable throwable) {
            super(throwable);
        }

        public ConnectionException(String detailMessage, Throwable throwable) {
            super(detailMessage, throwable);
        }

        @Override
        public String getTypeMessage() {
            return C.exception.connection.msg.debug;
        }

        @Override
        public String getUserFriendlyMessage() {
            return C.exception.connection.msg.userfriendly;
        }

        @Override
        public void initializeFlags() {
            setSilent(C.exception.connection.silent);
            setShouldSendErrorReport(C.exception.connection.sendErrorReport);
            setShouldSurface(C.exception.connection.surface);
        }
    }
}
