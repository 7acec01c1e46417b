package com.zalvavik.whitelabel.util;

import com.zalvavik.whitelabel.component.App;
import com.zalvavik.whitelabel.constant.C;
import com.zalvavik.whitelabel.exception.GTException;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;

/**
 * Static Class containing utility methods for handling streams e.g. java.io.InputStream, java.io.OutputStream, etc..
 *
 */
public class StreamUtil {

    /**
     * pipes a given file into a outputstream
     * 
     * @param srcObj the file to write to output file
     * @param destOut OutputStream to write into
     * @throws IOException
     */
    public static void writeFileToStream(File srcObj, OutputStream destOut) throws IOException {
        // The source stream is closed here. destOut stays open for the caller.
        InputStream srcIn = new BufferedInputStream(new FileInputStream(srcObj));
        try {
            pipeStreamToStream(srcIn, destOut);
        } finally {
            srcIn.close();
        }
    }

    /**
     * Pipes data from srcIn into destOut until srcIn reaches its end (-1), then flushes destOut
     * 
     * @param srcIn inputStream to read data from
     * @param destOut output stream to write data into
     * @throws IOException
     */
    public static void pipeStreamToStream(InputStream srcIn, OutputStream destOut) throws IOException {
        // The buffer size limits how much is copied per read.
        byte[] tempByteArray = new byte[C.connection.setting.maxBufferSize];
        int bytesRead;

        try {
            // read may return fewer bytes than requested, so only bytesRead bytes are written. The
            // loop ends at -1.
            while ((bytesRead = srcIn.read(tempByteArray, 0, C.connection.setting.maxBufferSize)) != -1) {
                destOut.write(tempByteArray, 0, bytesRead);
            }
            destOut.flush();
        } catch (EOFException eofE) {
            App.resolveException(GTException.wrapException(eofE, "Method pipeStreamToStream"));
        }
    }

    /**
     * read InputStream and return byte array contents as viewable properly encoded logString
     * 
     * @param srcIn input stream to read from
     * @return viewable textString contents of inputstream data
     * @throws IOException
     */
    public static String readInputStreamToString(InputStream srcIn) throws IOException {
        return readInputStreamToString(srcIn, null);
    }

    /**
     * read InputStream and return byte array contents as viewable properly encoded logString
     * 
     * @param srcIn        input stream to read from
     * @param encoding a valid and supported Charset name to be used to return encoded logString
     * @return viewable properly encoded textString contents of inputstream data
     * @throws java.io.IOException
     */
    public static String readInputStreamToString(InputStream srcIn, String encoding) throws IOException {
        // readInputStream closes srcIn.
        byte[] srcBytes = readInputStream(srcIn);
        if (encoding != null) {
            // An unsupported encoding name throws UnsupportedEncodingException, which is an
            // IOException.
            return new String(srcBytes, encoding);
        } else {
            // The default charset matches the encoding used by FileUtil.writeToJSONFile.
            return new String(srcBytes, Charset.defaultCharset().name());
        }
    }

    /**
     * method for converting inputstream contents into byte array
     * 
     * @param srcIn inputStream to be read (and whose data is to be represented as byte array, will automatically be closed after read is complete
     * @return the contents of the inputStream as byte array
     * @throws IOException
     */
    public static byte[] readInputStream(InputStream srcIn) throws IOException {
        // Both streams are closed in finally, even on failure. Closing a ByteArrayOutputStream has
        // no effect on its data.
        ByteArrayOutputStream baos = null;
        try {
            baos = newByteArrayOutputStream();
            pipeStreamToStream(srcIn, baos);
            return baos.toByteArray();
        } finally {
            if (srcIn != null) {
                srcIn.close();
            }
            if (baos != null) {
                baos.close();
            }
        }
    }

    /**
     * returns a reference to a new ByteArrayOutputStream
     *
     * @return a new ByteArrayOutputStream instance created with default buffer size
     */
    public static ByteArrayOutputStream newByteArrayOutputStream() {
        return newByteArrayOutputStream(C.connection.setting.maxBufferSize);
    }

    /**
     * returns a reference to a new ByteArrayOutputStream
     *
     * @param buffersize the initial buffer size for the output stream, 0 for the default size
     * @return a new ByteArrayOutputStream instance created with optimized buffer size
     */
    public static ByteArrayOutputStream newByteArrayOutputStream(int buffersize) {
        // 0 selects the default buffer size.
        return newByteArrayOutputStream(buffersize == 0 ? C.connection.setting.maxBufferSize : buffersize, true);
    }

    /**
     * returns a reference to a new ByteArrayOutputStream
     *
     * @param buffersize the initial buffer size for the output stream, rounded up to a power of 2
     * @param optimize not used, the buffersize is always rounded up
     * @return a new ByteArrayOutputStream instance created with optimized byte array length
     */
    public static ByteArrayOutputStream newByteArrayOutputStream(int buffersize, boolean optimize) {
        // The optimize flag is ignored. The size is always rounded up: 1000 gives 1024, and 1024
        // stays 1024. This is only the initial capacity, and the stream grows as needed.
        return new ByteArrayOutputStream(MathUtil.getSmallestPowerOf2LargerThan(buffersize));
    }

}
