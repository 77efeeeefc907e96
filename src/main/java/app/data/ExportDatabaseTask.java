/*
 * Copies the live database file to a fixed folder on external storage as a background AsyncTask
 * and returns a message string that onPostExecute shows as a toast. onPreExecute shows a progress
 * dialog. doInBackground checks that storage is mounted, creates the folder, replaces any old
 * backup and copies the file. onPostExecute then dismisses the dialog. Calling
 * setShowProgress(false) before execute hides both the dialog and the toast.
 */
package app.data;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

public class ExportDatabaseTask extends AsyncTask<Void, Void, String> {

    private Context context;
    private ProgressDialog progressDialog;

    private String databaseName;
    //外部导出的备份文档名
    private String backupFileName;

    private boolean showProgress = true;

    /**
     * The argument order is database name then backup name, the reverse of the ImportDatabaseTask
     * constructor. The dialog is built here from the given context, so that context must be able
     * to show a dialog.
     */
    public ExportDatabaseTask(Context context, String databaseName, String backupFileName) {
        this.context = context;
        this.databaseName = databaseName;
        this.backupFileName = backupFileName;
        progressDialog = new ProgressDialog(this.context);
    }

    /**
     * Streams the whole source into the destination through NIO channels and closes both in
     * finally, even if the transfer throws. Opening the destination for writing truncates it
     * first.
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

        //保存内部数据库的路径
        File dbPath = context.getDatabasePath(databaseName);

        //SD卡可用时，设置路径和文档名
        String backupPathName = "Countdown/datebasebak/";

        //导出备份文件路径
        File exportDir = new File(Environment.getExternalStorageDirectory().getPath(), backupPathName);
        if (!exportDir.exists()) {
            exportDir.mkdirs();
        }
        // For a backupFileName of "a.db", the target is the external storage root followed by
        // Countdown/datebasebak/a.db.
        File backup = new File(exportDir, backupFileName);

        //如果已有同名备份文件则删除
        if (backup.exists()) {
            backup.delete(); // 删除掉原来的备份文件
        }

        try {
            backup.createNewFile();
            copyFile(dbPath, backup);
        } catch (IOException e) {
            e.printStackTrace();
            return "导出失败!";
        }

        return "成功导出备份文件,备份路径:" + backup.getAbsolutePath();
    }

    @Override
    protected void onPostExecute(String result) {

        // Both the dialog dismissal and the result toast depend on showProgress, so a silent
        // export reports nothing to the user, not even a failure.
        if (showProgress) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            Toast.makeText(context, result, Toast.LENGTH_SHORT).show();
        }
    }

    public void setShowProgress(boolean showProgress) {
        this.showProgress = showProgress;
    }

    @Override
    protected void onPreExecute() {
        if (showProgress) {
            progressDialog.setMessage("正在导出备份文件至SD卡，请稍候...");
            progressDialog.show();
        }
    }
}
