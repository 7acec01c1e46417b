/*
 * Holds request parameters (strings, numbers, files and byte arrays) and renders them either as a
 * URL-encoded query string or as multipart pieces. In multipart mode each put also records an
 * HttpMetadata with the value's byte length. File and byte-array puts also store a generated part
 * header, so getContentLength can add up params, headers, payload sizes and delimiters without
 * building the body. In non-multipart mode the metadata and header maps are never created, their
 * getters return null, and the length is the encoded size of toString(). The multipart params text
 * is generated once and cached.
 */
package com.zalvavik.whitelabel.web.model;

import android.net.Uri;

import com.zalvavik.whitelabel.component.model.MultiMap;
import com.zalvavik.whitelabel.constant.C;
import com.zalvavik.whitelabel.util.LogUtil;
import com.zalvavik.whitelabel.web.util.HttpUtil;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class HttpOutputMap extends MultiMap {
	final private boolean multipart;
	private Map<String, HttpMetadata> metadataMap;
	private String multipartParams;
	private Map<String, String> fileMultipartHeaders;
	private Map<String, String> byteArrMultipartHeaders;
	
	public HttpOutputMap() {
		this(false);
	}
	
	public HttpOutputMap(boolean isMultipart) {
		this(isMultipart, null);
	}
	
	public HttpOutputMap(boolean isMultipart, Map<String, String> params) {
		multipart = isMultipart;
		
		if(params != null) {
			for(Map.Entry<String, String> entry : params.entrySet()) {
				putString(entry.getKey(), entry.getValue());
			}
		}
	}
	
	/**
	 * Files and byte arrays count as file values; everything else is a plain parameter.
	 */
	public static boolean isFile(Object value) {
		return (value instanceof File || value instanceof byte[]);
	}
	
	public String getNonFile(String key) {
		Object value = super.get(key);
		
		// Non-file values go through toString(), so numbers and booleans come back as text.
		return !isFile(value) ? value.toString() : null;
	}
	
	public File getFile(String key) {
		Object value = super.get(key);
		
		return (value instanceof File) ? (File) value : null;
	}
	
	public byte[] getByteArray(String key) {
		Object value = super.get(key);
		
		return (value instanceof byte[]) ? (byte[]) value : null;
	}
	
	public HttpMetadata getMetadata(String key) {
		return metadataMap == null ? null : metadataMap.get(key);
	}
	
	@Override
	public Object putBoolean(String key, boolean value) {
		// The recorded length is the length of the decimal text, e.g. true gives 4 and 1234 gives
		// 4; it is only stored in multipart mode.
		putInMetadataMap(key, String.valueOf(value).length());
		
		return super.putBoolean(key, value);
	}
	
	@Override
	public Object putInt(String key, int value) {
		putInMetadataMap(key, String.valueOf(value).length());
		
		return super.putInt(key, value);
	}
	
	@Override
	public Object putDouble(String key, double value) {
		putInMetadataMap(key, String.valueOf(value).length());
		
		return super.putDouble(key, value);
	}
	
	@Override
	public Object putLong(String key, long value) {
		putInMetadataMap(key, String.valueOf(value).length());
		
		return super.putLong(key, value);
	}
	
	@Override
	public Object putString(String key, String value) {
		if(value != null) {
			// Length is counted in bytes of the configured encoding, so a multibyte character adds
			// more than one; a null value stores nothing and returns null.
			putInMetadataMap(key, value.getBytes(Charset.forName(C.connection.setting.characterEncoding)).length);
			
			return super.putString(key, value);
		} else {
			return null;
		}
	}
	
	public Object putFile(String key, File value, String fileName, String type) {
		if(value != null) {
			// The metadata carries the file name and type for the header, and the header is stored
			// under the same key so getContentLength can pair it with the file.
			HttpMetadata metadata = putInMetadataMap(key, value.length(), fileName, type);
			
			getFileMultipartHeaders().put(key, HttpUtil.generateMultipartHeader(metadata));
			
			return super.put(key, value);
		} else {
			return null;
		}
	}
	
	public Object putByteArray(String key, byte[] value, String fileName, String type) {
		if(value != null) {
			HttpMetadata metadata = putInMetadataMap(key, value.length, fileName, type);
			
			getByteArrMultipartHeaders().put(key, HttpUtil.generateMultipartHeader(metadata));
			
			return super.put(key, value);
		} else {
			return null;
		}
	}

	public boolean isMultipart() {
		return multipart;
	}

	public Map<String, HttpMetadata> getMetadataMap() {
		if(!multipart) return null;
		
		if(metadataMap == null) {
			// The current entry count is used as the initial capacity.
			metadataMap = new HashMap<String, HttpMetadata>(size());
		}
		
		return metadataMap;
	}
	
	private void putInMetadataMap(String key, long length) {
		putInMetadataMap(key, length, null, null);
	} 
	
	private HttpMetadata putInMetadataMap(String key, long length, String fileName, String type) {
		if(!multipart) return null;
		
		HttpMetadata metadata = new HttpMetadata(key, length, fileName, type);
		
		getMetadataMap().put(key, metadata);
		
		return metadata;
	}
	
	public String getMultipartParams() {
		if(!multipart) return null;
		
		if(multipartParams == null) {
			// HttpUtil builds this from the whole map on the first call; values put afterwards do
			// not change the cached text.
			multipartParams = HttpUtil.generateMultipartParams(this);
		}
		
		return multipartParams;
	}
	
	public Map<String, String> getFileMultipartHeaders() {
		if(!multipart) return null;
		
		if(fileMultipartHeaders == null) {
			fileMultipartHeaders = new HashMap<String, String>();
		}
		
		return fileMultipartHeaders;
	}
	
	public Map<String, String> getByteArrMultipartHeaders() {
		if(!multipart) return null;
		
		if(byteArrMultipartHeaders == null) {
			byteArrMultipartHeaders = new HashMap<String, String>();
		}
		
		return byteArrMultipartHeaders;
	}
	
	public long getContentLength() {
		long length = 0;
		
		final String encoding = C.connection.setting.characterEncoding;
		
		try {
			if(multipart) {
				length += getMultipartParams().getBytes(encoding).length;
				
				Map<String, String> filemap = getFileMultipartHeaders();
				Map<String, String> bytemap = getByteArrMultipartHeaders();
				// The two getter calls above have already created both maps in multipart mode.
				boolean hasFile = !fileMultipartHeaders.isEmpty();
				boolean hasByte = !byteArrMultipartHeaders.isEmpty();
				
				// With no file or byte-array parts, a single delimiter built with false follows
				// the params; otherwise a delimiter built with true precedes the file parts.
				if(!hasFile && !hasByte) {
					length += HttpUtil.getMultipartDelimiter(false).getBytes(encoding).length;
				} else {
					length += HttpUtil.getMultipartDelimiter(true).getBytes(encoding).length;
					
					Iterator<Map.Entry<String, String>> iter = filemap.entrySet().iterator();
					
					while(iter.hasNext()) {
						Map.Entry<String, String> entry = iter.next();
						// The delimiter after a part uses true while any later file or byte-array
						// part remains, so the last part overall gets false. For one file and one
						// byte array, the file gets true and the byte array gets false.
						boolean moreFiles = hasByte || iter.hasNext();
						
						length += (
							entry.getValue().getBytes(encoding).length +
							getFile(entry.getKey()).length() +
							HttpUtil.getMultipartDelimiter(moreFiles).getBytes().length
						);
					}
					
					iter = bytemap.entrySet().iterator();
					
					while(iter.hasNext()) {
						Map.Entry<String, String> entry = iter.next();
						boolean moreFiles = iter.hasNext();
						
						length += (
							entry.getValue().getBytes(encoding).length +
							getByteArray(entry.getKey()).length +
							HttpUtil.getMultipartDelimiter(moreFiles).getBytes().length
						);
					}
				}
			} else {
				// For pairs a=1 and b=x, this is the byte length of "a=1&b=x" (7) in whichever key
				// order keySet yields.
				length = toString().getBytes(encoding).length;
			}
		} catch (UnsupportedEncodingException ex) {
			LogUtil.log("FATAL ERROR", "Character encoding not supported: " + encoding);
			// After the failure is logged, an unsupported encoding makes the method report 0.
			length = 0;
		}
		
		return length;
	}
	
	public String toString(String key) {
		String value = getString(key);
		
		// Only the value is percent-encoded with Uri.encode; the key is appended as is.
		return key + '=' + Uri.encode(value);
	}
	
	@Override
	public String toString() {
		StringBuilder outStr = new StringBuilder();
		Set<String> keys = keySet();
		boolean start = true;
		
		// Pairs are joined with '&' in keySet iteration order, with no leading or trailing
		// separator.
		for(String key : keys) {
			if(!start) {
				outStr.append('&');
			}
			
			outStr.append(toString(key));
			
			start = false;
		}
		
		return outStr.toString();
	}
}
