/*
 * Starts a three-thread ranged download of one URL into a local file and reports through the given
 * Handler. A GET is sent first to learn the content length. The local file is then set to that
 * size, and the handler receives what=4 with the length in arg1. The length is split into three
 * blocks, and a CurrentDownloadThread is launched for each. A non-200 reply or an I/O error posts
 * 196609.
 */
package com.mitatec.sdk.task;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * 下载线程管理类,进行线程之间的管理
 * 执行过程:
 * 1.获取到下载文件的file对象
 * 2.从网段中获取下载文件的长度
 * 3.设置分配线程数
 * 4.根据长度让每个线程分段下载
 * 坑点：随机读写文件（随机读写文件的大小必须先确定指定长度大小RandomAccessFile ）
 * 禁用了网络缓存  conn.setDefaultUseCaches(false);
 * 5.在UI线程更新进度条
 */
public class DownLoadThread extends Thread {

    private final static String TAG = "tang";
    File downloadFile;
    Handler handler;
    String mDownloadUrl;

    public DownLoadThread(File file, Handler updataUi, String url) {
        this.downloadFile = file;
        this.handler = updataUi;
        this.mDownloadUrl = url;
        Log.d(TAG, "DownLoadThread: " + file);
    }

    @Override
    public void run() {
        super.run();
        try {
            URL url = new URL(mDownloadUrl);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setReadTimeout(5000); //设置读取超时
            conn.setConnectTimeout(5000); //链接超时设置
            conn.setRequestMethod("GET"); //设置请求方式

            conn.setDoInput(true); //设置获取输入流，
            conn.setDefaultUseCaches(false);//禁用网络缓存
            conn.connect();
            Log.d(TAG, "getResponseCode: " + conn.getResponseCode() + "--" + conn.getURL());
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                //获取到文件的大小
                int length = conn.getContentLength();
                //创建相同的要下载的文件大小
                RandomAccessFile raf = new RandomAccessFile(downloadFile, "rwd");
                // Sizing the file first lets each worker seek to its own offset and write on its
                // own.
                raf.setLength(length);
                raf.close();
                //Ui更新进度条的大小
                Message msg = handler.obtainMessage();
                msg.what = 4;
                msg.arg1 = length;
                handler.sendMessage(msg);

                Log.d(TAG, "run: DownloadTread" + Thread.currentThread().getName() + "--" + Thread.currentThread().getId());
                //要给每个下载的线程，块的大小总和+ 余数
                int block = length / 3;
                if (length % 3 > 0) {
                    block = block + 1;
                }

                // The workers are started but not joined, so this run returns at once. Completion
                // can be seen only through the handler messages.
                for (int i = 0; i < 3; i++) {
                    //写片段，下载到本地
                    new CurrentDownloadThread(i, block, downloadFile, handler, mDownloadUrl).start();
                }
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
