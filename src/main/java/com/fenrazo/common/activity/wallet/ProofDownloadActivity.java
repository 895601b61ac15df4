/*
 * Downloads one accounting-voucher PDF for a record and opens it in an external viewer. onCreate
 * builds the file name from the user id, settle type and record id. If a non-empty copy already
 * exists in the record's folder, it enables the open button and makes the download image
 * unclickable. Tapping the image runs downloadTask on a worker thread, which streams the response
 * into a ".part" file, reports progress to DownloadHandler with message 1 and completion with
 * message 2, and renames the part file to its final name only after the stream ends. Errors reach
 * the screen through showError, and tapping open passes the file to a viewer through a file or
 * FileProvider URI.
 */
package com.fenrazo.common.activity.wallet;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.fenrazo.common.BaseActivity;
import com.fenrazo.common.GlobalApplication;
import com.fenrazo.common.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 记账凭证下载
 */
public class ProofDownloadActivity extends BaseActivity implements View.OnClickListener {


    protected Button openButton;

    ImageView downloadImage;

    TextView statusText;

    private ProgressBar progressBar;

    /**
     * Set in onCreate as "<userId>_<settleType>_<recordId>.pdf"; for user 7, type 2 and record 15
     * this gives "7_2_15.pdf" inside the "15/" folder under storageDir.
     */
    private String fileName = "";

    /**
     * Base folder; every path under it is built through resolveInStorageDir so that it cannot
     * leave this folder.
     */
    private String storageDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/fenrazo/download/proof/";

    /**
     * Percentage from 0 to 100, written by the worker thread and read by the handler on the main
     * thread.
     */
    private int progress;

    /**
     * Checked by the download loop after each write; when true the loop stops without setting
     * finished, so the part file is never renamed.
     */
    private boolean cancelled = false;

    final Activity activity = this;

    /**
     * Points at the final PDF; it is set when an existing copy is found or as soon as a download
     * begins, and the open button is enabled only once the file is complete.
     */
    File proofFile = null;

    private String recordId;

    private String settleType;


    private Thread downloadThread;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.scf_activity_proof_download);

        Intent intent = getIntent();
        recordId = intent.getStringExtra("id");
        settleType = intent.getStringExtra("settleType");
        fileName = GlobalApplication.getInstance().getUserData().getId() + "_" + settleType + "_" + recordId + ".pdf";

        statusText = (TextView) findViewById(R.id.showText);
        openButton = (Button) findViewById(R.id.btn_answer);
        downloadImage = (ImageView) findViewById(R.id.download_img);
        openButton.setOnClickListener(this);
        downloadImage.setOnClickListener(this);

        // A file of zero length counts as absent, so an empty leftover is downloaded again instead
        // of being opened.
        File tmpFile = resolveInStorageDir(recordId + "/" + fileName);
        if (tmpFile != null && tmpFile.exists() && tmpFile.length() > 0) {
            downloadImage.setClickable(false);
            proofFile = tmpFile;
            statusText.setText("下载成功！");
        } else
            openButton.setEnabled(false);
    }

    @Override
    protected void onStart() {
        super.onStart();
        setTitleText("记账凭证下载");
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        if (id == R.id.download_img) {
            // The progress bar is looked up here, and startDownload uses it right away, so
            // startDownload must not run before this lookup.
            progressBar = (ProgressBar) findViewById(R.id.progress);
            progressBar.setVisibility(View.VISIBLE);

            this.startDownload();
        } else if (id == R.id.btn_answer) {
            openFile(proofFile, activity);
        }
    }

    /**
     * Because the method is synchronized and checks isAlive, taps made while a download is running
     * are ignored instead of starting a second writer to the same files.
     */
    protected synchronized void startDownload() {
        if (downloadThread != null && downloadThread.isAlive()) {
            return;
        }
        progressBar.setVisibility(View.VISIBLE);

        downloadThread = new Thread(this.downloadTask);
        downloadThread.start();
    }

    /**
     * Created while the activity is constructed on the main thread, so handleMessage runs where
     * views may be changed.
     */
    private Handler handler = new DownloadHandler(this);

    /**
     * Being static and holding only a weak reference, the handler's pending messages do not keep a
     * closed activity alive; when the referent is gone, the message is dropped.
     */
    private static class DownloadHandler extends Handler {
        WeakReference<ProofDownloadActivity> activityRef;

        public DownloadHandler(ProofDownloadActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            ProofDownloadActivity activity = activityRef.get();
            if (activity == null) return;
            // Message 1 refreshes the bar from the shared progress field; message 2 marks the
            // download complete and locks the download image.
            switch (msg.what) {
                case 1:
                    activity.progressBar.setProgress(activity.progress);
                    break;
                case 2:
                    activity.openButton.setEnabled(true);
                    activity.progressBar.setVisibility(View.INVISIBLE);
                    activity.statusText.setText("下载成功！");
                    activity.downloadImage.setClickable(false);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Called from the worker thread, so it posts the status text and the toast to the main thread.
     */
    private void showError(String err) {
        final String error = err;
        runOnUiThread(new Runnable() {
            public void run() {
                statusText.setText("下载失败！");
                Toast toast = Toast.makeText(ProofDownloadActivity.this, error, Toast.LENGTH_SHORT);
                toast.show();
            }
        });

    }

    private Runnable downloadTask = new Runnable() {
        public void run() {
            try {
                String sessionId = "";
                if (GlobalApplication.getInstance().getUserData() != null) {
                    sessionId = GlobalApplication.getInstance().getUserData().getSessionId();
                }
                // A missing user or an empty session id stops the task before any request is made.
                if ("".equals(sessionId)) {
                    showError("用户信息错误，请重新登录");
                    return;
                }
                // Both paths are validated; a record id that escapes the storage folder, such as
                // "../x", yields null, and the resulting IOException is shown as an error.
                File dirs = resolveInStorageDir(recordId + "/");
                File targetFile = resolveInStorageDir(recordId + "/" + fileName);
                if (dirs == null || targetFile == null) {
                    throw new IOException("记账凭证编号错误");
                }
                String path = "http://api.service.example:80/scfreight/wallet/downloadPdf?settleType="+settleType+"&id=" + recordId + "&sessionId=" + sessionId;
                URL url = new URL(path);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.connect();
                int contentLength = Integer.valueOf(conn.getHeaderField("Content_Length"));
                InputStream is = conn.getInputStream();
                FileOutputStream fos = null;
                File partFile = new File(dirs, fileName + ".part");
                boolean finished = false;
                try {
                    if (!dirs.exists()) {
                        dirs.mkdirs();
                    }
                    // Emptying the record folder first removes any older copy or leftover part
                    // file before the new write begins.
                    clearDirectory(dirs);
                    proofFile = targetFile;
                    fos = new FileOutputStream(partFile);

                    // Progress example: with a content length of 2048, after the first full
                    // 1024-byte read the total is 1024 and progress becomes 50.
                    byte[] buffer = new byte[1024];
                    int len;
                    int total = 0;
                    while (true) {
                        len = is.read(buffer);

                        total += len;
                        progress = (int) (((float) total / contentLength) * 100);
                        handler.sendEmptyMessage(1);
                        // read returns -1 at end of stream, and this is the only branch that marks
                        // the download finished.
                        if (len <= 0) {
                            finished = true;
                            break;
                        }
                        fos.write(buffer, 0, len);
                        if (cancelled)
                            break;
                    }
                } finally {
                    // Nested finally blocks close the input stream even when closing the output
                    // stream throws.
                    try {
                        if (fos != null) fos.close();
                    } finally {
                        is.close();
                    }
                }
                if (finished) {
                    // Renaming only at the end means the final file name appears only for a
                    // complete download; a failed rename is reported as an error.
                    if (!partFile.renameTo(proofFile)) {
                        throw new IOException("记账凭证保存失败");
                    }
                    handler.sendEmptyMessage(2);
                }
            } catch (Exception e) {
                e.printStackTrace();
                showError(e.getMessage());
            }
        }

    };

    /**
     * The read-permission flag lets the viewer open the content URI. Up to Android M a plain file
     * URI is used; later versions reject file URIs in intents, so a FileProvider URI is built
     * whose authority, package name plus ".fileProvider", must match the declared provider. With
     * no viewer installed, startActivity throws, and the failure is shown as a toast.
     */
    private void openFile(File file, Activity activity) {
        Intent intent = new Intent();

        //设置intent的Action属性
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setAction(Intent.ACTION_VIEW);
        //获取文件file的MIME类型
        String type = this.getMimeType(file);
        //设置intent的data和Type属性。
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
            intent.setDataAndType(Uri.fromFile(file), type);
        } else {
            Uri contentUri = FileProvider.getUriForFile(getApplicationContext(), getPackageName() + ".fileProvider", file);
            intent.setDataAndType(contentUri, type);
        }
        try {
            activity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(activity, "文件打开失败", Toast.LENGTH_SHORT).show();
        }
    }// end of openFile方法

    /**
     * Takes the text after the last dot in lower case, so "7_2_15.pdf" gives "pdf" and then
     * "application/pdf"; an unknown extension yields null.
     */
    private String getMimeType(File file) {

        String suffix = "";

        String fName = file.getName();

        /* 取得扩展名 */
        String end = fName.substring(fName.lastIndexOf(".") + 1, fName.length()).toLowerCase();

        /* 按扩展名的类型决定MimeType */
        suffix = MimeTypeMap.getSingleton().getMimeTypeFromExtension(end);
        return suffix;
    }

    /**
     * Both paths are made canonical, which resolves ".." and symbolic links, and the target is
     * returned only if it lies strictly inside the base folder. "15/" resolves to base/15 and is
     * accepted, while the base itself, any path outside it, or an IOException gives null.
     */
    private File resolveInStorageDir(String relativePath) {
        try {
            File base = new File(storageDir).getCanonicalFile();
            File target = new File(base, relativePath).getCanonicalFile();
            if (target.getPath().startsWith(base.getPath() + File.separator)) {
                return target;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Recursively deletes everything inside dir but keeps dir itself; a null listing, which
     * happens for a non-directory or a read error, leaves it untouched.
     */
    private void clearDirectory(File dir) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        Exception e;
        for (File file : files) {
            if (file.isDirectory()) {
                clearDirectory(file);
                try {
                    file.delete();
                } catch (Exception e1) {
                    e = e1;
                }
            } else if (file.exists()) {
                clearDirectory(file);
                try {
                    file.delete();
                } catch (Exception e1) {
                    e = e1;
                }
            }
        }
    }
}
