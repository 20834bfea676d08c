/*
 * Shows a list dialog with four actions for one list item and forwards the chosen action, with the
 * item's position, to an ItemLongClickActionHandler.
 */
package com.tortavex.wuliao.ui.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class ItemLongClickAction {
	
	/**
	 * One method per dialog entry; each receives the position passed to show.
	 */
	public static interface ItemLongClickActionHandler {
		public void share(int position);
		public void favorite(int position);
		public void like(int position);
		public void show(int position);
	}
	
	public static void show(final Context context,String title,final int selectedIndex,final ItemLongClickActionHandler longClickActionHandler) {
        AlertDialog.Builder aldialogBuilder = new AlertDialog.Builder(context);
        // A null title falls back to a default title.
        aldialogBuilder.setTitle(title==null?"无聊时刻功能":title);
        // The order of these labels must match the switch cases 0 to 3 below.
        CharSequence[] items = {"分享到微博","收藏","笑脸","查看详细"};
        aldialogBuilder.setItems(items, new DialogInterface.OnClickListener() {
        	
            @Override
            public void onClick(DialogInterface dialog,int which) {
 
                // Any index outside 0 to 3 is ignored.
                switch (which) {
                case 0:
                	longClickActionHandler.share(selectedIndex);
                    break;
                case 1:
                	longClickActionHandler.favorite(selectedIndex);
                    break;
                case 2:
                	longClickActionHandler.like(selectedIndex);
                	break;
                case 3:
                	longClickActionHandler.show(selectedIndex);
                	break;
                default:
                    break;
                }
            }
        });

        AlertDialog alert = aldialogBuilder.create();
        alert.show();
    }
}
