/*
 * Downloads a file over HTTPS in the background while a horizontal progress dialog shows the
 * percentage, then hands the saved APK to the system package installer. The caller sets destDir,
 * fileName and activity, then executes the task with the URL as the first argument. doInBackground
 * writes the response to destDir/fileName and publishes percentages as strings. onProgressUpdate
 * moves the dialog bar. onPostExecute either starts the install or shows an error toast and
 * finishes the activity.
 */
package unnamed;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.widget.Toast;

import com.appnit.go2pay.zen.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

public final class ApkDownloadTask extends AsyncTask<String, String, Boolean> {

    /**
     * destDir, fileName and activity must all be set before execute; the download, the cleanup and
     * startInstall all rebuild the same path from destDir and fileName.
     */
    public String destDir;
    public String fileName;
    public Activity activity;
    private ProgressDialog progressDialog;

    /**
     * Only urls[0] is used; the body is streamed to the file in 1024-byte chunks, and true means
     * the whole stream was written without an exception.
     */
    private Boolean downloadFile(String... urls) {
        int count;

        try {
            URL url = new URL(urls[0]);
            HttpsURLConnection urlConnection = (HttpsURLConnection) url.openConnection();

            urlConnection.setRequestMethod( "GET" );

            urlConnection.setDoOutput(false);
            urlConnection.connect();

            int fileLength = urlConnection.getContentLength();

            File dir = new File(destDir);
            if (!dir.exists())
                dir.mkdirs();

            File file = new File(dir, fileName);

            if (file.exists())
                file.delete();

            FileOutputStream fileOutput = new FileOutputStream(file);
            InputStream inputStream = urlConnection.getInputStream();

            byte[] buffer = new byte[1024];
            long total = 0;
            while ((count = inputStream.read(buffer)) != -1) {
                total += count;
                // total is a long, so total * 100 is done in long arithmetic before the cast; for
                // example, 1024 of 4096 bytes gives 102400 / 4096 = 25.
                int percent = (int) (total * 100 / fileLength);
                publishProgress(percent+"");

                fileOutput.write(buffer, 0, count);
            }

            fileOutput.close();
            inputStream.close();
        } catch(Exception e) {
            e.printStackTrace();

            File dir = new File(destDir);
            if (!dir.exists())
                dir.mkdirs();

            File file = new File(dir, fileName);

            if (file.exists())
                file.delete();

            return false;
        }

        return true;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        progressDialog = new ProgressDialog(activity);
        progressDialog.setMessage("Downloading file. Please wait...");
        progressDialog.setIcon(R.drawable.appicon);
        progressDialog.setIndeterminate(false);
        // A maximum of 100 matches the 0 to 100 percent scale that downloadFile publishes.
        progressDialog.setMax(100);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    @Override
    protected Boolean doInBackground(String... urls) {
        return downloadFile(urls);
    }

    @Override
    protected void onProgressUpdate(String... progress) {
        super.onProgressUpdate(progress);
        // Updating progress bar
        progressDialog.setProgress(Integer.parseInt(progress[0]));
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);

        try {
            // dismiss the progress dialog
            progressDialog.dismiss();
            // On failure the activity is finished, so the task's host screen closes after the
            // toast.
            if (!result) {
                Toast.makeText(activity,
                        "Error! Update not completed .Please try again.",
                        Toast.LENGTH_LONG).show();

                activity.finish();
            } else if (result) {
                startInstall();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            activity.finish();
        }
    }

    /** Starts the install of the APK at destDir/fileName. */
    final void startInstall() {
        // This builds the same path that downloadFile wrote to with new File(dir, fileName).
        File file = new File(destDir + "/" + fileName);

        Intent intent = null;
        // From Android N on, the APK is exposed through the FileProvider authority as a content
        // URI, and read permission is granted so that the installer can open it. Older versions
        // pass a file URI with the package-archive MIME type.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Uri apkUri = FileProvider.getUriForFile(activity, "com.appnit.go2pay.zen.provider", file);
            intent = new Intent(Intent.ACTION_INSTALL_PACKAGE);
            intent.setData(apkUri);
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            Uri apkUri = Uri.fromFile(file);
            intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        activity.startActivity(intent);
    }
}
