package com.ixredor.smartaudioguide.sqlite.model;

import java.io.Serializable;

/**
 * One row of a book's mapping: a pen code, its content items and its translation items, each a
 * comma-separated list.
 */
public class CodeMappingModel implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * The field names are the column names, with int stored as INTEGER and String as TEXT.
	 * Renaming or retyping a field changes the table, which is only rebuilt on create or upgrade.
	 */
	private int code;
	private String content;
	private String translation;

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getTranslation() {
		return translation;
	}

	public void setTranslation(String translation) {
		this.translation = translation;
	}

}
