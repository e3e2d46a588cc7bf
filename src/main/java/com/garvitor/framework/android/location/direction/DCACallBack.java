/*
 * Callback interface whose one method is handed the loaded list of GDirection results.
 */
package com.garvitor.framework.android.location.direction;

import com.garvitor.framework.android.location.direction.model.GDirection;

import java.util.List;

public interface DCACallBack {

	public void onDirectionLoaded(List<GDirection> directionModel);
}
