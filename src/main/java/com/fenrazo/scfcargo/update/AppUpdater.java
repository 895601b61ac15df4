package com.fenrazo.scfcargo.update;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;

/**
 * 版本更新
 * <p>
 * Asks whether to update. "立即更新" opens the APK's url for download and closes the screen;
 * "以后再说" starts the screen again with the extra updateLater, which skips the version check
 * and goes on to login; "忽略该版本" also stores the version under "noUpdate", so it is not
 * offered again.
 */
public class AppUpdater {

    private final Activity activity;
    private final String url;
    private final String message;
    private final String version;

    public AppUpdater(Activity activity, String url, String message, String version) {
        this.activity = activity;
        this.url = url;
        this.message = message;
        this.version = version;
    }

    public void start() {
        new AlertDialog.Builder(activity)
                .setTitle("发现新版本" + version)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                        activity.finish();
                    }
                })
                .setNegativeButton("以后再说", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        continueLater();
                    }
                })
                .setNeutralButton("忽略该版本", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        activity.getSharedPreferences("noUpdate", Context.MODE_PRIVATE).edit()
                                .putString("noUpdate", version).commit();
                        continueLater();
                    }
                })
                .show();
    }

    private void continueLater() {
        Intent intent = new Intent(activity, activity.getClass());
        intent.putExtra("updateLater", true);
        activity.startActivity(intent);
        activity.finish();
    }
}
