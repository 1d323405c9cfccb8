/*
 * Pairs a consultation's main post with its child posts.
 */
package com.valmetec.model.consult;

import java.util.List;

public class ConsultBean {
    
	public ConsultMain mConsultMain;
	public List<ConsultChildren> mList;
}
