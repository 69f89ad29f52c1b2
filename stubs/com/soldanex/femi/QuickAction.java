// Stand-in for the outside quick-action library's QuickAction, which no registry serves. show()
// hands on to the framework's PopupMenu anchored at the tapped view: one item per ActionItem, in
// the order added, and a click tells the listener that item's position.
package com.soldanex.femi;

import android.content.Context;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import java.util.ArrayList;
import java.util.List;

public class QuickAction {

	public interface OnActionItemClickListener {
		void onItemClick(QuickAction source, int pos, int actionId);
	}

	private final Context context;
	private final List<ActionItem> items = new ArrayList<ActionItem>();
	private OnActionItemClickListener listener;

	public QuickAction(Context context) {
		this.context = context;
	}

	public void addActionItem(ActionItem item) {
		items.add(item);
	}

	public void setOnActionItemClickListener(OnActionItemClickListener listener) {
		this.listener = listener;
	}

	public void show(View anchor) {
		PopupMenu popup = new PopupMenu(context, anchor);
		for (int pos = 0; pos < items.size(); pos++) {
			ActionItem item = items.get(pos);
			popup.getMenu().add(Menu.NONE, pos, pos, item.title).setIcon(item.icon);
		}
		popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
			public boolean onMenuItemClick(MenuItem menuItem) {
				if (listener != null) {
					listener.onItemClick(QuickAction.this, menuItem.getItemId(), menuItem.getItemId());
				}
				return true;
			}
		});
		popup.show();
	}
}
