package com.miroro.tmobile;

import android.app.Activity;
import android.util.Log;

/**
 * 처리되지 않은 예외를 서버(ReportUncaughtException)에 보고한 뒤 원래의 처리기에 넘긴다.
 */
public class ExceptionHandler implements Thread.UncaughtExceptionHandler {

    private final Activity mActivity;
    private final Thread.UncaughtExceptionHandler mDefaultHandler;

    public ExceptionHandler(Activity activity) {
        mActivity = activity;
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        // 화면마다 새로 등록되므로 앞선 ExceptionHandler가 아닌 시스템 처리기를 기억한다
        mDefaultHandler = current instanceof ExceptionHandler ? ((ExceptionHandler) current).mDefaultHandler : current;
    }

    @Override
    public void uncaughtException(Thread thread, final Throwable ex) {
        final TMobile global = (TMobile) mActivity.getApplicationContext();
        // 메인 스레드에서는 네트워크를 쓸 수 없으므로 보고는 따로 보내고 끝나기를 기다린다
        Thread report = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    global.mApiService.ReportUncaughtException(mActivity.getClass().getSimpleName(),
                            String.valueOf(ex), Log.getStackTraceString(ex), global.mDriverCode).execute();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        report.start();
        try {
            report.join(5000);
        } catch (InterruptedException e) {
        }

        if (mDefaultHandler != null)
            mDefaultHandler.uncaughtException(thread, ex);
    }
}
