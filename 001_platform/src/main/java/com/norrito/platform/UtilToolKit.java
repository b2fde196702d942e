/*
 * Draws two kinds of image into a stream: an animated GIF of a code string under random coloured
 * lines, and a JPEG chart of an OrganizationChartBean tree. For the chart, organizationChart first
 * calls initUnitSize, which leaves each node's x, y and text width and the canvas size in fields,
 * then recursively draws boxes and connectors from those fields. The canvas size lives in static
 * fields, so organizationChart is synchronized, reads them before drawing and zeroes them
 * afterwards.
 */
package com.norrito.platform;

import com.madgag.gif.fmsware.AnimatedGifEncoder;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.Line2D;
import java.awt.geom.RoundRectangle2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.util.Random;

import javax.imageio.ImageIO;
import javax.imageio.stream.ImageOutputStream;

/**
 * 验证码工具类,组织机构图生成工具类
 * 
 */
public class UtilToolKit {

	/**
	 * 验证码图片生成
	 * 
	 * @param code
	 *            验证码
	 * @param os
	 *            OutputStream
	 * @param h
	 *            验证码图片高度
	 */
	public static void chickingCode(String code, OutputStream os, int h) {
		Random random = new Random();
		// Each character gets a cell h wide, plus an h/10 left margin: h = 30 and four characters
		// give 4*30 + 3 = 123.
		int w = code.length() * h + h / 10;
		AnimatedGifEncoder gife;
		try {
			gife = new AnimatedGifEncoder();
			gife.start(os);
			gife.setQuality(15);
			gife.setRepeat(0);
			gife.setDelay(500);
			// Five frames, 500 ms apart, each with the same text but new random lines, so the
			// noise moves between frames.
			for (int i = 0; i < 5; i++) {
				BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
				Graphics2D g = img.createGraphics();
				g.setColor(new Color(0xFFFFFF));
				g.fillRect(0, 0, w, h);
				g.setColor(new Color(0x000000));
				g.setFont(new Font("Arial", Font.BOLD, h - h / 10));
				for (int j = 0; j < code.length(); j++)
					g.drawString("" + code.charAt(j), j * h + h / 10, h - h / 10);
				// Draws h/10 lines, so an image under 10 pixels high gets none; each end lands
				// between h/10 and h - h/10 - 1, which for h = 30 is 3 to 26.
				for (int j = 0; j < h / 10; j++) {
					g.setColor(new Color(random.nextInt(0xFFFFFF)));
					g.drawLine(0, random.nextInt(h - h / 5) + h / 10, w, random.nextInt(h - h / 5) + h / 10);
				}
				gife.addFrame(img);
			}
			gife.finish();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 生成组织机构图流
	 * @param root 根节点
	 * @param os OutputStream
	 * @return 绘制组织机构图画布的大小JSON (格式：{width:300,height:200})
	 * @throws Exception
	 */
	// 布局结果是OrganizationChartBean的静态变量，一次只绘制一张图
	public static synchronized String organizationChart(OrganizationChartBean root, OutputStream os, int fontSize, String fontName) throws Exception {
		// The layout font is nine tenths of fontSize, so 20 gives 18, while the box geometry below
		// scales with fontSize itself.
		Font font = new Font(fontName, Font.PLAIN, fontSize - fontSize / 10);
		OrganizationChartBean.initUnitSize(root, font);
		// Read now, because the size fields are zeroed before returning.
		String result = "{width:" + OrganizationChartBean.width + ",height:" + OrganizationChartBean.height + "}";
		BufferedImage img = new BufferedImage(OrganizationChartBean.width, OrganizationChartBean.height,
			BufferedImage.TYPE_INT_RGB);
		Graphics2D g = (Graphics2D) img.getGraphics();
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
		g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		g.setFont(font);
		g.setBackground(new Color(0xDFE8F6));
		g.clearRect(0, 0, OrganizationChartBean.width, OrganizationChartBean.height);
		g.setColor(new Color(0x000000));
		g.setStroke(new BasicStroke(3, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
		drawOrganizationChart(root, g, fontSize / 10.0);
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		ImageOutputStream imageOut = ImageIO.createImageOutputStream(output);
		ImageIO.write(img, "JPEG", imageOut);
		imageOut.close();
		// With a null stream the JPEG is built but only the size string is returned.
		if (os != null) {
			os.write(output.toByteArray());
			os.close();
		}
		// The static height only grows during layout, so it must be zeroed for the next chart.
		OrganizationChartBean.width = 0;
		OrganizationChartBean.height = 0;
		return result;
	}
	
	/**
	 * 绘制组织机构图
	 * 
	 * @param current
	 *            当前节点
	 * @param g
	 *            绘图对象
	 */
	static private void drawOrganizationChart(OrganizationChartBean current, Graphics2D g, double low) {
		// The text baseline is at y, so the box starts 9 low above it and ends 2 low below;
		// fontSize 20 gives low 2 and a box 22 high.
		double x = current.x - 1 * low, y = current.y - 9 * low, w = current.weidth + 4 * low, h = 11 * low;
		Line2D line = new Line2D.Double();
		g.draw(new RoundRectangle2D.Double(x, y, w, h, 5 * low, 5 * low));
		g.drawString(current.getDisplay(), current.x, current.y);
		if (current.getParent() != null) {
			line.setLine(x + w / 2, y, x + w / 2, y - 8 * low);
			g.draw(line);
		}
		if (!current.getChildren().isEmpty()) {
			line.setLine(x + w / 2, y + 11 * low, x + w / 2, y + 19 * low);
			g.draw(line);
			OrganizationChartBean first = current.getChildren().get(0);
			OrganizationChartBean last = current.getChildren().get(current.getChildren().size() - 1);
			// The bar joins the box centres of the first and last child, since each box centre is
			// x + weidth/2 + low.
			line.setLine(first.x + first.weidth / 2 + 1 * low, y + 19 * low, last.x + last.weidth / 2 + 1 * low,
				y + 19 * low);
			g.draw(line);
		}
		for (OrganizationChartBean child : current.getChildren()) {
			drawOrganizationChart(child, g, low);
		}
	}
}
