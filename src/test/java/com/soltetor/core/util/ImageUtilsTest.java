/*
 * Checks ImageUtils against small PNGs written into a JUnit temporary folder. It covers the
 * prefixed file names from getImageUrl, zooming into a box, watermarking that keeps the size,
 * false results for files that are not images, and near-white pixels turned transparent. The png
 * helper supplies every image input, and the folder rule deletes all written files after each
 * test.
 */
package com.soltetor.core.util;

import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import net.coobird.thumbnailator.geometry.Positions;

public class ImageUtilsTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Writes a black w by h RGB image as PNG to a new temporary file; only its size and that
	 * ImageIO can read it matter.
	 */
	private File png(int w, int h) throws Exception {
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		File f = tmp.newFile();
		ImageIO.write(img, "png", f);
		return f;
	}

	@Test
	public void prefixGoesBeforeTheFileName() {
		// The prefix and a dot go in front of the name after the separator. With false the
		// separator is '/', and with true it is File.separator, so the second case holds on any
		// platform.
		assertEquals("/img/s.a.jpg", ImageUtils.getImageUrl("/img/a.jpg", "s", false));
		String sep = File.separator;
		assertEquals("d" + sep + "s.a.jpg", ImageUtils.getImageUrl("d" + sep + "a.jpg", "s", true));
		// 没有分隔符或前缀为空时原样返回
		assertEquals("a.jpg", ImageUtils.getImageUrl("a.jpg", "s", false));
		assertEquals("/img/a.jpg", ImageUtils.getImageUrl("/img/a.jpg", "", false));
	}

	@Test
	public void zoomFitsTheBoxKeepingTheRatio() throws Exception {
		File src = png(200, 100);
		File dest = new File(tmp.getRoot(), "z.png");
		// 200x100 fitted into a 50x50 box scales by min(50/200, 50/100) = 0.25, giving 50x25
		// rather than a squashed 50x50.
		assertTrue(ImageUtils.zoom(src, dest, "png", 50, 50));
		BufferedImage out = ImageIO.read(dest);
		assertEquals(50, out.getWidth());
		assertEquals(25, out.getHeight());
		// 有前缀时只写带前缀的文件
		File other = new File(tmp.getRoot(), "p.png");
		assertTrue(ImageUtils.zoom(src, other, "png", 50, 50, "s"));
		assertTrue(new File(tmp.getRoot(), "s.p.png").exists());
		assertFalse(other.exists());
	}

	@Test
	public void watermarkKeepsTheSize() throws Exception {
		File dest = new File(tmp.getRoot(), "w.png");
		// The 10x10 mark at 0.5 opacity goes over the centre, and the output keeps the 120x80 size
		// of the source, not the size of the mark.
		assertTrue(ImageUtils.addWatermark(png(120, 80), dest, png(10, 10), Positions.CENTER, 0.5f));
		BufferedImage out = ImageIO.read(dest);
		assertEquals(120, out.getWidth());
		assertEquals(80, out.getHeight());
	}

	@Test
	public void watermarkOfUnreadableFileGivesFalse() throws Exception {
		File txt = tmp.newFile("a.txt");
		File dest = new File(tmp.getRoot(), "w.png");
		// A text file given either as the source or as the mark gives false instead of an
		// exception.
		assertFalse(ImageUtils.addWatermark(txt, dest, png(10, 10), Positions.CENTER, 0.5f));
		assertFalse(ImageUtils.addWatermark(png(20, 20), dest, txt, Positions.CENTER, 0.5f));
	}

	@Test
	public void nearWhiteBecomesTransparent() throws Exception {
		BufferedImage img = new BufferedImage(2, 1, BufferedImage.TYPE_INT_RGB);
		img.setRGB(0, 0, new Color(240, 250, 230).getRGB());
		img.setRGB(1, 0, Color.GRAY.getRGB());
		// transferAlpha returns PNG bytes, so they are decoded again to read pixels: pixel 0 is
		// near white and pixel 1 is gray. The >>> 24 below reads the alpha byte as an unsigned
		// value.
		BufferedImage out = ImageIO.read(new ByteArrayInputStream(ImageUtils.transferAlpha(img)));
		// 近乎全透明：alpha 为 1，再画回自身后仍只有几级
		assertTrue(out.getRGB(0, 0) >>> 24 < 5);
		// Gray is far enough from white to come back unchanged, alpha 255 included.
		assertEquals(Color.GRAY.getRGB(), out.getRGB(1, 0));
	}
}
