/*
 * Serializable data object describing an expert doctor, filled through one of five constructors or
 * through setters, and usable as a simple list item because getText returns the title field. The
 * constructors set different subsets: the two long ones cover identity, hospital, counts,
 * attention and check flags, while the short ones set only name, ids, title, picture, introduction
 * and titles. Fields that no constructor sets, such as the note prices, hospital_type and
 * reserve_count, stay null until their setters run. is_attention is reachable through two getter
 * and setter pairs.
 */
package com.valmetec.model;

import com.valmetec.listsuite.suite.SimpleText1DataImpl;

import java.io.Serializable;

/**
 * 专家   详情
 *
 *
 */
public class Expert implements SimpleText1DataImpl,Serializable {
	/**
	* @Fields doctor_name : 医生名字
	*/
	
	private String   doctor_name;
	/**
	* @Fields clinical_title : 职称
	*/
	
	private String   clinical_title;
	/**
	 * @Fields phone_note:电话咨询定价
	 */
	private String phone_note;
	
	/**
	* @Fields uid : 医生id
	*/
	
	private String   uid;
	/**
	* @Fields title : 科室名称
	*/
	
	private String   title;
	
	/**
	* @Fields pic : 图片路径
	*/
	
	private String   pic;
	/**
	* @Fields hid : 医院id
	*/
	
	private String   hid;
	/**
	* @Fields introduction : 简介
	*/	
	private String   introduction;
	/**
	* @Fields qualifications :  职务
	*/	
	private String   qualifications;
	
	/**
	* @Fields department_title :部门名称
	*/	
	private String   department_title;
    
	/**
	* @Fields hdid :部门id
	*/	
	private String   hdid;
	
		/**
	* @Fields keshi : 科室
	*/	
	private String   keshi;

	/**
	 * @Fields hospital_title:医院名称
	 */

	private String hospital_title;

	/**
	 * @Fields introduce 简介
	 */
	private String introduce;
	/**
	 * @Fields is_attention 是否已关注
	 */
	private String is_attention;
	/**
	 * attention is a separate field from is_attention; both long constructors set each one
	 * independently.
	 */
	private String attention;
	/**
	 * The name is kept as spelled; the accessor names and the toString label use the same
	 * spelling.
	 */
	private int quenstion_count;
	/**
	 * @Fields phone_count 电话咨询量
	 */
	private int phone_count;
	/**
	 * Like quenstion_count and phone_count, this int is set only by the two long constructors and
	 * is 0 after any other constructor.
	 */
	private int refer_count;
	private String territory;
	private String doctor_type;
	/**
	 * ischeck, like the is_*_check flags and is_operation, is a String rather than a boolean, so
	 * callers compare its text; no value is checked here.
	 */
	private String ischeck;
	private String is_operation;
	/**
	 * face_note has a getter and setter but no constructor parameter, so it is null until
	 * setFace_note is called.
	 */
	private String face_note;
	private String net_note;

	/**
	 * This accessor pair is declared before its field; hospital_type and reserve_count can only be
	 * filled through these setters.
	 */
	public String getHospital_type() {
		return hospital_type;
	}

	public void setHospital_type(String hospital_type) {
		this.hospital_type = hospital_type;
	}

	/**
	 * reserve_count is a String, unlike the int counters above, so it is returned as given with no
	 * numeric conversion.
	 */
	public String getReserve_count() {
		return reserve_count;
	}

	public void setReserve_count(String reserve_count) {
		this.reserve_count = reserve_count;
	}

	private String hospital_type;
	private String reserve_count;

	//检查是否开通图文咨询
    private String is_consultas_check;
    //检查是否开通电话咨询
    private String is_phone_check;
    /**
     * Only the 26-argument constructor sets this; after the 25-argument one it stays null.
     */
    private String is_video_check;
    /**
	 * @Fields video_note : 视频咨询定价
	 */
    private String  video_note;

	/**
	 * The note prices are Strings and are set only through these setters; no constructor takes
	 * them.
	 */
	public String getPhone_note() {
		return phone_note;
	}

	public void setPhone_note(String phone_note) {
		this.phone_note = phone_note;
	}

	public String getFace_note() {
		return face_note;
	}

	public void setFace_note(String face_note) {
		this.face_note = face_note;
	}

	public String getVideo_note() {
		return video_note;
	}

	public void setVideo_note(String video_note) {
		this.video_note = video_note;
	}

	/**
	 * The 26-argument constructor; its last four parameters are is_consultas_check,
	 * is_phone_check, is_video_check and is_operation, and each argument goes by position to the
	 * field of the same name. Most parameters are Strings, so a swapped pair compiles silently.
	 */
	public Expert(String introduce, String doctor_name, String uid, String title,
                  String pic, String hid, String introduction, String qualifications,
                  String department_title, String keshi, String hdid, String hospital_title,
                  String province, int quenstion_count, int phone_count, int refer_count,
                  String is_attention, String attention, String clinical_title,
                  String territory, String doctor_type,String ischeck
                  ,String is_consultas_check,String is_phone_check,String is_video_check
					,String is_operation) {
		this.introduce = introduce;
		this.doctor_name = doctor_name;
		this.uid = uid;
		this.title = title;
		this.pic = pic;
		this.hid = hid;
		this.introduction = introduction;
		this.qualifications = qualifications;
		this.department_title = department_title;
		this.keshi = keshi;
		this.hdid = hdid;
		this.hospital_title = hospital_title;
		// province is declared further down the class but is still assigned here, since
		// declaration order does not matter for assignment inside a constructor.
		this.province = province;
		this.quenstion_count = quenstion_count;
		this.phone_count = phone_count;
		this.refer_count = refer_count;
		this.is_attention = is_attention;
		this.attention = attention;
		this.clinical_title = clinical_title;
		this.territory = territory;
		this.doctor_type = doctor_type;
		this.ischeck=ischeck;
		this.is_consultas_check=is_consultas_check;
		this.is_phone_check=is_phone_check;
		this.is_video_check=is_video_check;
		this.is_operation = is_operation;
	}
	
	

	public String getIs_operation() {
		return is_operation;
	}



	public void setIs_operation(String is_operation) {
		this.is_operation = is_operation;
	}



	public String getIs_video_check() {
		return is_video_check;
	}



	public void setIs_video_check(String is_video_check) {
		this.is_video_check = is_video_check;
	}



	public String getIscheck() {
		return ischeck;
	}

	public void setIscheck(String ischeck) {
		this.ischeck = ischeck;
	}

	public String getIs_consultas_check() {
		return is_consultas_check;
	}



	public void setIs_consultas_check(String is_consultas_check) {
		this.is_consultas_check = is_consultas_check;
	}



	public String getIs_phone_check() {
		return is_phone_check;
	}



	public void setIs_phone_check(String is_phone_check) {
		this.is_phone_check = is_phone_check;
	}



	/**
	 * Lists the constructor-set fields by name; the four note fields, hospital_type and
	 * reserve_count are left out, so they do not show in its output.
	 */
	@Override
	public String toString() {
		return "Expert [introduce=" + introduce + ", doctor_name="
				+ doctor_name + ", uid=" + uid + ", title=" + title + ", pic="
				+ pic + ", hid=" + hid + ", introduction=" + introduction
				+ ", qualifications=" + qualifications + ", department_title="
				+ department_title + ", keshi=" + keshi + ", hdid=" + hdid
				+ ", hospital_title=" + hospital_title + ", province="
				+ province + ", quenstion_count=" + quenstion_count
				+ ", phone_count=" + phone_count + ", refer_count="
				+ refer_count + ", is_attention=" + is_attention
				+ ", attention=" + attention + ", clinical_title="
				+ clinical_title + ", territory=" + territory + ", doctor_type="
				+ doctor_type + ", ischeck=" + ischeck
				+ ", is_consultas_check=" + is_consultas_check
				+ ", is_phone_check=" + is_phone_check + ", is_video_check="
				+ is_video_check + ",is_operation=" + is_operation + "]";
	}

	/**
	 * This 25-argument overload lacks only is_video_check, which therefore stays null. Both
	 * overloads end in String parameters, so adding or dropping one argument silently switches the
	 * overload and shifts which fields the trailing values reach.
	 */
	public Expert(String introduce, String doctor_name, String uid,
			String title, String pic, String hid, String introduction,
			String qualifications, String department_title, String keshi,
			String hdid, String hospital_title, String province,
			int quenstion_count, int phone_count, int refer_count,
			String is_attention, String attention, String clinical_title,
			String territory, String doctor_type,String ischeck,String is_consultas_check,String is_phone_check,String is_operation) {
		this.introduce = introduce;
		this.doctor_name = doctor_name;
		this.uid = uid;
		this.title = title;
		this.pic = pic;
		this.hid = hid;
		this.introduction = introduction;
		this.qualifications = qualifications;
		this.department_title = department_title;
		this.keshi = keshi;
		this.hdid = hdid;
		this.hospital_title = hospital_title;
		this.province = province;
		this.quenstion_count = quenstion_count;
		this.phone_count = phone_count;
		this.refer_count = refer_count;
		this.is_attention = is_attention;
		this.attention = attention;
		this.clinical_title = clinical_title;
		this.territory = territory;
		this.doctor_type = doctor_type;
		this.ischeck=ischeck;
		this.is_operation=is_operation;
		this.is_consultas_check=is_consultas_check;
		this.is_phone_check=is_phone_check;
	}

	/**
	 * doctor_type is a String set by the long constructors; nothing here restricts its values.
	 */
	public String getDoctor_type() {
		return doctor_type;
	}

	public void setDoctor_type(String doctor_type) {
		this.doctor_type = doctor_type;
	}

	public String getAttention() {
		return attention;
	}

	public void setAttention(String attention) {
		this.attention = attention;
	}

	public String getIs_attention() {
		return is_attention;
	}

	public void setIs_attention(String is_attention) {
		this.is_attention = is_attention;
	}

	public String getTerritory() {
		return territory;
	}

	public void setTerritory(String territory) {
		this.territory = territory;
	}

	/**
	 * @Fields province 所在省份
	 */
    private String province;

	public String getClinical_title() {
		return clinical_title;
	}

	public void setClinical_title(String clinical_title) {
		this.clinical_title = clinical_title;
	}

	/**
	 * getIsAttention and setIsAttention read and write the same is_attention field as
	 * getIs_attention and setIs_attention, so both names stay in step.
	 */
	public String getIsAttention() {
		return is_attention;
	}

	public void setIsAttention(String is_attention) {
		this.is_attention = is_attention;
	}

	public int getQuenstion_count() {
		return quenstion_count;
	}

	public void setQuenstion_count(int quenstion_count) {
		this.quenstion_count = quenstion_count;
	}

	public int getPhone_count() {
		return phone_count;
	}

	public void setPhone_count(int phone_count) {
		this.phone_count = phone_count;
	}

	public int getRefer_count() {
		return refer_count;
	}

	public void setRefer_count(int refer_count) {
		this.refer_count = refer_count;
	}

	/**
	 * hospital_title is set by the long constructors; the short ones leave it null.
	 */
	public String getHospital_title() {
		return hospital_title;
	}

	public void setHospital_title(String hospital_title) {
		this.hospital_title = hospital_title;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}
	/**
	 * Satisfies SimpleText1DataImpl by returning title, not doctor_name, and returns null where
	 * title was never set.
	 */
	@Override
	public String getText() {
		return title;
	}
	
	public String getHdid() {
		return hdid;
	}


	public void setHdid(String hdid) {
		this.hdid = hdid;
	}


	public String getDepartment_title() {
		return department_title;
	}


	public void setDepartment_title(String department_title) {
		this.department_title = department_title;
	}

	/**
	 * Leaves every field at its default, null for Strings and 0 for the counters, for setter-based
	 * filling.
	 */
	public Expert() {
		super();
	}

	/**
	 * Sets only name, uid, title, pic, hid, introduction, qualifications and clinical_title;
	 * introduce and all counts, flags and hospital fields keep their defaults.
	 */
	public Expert(String doctor_name, String uid, String title,
                  String pic, String hid, String introduction,
                  String qualifications, String clinical_title) {
		super();
		this.doctor_name = doctor_name;
		this.uid = uid;
		this.title = title;
		this.pic = pic;
		this.hid = hid;
		this.introduction = introduction;
		this.qualifications = qualifications;
		this.clinical_title = clinical_title;
	}

	/**
	 * Same as the eight-argument constructor with introduce added as the first argument; both take
	 * only Strings, so the argument count alone decides which one runs.
	 */
	public Expert(String introduce, String doctor_name, String uid,
			String title, String pic, String hid, String introduction,
			String qualifications,
			String clinical_title) {
		super();
		this.introduce = introduce;
		this.doctor_name = doctor_name;
		this.uid = uid;
		this.title = title;
		this.pic = pic;
		this.hid = hid;
		this.introduction = introduction;
		this.qualifications = qualifications;
		this.clinical_title = clinical_title;
	}



	

	/**
	 * introduce and introduction are separate fields; each constructor that takes introduce also
	 * takes introduction, and neither getter falls back to the other.
	 */
	public String getIntroduce() {
		return introduce;
	}

	public void setIntroduce(String introduce) {
		this.introduce = introduce;
	}

	public String getDoctor_name() {
		return doctor_name;
	}

	public void setDoctor_name(String doctor_name) {
		this.doctor_name = doctor_name;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}

	public String getHid() {
		return hid;
	}

	public void setHid(String hid) {
		this.hid = hid;
	}

	public String getIntroduction() {
		return introduction;
	}

	public void setIntroduction(String introduction) {
		this.introduction = introduction;
	}

	public String getQualifications() {
		return qualifications;
	}

	public void setQualifications(String qualifications) {
		this.qualifications = qualifications;
	}

	/**
	 * keshi is set only by the two long constructors and this setter.
	 */
	public String getKeshi() {
		return keshi;
	}

	public void setKeshi(String keshi) {
		this.keshi = keshi;
	}
}
