package com.norrito.platform;

import java.awt.Font;
import java.awt.font.FontRenderContext;
import java.awt.font.TextLayout;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 绘制组织机构图的辅助类
 * 
 */
public class OrganizationChartBean {
	
	/**
	 * Static layout results shared by every chart; organizationChart zeroes width and height after
	 * each drawing because height only ever grows.
	 */
	public static int width = 0;
	public static int height = 0;
	
	public int x;
	public int y;
	
	public  int weidth;
	private  int leng;
	
	private  String display;
	private  OrganizationChartBean parent;
	private  List<OrganizationChartBean> children = new ArrayList<OrganizationChartBean>();
	
	private  static Font font;
	/**
	 * Nodes grouped by depth. Rebuilt by each initUnitSize call and cleared at its end.
	 */
	private  static List<List<OrganizationChartBean>> floor = new ArrayList<List<OrganizationChartBean>>();
	
	public OrganizationChartBean(String display) {
		this.display = display;
	}

	public String getDisplay() {
		return display;
	}
	
	public void setDisplay(String display) {
		this.display = display;
	}
	
	/**
	 * 获取父亲
	 * 
	 * @return
	 */
	public OrganizationChartBean getParent() {
		return parent;
	}
	
	/**
	 * 设置父亲
	 * 
	 */
	public void setParent(OrganizationChartBean parent) {
		this.parent = parent;
	}

	/**
	 * 获取子节点
	 * 
	 * @return
	 */
	public List<OrganizationChartBean> getChildren() {
		return children;
	}

	public void addChild(OrganizationChartBean child) {
		child.parent = this;
		this.children.add(child);
	}

	public void removeChild(OrganizationChartBean child) {
		this.children.remove(child);
	}

	/**
	 * 初始化单元格大小，绘制的主要算法
	 * @param root
	 */
	public static void initUnitSize(OrganizationChartBean root, Font chartFont) {
		font = chartFont;
		// Level 0 holds only the root.
		floor.add(new ArrayList<OrganizationChartBean>());
		floor.get(0).add(root);
		initFloor(floor);
		maxUnitSize(root);
		// The root's leng spans all leaves, plus one font size of margin.
		width = root.leng + font.getSize();
		floor.clear();
	}
	
	private static void maxUnitSize(OrganizationChartBean current) {
		current.weidth = (int) new TextLayout(current.display, font, new FontRenderContext(null, false, false))
			.getBounds().getWidth();
		// y and leng are set anew, so a tree can be laid out again. The -1 keeps y/3/size
		// equal to the depth: size 12 gives root 35 and child 71, which are levels 0 and 1.
		current.y = (current.parent == null ? -1 : current.parent.y) + font.getSize() * 3;
		current.leng = 0;
		if (current.y > height)
			height = current.y + font.getSize() * 2;
		for (OrganizationChartBean child : current.getChildren()) {
			maxUnitSize(child);
		}
		if (current.parent != null) {
			// A parent's leng is the sum of its children's slots, and each slot is at least the
			// text width plus two font sizes.
			current.parent.leng += Math.max(current.leng, current.weidth + font.getSize() * 2);
		}
		if (current.children.isEmpty()) {
			current.leng = current.weidth + font.getSize() * 2;
		}
		// Centres the text in its slot, offset by the slots to its left on this level.
		current.x = floorUnitSize(current) + (current.leng - current.weidth) / 2 + font.getSize();
	}
	
	private static int floorUnitSize(OrganizationChartBean current) {
		int leng = 0;
		// Sums the slots to the left of this node on its level.
		for (OrganizationChartBean temp : floor.get(current.y / 3 / font.getSize())) {
			if (current == temp)
				break;
			leng += temp.leng;
		}
		return leng;
	}
	
	/**
	 * 初始化每层的结构
	 * @param floor
	 */
	private static void initFloor(List<List<OrganizationChartBean>> floor) {
		
		for (int i = 0 ; ; i++) {
			floor.add(new ArrayList<OrganizationChartBean>());
			boolean flag = true;
			for (OrganizationChartBean current : floor.get(i)) {
				if(current.getChildren().isEmpty()) {
					// A leaf is copied into every deeper level with the same leng, so its column
					// stays reserved below it.
					OrganizationChartBean virtual = new OrganizationChartBean(current.getDisplay());
					virtual.leng = (int) (new TextLayout(current.display, font, new FontRenderContext(null, false, false))
						.getBounds().getWidth() + font.getSize() * 2);
					floor.get(i + 1).add(virtual);
				}else {
					flag = false;
					floor.get(i + 1).addAll(current.getChildren());
				}
			}
			// Stops once a whole level has no children. That last level then holds only copies.
			if (flag)
				break;
		}
	}
}
