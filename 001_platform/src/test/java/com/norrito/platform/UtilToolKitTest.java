package com.norrito.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

import org.junit.Test;

public class UtilToolKitTest {

	@Test
	public void captchaIsAnAnimatedGifOfFiveFrames() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		UtilToolKit.chickingCode("AB7K", out, 30);
		ImageReader reader = ImageIO.getImageReadersByFormatName("gif").next();
		try (ImageInputStream in = ImageIO.createImageInputStream(new ByteArrayInputStream(out.toByteArray()))) {
			reader.setInput(in);
			assertEquals(5, reader.getNumImages(true));
			assertEquals(123, reader.getWidth(0));
			assertEquals(30, reader.getHeight(0));
		}
	}

	private static OrganizationChartBean node(OrganizationChartBean parent, String display) {
		OrganizationChartBean node = new OrganizationChartBean(display);
		if (parent != null) parent.addChild(node);
		return node;
	}

	@Test
	public void organizationChartSizeMatchesTheJpegAndCanBeDrawnAgain() throws Exception {
		OrganizationChartBean root = node(null, "Board");
		OrganizationChartBean east = node(root, "East");
		OrganizationChartBean west = node(root, "West");
		OrganizationChartBean eastSales = node(east, "Sales");
		OrganizationChartBean westSales = node(west, "Sales");
		node(west, "Support");

		String size = UtilToolKit.organizationChart(root, null, 20, "Arial");
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		assertEquals(size, UtilToolKit.organizationChart(root, out, 20, "Arial"));
		BufferedImage img = ImageIO.read(new ByteArrayInputStream(out.toByteArray()));
		assertEquals("{width:" + img.getWidth() + ",height:" + img.getHeight() + "}", size);
		// the two "Sales" nodes stand apart, under their own parents
		assertEquals(eastSales.y, westSales.y);
		assertTrue(eastSales.x + eastSales.weidth < westSales.x);
	}
}
