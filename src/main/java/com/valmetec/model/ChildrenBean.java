package com.valmetec.model;

/**
 * 免费咨询列表中的追问；与FreeConsultChildren是同一数据
 */
public class ChildrenBean extends FreeConsultChildren {
}
