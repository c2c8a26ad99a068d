package com.belronor.android.framework.app;

import com.tbruyelle.rxpermissions2.RxPermissions;

/**
 * The host activity, which asks the user for permissions.
 */
public interface IPermissionProvider {

    RxPermissions getRxPermission();
}
