package com.game.sdk.networkRoute;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.game.sdk.util.LogUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 通过Ping来筛选可用的ip地址
 *
 */
public class CheckHostApi {

    private static final String TAG = "-----CheckHostApi-----" ;

    private static CheckHostApi instance = null;

    private static ThreadPoolExecutor threadPoolExecutor = null;

    private static final Handler mHandler = new Handler(Looper.getMainLooper());


    public static CheckHostApi getInstance() {
        if (instance == null) {
            synchronized (CheckHostApi.class) {
                if (instance == null) {
                    instance = new CheckHostApi();
                    threadPoolExecutor = new ThreadPoolExecutor(3,
                            50, 5L
                            , TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(3));

                }
            }
        }
        return instance;
    }


    /**
     * 筛选可用的IP列表
     */
    public void obtainPreferredLine(String[] ipAddressList, final HostCallback hostCallback) {
        try {
            for (int i = 0; i < ipAddressList.length; i++) {
                String ipAddress = ipAddressList[i];
                boolean isEnd = i == (ipAddressList.length - 1);
                filterIPList(ipAddress, i, isEnd, hostCallback);
            }
        } catch (Exception e) {
            Log.e(TAG, "线程池执行错误 =" + e.toString());
            hostCallback.getHost("", -1, false);
        }
    }


    /**
     * 过滤当前IPList ,这里使用线程池，近似并发进行过滤
     *
     * @param ipAddress    请求的IP
     * @param index        请求顺序
     * @param hostCallback 每个ip回调监听
     */
    private void filterIPList(final String ipAddress, final int index, final boolean isEnd, final HostCallback hostCallback) {
        try {
            if (threadPoolExecutor == null) {
                hostCallback.getHost("", index, false);
                return;
            }
            threadPoolExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    String ip = dealHost(ipAddress);
                    final boolean isSuccess = pingIpSuccess(ip, 4, 7);
                    if (isSuccess || isEnd) {  //如果当前执行到最后，也需要进行相关回调操作
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                hostCallback.getHost(ipAddress, index, isSuccess);
                            }
                        });
                    }
                }
            });
        } catch (Exception e) {
            Log.e(TAG, ipAddress + "线程池执行错误 =" + e.toString());
            hostCallback.getHost(ipAddress, index, false);
        }
    }


    /**
     * 处理一下ip格式
     */
    private String dealHost(String host) {
        String pingHost = host;
        if (host.contains("http://")) {
            String[] split = host.split("http://");
            int index = split[1].indexOf("\"");
            pingHost = split[1].substring(0, index);
        } else if (host.contains("https://")) {
            String[] split = host.split("https://");
            int index = split[1].indexOf("\"");
            pingHost = split[1].substring(0, index);
        }
        return pingHost;
    }


    public boolean pingIpSuccess(String host, int pingTime, int timeOut) {
        // A url loses its scheme; a plain host, as dealHost gives, is taken as it is.
        String nHost = host.contains("//") ? host.split("//")[1] : host;
        Process process = null;
        Runtime runtime = Runtime.getRuntime();
        final String command = "ping -c " + pingTime + " -w " + timeOut + " " + nHost;
        LogUtil.getInstance(TAG).e("ping 命令：" + command);
        if (nHost.startsWith("-")) {
            return false;
        }
        final String[] commandArgs = new String[]{"ping", "-c", String.valueOf(pingTime),
                "-w", String.valueOf(timeOut), nHost};
        try {
            process = runtime.exec(commandArgs);

            if (process == null) {
                return false;
            }
            BufferedReader in = new BufferedReader(new InputStreamReader(
                    process.getInputStream()));
            String line = null;
            while ((line = in.readLine()) != null) {
                Log.e(TAG, "输出内容 = " + Base64Util.encode(line));
            }
            in.close();
            return waitFor(process, timeOut, TimeUnit.MILLISECONDS);
        } catch (IOException e) {
            if (process != null) {
                process.destroy();
            }
            Log.e(TAG, e.toString());
            e.printStackTrace();
            return false;
        } catch (InterruptedException e) {
            if (process != null) {
                process.destroy();
            }
            e.printStackTrace();
            Log.e(TAG, e.toString());
            return false;
        } catch (Exception e) {
            if (process != null) {
                process.destroy();
            }
            e.printStackTrace();
            Log.e(TAG, e.toString());
            return false;
        }

    }


    private synchronized boolean waitFor(Process pProcess, long timeout, TimeUnit unit)
            throws InterruptedException {
        long startTime = System.nanoTime();
        long rem = unit.toNanos(timeout);

        do {
            try {
                final int code = pProcess.waitFor();
                Log.e(TAG, "请求的code = " + code);
                return code == 0;
            } catch (IllegalThreadStateException ex) {
                Log.e(TAG, "请求异常 = " + ex.toString());
                if (rem > 0)
                    Thread.sleep(
                            Math.min(TimeUnit.NANOSECONDS.toMillis(rem) + 1, 100));
            }
            pProcess.exitValue();
            rem = unit.toNanos(timeout) - (System.nanoTime() - startTime);
        } while (rem > 0);

        return false;
    }
}
