/*
 * Builds the vehicle tree from flat team and vehicle sets by linking each team to its parent team
 * and each vehicle to its team. It can also search the tree for a vehicle's team.
 */
package com.galravio.vehcile.data;

import android.content.Context;

import com.galravio.adapter.TreeNode;
import com.galravio.vehcile.bean.Vehcile;
import com.galravio.vehcile.bean.VehcileTeam;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

/**
 * 功能：由车组与车辆数据生成车辆树<br>
 */
public class VehcileData {
	Context context;
	List<VehcileTeam> teamSet;
	Hashtable<String, Vehcile> vehSet;

	public VehcileData(Context context, List<VehcileTeam> teamSet, Hashtable<String, Vehcile> vehSet) {
		this.context = context;
		this.teamSet = teamSet;
		this.vehSet = vehSet;
	}

	/** 顶层节点：没有上级的车组，及不属于任何车组的车辆 */
	public List<TreeNode> getTeamNode() {
		List<TreeNode> roots = new ArrayList<TreeNode>();
		Map<Integer, TreeNode> teams = new HashMap<Integer, TreeNode>();
		// All team nodes are created before any linking, so a team may appear in the set before
		// its parent.
		for (VehcileTeam team : teamSet)
			teams.put(team.iTeamID, new TreeNode(team));
		// A team whose parent ID matches no team ID becomes a root.
		for (VehcileTeam team : teamSet)
			add(roots, teams.get(team.iParentID), teams.get(team.iTeamID), false);
		List<Vehcile> vehciles = new ArrayList<Vehcile>(vehSet.values());
		// Vehicles are added in ascending id order, so each team's vehicle list ends up sorted by
		// id.
		Collections.sort(vehciles, new Comparator<Vehcile>() {
			@Override
			public int compare(Vehcile a, Vehcile b) {
				return a.id - b.id;
			}
		});
		for (Vehcile vehcile : vehciles)
			add(roots, teams.get(vehcile.iTeamID), new TreeNode(vehcile), true);
		return roots;
	}

	/**
	 * A node with no parent becomes a root; otherwise a sub-team goes to the parent's getChildren
	 * and a vehicle to its getTeamList.
	 */
	void add(List<TreeNode> roots, TreeNode parent, TreeNode node, boolean isVehcile) {
		if (parent == null) {
			roots.add(node);
		} else {
			node.setParent(parent);
			(isVehcile ? parent.getTeamList() : parent.getChildren()).add(node);
		}
	}

	/** 在车辆树中找到车辆所在的车组，设为其上级 */
	public TreeNode setVehTeam(List<TreeNode> teamNodes, TreeNode node) {
		for (TreeNode team : teamNodes) {
			if (!team.isTeam)
				continue;
			if (team.getVehcileTeam().iTeamID == node.getVehcile().iTeamID) {
				node.setParent(team);
				return node;
			}
			// The recursive result is not used; a match deeper down sets the parent, and the loop
			// goes on through later siblings.
			setVehTeam(team.getChildren(), node);
		}
		return node;
	}
}
