/*
 * Delivers the top-level vehicle-tree nodes to a callback, building the tree from SouceModel's
 * teams and vehicles only when no cached tree exists.
 */
package com.galravio.vehcile;

import android.content.Context;

import com.galravio.adapter.TreeNode;
import com.galravio.model.SouceModel;
import com.galravio.vehcile.data.VehcileData;

/**
 * 载入车辆树的顶层，缓存到SouceModel.vehcileRootList
 */
public class VehListLoadCallback {
	Context context;
	SouceModel souceModel;

	public interface VehListInterface {
		void callBack(TreeNode node);

		void callLoadOver();
	}

	public VehListLoadCallback(Context context) {
		this.context = context;
		souceModel = (SouceModel) context.getApplicationContext();
	}

	public void VehListLoad(VehListInterface callback) {
		if (souceModel.vehcileRootList == null)
			souceModel.vehcileRootList = new VehcileData(context, souceModel.TeamSet, souceModel.GetVehSet()).getTeamNode();
		for (TreeNode node : souceModel.vehcileRootList)
			callback.callBack(node);
		// All calls run synchronously on the calling thread; callLoadOver follows the last node,
		// even when there are none.
		callback.callLoadOver();
	}
}
