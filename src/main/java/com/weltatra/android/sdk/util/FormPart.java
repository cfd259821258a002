/*
 * Holds one part of a form upload: field name, content bytes or a file path, file name and content
 * type.
 */
package com.weltatra.android.sdk.util;

public class FormPart {
    private String contentType = "text/plain";
    private String name;
    private String fileName;
    /**
     * Either data or filePath may carry the content; this class does not check which one is set.
     */
    private byte[] data;
    private String filePath;

    public FormPart(String name, byte[] data, String fileName, String filePath,String contentType) {
        this.data = data;
        this.name = name;
        this.filePath = filePath;
        this.fileName = fileName;
        // A null contentType keeps the "text/plain" default.
        if (contentType != null) {
            this.contentType = contentType;
        }
    }

    public byte[] getData() {
        return data;
    }

    public String getName() {
        return name;
    }

	public String getFileName() {
		return fileName;
	}

	public String getContentType() {
		return contentType;
	}

	public String getFilePath() {
		return filePath;
	}
	
}
