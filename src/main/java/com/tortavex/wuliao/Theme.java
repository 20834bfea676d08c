/*
 * Wraps a Context whose resources supply themed values. create builds it from another installed
 * package's context when a name other than "default" is given, and otherwise from the caller's
 * context.
 */
package com.tortavex.wuliao;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;

public class Theme {
    private Context mContext;

    public static Theme create(Context context, String pkgName) {
        if (pkgName != null && !pkgName.equals("default")) {
            Context themeContext;
            try {
                // A missing package is printed and falls through to the caller's context, so
                // create never returns null.
                themeContext = context.createPackageContext(pkgName,
                        Context.CONTEXT_IGNORE_SECURITY);
                return new Theme(themeContext);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }

        return new Theme(context);
    }

    public Theme(Context context) {
        mContext = context;
    }

    public Resources getResources() {
        return mContext.getResources();
    }
}
