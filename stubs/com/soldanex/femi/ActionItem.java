// Stand-in for the outside quick-action library's ActionItem, which no registry serves: one entry
// of a QuickAction, with the title and icon the app's screens give it.
package com.soldanex.femi;

import android.graphics.drawable.Drawable;

public class ActionItem {
	String title;
	Drawable icon;

	public void setTitle(String title) {
		this.title = title;
	}

	public void setIcon(Drawable icon) {
		this.icon = icon;
	}
}
