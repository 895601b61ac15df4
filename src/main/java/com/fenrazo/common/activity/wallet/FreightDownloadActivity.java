/*
 * Downloads an order's PDF over HTTP into a per-order folder under external storage, shows the
 * progress, and then lets the user open or share the file. onCreate builds the target path from
 * the intent extras. If a non-empty file is already there, it reuses that file; otherwise the open
 * and share buttons stay disabled. Tapping the image starts one background thread that streams the
 * body to disk, updates progressPercent, and posts message 1 (progress) or 2 (finished) to a
 * weakly bound Handler, which updates the views on the main thread. pdfFile is shared between that
 * thread and the open and share actions.
 */
package com.fenrazo.common.activity.wallet;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.fenrazo.common.BaseActivity;
import com.fenrazo.common.R;
import com.fenrazo.log.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;

public class FreightDownloadActivity extends BaseActivity implements View.OnClickListener {
    private ProgressBar progressBar;

    private String url;

    private String fileName = "";
    /**
     * Root of all downloads; isInsideSaveDir compares every order path against the canonical form
     * of this directory.
     */
    private String saveDir = Environment.getExternalStorageDirectory()
            .getAbsolutePath() + "/Freight/download/order/";
    private String orderId;
    private String optCode;
    /**
     * Written by the download thread and read by the handler on message 1, as a whole percent.
     */
    private int progressPercent;

    private Thread downloadThread;
    /**
     * Checked after each chunk; once true, the copy loop stops before reading more.
     */
    private boolean stopped = false;

    final Activity activity = this;
    /**
     * Set in onCreate when a cached file exists, or by the download thread just before writing;
     * open and share both read it.
     */
    File pdfFile = null;

    ImageView downloadImage;

    TextView statusText;

    protected Button answerButton;
    protected Button shareButton;

    /**
     * Created during field initialisation on the main thread, so its messages run on the main
     * looper, where views may be touched.
     */
    private Handler handler = new FreightDownloadHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.scf_activity_proof_download);
        Intent intent = getIntent();
        orderId = intent.getStringExtra("orderId");
        optCode = intent.getStringExtra("optCode");
        String url = intent.getStringExtra("url");
        this.url = url;
        // For example, orderId "A1" and optCode "7" give "A1optCode7.pdf"; a missing extra appears
        // as "null" in the name.
        fileName = orderId + "optCode" + optCode + ".pdf";
        statusText = (TextView) findViewById(R.id.showText);
        answerButton = (Button) findViewById(R.id.btn_answer);
        shareButton = (Button) findViewById(R.id.btn_share);
        downloadImage = (ImageView) findViewById(R.id.download_img);
        answerButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        downloadImage.setOnClickListener(this);

        File file = new File(saveDir + orderId + "/" + fileName);
        // The containment check rejects an orderId such as one holding "../" that would resolve
        // outside saveDir, so such a file is never reused.
        if (isInsideSaveDir(file) && file.exists() && file.length() > 0) {
            downloadImage.setClickable(false);
            pdfFile = file;
            statusText.setText("下载成功！");
        } else {
            // These stay disabled until handler message 2 re-enables them.
            answerButton.setEnabled(false);
            shareButton.setEnabled(false);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        setTitleText("");
    }

    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.download_img) {
            // progressBar is looked up only here, and startDownload relies on it being set first.
            progressBar = (ProgressBar) findViewById(R.id.progress);
            progressBar.setVisibility(View.VISIBLE);
            startDownload();

        } else if (v.getId() == R.id.btn_answer) {
            openPDFInNative();

        } else if (v.getId() == R.id.btn_share) {
            sharePdf();
        }
    }

    /**
     * Being synchronized and checking isAlive keeps repeated taps from starting a second thread
     * while one is running.
     */
    protected synchronized void startDownload() {
        if (downloadThread != null && downloadThread.isAlive()) {
            return;
        }
        progressBar.setVisibility(View.VISIBLE);
        downloadThread = new Thread(downloadTask);
        downloadThread.start();
    }

    private Runnable downloadTask = new Runnable() {
        @Override
        public void run() {
            HttpURLConnection connection = null;
            InputStream input = null;
            FileOutputStream output = null;
            try {
                File orderDir = new File(saveDir + orderId + "/");
                File targetFile = new File(saveDir + orderId + "/" + fileName);
                // Both paths are validated before any network or disk work, and the IOException
                // takes the common error path below.
                if (!isInsideSaveDir(orderDir) || !isInsideSaveDir(targetFile)) {
                    throw new IOException("Invalid order path");
                }
                URL downloadUrl = new URL("http://api.shipping.example:80" + url);
                connection = (HttpURLConnection) downloadUrl.openConnection();
                connection.connect();
                // The total size from this header is the divisor for the percentage; a missing or
                // non-numeric value makes Integer.valueOf throw, which ends in showError.
                int max = Integer.valueOf(connection.getHeaderField("Content_Length"));

                input = connection.getInputStream();
                if (!orderDir.exists()) {
                    orderDir.mkdirs();
                }
                // Empties the order folder first, so only the freshly downloaded file remains in
                // it.
                clearDirectory(orderDir);
                // Assigned before writing so the catch block can delete a partly written file.
                pdfFile = targetFile;
                output = new FileOutputStream(pdfFile);

                byte[] buffer = new byte[1024];
                int count;
                int total = 0;
                do {
                    count = input.read(buffer);
                    total += count;
                    // For example, 512 bytes read of 2048 gives 0.25 * 100 = 25.
                    progressPercent = (int) ((((float) total) / max) * 100);
                    handler.sendEmptyMessage(1);
                    if (count > 0) {
                        output.write(buffer, 0, count);
                    } else {
                        // A non-positive count means the end of the stream, and message 2 switches
                        // the screen to its finished state.
                        handler.sendEmptyMessage(2);
                        break;
                    }
                } while (!stopped);
                output.close();
                input.close();
            } catch (Exception e) {
                e.printStackTrace();
                // Removes whatever was written, so onCreate will not later treat a partial file as
                // a finished download.
                if (pdfFile != null) {
                    pdfFile.delete();
                }
                showError(e.getMessage());
            } finally {
                // This covers the paths where an exception skipped the closes above; errors while
                // closing are ignored.
                try {
                    if (output != null) {
                        output.close();
                    }
                } catch (IOException ignore) {
                }
                try {
                    if (input != null) {
                        input.close();
                    }
                } catch (IOException ignore) {
                }
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }
    };

    /**
     * Called from the download thread, so the view and toast work is posted to the main thread.
     */
    private void showError(final String err) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                statusText.setText("下载失败！");
                Toast.makeText(FreightDownloadActivity.this, err, Toast.LENGTH_SHORT).show();
            }
        });


    }

    public void sharePdf() {
        try {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("application/pdf");
            intent.putExtra(Intent.EXTRA_SUBJECT, "Share");
            Uri u1 = Uri.fromFile(pdfFile);
            intent.putExtra(Intent.EXTRA_STREAM, u1);
            // The chooser lets the user pick which app receives the file as EXTRA_STREAM.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(Intent.createChooser(intent, getTitle()));
        } catch (Exception e) {
            Toast.makeText(activity, "文件分享失败", Toast.LENGTH_SHORT).show();
            e.printStackTrace();


        }
    }

    /**
     * Only ActivityNotFoundException is caught, which covers the case where no installed app
     * handles application/pdf.
     */
    public void openPDFInNative() {
        Logger.log("打开本地PDF文件");
        // Get the File location and file name.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri fileUri = Uri.fromFile(pdfFile);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // Set the URI and the MIME type for the Intent.
        intent.setDataAndType(fileUri, "application/pdf");

        // Start the Intent.
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, "文件打开失败", Toast.LENGTH_SHORT)
                    .show();
            Log.w("URLSpan", "Activity was not found for intent, " + intent.toString());
        }
    }

    private boolean isInsideSaveDir(File file) {
        try {
            // Canonical paths resolve ".." and links. Appending the separator means a sibling such
            // as "order2" is not accepted merely because it shares the "order" prefix.
            String base = new File(saveDir).getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            // If a path cannot be resolved, it counts as outside, so callers refuse it.
            return false;
        }
    }

    // Deletes everything inside the given directory, recursing into subdirectories.
    private void clearDirectory(File file) {
        // listFiles yields null for a non-directory or on an I/O error, and the loop then does
        // nothing.
        File[] list = file.listFiles();

        if (list != null) {
            for (File temp : list) {
                if (temp.isDirectory()) {
                    // Children go first because deleting a directory fails while it still has
                    // entries.
                    clearDirectory(temp);
                    try {
                        temp.delete();
                    } catch (Exception ignore) {
                    }
                } else {
                    if (temp.exists()) {
                        clearDirectory(temp);
                        try {
                            temp.delete();
                        } catch (Exception ignore) {
                        }
                    }
                }
            }
        }

    }

    /**
     * A static class with a weak reference, so queued messages do not keep a closed activity
     * alive; a message arriving after collection is dropped.
     */
    private static class FreightDownloadHandler extends Handler {
        WeakReference<FreightDownloadActivity> activityRef;

        public FreightDownloadHandler(FreightDownloadActivity activity) {
            activityRef = new WeakReference<FreightDownloadActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            FreightDownloadActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            switch (msg.what) {
                case 1:
                    activity.progressBar.setProgress(activity.progressPercent);
                    break;
                case 2:
                    activity.answerButton.setEnabled(true);
                    activity.shareButton.setEnabled(true);
                    activity.progressBar.setVisibility(View.INVISIBLE);
                    activity.statusText.setText("下载成功！");
                    // Matches the cached-file branch of onCreate, so a finished download is not
                    // started again by a tap.
                    activity.downloadImage.setClickable(false);
                    break;
            }
        }
    }
}
