/*
 * Groups one main question with its follow-ups. Both stay null unless populated.
 */
package com.valmetec.model;

import java.util.List;

/**
 * 我的免费咨询：主问及其追问
 */
public class FreeConsultListBean {
	private MainBean main;
	private List<ChildrenBean> children;

	public MainBean getMain() {
		return main;
	}

	public List<ChildrenBean> getChildren() {
		return children;
	}
}
