package com.valmetec.model;

/**
 * 免费咨询的患者；与Patient是同一数据
 */
public class FreeConsultPatient extends Patient {
}
