package bos.consoar.countdown.widget;

import android.content.Intent;
import android.widget.RemoteViewsService;

/**
 * This is the service that provides the factory to be bound to the collection
 * service.
 */
public class ListWidgetService extends RemoteViewsService {
    /**
     * Builds a new factory from the intent that carries the widget id.
     */
    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        return new ListRemoteViewsFactory(this.getApplicationContext(),
                intent);
    }
}
