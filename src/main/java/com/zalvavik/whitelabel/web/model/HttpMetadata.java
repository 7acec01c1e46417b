/*
 * Describes one part of a multipart HTTP body: a content disposition built from a field name and
 * an optional file name, a content type, and a byte length. The outer constructor builds both
 * nested header objects, and callers read them back through getters.
 */
package com.zalvavik.whitelabel.web.model;

import android.text.TextUtils;

import com.zalvavik.whitelabel.constant.C;

public class HttpMetadata {
	
	public static class ContentType {
		private String type = "text/plain";
		private String charset = C.connection.setting.characterEncoding;
		
		public ContentType() {
		}
		
		public ContentType(String type, String charset) {
			this.type = type;
			this.charset = charset;
		}
		
		/**
		 * Delegating with null replaces the default charset, so a ContentType built from a type
		 * alone reports a null charset.
		 */
		public ContentType(String type) {
			this(type, null);
		}
		
		public String getType() {
			return type;
		}
		
		public String getCharset() {
			return charset;
		}
	}
	
	public static class ContentDisposition {
		private String type = "form-data";
		private String name = "";
		private String fileName = null;
		
		/**
		 * The type keeps "form-data" unless the three-argument constructor sets it, and fileName
		 * stays null.
		 */
		public ContentDisposition(String name) {
			this.name = name;
		}
		
		public ContentDisposition(String name, String fileName) {
			this(name);
			this.fileName = fileName;
		}
		
		public ContentDisposition(String name, String fileName, String type) {
			this(name, fileName);
			this.type = type;
		}
		
		public String getType() {
			return type;
		}
		
		public String getName() {
			return name;
		}
		
		public String getFileName() {
			return fileName;
		}
	}
	
	private ContentDisposition contentDisposition;
	private ContentType contentType;
	
	private long contentLength;
	
	public HttpMetadata(String name, long contentLength) {
		// With null file name and type, this gives a form-data disposition and a text/plain type.
		this(name, contentLength, null, null);
	}
	
	public HttpMetadata(String name, long contentLength, String fileName, String type) {
		contentDisposition = new ContentDisposition(name, fileName);
		
		// A null or empty type falls back to text/plain with the configured charset. A given type
		// carries no charset, so "image/png" yields a null charset.
		contentType = !TextUtils.isEmpty(type) ? new ContentType(type) : new ContentType();
		
		this.contentLength = contentLength;
	}

	public ContentDisposition getContentDisposition() {
		return contentDisposition;
	}

	public ContentType getContentType() {
		return contentType;
	}

	public long getContentLength() {
		return contentLength;
	}
}
