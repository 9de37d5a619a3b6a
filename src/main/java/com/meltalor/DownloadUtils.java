/*
 * Downloads an installer package through the system DownloadManager and opens the installer when
 * it finishes. The constructor enqueues the request into the public Downloads folder, keeps the
 * returned id and registers the receiver for download-complete broadcasts. The receiver ignores
 * every other download, unregisters itself on the matching one and starts an install view for the
 * file's content Uri.
 */
package com.meltalor;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Environment;

/**
 * 用系统 DownloadManager 下载更新包到 Downloads，下载完成后打开安装界面
 */
public class DownloadUtils {
    private final Context context;
    private final DownloadManager downloadManager;
    private final long downloadId;

    public DownloadUtils(Context context, String url, String fileName) {
        this.context = context.getApplicationContext();
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setTitle(fileName);
        request.setMimeType("application/vnd.android.package-archive");
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
        downloadManager = (DownloadManager) this.context.getSystemService(Context.DOWNLOAD_SERVICE);
        downloadId = downloadManager.enqueue(request);
        // The receiver field is already set here, though declared below, because field
        // initializers run before the constructor body.
        this.context.registerReceiver(receiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context c, Intent intent) {
            if (intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1) != downloadId) {
                return;
            }
            // Unregistering comes before the Uri check, so a finished download with no file still
            // stops the listening.
            context.unregisterReceiver(this);
            Uri apk = downloadManager.getUriForDownloadedFile(downloadId);
            if (apk == null) {
                return;
            }
            Intent install = new Intent(Intent.ACTION_VIEW);
            install.setDataAndType(apk, "application/vnd.android.package-archive");
            // NEW_TASK is required because an application context starts the activity; the read
            // grant lets the installer open the content Uri.
            install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            context.startActivity(install);
        }
    };
}
