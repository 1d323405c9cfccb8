/*
 * Holds seven values for one entry (the Image_url string, name, age, an int under sexImageUrl,
 * time, content and a doctor flag) with accessors and toString. The empty constructor leaves the
 * strings null, the int 0 and the flag false.
 */
package com.valmetec.model;

public class FreeConsultItem {
	private String Image_url;
	private String name;
	private String age;
	private int sexImageUrl;
	private String time;
	private String content;
	private boolean isDoctor;
	
	
	
	public String getContent() {
		return content;
	}

	@Override
	public String toString() {
		return "FreeConsultItem [Image_url=" + Image_url + ", name=" + name
				+ ", age=" + age + ", sexImageUrl=" + sexImageUrl + ", time="
				+ time + ", content=" + content + ", isDoctor=" + isDoctor
				+ "]";
	}

	/**
	 * The accessor pair is isDoctor/setDoctor, so bean-style tools see the property as doctor.
	 */
	public boolean isDoctor() {
		return isDoctor;
	}

	public void setDoctor(boolean isDoctor) {
		this.isDoctor = isDoctor;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public FreeConsultItem(){
		super();
	}
	public String getImage_url() {
		return Image_url;
	}
	/**
	 * The parameter differs from the field Image_url only in case, so the unqualified assignment
	 * reaches the field. Naming the parameter Image_url would shadow the field and turn this into
	 * a self-assignment.
	 */
	public void setImage_url(String image_url) {
		Image_url = image_url;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getAge() {
		return age;
	}
	public void setAge(String age) {
		this.age = age;
	}
	public int getSexImageUrl() {
		return sexImageUrl;
	}
	public void setSexImageUrl(int sexImageUrl) {
		this.sexImageUrl = sexImageUrl;
	}
	public String getTime() {
		return time;
	}
	public void setTime(String time) {
		this.time = time;
	}

	public FreeConsultItem(String image_url, String name, String age,
			int sexImageUrl, String time, String content, boolean isDoctor) {
		super();
		Image_url = image_url;
		this.name = name;
		this.age = age;
		this.sexImageUrl = sexImageUrl;
		this.time = time;
		this.content = content;
		this.isDoctor = isDoctor;
	}
	
	
	
}
