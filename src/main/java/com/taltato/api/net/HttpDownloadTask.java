/*
 * Runs an HttpDownLoad synchronously inside doInBackground and forwards its percentages to
 * dispatchProcess. setHttpDownloadRunnable must be called first, because it stores the download
 * and installs that listener.
 */
package com.taltato.api.net;

import com.taltato.api.application.Task;

public class HttpDownloadTask extends Task {
    private HttpDownLoad httpDownLoad;

    @Override
    public void doInBackground() {
        httpDownLoad.run();
    }

    public void setHttpDownloadRunnable(HttpDownLoad httpDownLoad) {
        this.httpDownLoad = httpDownLoad;
        this.httpDownLoad.setProgressListener(new HttpDownLoad.ProgressListener() {

            @Override
            public void onProgress(int persent) {
                dispatchProcess(persent);
            }
        });
    }

}
