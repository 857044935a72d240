/*
 * Keeps a process-wide static registry that maps page ids to live activities, so pages can be
 * closed later by id. removeActivitiesByIds finishes each registered activity and then drops its
 * entry.
 */
package com.garrivo.jsmodel.plugins;

import android.text.TextUtils;

import com.android.travelorange.BaseActivity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MNActivityCollector {
	
	// 页面Id和activity对应关系
	public static Map<String, BaseActivity> activitys = new HashMap<String, BaseActivity>();

	// 添加页面
	public static void addActivity(String pageId, BaseActivity activity) {
		activitys.put( pageId, activity);
	}

	// 删除页面
	public static void removeActivity(String pageId) {
		activitys.remove( pageId);
	}

	// 删除页面列表(多个)
	public static void removeActivitiesByIds(List<String> pageIds) {
		
		if (pageIds == null) return;
		for (int i = 0; i < pageIds.size(); i++) {
			String pageId = pageIds.get(i);
			// An id with no entry is not finished, but a non-empty one still goes through removal.
			if (activitys.containsKey(pageId)) {
				activitys.get(pageId).finish();
			}
			if (!TextUtils.isEmpty(pageId)) {
				removeActivity(pageId);
			}
		}
	}
}
