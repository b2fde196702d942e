/*
 * Holds one EIP menu: its order number, icon, external-link text and its item beans, with display
 * text inherited from GlobalizationBean. Items are looked up and removed by uuid.
 */
package com.norrito.platform.eip;

import com.norrito.platform.globalization.GlobalizationBean;

import java.util.ArrayList;
import java.util.List;

public class EipMenuBean extends GlobalizationBean {
	private static final long serialVersionUID = 1L;

	private int sno;
	private String icon;
	private String externalLinks;
	private List<EipItemBean> items = new ArrayList<EipItemBean>();

	public int getSno() {
		return sno;
	}

	public void setSno(int sno) {
		this.sno = sno;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public List<EipItemBean> getItems() {
		return items;
	}

	/**
	 * Scans the list in order and returns the first item whose uuid equals the argument, or null.
	 * A null uuid argument throws NullPointerException.
	 */
	public EipItemBean getItem(String uuid) {
		for (EipItemBean temp : items) {
			if (uuid.equals(temp.getUuid())) {
				return temp;
			}
		}
		return null;
	}

	public void setItems(List<EipItemBean> items) {
		this.items = items;
	}

	public void addItem(EipItemBean item) {
		this.items.add(item);
	}

	public void delItem(EipItemBean item) {
		// Removes every item whose uuid is non-null and matches, so an item lacking a uuid is
		// never removed.
		this.items.removeIf(temp -> temp.getUuid() != null && temp.getUuid().equals(item.getUuid()));
	}

	public String getExternalLinks() {
		return externalLinks;
	}

	public void setExternalLinks(String externalLinks) {
		this.externalLinks = externalLinks;
	}

}
