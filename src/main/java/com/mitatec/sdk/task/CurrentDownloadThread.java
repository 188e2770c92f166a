/*
 * Downloads one byte range of a remote file into a local file that DownLoadThread has already
 * sized, as one of three parallel workers. Thread i requests bytes i*block through (i+1)*block-1
 * with an HTTP Range header and writes them at the same offset. After each chunk it posts a
 * message whose what is the thread id and whose arg1 is this thread's running byte count, so the
 * handler can add up progress across threads. Errors post 196609 instead.
 */
package com.mitatec.sdk.task;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * 下载线程
 * 每个线程只负责自己的管辖的那段区间,并且每个线程只负责下载管辖的那一块，不需要关心别的线程
 */
public class CurrentDownloadThread extends Thread {

    private final static String TAG = "tang";
    private int block, threadId;
    private File file;
    private Handler handler;
    private String mDownloadUrl;

    /**
     * file 是要下载的文件对于的file对象
     * block 每个线程负责的块大小
     */
    CurrentDownloadThread(int id, int block, File file, Handler updataUi, String url) {
        this.block = block;
        this.file = file;
        this.threadId = id;
        this.handler = updataUi;
        this.mDownloadUrl = url;
    }

    @Override
    public void run() {
        super.run();
        Log.d(TAG, "CurrentThread run: " + Thread.currentThread().getName() + "--" + Thread.currentThread().getId());
        try {
            //计算每个线程分配的区间
            int start = threadId * block;
            // End is exclusive. For the last thread it can pass the file's end: with length 10 and
            // block 4, thread 2 asks for bytes 8-11, and under HTTP range rules the server cuts
            // that to 8-9.
            int end = (threadId + 1) * block;

            URL url = new URL(mDownloadUrl);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setDoInput(true);
            conn.setConnectTimeout(5000); //链接超时设置
            conn.setReadTimeout(5000); //设置读取超时
            // HTTP byte ranges include both ends, so the last byte requested is end - 1.
            conn.setRequestProperty("Range", "bytes=" + start + "-" + (end - 1));
            conn.connect();
            //206是下载部分的反馈码
            if (conn.getResponseCode() == HttpURLConnection.HTTP_PARTIAL) {
                // Only a 206 partial response is written. Any other status, like a failed
                // connection, leaves this thread's range untouched and sends 196609.
                InputStream is = conn.getInputStream();
                //rwd模式同步写入，磁盘IO频繁
                RandomAccessFile raf = new RandomAccessFile(file, "rwd");
                //写入位置定位到当前线程的开始位置
                raf.seek(threadId * block);
                byte[] buffer = new byte[1024];
                // A read may return fewer than 1024 bytes, so each write uses len rather than the
                // buffer size.
                int len = is.read(buffer, 0, 1024);
                //记录当前线程下载的数据
                int threadTotal = 0;
                while (len != -1) {
                    //开始位置指定，接着写
                    raf.write(buffer, 0, len);
                    threadTotal += len;
                    // The next read happens before the progress message is sent. The message after
                    // the final -1 read therefore still reports the thread's full total.
                    len = is.read(buffer, 0, 1024);
                    //反馈状态指到UI
                    Message msg = handler.obtainMessage();
                    msg.what = threadId;
                    msg.arg1 = threadTotal;
                    handler.sendMessage(msg);
                }
                raf.close();
                is.close();

                Log.d(TAG, Thread.currentThread().getName() + "--" + Thread.currentThread().getId() + "下载完成");
            } else {
                handler.sendEmptyMessage(196609);
            }
        } catch (MalformedURLException e) {
            handler.sendEmptyMessage(196609);
            e.printStackTrace();
        } catch (IOException e) {
            handler.sendEmptyMessage(196609);
            e.printStackTrace();
        }
    }
}
