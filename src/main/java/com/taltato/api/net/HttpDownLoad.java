/*
 * Downloads one URL into filePath/fileName on whatever thread calls run, and resumes where an
 * earlier attempt stopped: the bytes already on disk become the start of an HTTP Range request,
 * and new data is appended after them. A marker file is named from the part of fileName before its
 * first dot plus ".tmp". It stays while the file is incomplete and is deleted only when the byte
 * total equals the expected length. Progress, buffering, completion and error codes go to
 * HttpRespProgressCallBack, and percentages also go to an optional ProgressListener. stopDownLoad
 * clears isRunning, then blocks until run reaches close, which sets isStoped.
 */
package com.taltato.api.net;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;

public class HttpDownLoad implements Runnable {

    public static final String LOG_TAG = "HttpDownLoad";

    /**
     * 102400 bytes: the default read buffer size, and also the fixed gap in new bytes between
     * bufferReady calls.
     */
    private final static int REC_BUFF = 1024 * 100;
    protected ProgressListener progressListener;
    private String request;//下载地址
    private String filePath;//文件路径
    private String fileName;//文件名
    private Context context = null;
    private FileOutputStream fos;
    private FileInputStream fis;
    private InputStream netInputStream;
    private boolean isStoped;
    private HttpRespProgressCallBack httpRespProgressCallBack;
    private int bufferSize = REC_BUFF;

    /**
     * Checked after each network read; clearing it ends the copy loop early.
     */
    boolean isRunning = true;

    public HttpDownLoad(Context context, String fileName, String filePath,
                        String request, HttpRespProgressCallBack httpRespProgressCallBack) {
        this.context = context;
        this.request = request;
        this.filePath = filePath;
        this.httpRespProgressCallBack = httpRespProgressCallBack;
        this.fileName = fileName;
    }

    public boolean isRunning() {
        return isRunning;
    }

    public void setRunning(boolean isRunning) {
        this.isRunning = isRunning;
    }

    public void setProgressListener(ProgressListener progressListener) {
        this.progressListener = progressListener;
    }

    /**
     * Only changes the size of the read buffer allocated in run, so it must be called before run;
     * the gap between bufferReady calls stays REC_BUFF.
     */
    public void setBufferSize(int bufferSize) {
        this.bufferSize = bufferSize;
    }

    @Override
    public void run() {
        HttpUriRequest httpRequest = null;
        httpRequest = new HttpGet(request);
        // For "song.v2.mp3" the marker becomes "song.tmp", so file names that share the part
        // before the first dot share one marker.
        String[] fileNameSplits = fileName.split("\\.");// 名字添加临时标志
        File currentFile = new File(filePath + "/" + fileName);// 当前文件
        File flagDownloadFilishedFile = new File(filePath + "/"
                + fileNameSplits[0] + ".tmp");// 标志文件

        if (!flagDownloadFilishedFile.exists()) {
            try {
                flagDownloadFilishedFile.createNewFile();
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        }
        // If the file cannot be created here, opening the streams below throws
        // FileNotFoundException and the callback gets error(-1).
        if (!currentFile.exists()) {
            try {
                currentFile.createNewFile();
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        }
        try {
            // Append mode makes new bytes land after the ones kept from an earlier attempt.
            fos = new FileOutputStream(currentFile, true);//开启文件写入流
            fis = new FileInputStream(currentFile);//开启文件输入流

            int totalKbRead = fis.available(); //读取文件中已经读出的大小

            // With 5000 bytes already on disk this sends "bytes=5000-", which asks for byte 5000
            // onward; an empty file sends "bytes=0-".
            httpRequest.addHeader("Range", "bytes=" + totalKbRead + "-");//设置断点位置
            HttpClient httpClient = new DefaultHttpClient();

            HttpResponse httpResponse = httpClient.execute(httpRequest);//获取网络访问链接对象

            int statusCode = httpResponse.getStatusLine().getStatusCode();
            Log.d(LOG_TAG, "statusCode= " + statusCode);
            // 206 is a partial reply to the Range header. A 200 reply carries the whole file, so
            // it replaces the bytes already on disk.
            if (statusCode == 206 || statusCode == 200) {//请求成功返回成功标码
                if (statusCode == 200) {// 服务器忽略Range时从头写入
                    // Cutting the file to zero stops the full body from being appended after stale
                    // bytes; the append-mode stream then writes from the start.
                    fos.getChannel().truncate(0);
                    totalKbRead = 0;
                }

                HttpEntity httpEntity = httpResponse.getEntity();
                // Content-Length counts only the bytes still to come, so the bytes on disk are
                // added to it: 5000 kept plus 20000 announced gives 25000. An unknown length of -1
                // on a fresh file gives -1, which leads to error(-4) through the IOException
                // below.
                long mediaLength = httpEntity.getContentLength() + totalKbRead;//待下载文件的总长度
                Log.d(LOG_TAG, "mediaLength=" + mediaLength);
                if (mediaLength > 0) {
                    netInputStream = httpEntity.getContent();
                    int readlength = -1;
                    byte[] buf = new byte[bufferSize];
                    int oldlength = 0;
                    if (netInputStream != null) {
                        // The read happens before isRunning is checked, so after a stop the chunk
                        // just read is not written.
                        while ((readlength = netInputStream.read(buf)) != -1
                                && isRunning) {

                            if (readlength > 0) {//循环读取数据
                                fos.write(buf, 0, readlength);
                                totalKbRead += readlength;
                            }

                            // Multiplying by 100L keeps the product in long range; 51200 of 204800
                            // bytes gives 25.
                            int pro = (int) (totalKbRead * 100L / mediaLength);// 下载进度

                            // Above 2 percent, once more than REC_BUFF bytes have arrived since
                            // the last notice, bufferReady fires and continue skips downRefresh
                            // and the listener for that chunk. Every other chunk reports the
                            // percentage instead.
                            if (pro > 2
                                    && totalKbRead - oldlength > REC_BUFF) {// 缓冲足够时通知

                                oldlength = totalKbRead;
                                if (httpRespProgressCallBack != null) {
                                    if (httpRespProgressCallBack != null) {
                                        httpRespProgressCallBack.bufferReady(
                                                context, currentFile);
                                    }
                                }
                                continue;
                            } else {

                                if (httpRespProgressCallBack != null) {
                                    httpRespProgressCallBack.downRefresh(
                                            context, currentFile, pro);
                                }
                            }
                            if (progressListener != null) {
                                progressListener.onProgress(pro);
                            }

                        }
                        // A stop or a short body leaves the totals unequal, so the marker stays
                        // and neither downFilished nor error is called.
                        if (totalKbRead == mediaLength) {//如果完成下载删除临时文件标志
                            flagDownloadFilishedFile.delete();
                            if (httpRespProgressCallBack != null) {
                                httpRespProgressCallBack.downFilished(context,
                                        currentFile);
                            }

                        }

                    }
                } else {
                    throw new IOException("media length <=0");
                }

            } else if (statusCode == 404) {
                Log.d(LOG_TAG, "找不到对应文件");
                throw new FileNotFoundException(request);
            } else {
                throw new IOException("statusCode=" + statusCode);
            }

        } catch (FileNotFoundException e) {
            // Error codes: -1 file not found (also a 404 reply), -2 protocol error, -3 illegal
            // state, -4 other I/O failure, including a zero length or another reply status.
            if (httpRespProgressCallBack != null) {
                httpRespProgressCallBack.error(-1);
            }
            e.printStackTrace();
        } catch (ClientProtocolException e) {
            if (httpRespProgressCallBack != null) {
                httpRespProgressCallBack.error(-2);
            }
            e.printStackTrace();
        } catch (java.lang.IllegalStateException e) {
            if (httpRespProgressCallBack != null) {
                httpRespProgressCallBack.error(-3);
            }
        } catch (IOException e) {
            if (httpRespProgressCallBack != null) {
                httpRespProgressCallBack.error(-4);
            }
        } finally {
            Log.d(LOG_TAG, "finally close");
            close();
        }

    }

    /**
     * Blocks its caller until close has set isStoped, checking every 500 ms; nothing calls notify,
     * so each check waits out the full timeout. Call it from a thread other than the one running
     * run, and only for a download that has started, since isStoped is set nowhere else.
     */
    public void stopDownLoad() {
        isRunning = false;
        while (!isStoped) {
            synchronized (this) {
                try {
                    this.wait(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void close() {
        isStoped = true;
        httpRespProgressCallBack = null;
        try {
            if (fis != null) {
                fis.close();
            }
            if (fos != null) {
                fos.close();
            }
            if (netInputStream != null) {
                netInputStream.close();
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public interface HttpRespProgressCallBack {
        void downRefresh(Context context, File path, int pro);

        void bufferReady(Context context, File path);

        void downFilished(Context context, File path);

        void error(int erroNo);

    }

    /**
     * Receives the same percentage as downRefresh, but not on chunks that trigger bufferReady.
     */
    public interface ProgressListener {
        // you call it when progress changed
        public void onProgress(int persent);
    }
}
