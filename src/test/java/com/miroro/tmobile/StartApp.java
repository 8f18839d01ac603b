package com.miroro.tmobile;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * The start command (README): the stand-in server and the app on an ordinary phone; the driver
 * of -Dline (default 01012345678) logs in through the real screens and dialogs, answering the
 * consent dialog with 동의 and a PIN dialog with -Dpin, and what each screen shows is printed.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    private final List<Object> shown = new ArrayList<>();

    @Test
    public void start() {
        StandInApp app = (StandInApp) RuntimeEnvironment.getApplication();
        app.setLineNumber(System.getProperty("line", StandInApp.LINE_NUMBER));
        System.out.println("stand-in server on 127.0.0.1:" + StandInApp.server.getPort());
        Device.launch();
        print();
        Device.waitUntil("the main screen", 60000, () -> {
            print();
            AlertDialog dialog = Device.dialog();
            if (dialog != null && !shown.contains(dialog.toString() + "answered")) {
                shown.add(dialog.toString() + "answered");
                EditText pin = (EditText) Device.find(dialog.getWindow().getDecorView(), EditText.class);
                if (pin != null)
                    pin.setText(System.getProperty("pin", ""));
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            }
            return Device.current(MainActivity.class) != null;
        });
        Device.pause(3000);    // the screens settle
        print();
    }

    private void print() {
        for (Class<? extends Activity> type : new Class[]{IntroActivity.class, PopupNoticeActivity.class, MainActivity.class}) {
            Activity activity = Device.current(type);
            if (activity != null && !shown.contains(activity)) {
                shown.add(activity);
                System.out.println("== " + type.getSimpleName() + " ==\n" + Device.text(activity.getWindow().getDecorView()));
            }
        }
        AlertDialog dialog = Device.dialog();
        if (dialog != null && !shown.contains(dialog)) {
            shown.add(dialog);
            System.out.println("== dialog ==\n" + Device.text(dialog.getWindow().getDecorView()));
        }
    }
}
