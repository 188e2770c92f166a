/*
 * Shows an update offer taken from its starting intent and, on tap, downloads the APK into the
 * app's files directory and installs it through a PackageInstaller session. HttpUtils.downloadFile
 * reports to handler on the main looper: a length message sets the bar's maximum, and byte counts
 * for thread slots 0 to 2 are summed into progress and percentage. Once the sum reaches the
 * length, install runs. The session commit sends its status back to this same activity as a new
 * intent, and onNewIntent either opens the system confirmation page or shows a failure toast. When
 * the force extra is 1, skip is hidden and back does nothing.
 */
package com.mitatec.sdk.activity;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageInstaller;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.mitatec.sdk.task.HttpUtils;
import com.mitatec.sdk.utils.ResourceUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 游戏更新页面：显示更新内容，分三段下载新版APK后交给系统安装；强制更新不能跳过
 */
public class UpdateActivity extends Activity {

    /**
     * True only when the update_is_force extra is exactly 1.
     */
    private boolean isForce;
    private ProgressBar progressBar;
    private TextView percentTv;
    private File apkFile;
    /**
     * Latest byte count per download thread, indexed by message what 0 to 2; each message replaces
     * its slot rather than adding to it.
     */
    private final int[] threadTotals = new int[3];
    /**
     * Total file length from the what 4 message, used both as the bar maximum and as the divisor
     * for the percentage.
     */
    private int length;

    /**
     * what 4 带来文件总长度，what 0-2 为各下载线程已下载的字节数，196609 为下载失败
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 4) {
                length = msg.arg1;
                progressBar.setMax(length);
            } else if (msg.what >= 0 && msg.what < 3) {
                threadTotals[msg.what] = msg.arg1;
                // Example: for a 10000-byte file, slots at 2500, 0, 0 give 2500 and 25%, while
                // 3334, 3333, 3333 give 10000, 100% and start the install. The 100L keeps the
                // product in long, so counts above about 21 MB cannot overflow int.
                int done = threadTotals[0] + threadTotals[1] + threadTotals[2];
                progressBar.setProgress(done);
                percentTv.setText(done * 100L / length + "%");
                if (done >= length) {
                    install();
                }
            } else if (msg.what == 196609) {
                Toast.makeText(UpdateActivity.this, "下载失败", Toast.LENGTH_SHORT).show();
                // Re-enables the button that the click disabled, so the user can tap again to
                // retry the download.
                findViewById(ResourceUtils.getId(UpdateActivity.this, "st_update_btn")).setEnabled(true);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtils.getLayoutId(this, "st_update_activity"));
        final Intent intent = getIntent();
        // A missing extra reads as 0, so an update is optional unless the value is exactly 1.
        isForce = intent.getIntExtra("update_is_force", 0) == 1;
        setTitle(intent.getStringExtra("update_title"));
        ((TextView) findViewById(ResourceUtils.getId(this, "st_update_title"))).setText(intent.getStringExtra("update_title"));
        ((TextView) findViewById(ResourceUtils.getId(this, "st_update_contents"))).setText(intent.getStringExtra("update_contents"));
        progressBar = findViewById(ResourceUtils.getId(this, "st_update_progress"));
        percentTv = findViewById(ResourceUtils.getId(this, "st_update_percent"));
        final Button updateBtn = findViewById(ResourceUtils.getId(this, "st_update_btn"));
        updateBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stays disabled until a failure message re-enables it, so repeated taps do not
                // start more downloads.
                updateBtn.setEnabled(false);
                progressBar.setVisibility(View.VISIBLE);
                // Every attempt targets the same update.apk in private storage, which install
                // later reads back.
                apkFile = new File(getFilesDir(), "update.apk");
                HttpUtils.downloadFile(apkFile, handler, intent.getStringExtra("update_url"));
            }
        });
        Button skipBtn = findViewById(ResourceUtils.getId(this, "st_update_skip"));
        skipBtn.setVisibility(isForce ? View.GONE : View.VISIBLE);
        skipBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // For a forced update back is swallowed, so the page cannot be closed this way.
        if (!isForce) {
            super.onBackPressed();
        }
    }

    /**
     * 安装会话的结果：需要用户确认时打开系统的确认页面，失败时提示
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A missing status reads as failure, so any returned intent without it ends in the failure
        // toast.
        int status = intent.getIntExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_FAILURE);
        if (status == PackageInstaller.STATUS_PENDING_USER_ACTION) {
            // The extra intent is the system's confirmation screen, and starting it lets the user
            // approve the install.
            startActivity(intent.getParcelableExtra(Intent.EXTRA_INTENT));
        } else if (status != PackageInstaller.STATUS_SUCCESS) {
            Toast.makeText(this, "安装失败", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 把下载完成的APK写入安装会话并提交给系统安装器
     */
    private void install() {
        PackageInstaller installer = getPackageManager().getPackageInstaller();
        try {
            // Full-install mode means the session carries one complete APK.
            int sessionId = installer.createSession(new PackageInstaller.SessionParams(PackageInstaller.SessionParams.MODE_FULL_INSTALL));
            PackageInstaller.Session session = installer.openSession(sessionId);
            // The write is sized to the whole file; fsync flushes the written bytes before the
            // stream closes and the session is committed.
            try (InputStream in = new FileInputStream(apkFile); OutputStream out = session.openWrite("update.apk", 0, apkFile.length())) {
                byte[] buffer = new byte[8192];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
                session.fsync(out);
            }
            // 安装结果作为新的Intent回到本页面，可变的PendingIntent才能带回结果和确认页面
            PendingIntent pi = PendingIntent.getActivity(this, 0, new Intent(this, UpdateActivity.class).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), PendingIntent.FLAG_MUTABLE);
            // Commit returns at once; the outcome arrives later through onNewIntent.
            session.commit(pi.getIntentSender());
        } catch (IOException e) {
            // Failures while creating, opening or writing the session all end here with a toast.
            Toast.makeText(this, "安装失败", Toast.LENGTH_SHORT).show();
        }
    }
}
