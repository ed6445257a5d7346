/*
 * Holds what the main grid shows for one cell: icon and name resource ids, optional info text,
 * warning style, and for report cells their type.
 */
package com.galravio.bean;

/**
 * 主界面的一个格子
 */
public class GridViewBean {
	public int img;
	public int text;
	/** 显示在名称下的信息，如车辆数 */
	public String info;
	/** 报警样式 */
	public boolean isWarn;
	/** 报表类型，-1为添加报表 */
	public int type;
	/** 用户添加的报表 */
	public boolean isBaoBiao;

	public GridViewBean(int img, int text) {
		this(img, text, null, false);
	}

	public GridViewBean(int img, int text, String info) {
		this(img, text, info, false);
	}

	public GridViewBean(int img, int text, String info, boolean isWarn) {
		this.img = img;
		this.text = text;
		this.info = info;
		this.isWarn = isWarn;
	}

	/**
	 * Report cells get no info text and no warning style.
	 */
	public GridViewBean(int img, int text, int type, boolean isBaoBiao) {
		this(img, text, null, false);
		this.type = type;
		this.isBaoBiao = isBaoBiao;
	}
}
