package com.norrito.platform;

import java.awt.Font;
import java.awt.font.FontRenderContext;
import java.awt.font.TextLayout;
import java.util.ArrayList;
import java.util.List;

/**
 * 绘制组织机构图的辅助类
 * 
 */
public class OrganizationChartBean {
	
	/**
	 * Static layout results shared by every chart, so organizationChart draws one chart at a time;
	 * it zeroes width and height after each drawing because height only ever grows.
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
	 * Nodes grouped by depth. Rebuilt by each initUnitSize call, cleared at its start and end.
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
		// A chart that failed leaves floor and height filled, so both start anew.
		floor.clear();
		height = 0;
		// Level 0 holds only the root.
		floor.add(new ArrayList<OrganizationChartBean>());
		floor.get(0).add(root);
		initFloor(floor);
		maxUnitSize(root);
		// Every slot is final only now, so each text is centred in its slot, offset by the slots
		// to its left on its level.
		for (List<OrganizationChartBean> level : floor)
			for (OrganizationChartBean current : level)
				current.x = floorUnitSize(current) + (current.leng - current.weidth) / 2 + font.getSize();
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
		// A slot is the sum of its children's slots, and at least the text width plus two font sizes.
		if (current.leng < current.weidth + font.getSize() * 2)
			widen(current, current.weidth + font.getSize() * 2 - current.leng);
		if (current.parent != null) {
			current.parent.leng += current.leng;
		}
	}
	
	/**
	 * Widens a slot, and gives the extra to its first and last child, so the level below still
	 * fills it and the sub-units stay under it.
	 */
	private static void widen(OrganizationChartBean current, int extra) {
		current.leng += extra;
		if (!current.children.isEmpty()) {
			widen(current.children.get(0), extra / 2);
			widen(current.children.get(current.children.size() - 1), extra - extra / 2);
		}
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
					// A leaf stands again in every deeper level, so its column, however wide, stays
					// reserved below it.
					floor.get(i + 1).add(current);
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
