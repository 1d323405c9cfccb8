/*
 * Contract for list items that supply a single display string through getText.
 */
package com.valmetec.listsuite.suite;

/**
 * 用于表述简单列表中的数据接口
 * 
 *
 */
public interface SimpleText1DataImpl {
	public String getText();
}
