/*
 * List adapter for Department items with selection highlighting, reusing GroupAdapter unchanged.
 */
package com.valmetec.adapter;

import android.content.Context;

import com.valmetec.model.Department;

import java.util.List;

/**
 * @Description：科室列表的适配器，选中的一项以白色背景显示
 */
public class DepartmentAdapter extends GroupAdapter<Department> {

	public DepartmentAdapter(Context pContext, List<Department> pDepartArr) {
		super(pContext, pDepartArr);
	}
}
