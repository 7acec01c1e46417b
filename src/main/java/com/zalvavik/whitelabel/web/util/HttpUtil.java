package com.zalvavik.whitelabel.web.util;

import com.zalvavik.whitelabel.constant.C;
import com.zalvavik.whitelabel.web.model.HttpMetadata;
import com.zalvavik.whitelabel.web.model.HttpOutputMap;

import java.util.Iterator;

/**
 * Contains utility methods for creating strings for making HTTP requests.
 *
 */
public class HttpUtil {
	
	/**
	 * Creates and returns a 'content-disposition' string for use in a mulipart header
	 * @param cd ContentDisposition object used to make the string
	 * @return Content-Disposition header line
	 */
	public static String generateContentDispositionString(HttpMetadata.ContentDisposition cd) {
		StringBuilder cdStrBld = new StringBuilder(
				"Content-Disposition")
				.append(": ")
				.append(cd.getType())
				.append("; ")
				.append("name")
				.append("=\"")
				.append(cd.getName()).append('"');
		String cdFilename = cd.getFileName();
		if (cdFilename != null) {
			cdStrBld.append("; ")
			.append("filename")
			.append("=\"")
			.append(cdFilename)
			.append('"');
		}
		return cdStrBld.toString();
	}
	
	/**
	 * Creates a 'content-type' line for a multipart header
	 * @param ct The properties of the Content-Type line
	 * @return A string to append to the header stringbuilder
	 */
	public static String generateContentTypeString(HttpMetadata.ContentType ct) {
		StringBuilder ctStrBld = new StringBuilder("Content-Type")
		.append(": ").append(ct.getType());
		String ctCharset = ct.getCharset();
		if (ctCharset != null) {
			ctStrBld
			.append("; ").append("charset")
			.append('=').append(ctCharset);
		}
		return ctStrBld.toString();
	}
	
	/**
	 * Creates a 'content-length' line for multipart header
	 * @param contentLength Length of the value to be multipart encoded
	 * @return A string to append to the header stringbuidler
	 */
	public static String generateContentLengthString(long contentLength) {
		return "Content-Length" + ": " + contentLength;
	}
	
	/**
	 * Creates a multipart header for use when encoding a request
	 * @param metadata Metadata used to generate the header
	 * @return A complete multipart header
	 */
	public static String generateMultipartHeader(HttpMetadata metadata) {
		
		// Disposition and content type must not be null, since their getters are called without a
		// check.
		StringBuilder headerStrBld = new StringBuilder(
				generateContentDispositionString(
						metadata.getContentDisposition()))
				.append("\r\n");
		// The second CRLF leaves a blank line ending the part header, and the value is appended
		// directly after it.
		headerStrBld.append(
				generateContentTypeString(metadata.getContentType()))
				.append("\r\n")
				.append(
				generateContentLengthString(metadata.getContentLength()))
				.append("\r\n")
				.append("\r\n");
		return headerStrBld.toString();
	}
	
	/**
	 * Encodes the parameters in the given HttpOutputMap for use in a multipart request
	 * 
	 * @param outputMap Map to generate the multipart of
	 * @return The encoded non-file parameters
	 */
	public static String generateMultipartParams(HttpOutputMap outputMap) {
		// The opening delimiter is written even with no non-file values, so such a map yields only
		// that delimiter.
		StringBuilder paramsStrBld = new StringBuilder(C.connection.delimiter.multipart);
		// Counted before writing so the last non-file value can be recognised; keys whose
		// getNonFile is null (file parameters) are skipped in both passes.
		int nonFilesLeft = 0;
		for (String key : outputMap.keySet()) {
			if (outputMap.getNonFile(key) != null) nonFilesLeft++;
		}
		Iterator<String> it = outputMap.keySet().iterator();
		while (it.hasNext()) {
			String key = it.next();
			String value = outputMap.getNonFile(key);
			if (value != null) {
				HttpMetadata metadata = outputMap.getMetadata(key);
				// Decrementing before the test means the last value, e.g. the third of three, sees
				// 0 and gets "" rather than a part separator, so the request stays open for
				// whatever follows.
				paramsStrBld
				.append(generateMultipartHeader(metadata))
				.append(value)
				.append(getMultipartDelimiter(--nonFilesLeft > 0, true));
			}
		}
		return paramsStrBld.toString();
	}
	
	/**
	 * With notEnd false, a last part gets the closing request delimiter.
	 */
	public static String getMultipartDelimiter(boolean notLast) { return getMultipartDelimiter(notLast, false); }
	// Part separator if more parts follow, nothing if the request continues elsewhere, otherwise the closing delimiter
	public static String getMultipartDelimiter(boolean notLast, boolean notEnd) {
		return notLast ? C.connection.delimiter.multipart : notEnd ? "" : C.connection.delimiter.endRequest;
	}
	
	public static String getHttpErrorMessage(int responseCode) {
		return "Http Response Code: " + responseCode;
	}

}
