/*
 * Picks a reachable API host by pinging each candidate on a shared thread pool and reporting back
 * on the main thread. obtainPreferredLine hands every entry to filterIPList, which queues a task
 * that cuts the entry down to a host name with dealHost, runs the system ping command in
 * pingIpSuccess and judges its exit code in waitFor. A task posts getHost to the main-thread
 * Handler when its ping succeeds or when it holds the last entry, so the callback can fire several
 * times and in any order. Only getInstance creates the pool, so it must run first.
 */
package com.dralato.release.networkRoute;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class CheckHostApi {

    private static final String TAG = "-----CheckHostApi-----";  // 日志tag

    private static CheckHostApi instance = null;

    private static ThreadPoolExecutor threadPoolExecutor = null;  // 线程池

    public static CheckHostApi getInstance() {
        if (instance == null) {
            synchronized (CheckHostApi.class) {
                if (instance == null) {
                    instance = new CheckHostApi();
                    // Three core threads, growing to 50, with idle extra threads ending after 5
                    // seconds; the queue holds 3 tasks, so once 50 threads are busy and 3 tasks
                    // wait, a further execute throws and filterIPList reports that entry as
                    // failed.
                    threadPoolExecutor = new ThreadPoolExecutor(3, 50, 5, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(3));
                }
            }
        }
        return instance;
    }


    /**
     * Bound to the main looper so every ping result is delivered on the UI thread.
     */
    private static final Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * @param apiHostList  的本地api 解码数据
     * @param hostCallback 回调处理
     */
    public void obtainPreferredLine(String[] apiHostList, HostCallback hostCallback) {
        try {
            for (int i = 0; i < apiHostList.length; i++) {
                String apiHost = apiHostList[i];
                boolean isEnd = false;  // 最后一位的请求
                // Only the final index is marked; for 3 entries that is i == 2.
                if (i == apiHostList.length - 1) {
                    isEnd = true;
                }
                int hostIndex = i;  // host的顺序下标
                filterIPList(apiHost, hostIndex, isEnd, hostCallback);
            }
        } catch (Exception e) {
            Log.e(TAG, "线程池执行错误 =" + e.toString());  // 日志错误信息
            // A null list or any thrown error ends here with an empty host and index -1, which
            // callers can tell apart from a real entry.
            hostCallback.getHost("", -1, false);
        }
    }

    /**
     * 在线程池中检测host，连通或为最后一条时在主线程回调
     */
    private void filterIPList(final String ipAddress, int hostIndex, boolean isEnd, HostCallback hostCallback) {
        try {
            // Reached when the object was built without getInstance; the failure is reported at
            // once on the caller's thread.
            if (threadPoolExecutor == null) {
                hostCallback.getHost("", hostIndex, false);
                return;
            }
            threadPoolExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    String hostName = dealHost(ipAddress);  // 处理地址截取
                    boolean isPingSuccess = pingIpSuccess(hostName, 4, 7);  // ping host
                    // The last entry reports even when its ping failed, so a caller hears
                    // something if no host answers, but as tasks run in parallel this may arrive
                    // before or after a successful result.
                    if (isPingSuccess || isEnd) {  // 最后一条请求
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // 在主线程回调
                                hostCallback.getHost(ipAddress, hostIndex, isPingSuccess);
                            }
                        });
                    }
                }
            });
        } catch (Exception e) {
            Log.e(TAG, ipAddress + "线程池执行错误 =" + e.toString());  // 日志错误信息
            // This failure callback runs on the calling thread, not through mHandler.
            hostCallback.getHost(ipAddress, hostIndex, false);
        }
    }


    /**
     * 处理host,截取域名
     */
    private String dealHost(String ipString) {
        String splitHost = "";

        if (ipString.contains("http://")) {
            String[] parts = ipString.split("http://");
            int quoteIndex = parts[1].indexOf("\"");
            splitHost = parts[1].substring(0, quoteIndex);
        } else if (ipString.contains("https://")) {
            String[] parts = ipString.split("https://");
            int quoteIndex = parts[1].indexOf("\"");
            splitHost = parts[1].substring(0, quoteIndex);
        } else {
            splitHost = ipString;
        }

        return splitHost;
    }

    /***
     * 检测host是否能连通
     * @param ipAddress
     * @param pingTimes
     * @param timeOut
     * @return
     */
    private boolean pingIpSuccess(String ipAddress, int pingTimes, int timeOut) {
        BufferedReader in = null;
        Runtime r = Runtime.getRuntime();
        // -c 是ping的次数 -w 是ping的超时时间
        String host = ipAddress == null ? "" : ipAddress.trim();
        // Rejects an empty host and one starting with '-', so it can never be read by ping as an
        // option.
        if (host.isEmpty() || host.startsWith("-")) {
            return false;
        }
        // Passed as an argument array, so no shell parses it; the caller's values give ping -c 4
        // -w 7 host.
        String[] pingCommand = {"ping", "-c", String.valueOf(pingTimes), "-w", String.valueOf(timeOut), host};  // 多次

        Process p = null;
        try {
            // 执行命令并获取输出
            p = r.exec(pingCommand);
            if (p == null) {
                return false;
            }
            in = new BufferedReader(new InputStreamReader(p.getInputStream()));  // 获取输出流
            String line = null;  // 一行数据
            // Reads the whole output before waiting so the process is not held up writing to its
            // stdout; each line is logged Base64-encoded.
            while ((line = in.readLine()) != null) {
                Log.e(TAG, "输出内容 = " + Base64Util.encode(line));  // 日志错误信息
            }

            in.close();

            // Success is decided only by the exit code, not by the printed output.
            return waitFor(p, timeOut, TimeUnit.MILLISECONDS);
        } catch (IOException e) {
            if (p != null) {
                p.destroy();
            }
            Log.e(TAG, e.toString());  // 日志错误信息
            e.printStackTrace();
            return false;
        } catch (InterruptedException e) {
            if (p != null) {
                p.destroy();
            }
            e.printStackTrace();
            Log.e(TAG, e.toString());  // 日志错误信息
            return false;
        } catch (Exception e) {
            if (p != null) {
                p.destroy();
            }
            e.printStackTrace();
            Log.e(TAG, e.toString());  // 日志错误信息
            return false;
        }
    }


    /**
     * Being synchronized on the instance, only one pool thread at a time is inside it, so waits
     * for parallel pings run one after another.
     */
    private synchronized boolean waitFor(Process process, long timeout, TimeUnit unit) throws InterruptedException {
        final long startTime = System.nanoTime();
        long rem = unit.toNanos(timeout);

        do {
            try {
                // Exit code 0 means ping received replies; any other code gives false.
                int code = process.waitFor();
                Log.e(TAG, "请求的code = " + code);  // 日志错误信息
                return code == 0;
            } catch (IllegalThreadStateException ex) {
                Log.e(TAG, "请求异常 = " + ex.toString());  // 日志错误信息
                if (rem > 0) {
                    // Sleeps at most 100 ms per round; with a 7 ms timeout, rem is 7,000,000 ns
                    // and the sleep is min(8, 100) = 8 ms.
                    Thread.sleep(Math.min(TimeUnit.NANOSECONDS.toMillis(rem) + 1, 100));
                }
            }
            process.exitValue();
            rem = unit.toNanos(timeout) - (System.nanoTime() - startTime);
        } while (rem > 0);
        return false;
    }

}
