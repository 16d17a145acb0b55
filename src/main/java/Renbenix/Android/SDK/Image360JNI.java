package Renbenix.Android.SDK;

/**
 * 360度全景照片 图片接口
 */
public class Image360JNI {
	
	/**
	 * The native library is loaded once, when the class is initialized, so every native method
	 * below can be called as soon as an instance exists.
	 */
	static
	{
		System.loadLibrary("imagesdk");
	}
	
	/**
	 * 测试，理论上需要删除
	 * @param a
	 */
	public native int test(int a);
	
	/**
	 * 检测APPKEY是否匹配正确
	 * @param appKey
	 * @return	true:匹配正确，false:匹配错误
	 */
	public native boolean Verify(String appKey); 

	/**
	 * 将jpeg数据放入原始图片  用于jpeg看解码
	 * @param dest
	 * @param len
	 * @param maxRgbaLen
	 * @return	 true:成功，false:失败
	 */
	public native boolean SetImageFromJpegData(byte[] dest, int len, int maxRgbaLen);
	
	/**
	 * 将RGBA图像的数据放入原始图片  用于JAVA解码位图pixels数组
	 * @param RgbaIntArray RGBA点数组作为参数
	 * @param width	 图片宽度
	 * @param height 图片高度
	 * @param row_bytes
	 * @return true:成功，false:失败
	 */
	public native boolean SetImageFromRgbaIntArray(byte[] RgbaIntArray, int width, int height, int row_bytes);
	
	/**
	 * 释出原始图片数据
	 */
	public native void FreeImage();
		
	/**
	 * 根据一个key来处理图片，返回处理后的图片数据
	 * @param effectKey	 处理使用的key
	 * @param version	 版本号：true:付费版本，false:演示版 	 
	 */
	public native int[] ProcessEffectImage(String effectKey,boolean version);
	
	/**
	 * 返回处理后的图片数据，该成员方法需要在ProcessEffectImage之后调用
	 */
	public native int[] GetImageData();
	
	/**
	 * 返回图像的高度，图像信息的来源为调用ProcessEffectImage后的图片，结果不是用户设置的原始图片
	 */
	public native int GetImageHeight();
	
	/**
	 * 返回图像的宽度，图像信息的来源为调用ProcessEffectImage后的图片，结果不是用户设置的原始图片
	 */
	public native int GetImageWidth();
	
	public final static String SDK_KEY = "YOUR_SDK_KEY";
   
 }
