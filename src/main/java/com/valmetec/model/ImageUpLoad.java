/*
 * Pairs a type string with FileUploadParams for one upload. With no empty constructor, both are
 * supplied at creation, and the setters can replace either later.
 */
package com.valmetec.model;

import com.ab.http.FileUploadParams;

public class ImageUpLoad {
	private String typeString = null;
	private FileUploadParams mFileUploadParams = null;
	public ImageUpLoad(String typeString,
			FileUploadParams fileUploadParams) {
		super();
		this.typeString = typeString;
		mFileUploadParams = fileUploadParams;
	}
	public String getTypeString() {
		return typeString;
	}
	public void setTypeString(String typeString) {
		this.typeString = typeString;
	}
	public FileUploadParams getmFileUploadParams() {
		return mFileUploadParams;
	}
	public void setmFileUploadParams(FileUploadParams mFileUploadParams) {
		this.mFileUploadParams = mFileUploadParams;
	}
	
	
}
