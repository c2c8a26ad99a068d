package com.belronor.android.framework.app.ui.dialogs;

import android.app.Activity;

import com.belronor.android.framework.app.ui.navigation.Navigator;

public final class DialogBuildersFactory {

    private DialogBuildersFactory() {
    }

    public static AlertDialogFragmentBuilder createAlertDialogFragmentBuilder(Activity activity, Navigator navigator,
                                                                              int dialogId) {
        return new AlertDialogFragmentBuilder(activity, navigator, dialogId);
    }

    public static WarningDialogFragmentBuilder createWarningDialogFragmentBuilder(Activity activity,
                                                                                  Navigator navigator, int dialogId) {
        return new WarningDialogFragmentBuilder(activity, navigator, dialogId);
    }

    public static ProgressDialogFragmentBuilder createProgressDialogFragmentBuilder(Activity activity,
                                                                                    Navigator navigator, int dialogId) {
        return new ProgressDialogFragmentBuilder(activity, navigator, dialogId);
    }
}
