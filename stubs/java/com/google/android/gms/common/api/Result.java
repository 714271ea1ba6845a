// Stand-in for the Play services interface com.google.android.gms.common.api.Result (Play services
// is a device service that cannot run here).
package com.google.android.gms.common.api;

public interface Result {
    Status getStatus();
}
