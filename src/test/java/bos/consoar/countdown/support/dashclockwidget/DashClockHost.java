package bos.consoar.countdown.support.dashclockwidget;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.apps.dashclock.api.DashClockExtension;
import com.google.android.apps.dashclock.api.ExtensionData;
import com.google.android.apps.dashclock.api.internal.IExtension;
import com.google.android.apps.dashclock.api.internal.IExtensionHost;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/**
 * Test stand-in for DashClock's host side (DashClock itself is not rebuilt): finds the app's
 * extension by the extension action, reads its meta-data, binds to it, initialises it with this
 * host, asks it for updates and records what it publishes (as a parcelled copy, as another
 * process would receive it).
 */
public class DashClockHost extends IExtensionHost.Stub {

    public final List<ExtensionData> published = new ArrayList<>();
    /** The settingsActivity meta-data as a component of the extension's package. */
    public final ComponentName settingsActivity;
    private final IExtension extension;

    public DashClockHost() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent action = new Intent(DashClockExtension.ACTION_EXTENSION).setPackage(context.getPackageName());
        ServiceInfo info = context.getPackageManager()
                .queryIntentServices(action, PackageManager.GET_META_DATA).get(0).serviceInfo;
        if (info.metaData.getInt("protocolVersion") < 1) {
            throw new IllegalStateException("no protocolVersion");
        }
        settingsActivity = ComponentName.unflattenFromString(
                info.packageName + "/" + info.metaData.getString("settingsActivity"));
        @SuppressWarnings("unchecked")
        Class<? extends DashClockExtension> type = (Class<? extends DashClockExtension>) Class.forName(info.name);
        DashClockExtension service = Robolectric.buildService(type).create().get();
        extension = IExtension.Stub.asInterface(service.onBind(action.setClassName(info.packageName, info.name)));
        extension.onInitialize(this, false);
    }

    /**
     * Asks for an update and runs the extension's loopers until it is done; the latest data
     * published, or null while none was.
     */
    public ExtensionData update(int reason) throws RemoteException {
        extension.onUpdate(reason);
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            if (looper != Looper.getMainLooper()) {
                shadowOf(looper).idle();
            }
        }
        synchronized (published) {
            return published.isEmpty() ? null : published.get(published.size() - 1);
        }
    }

    @Override
    public void publishUpdate(ExtensionData data) {
        Parcel parcel = Parcel.obtain();
        data.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        synchronized (published) {
            published.add(ExtensionData.CREATOR.createFromParcel(parcel));
        }
        parcel.recycle();
    }

    @Override
    public void addWatchContentUris(String[] uris) {
    }

    @Override
    public void setUpdateWhenScreenOn(boolean updateWhenScreenOn) {
    }

    @Override
    public void removeAllWatchContentUris() {
    }
}
