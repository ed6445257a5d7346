/*
 * A vehicle tree node wraps either a single vehicle or a vehicle team, chosen by the constructor,
 * and links to its parent and to two child lists.
 */
package com.galravio.adapter;

import com.galravio.model.center.Position_Center;
import com.galravio.vehcile.bean.Vehcile;
import com.galravio.vehcile.bean.VehcileTeam;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 车辆树的节点：车组或车辆
 */
public class TreeNode implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * True only for nodes made with the team constructor.
	 */
	public boolean isTeam;
	/** 车辆最新位置 */
	public Position_Center pc;
	Vehcile vehcile;
	VehcileTeam vehcileTeam;
	/**
	 * Not set by either constructor; callers assign it through setParent.
	 */
	TreeNode parent;
	/** 下级车组 */
	List<TreeNode> children = new ArrayList<TreeNode>();
	/** 车组的车辆 */
	List<TreeNode> teamList = new ArrayList<TreeNode>();

	public TreeNode(Vehcile vehcile) {
		this.vehcile = vehcile;
	}

	public TreeNode(VehcileTeam vehcileTeam) {
		this.vehcileTeam = vehcileTeam;
		isTeam = true;
	}

	public Position_Center getPc() {
		return pc;
	}

	public Vehcile getVehcile() {
		return vehcile;
	}

	public VehcileTeam getVehcileTeam() {
		return vehcileTeam;
	}

	public TreeNode getParent() {
		return parent;
	}

	public void setParent(TreeNode parent) {
		this.parent = parent;
	}

	/**
	 * Returns the live list, not a copy, so adding to it changes this node.
	 */
	public List<TreeNode> getChildren() {
		return children;
	}

	public List<TreeNode> getTeamList() {
		return teamList;
	}
}
