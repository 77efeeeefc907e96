/*
 * Serves the stack widget's items through a StackRemoteViewsFactory built from the application
 * context and the request intent.
 */
package bos.consoar.countdown.widget;

import android.content.Intent;
import android.widget.RemoteViewsService;

public class StackWidgetService extends RemoteViewsService {

    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        return new StackRemoteViewsFactory(this.getApplicationContext(), intent);
    }
}
