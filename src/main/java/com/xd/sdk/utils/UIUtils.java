/*
 * Static helpers for launcher shortcuts, activity starts and exits with a fade transition, alert
 * dialogs, toasts, the soft keyboard, password visibility and a network-settings prompt. Two
 * static fields hold shared state: one toast object is reused by every showToast call, and the
 * tracked network dialog keeps that prompt from stacking. Each activity start or finish goes
 * through activityTransitionAnim, which applies the fade only when the caller is an Activity. The
 * toast and keyboard helpers use BaseApplication.getContext() rather than a caller's context,
 * except for the private showToast overloads.
 */
package com.xd.sdk.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.provider.Settings;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Toast;

import com.xd.sdk.BaseApplication;

/**
 * 通用化UI工具类<br>
 * <p>
 * Toast|Alert<br>
 * Intent<br>
 * SystemService<br>
 * </p>
 */
public class UIUtils {

    /**
     * Non-null while a dialog built by showNetworkSettingDialog is tracked. Every button handler
     * resets it to null, so a later call can show a new prompt. The dialog is not cancelable, so
     * only the buttons clear it.
     */
    private static AlertDialog mNetworkSettingAlertDialog;

    /**
     * One toast is reused so that a new message replaces the text on screen instead of queuing
     * behind the last one. It is set back to null when creating or showing fails, so the next call
     * builds a fresh toast.
     */
    private static Toast mToast;

    /**
     * 检查是否已经存在桌面快捷按钮
     */
    public static boolean hasShortcut(Context context, String appName) {
        // Queries the launcher's favorites provider for rows whose title equals appName. Any
        // matching row counts as an existing shortcut, and a null cursor (no such provider) gives
        // false.
        boolean isInstallShortcut = false;
        // 读取手机数据库，判断是否已如果存在快捷方式
        final String uriStr;
        // 桌面自定义
        uriStr = "content://com.android.launcher.settings/favorites?notify=true";
        final Uri CONTENT_URI = Uri.parse(uriStr);
        final Cursor c = context.getContentResolver().query(
                CONTENT_URI,
                new String[]{"title", "iconResource"},
                "title=?",
                new String[]{appName}, null);
        if (c != null && c.getCount() > 0) {
            isInstallShortcut = true;
        }
        // The cursor is closed whether or not it held rows.
        if (c != null) {
            c.close();
        }
        return isInstallShortcut;
    }

    // 添加桌面快捷方式
    public static void addShortcut(Context context, String appName, int icon,
                                   Class<?> className) {
        // 创建快捷方式的Intent
        Intent shortcut = new Intent(
                "com.android.launcher.action.INSTALL_SHORTCUT");
        // 不允许重复创建
        shortcut.putExtra("duplicate", false);
        // The duplicate extra asks the launcher not to add a second icon with the same name. The
        // broadcast reports nothing back, so callers cannot tell whether the shortcut was made.
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, appName);
        // 设置快捷方式ICON
        Intent.ShortcutIconResource iconRes;
        iconRes = Intent.ShortcutIconResource.fromContext(context,
                icon);

        shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconRes);
        // 设置点击快捷方式后对应启动的类
        Intent mainIntent = new Intent(Intent.ACTION_MAIN);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        // The target is the caller's own package plus className's name, so className must be an
        // activity declared in this application.
        mainIntent.setComponent(new ComponentName(context.getPackageName(),
                className.getName()));

        shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, mainIntent);
        context.sendBroadcast(shortcut);
    }

    // 检查是否已经存在桌面快捷按钮

    public static boolean hasShortcut(Context context, int appName) {
        // Resolves the string resource and checks for a shortcut with that title.
        return hasShortcut(context, context.getString(appName));
    }

    public static void show(Context from, Class<?> act) {
        Intent intent = new Intent(from, act);
        // NEW_TASK lets this start from a non-Activity context, and SINGLE_TOP reuses the activity
        // if it is already on top. setFlags replaces any flags set earlier.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        from.startActivity(intent);
        if (from instanceof Activity) {
            activityTransitionAnim((Activity) from);
        }
    }

    public static void startActivityForResult(Activity activity,
                                              Intent intent, int requestCode) {
        activity.startActivityForResult(intent, requestCode);
        activityTransitionAnim(activity);
    }

    private static void activityTransitionAnim(Activity activity, int enter, int exit) {
        // overridePendingTransition is an Activity method that appeared at API level ECLAIR. The
        // transition is skipped when the activity is null or the version check fails.
        if (activity != null && DeviceUtils.checkSDKVersion(Build.VERSION_CODES.ECLAIR)) {
            activity.overridePendingTransition(enter, exit);
        }
    }

    public static void exit(Activity activity) {
        // The transition override must come right after finish so the closing animation is the
        // fade.
        activity.finish();
        activityTransitionAnim(activity);
    }

    public static void activityTransitionAnim(Activity activity) {
        activityTransitionAnim(activity, android.R.anim.fade_in,
                android.R.anim.fade_out);

    }

    /**
     * Unlike the other show overloads, this adds no flags, so the intent's flags are entirely the
     * caller's.
     */
    public static void show(Context context, Intent intent) {
        context.startActivity(intent);
        if (context instanceof Activity) {
            activityTransitionAnim((Activity) context);
        }
    }

    public static void show(Context context, Class<?> cls,
                            Intent intent) {
        // setClass overwrites any component already on the intent, and setFlags drops any flags
        // the caller had set.
        intent.setClass(context, cls);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
        if (context instanceof Activity) {
            activityTransitionAnim((Activity) context);
        }
    }

    public static void alert(Context context, String message) {
        // The button has no listener, so a click only dismisses the dialog.
        new AlertDialog.Builder(context).setMessage(message)
                .setPositiveButton("确定", null).show();
    }

    public static void alert(Context context, int message) {
        new AlertDialog.Builder(context).setMessage(message)
                .setPositiveButton("确定", null).show();
    }

    public static void alert(Context context, String message, String yesString,
                             DialogInterface.OnClickListener listener) {
        new AlertDialog.Builder(context).setMessage(message)
                .setPositiveButton(yesString, listener).show();
    }

    public static void alert(Context context, String message,
                             String yesString, String noString,
                             DialogInterface.OnClickListener listener,
                             DialogInterface.OnCancelListener listener4Cancel) {
        // The same listener handles both buttons and must tell them apart by its which argument.
        // The cancel listener fires when the dialog is cancelled, for example with the back key.
        new AlertDialog.Builder(context).setMessage(message)
                .setPositiveButton(yesString, listener)
                .setNegativeButton(noString, listener)
                .setOnCancelListener(listener4Cancel).show();
    }

    private static void showToast(final Context context, final String text) {
        // Nothing is shown when StringUtils.isStringEmpty reports the text empty. The context is
        // used only when the toast is first created; later calls only change its text.
        if (!StringUtils.isStringEmpty(text)) {
            try {
                if (mToast == null) {
                    mToast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
                } else {
                    mToast.setText(text);
                }
                mToast.show();
            } catch (Exception e) {
                mToast = null;
            }
        }
    }

    /**
     * Hides the toast but keeps the instance, so the next showToast reuses it.
     */
    public static void cancelToast() {
        if (mToast != null) {
            mToast.cancel();
        }
    }

    /**
     * 显示文本的 Toast 消息
     */
    public static void showToast(final String text) {
        showToast(BaseApplication.getContext(), text);
    }

    /**
     * 显示文本的 Toast 消息
     */
    public static void showToast(final int resId) {
        showToast(BaseApplication.getContext(), resId);
    }

    /**
     * Unlike the text overload, this runs no emptiness check.
     */
    private static void showToast(final Context context, final int resId) {
        try {
            if (mToast == null) {
                mToast = Toast.makeText(context, resId, Toast.LENGTH_SHORT);
            } else {
                mToast.setText(resId);
            }
            mToast.show();
        } catch (Exception e) {
            mToast = null;
        }
    }

    /**
     * Flag 0 hides the keyboard unconditionally. Any exception, such as a missing service, is
     * swallowed.
     */
    public static void hideInput(IBinder token) {
        try {
            InputMethodManager imm = (InputMethodManager) BaseApplication
                    .getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(token, 0);
        } catch (Exception e) {

        }
    }

    public static void showInput(View view) {
        // The view takes focus first so the keyboard has a target. Nothing here is wrapped in try.
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) BaseApplication
                .getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, 0);

    }

    public static void showPassword(CheckBox cb, final EditText et) {
        // Only future changes are applied, so the field keeps its current masking until the box is
        // first toggled. Checked shows the text, and unchecked masks it.
        cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                UIUtils.showPassword(et, isChecked);
            }
        });
    }

    public static void showPassword(EditText et, boolean isShow) {
        if (isShow) {
            // HideReturnsTransformationMethod shows characters as typed and only hides line
            // breaks, while PasswordTransformationMethod masks them.
            et.setTransformationMethod(HideReturnsTransformationMethod
                    .getInstance());
        } else {
            et.setTransformationMethod(PasswordTransformationMethod
                    .getInstance());
        }
    }

    public static void showNetworkSettingDialog(final Context context,
                                                String message,
                                                final Runnable refresh) {
        // Returns without doing anything if context or message is null, or if a prompt is already
        // tracked.
        if (context != null && message != null
                && mNetworkSettingAlertDialog == null) {
            try {
                AlertDialog.Builder builder = new AlertDialog.Builder(context)
                        .setMessage(message)
                        .setCancelable(false)
                        .setPositiveButton("设置", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(
                                    final DialogInterface dialog,
                                    final int id) {
                                // The field is cleared before the settings screen starts, so a
                                // prompt can appear again on return.
                                mNetworkSettingAlertDialog = null;
                                Intent intent;
                                // Above API 10 the public wireless settings action is used. Older
                                // versions open the settings component by its explicit class name.
                                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
                                    intent = new Intent(
                                            Settings.ACTION_WIRELESS_SETTINGS);
                                } else {
                                    intent = new Intent();
                                    ComponentName component = new ComponentName(
                                            "com.android.settings",
                                            "com.android.settings.WirelessSettings");
                                    intent.setComponent(component);
                                    intent.setAction(Intent.ACTION_VIEW);
                                }
                                context.startActivity(intent);
                            }
                        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(
                                    final DialogInterface dialog,
                                    final int id) {

                                mNetworkSettingAlertDialog = null;
                                dialog.cancel();
                            }
                        });
                // The retry button exists only when refresh is given. Because the field is cleared
                // first, refresh may call showNetworkSettingDialog again right away.
                if (refresh != null) {
                    builder.setNeutralButton("重试", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog,
                                            int which) {
                            mNetworkSettingAlertDialog = null;
                            dialog.cancel();
                            refresh.run();
                        }
                    });
                }
                mNetworkSettingAlertDialog = builder.create();
                // The system-alert window type lets the dialog show even when context is not an
                // Activity. Showing it needs the system alert window permission.
                mNetworkSettingAlertDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
                mNetworkSettingAlertDialog.show();
            } catch (final Exception e) {
                e.printStackTrace();
                // Any failure while building or showing leaves no prompt tracked, so the next call
                // tries again.
                mNetworkSettingAlertDialog = null;
            }
        }
    }

}
