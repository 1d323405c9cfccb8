/*
 * One named group of image items with a count that starts at 0 and isn't kept in step with
 * imageList.
 */
package com.valmetec.util;

import java.util.List;

/**
 * 图片组对象
 */
public class ImageBucket
{
	public int				count		= 0;
	public String			bucketName;
	public List<ImageItem>	imageList;

}
