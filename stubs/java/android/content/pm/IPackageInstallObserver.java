// Stand-in for the Android platform's hidden AIDL interface android.content.pm.IPackageInstallObserver
// (absent from the SDK), with only the members this app uses. On a device the platform's own class wins.
package android.content.pm;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IPackageInstallObserver extends IInterface {

    void packageInstalled(String packageName, int returnCode) throws RemoteException;

    abstract class Stub extends Binder implements IPackageInstallObserver {
        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
