/*
 * Plain data holder for an active doctor: eleven String fields, a no-argument constructor for
 * setter-based filling, an all-fields constructor, and a toString that lists every field.
 */
package com.valmetec.model;

/**
 * 活跃医生
 *
 */
public class ActiveDoctorModel {

	//医生id
	private String uid;
	//医院id
	private String hid;
	//医院部门id
	private String hdid;
	//医生名字
	private String doctor_name;
	//医生文凭
	private String qualifications;
	//医生相片
	private String pic;
	//医生职位
	private String territory;
	//医院名称
	private String htitle;
	//所属科室
	private String title;
	//医生简介
	private String introduction;
	//科室名称
	private String keshi;
	
	/**
	 * All eleven arguments are Strings assigned by position, so swapping two compiles silently;
	 * the order is uid, hid, hdid, doctor_name, qualifications, pic, territory, htitle, title,
	 * introduction, keshi.
	 */
	public ActiveDoctorModel(String uid, String hid, String hdid,
			String doctor_name, String qualifications, String pic,
			String territory, String htitle, String title,
			String introduction, String keshi) {
		super();
		this.uid = uid;
		this.hid = hid;
		this.hdid = hdid;
		this.doctor_name = doctor_name;
		this.qualifications = qualifications;
		this.pic = pic;
		this.territory = territory;
		this.htitle = htitle;
		this.title = title;
		this.introduction = introduction;
		this.keshi = keshi;
	}
	/**
	 * Leaves every field null; values must then come from the setters.
	 */
	public ActiveDoctorModel() {
		super();
	}
	public String getUid() {
		return uid;
	}
	public void setUid(String uid) {
		this.uid = uid;
	}
	public String getHid() {
		return hid;
	}
	public void setHid(String hid) {
		this.hid = hid;
	}
	public String getHdid() {
		return hdid;
	}
	public void setHdid(String hdid) {
		this.hdid = hdid;
	}
	public String getDoctor_name() {
		return doctor_name;
	}
	public void setDoctor_name(String doctor_name) {
		this.doctor_name = doctor_name;
	}
	public String getQualifications() {
		return qualifications;
	}
	public void setQualifications(String qualifications) {
		this.qualifications = qualifications;
	}
	public String getPic() {
		return pic;
	}
	public void setPic(String pic) {
		this.pic = pic;
	}
	public String getTerritory() {
		return territory;
	}
	public void setTerritory(String territory) {
		this.territory = territory;
	}
	public String getHtitle() {
		return htitle;
	}
	public void setHtitle(String htitle) {
		this.htitle = htitle;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getIntroduction() {
		return introduction;
	}
	public void setIntroduction(String introduction) {
		this.introduction = introduction;
	}
	public String getKeshi() {
		return keshi;
	}
	public void setKeshi(String keshi) {
		this.keshi = keshi;
	}
	/**
	 * Prints every field by name in declaration order, with null fields appearing as the text
	 * null, which suits logging a parsed record.
	 */
	@Override
	public String toString() {
		return "ActiveDoctorModel [uid=" + uid + ", hid=" + hid + ", hdid="
				+ hdid + ", doctor_name=" + doctor_name + ", qualifications="
				+ qualifications + ", pic=" + pic + ", territory=" + territory
				+ ", htitle=" + htitle + ", title=" + title
				+ ", introduction=" + introduction + ", keshi=" + keshi + "]";
	}

	
}
