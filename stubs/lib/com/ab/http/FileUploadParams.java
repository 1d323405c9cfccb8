/*
 * Stand-in for AndBase's FileUploadParams, written from this app's calls: new
 * FileUploadParams(file, null) in the activities that upload a picture, and
 * new FileUploadParams(file, params) in RequestTools.addPatientDataImage, whose BasicHttpParams
 * hold text values and the same file again under the file's name.
 */
package com.ab.http;

import org.apache.http.params.BasicHttpParams;

import java.io.File;

/**
 * It is AbRequestParams that
 * AbHttpUtil.post always sends as multipart/form-data (wire format in AbRequestParams):
 * <ul>
 * <li>the file as a file part whose field name and filename are both the file's name
 * (e.g. name="1700000000.jpg"; filename="1700000000.jpg"), as RequestTools and HttpUtil key
 * files by their name;</li>
 * <li>each other value of params as a text field under its name (File values as file parts).</li>
 * </ul>
 * Every caller also puts its values (userid, pmid, file_type, image, cookie) into the url's query.
 */
public class FileUploadParams extends AbRequestParams {

	public FileUploadParams(File file, BasicHttpParams params) {
		if (file != null) {
			put(file.getName(), file);
		}
		if (params != null) {
			for (String name : params.getNames()) {
				Object value = params.getParameter(name);
				if (value instanceof File) {
					put(name, (File) value);
				} else if (value != null) {
					put(name, String.valueOf(value));
				}
			}
		}
	}

	@Override
	boolean isMultipart() {
		return true;
	}
}
