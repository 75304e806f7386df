/*
 * Image helpers built on Thumbnailator and ImageIO. They scale an image to a target size, stamp a
 * watermark image at a position, and make near-white pixels almost transparent before returning
 * PNG bytes. getImageUrl builds a file name with a prefix inserted, and zoom calls it when it is
 * given a prefix. Failures are logged and reported as false, or for transferAlpha as whatever
 * bytes were written.
 */
package com.soltetor.core.util;

import com.jfinal.kit.StrKit;
import com.jfinal.log.Log;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;

import net.coobird.thumbnailator.Thumbnails;
import net.coobird.thumbnailator.geometry.Positions;

/**
 * <p>
 * 图片操作工具类
 * </p>
 */
public class ImageUtils {

	private static Log log = Log.getLog(ImageUtils.class);

	/**
	 * Used only as the output quality of addWatermark.
	 */
	private static final double DEST_QUALITY = 0.8;// quality取值为0~1，为1时代表完全不损失画质。

	/**
	 * 水印位置
	 *
	 */
	public enum WatermarkPosition {
		no, topLeft, topRight, center, bottomLeft, bottomRight
	}

	/**
	 * <p>
	 * 获取图片地址，方法比较简单。
	 * </p>
	 *
	 * @param imageUrl
	 *            现在的图片地址
	 * @param prefix
	 *            地址前缀
	 * @param isAbsolutePath
	 *            是否为硬盘路径
	 * @return
	 */
	public static String getImageUrl(String imageUrl, String prefix, boolean isAbsolutePath) {
		// A blank url or a blank prefix returns the input unchanged.
		if (StrKit.isBlank(imageUrl) || StrKit.isBlank(prefix))
			return imageUrl;
		String u1, u2, tmp;
		// Disk paths are split on the platform file separator, and URLs on "/".
		if (isAbsolutePath)
			tmp = File.separator; // 当为目录路径的时候
		else
			tmp = "/"; // 当为HTTP路径的时候
		int idx = imageUrl.lastIndexOf(tmp);
		// A url with no separator gets no prefix and comes back unchanged.
		if (idx == -1)
			return imageUrl;
		u1 = imageUrl.substring(0, idx + 1);
		u2 = imageUrl.substring(idx + 1);
		// For "/img/a.jpg" with prefix "s": idx=4, u1="/img/", u2="a.jpg", and the result is
		// "/img/s.a.jpg".
		return String.format("%s%s.%s", u1, prefix, u2);
	}

	/**
	 * <p>
	 * 工具类，缩小图片
	 * </p>
	 *
	 * @param srcFile
	 *            原图片
	 * @param destFile
	 *            要生成的新图片
	 * @param extName
	 *            目标图片扩展名
	 * @param width
	 *            新图片的宽度
	 * @param height
	 *            新图片的高度
	 * @return 是否缩小成功
	 */
	public static boolean zoom(File srcFile, File destFile, String extName, int width, int height) {
		return zoom(srcFile, destFile, extName, width, height, null);
	}

	/**
	 * 工具类，缩小图片
	 *
	 * @param srcFile
	 *            原图片
	 * @param destFile
	 *            目标地址
	 * @param extName
	 *            目标图片扩展名
	 * @param width
	 *            目标图片宽度
	 * @param height
	 *            目标图片高度
	 * @param prefix
	 *            目标图片地址前缀
	 * @return 是否缩小成功
	 */
	public static boolean zoom(File srcFile, File destFile, String extName, int width, int height, Object prefix) {
		try {
			// Thumbnailator's size fits the image within width by height while keeping its aspect
			// ratio. The ARGB type keeps transparency.
			Thumbnails.Builder<File> builder = Thumbnails.of(srcFile).size(width, height).imageType(BufferedImage.TYPE_INT_ARGB)
					.outputFormat(extName);

			String prefixStr = null;
			// prefixStr is assigned inside the condition so that it is already set for the
			// prefixed path below. A null prefix, or one whose toString is empty, writes straight
			// to destFile.
			if (prefix == null || (prefixStr = prefix.toString()).equals("")) {
				builder.toFile(destFile);
				return true;
			}

			String absPath = destFile.getAbsolutePath();
			// With a prefix, destFile itself is not written. For example, /data/a.png with prefix
			// "s" is written to /data/s.a.png.
			String targetUrl = getImageUrl(absPath, prefixStr, true);

			builder.toFile(targetUrl);
			return true;
		} catch (IOException e) {
			log.error(e.getMessage(), e);
		}

		return false;
	}

	/**
	 * 透明化处理图片
	 *
	 * @param image
	 *            (java.awt.Image)
	 * @return byte[]
	 */
	public static byte[] transferAlpha(Image image) {
		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
		try {
			ImageIcon imageIcon = new ImageIcon(image);
			// The image is copied into a 4-byte ABGR image so that it has an alpha channel to
			// change.
			BufferedImage bufferedImage = new BufferedImage(imageIcon.getIconWidth(), imageIcon.getIconHeight(),
					BufferedImage.TYPE_4BYTE_ABGR);
			Graphics2D g2D = (Graphics2D) bufferedImage.getGraphics();
			g2D.drawImage(imageIcon.getImage(), 0, 0, imageIcon.getImageObserver());
			int alpha = 0;
			for (int j1 = bufferedImage.getMinY(); j1 < bufferedImage.getHeight(); j1++) {
				for (int j2 = bufferedImage.getMinX(); j2 < bufferedImage.getWidth(); j2++) {
					int rgb = bufferedImage.getRGB(j2, j1);

					int R = (rgb & 0xff0000) >> 16;
					int G = (rgb & 0xff00) >> 8;
					int B = (rgb & 0xff);
					// A pixel whose channels are all above 225 is treated as near white. For
					// example, (240, 250, 230) passes because 15, 5 and 25 are each under 30. It
					// gets alpha 1 out of 255 and keeps its colour; other pixels keep their
					// original value.
					if (((255 - R) < 30) && ((255 - G) < 30) && ((255 - B) < 30)) {
						rgb = ((alpha + 1) << 24) | (rgb & 0x00ffffff);
					}
					bufferedImage.setRGB(j2, j1, rgb);
				}
			}

			g2D.drawImage(bufferedImage, 0, 0, imageIcon.getImageObserver());
			// PNG is used because it keeps the alpha channel.
			ImageIO.write(bufferedImage, "png", byteArrayOutputStream);
		} catch (Exception e) {
			// Only the exception text is logged, and the method still returns the stream's bytes,
			// which may be empty.
			log.error(e.toString());
		}
		return byteArrayOutputStream.toByteArray();
	}

	/**
	 * <p>
	 * 为图片添加图片水印
	 * </p>
	 *
	 * @param srcFile
	 *            原图片
	 * @param destFile
	 *            目标地址
	 * @param watermarkFile
	 *            水印图片
	 * @param watermarkPosition
	 *            水印位置
	 * @param alpha
	 *            透明度
	 * @return 添加水印是否成功
	 */
	public static boolean addWatermark(File srcFile, File destFile, File watermarkFile, Positions watermarkPosition,
			float alpha) {

		try {
			BufferedImage srcImage = ImageIO.read(srcFile);
			BufferedImage watermarkImage = ImageIO.read(watermarkFile);
			// 不是ImageIO能读的图片格式时read返回null
			if (srcImage == null || watermarkImage == null)
				return false;
			// Sizing to the source's own dimensions keeps the output the same size. alpha sets the
			// watermark's opacity, and DEST_QUALITY sets the encoding quality.
			Thumbnails.of(srcImage).size(srcImage.getWidth(), srcImage.getHeight())
					.imageType(BufferedImage.TYPE_INT_ARGB)
					.watermark(watermarkPosition, watermarkImage, alpha).outputQuality(DEST_QUALITY)
					.toFile(destFile);
			return true;
		} catch (IOException e) {
			log.error("addWatermark error!", e);
		}
		return false;
	}

}
