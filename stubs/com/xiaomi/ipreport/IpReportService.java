// Stand-in for the IP-report library's service (com.xiaomi.ipreport): keeps each submitted report in the app's files (ipreport.log) instead of sending it.
package com.xiaomi.ipreport;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

public class IpReportService extends Service {
    public void submitReport(String xml) {
        try (FileOutputStream out = new FileOutputStream(new File(getFilesDir(), "ipreport.log"), true)) {
            out.write((xml + "\n").getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            Log.w("IpReportService", "report not kept", e);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
