package com.valmetec.model;

/**
 * 专家     动态
 *
 *
 */
public class ExpertTrends{
	/**
	* @Fields trendsDate : 动态时间
	*/
	String trendsDate;
	/**
	* @Fields trendsTitle : 动态标题
	*/
	String trendsTitle;
	/**
	* @Fields trendsimageUrl : 动态图片路径
	*/
	String trendsimageUrl;
	/**
	 * The fields are package-private, so classes in com.valmetec.model can also set them
	 * without these setters.
	 */
	public String getTrendsTitle() {
		return trendsTitle;
	}
	public void setTrendsTitle(String trendsTitle) {
		this.trendsTitle = trendsTitle;
	}
	public String getTrendsimageUrl() {
		return trendsimageUrl;
	}
	public void setTrendsimageUrl(String trendsimageUrl) {
		this.trendsimageUrl = trendsimageUrl;
	}
	public String getTrendsDate() {
		return trendsDate;
	}
	public void setTrendsDate(String trendsDate) {
		this.trendsDate = trendsDate;
	}
	
}
