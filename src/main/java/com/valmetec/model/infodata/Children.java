package com.valmetec.model.infodata;

import com.valmetec.model.Department;

/**
 * 下级科室
 */
public class Children extends Department {
}
