/*
 * Restores the database from a backup file in the same external folder the export task writes to,
 * as an AsyncTask that reports a message string. doInBackground checks the storage and that the
 * backup exists and is readable. It then copies the backup to a sibling of the live file, deletes
 * the live file and renames the copy into its place. onPostExecute shows the message and swaps the
 * shared database helper only when the import succeeded. It broadcasts refresh intents for the
 * main screen and the widget on every outcome.
 */
package app.data;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Environment;
import android.widget.Toast;

import bos.consoar.countdown.AppApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

public class ImportDatabaseTask extends AsyncTask<Void, Void, String> {

    private Context context;
    private ProgressDialog progressDialog;

    //外部导出的备份文档名
    private String backupFileName;
    private String databaseName;

    /**
     * Takes the backup name before the database name, the opposite order to ExportDatabaseTask.
     */
    public ImportDatabaseTask(Context context, String backupFileName, String databaseName) {
        this.context = context;
        this.backupFileName = backupFileName;
        this.databaseName = databaseName;
        progressDialog = new ProgressDialog(this.context);
    }

    /**
     * Same channel copy as in ExportDatabaseTask: the destination is truncated and both channels
     * are closed in finally.
     */
    public static void copyFile(File sourceFile, File destFile) throws IOException {
        FileChannel source = null;
        FileChannel destination = null;

        source = new FileInputStream(sourceFile).getChannel();
        destination = new FileOutputStream(destFile).getChannel();

        try {
            source.transferTo(0, source.size(), destination);
        } finally {
            if (source != null) {
                source.close();
            }
            if (destination != null) {
                destination.close();
            }
        }
    }

    @Override
    protected String doInBackground(Void... voids) {
        //SD卡不可用
        String SDStatus = Environment.getExternalStorageState();
        if (!SDStatus.equals(Environment.MEDIA_MOUNTED)) {
            return "未找到SD卡";
        }

        //SD卡可用时，设置路径和文档名
        String backupPathName = "Countdown/datebasebak/";

        //备份文件路径
        File backupDir = new File(Environment.getExternalStorageDirectory().getPath(), backupPathName);
        File backup = new File(backupDir, backupFileName);

        //查找备份文件是否存在
        if (!backup.exists()) {
            return "无法找到SD卡上的备份文件";
        }

        //备份文件不可读
        if (!backup.canRead()) {
            return "已找到SD卡上的备份文件，但无法读取!";
        }

        File dbFile = context.getDatabasePath(databaseName);
        // Copied beside the live file first, so a failed copy leaves the live database in place.
        File copy = new File(dbFile.getPath() + ".import");

        try {
            copy.createNewFile();
            copyFile(backup, copy);
        } catch (IOException e) {
            e.printStackTrace();
            // Leaves no half-written .import file beside the database after a failed copy.
            copy.delete();
            return "导入失败!";
        }

        // The live file is removed before the rename because File.renameTo is not guaranteed to
        // replace an existing target. If the rename still fails, the task reports failure.
        if (dbFile.exists()) {
            dbFile.delete();
        }
        if (!copy.renameTo(dbFile)) {
            return "导入失败!";
        }
        return "成功的导入备份文件!";
    }

    @Override
    protected void onPostExecute(String result) {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        Toast.makeText(context, result, Toast.LENGTH_SHORT).show();

        // Only the success message contains this word, and every failure string returned above
        // lacks it, so the helper is replaced only after a completed rename. Resetting it makes
        // the next DAO call open the imported file instead of going through the helper that had
        // the old file open.
        if (result.contains("成功")) {
            CountdownDbHelper.resetInstance();
        }

        // Sent whether or not the import succeeded, so listeners reload from whatever is now on
        // disk.
        Intent intent = new Intent("bos.consoar.countdown.MAINACTIVITY_UI_REFRESHED");
        AppApplication.getAppContext().sendBroadcast(intent);

        Intent widgetIntent = new Intent("bos.consoar.countdown.WIDGET_REFRESHED");
        AppApplication.getAppContext().sendBroadcast(widgetIntent);
    }

    @Override
    protected void onPreExecute() {
        progressDialog.setMessage("正在从SD卡导入备份文件...");
        progressDialog.show();
    }
}
