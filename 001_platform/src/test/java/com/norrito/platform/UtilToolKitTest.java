/*
 * Tests two drawing helpers of UtilToolKit. chickingCode writes a text as a multi-frame GIF.
 * organizationChart lays out a tree of OrganizationChartBean nodes, writes the picture to a stream
 * and returns its size as a string. The layout is read back from each node's x, y and weidth
 * fields and checked for fit, overlap and placement under parents. Further tests show that a
 * failed layout leaves no trace in the next chart, and that charts drawn on several threads at
 * once match charts drawn alone.
 */
package com.norrito.platform;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

import org.junit.Test;

public class UtilToolKitTest {

	@Test
	public void captchaIsAnAnimatedGifOfFiveFrames() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// For the four-character text and height 30, the GIF must hold 5 frames, and the first
		// frame must be 123 pixels wide and 30 high.
		UtilToolKit.chickingCode("AB7K", out, 30);
		ImageReader reader = ImageIO.getImageReadersByFormatName("gif").next();
		try (ImageInputStream in = ImageIO.createImageInputStream(new ByteArrayInputStream(out.toByteArray()))) {
			reader.setInput(in);
			// Passing true lets the reader scan the whole stream to count frames, instead of
			// returning -1 while the count is still unknown.
			assertEquals(5, reader.getNumImages(true));
			assertEquals(123, reader.getWidth(0));
			assertEquals(30, reader.getHeight(0));
		}
	}

	/**
	 * Attaches the new node to parent unless parent is null, and returns it so that calls nest, as
	 * in node(node(root, a), b).
	 */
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

		// A null stream still yields the size, and it must equal the size returned when the chart
		// is really drawn.
		String size = UtilToolKit.organizationChart(root, null, 20, "Arial");
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		assertEquals(size, UtilToolKit.organizationChart(root, out, 20, "Arial"));
		BufferedImage img = ImageIO.read(new ByteArrayInputStream(out.toByteArray()));
		assertEquals("{width:" + img.getWidth() + ",height:" + img.getHeight() + "}", size);
		// the two "Sales" nodes stand apart, under their own parents
		assertEquals(eastSales.y, westSales.y);
		assertTrue(eastSales.x + eastSales.weidth < westSales.x);
	}

	private static byte[] chart(OrganizationChartBean root) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		UtilToolKit.organizationChart(root, out, 16, "Arial");
		return out.toByteArray();
	}

	private static void collect(OrganizationChartBean node, List<OrganizationChartBean> all) {
		all.add(node);
		for (OrganizationChartBean child : node.getChildren()) collect(child, all);
	}

	@Test
	public void organizationChartKeepsWideNamesInsideAndChildrenUnderTheirParent() throws Exception {
		OrganizationChartBean root = node(null, "Board");
		node(node(root, "Research and Development"), "Lab");
		OrganizationChartBean finance = node(root, "Finance");
		node(finance, "Audit");
		node(finance, "Tax");
		node(node(root, "Human Resources"), "Payroll");
		BufferedImage img = ImageIO.read(new ByteArrayInputStream(chart(root)));
		// low is a margin of 1.6 pixels: each box, widened by low on the left and 3*low on the
		// right, must lie inside the image.
		double low = 1.6;
		List<OrganizationChartBean> all = new ArrayList<OrganizationChartBean>();
		collect(root, all);
		for (OrganizationChartBean a : all) {
			assertTrue(a.getDisplay(), a.x - low >= 0 && a.x + a.weidth + 3 * low <= img.getWidth());
			assertTrue(a.getDisplay(), a.y + 2 * low <= img.getHeight());
			// Boxes in one row must keep their padded extents apart: a box at x 10 with weidth 50
			// ends at 64.8, so a neighbour to its right must start after 66.4.
			for (OrganizationChartBean b : all)
				assertTrue(a.getDisplay() + " / " + b.getDisplay(), a == b || a.y != b.y
					|| a.x + a.weidth + 3 * low < b.x - low || b.x + b.weidth + 3 * low < a.x - low);
			if (a.getChildren().isEmpty()) continue;
			OrganizationChartBean first = a.getChildren().get(0);
			OrganizationChartBean last = a.getChildren().get(a.getChildren().size() - 1);
			// the parent's line meets the bar, and its children stand between its neighbours' children
			assertTrue(a.getDisplay(), first.x + first.weidth / 2 <= a.x + a.weidth / 2
				&& a.x + a.weidth / 2 <= last.x + last.weidth / 2);
			// Cousins in the children's row must keep their parents' order, so that one parent's
			// children don't fall between another parent's children.
			for (OrganizationChartBean other : all)
				if (other.y == first.y && other.getParent() != a && other.getParent().y == a.y)
					assertTrue(other.getDisplay(), other.getParent().x < a.x == other.x < first.x);
		}
	}

	@Test
	public void organizationChartAfterAFailedOneIsAsIfItHadNotBeenMade() throws Exception {
		OrganizationChartBean good = node(null, "Board");
		node(node(good, "East"), "Sales");
		byte[] before = chart(good);
		OrganizationChartBean bad = node(null, "A");
		// The deepest node has empty display text, which organizationChart must reject with
		// IllegalArgumentException.
		node(node(node(node(bad, "B"), "C"), "D"), "");
		try {
			chart(bad);
			fail("an empty text cannot be laid out");
		} catch (IllegalArgumentException expected) {
		}
		// Equal bytes show that the failed run left nothing behind that changes the next chart.
		assertArrayEquals(before, chart(good));
	}

	@Test
	public void organizationChartsDrawnAtOnceEachGetTheirOwnLayout() throws Exception {
		OrganizationChartBean small = node(null, "Board");
		node(small, "East");
		OrganizationChartBean large = node(null, "Headquarters");
		node(node(node(large, "Research and Development"), "Lab"), "Bench");
		node(node(large, "Finance"), "Audit");
		byte[] smallChart = chart(small), largeChart = chart(large);
		ExecutorService pool = Executors.newFixedThreadPool(2);
		try {
			List<Future<byte[]>> charts = new ArrayList<Future<byte[]>>();
			// Two threads run 40 small and 40 large charts at once; even indexes hold the small
			// futures and odd indexes the large ones, as the check loop expects.
			for (int i = 0; i < 40; i++) {
				charts.add(pool.submit(() -> chart(small)));
				charts.add(pool.submit(() -> chart(large)));
			}
			for (int i = 0; i < charts.size(); i += 2) {
				assertArrayEquals(smallChart, charts.get(i).get());
				assertArrayEquals(largeChart, charts.get(i + 1).get());
			}
		} finally {
			pool.shutdown();
		}
	}
}
