/*
 * Marker interface without methods; its only member is a descriptive string constant.
 */
package com.norrito.platform.common;

/**
 * <p><b>属性接口，当实体需要具有属性时，必须实现该接口</b></p>
 * <blockquote><pre>
 * 1. 实现该接口的所有类都具有属性
 * </pre></blockquote><p>
 */
public interface WithProperty {
	public static final String message = "实现该接口的所有类都具有属性";
}
