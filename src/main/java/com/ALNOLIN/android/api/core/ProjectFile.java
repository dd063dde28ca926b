package com.alnolin.android.api.core;

/**
 * A file sent as one part of a multipart POST.
 */
public class ProjectFile {
	private String filename;
	private String contenttype;
	private byte[] filedata;

	/**
	 * The array is kept as passed, not copied: later changes to it change what is sent.
	 */
	public ProjectFile(String filename, String contentType, byte[] bytes) {
		this.filename = filename;
		this.contenttype = contentType;
		this.filedata = bytes;
	}

	public String getFilename() {
		return filename;
	}

	public String getContenttype() {
		return contenttype;
	}

	public byte[] getFiledata() {
		return filedata;
	}
}
