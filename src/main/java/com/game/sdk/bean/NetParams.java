/*
 * Takes a snapshot of device and network risk signals: network type, proxy and VPN flags, the ids
 * of installed and not-installed risk apps, and whether the device is an emulator. Instances come
 * only from createNetParams, which gathers every value from NetStatusUtils and Util at call time.
 * The fields have no setters, so a snapshot does not change after creation.
 */
package com.game.sdk.bean;

import android.app.Activity;

import com.game.sdk.GameSDKApi;
import com.game.sdk.util.Util;
import com.game.sdk.util.helper.NetStatusUtils;

public class NetParams {

    private int networkType;
    private int usingProxy;
    private int usingVpn;
    private String installingRiskSoftwareIds;
    private String noInstallingRiskSoftwareIds;
    //是否是模拟器 1、是 0、否
    private int simulatorEnv;

    private NetParams() {
    }

    public int getNetworkType() {
        return networkType;
    }

    public int getUsingProxy() {
        return usingProxy;
    }

    public int getUsingVpn() {
        return usingVpn;
    }

    public String getInstallingRiskSoftwareIds() {
        return installingRiskSoftwareIds;
    }


    public String getNoInstallingRiskSoftwareIds() {
        return noInstallingRiskSoftwareIds;
    }

    public int getSimulatorEnv() {
        return simulatorEnv;
    }

    public static NetParams createNetParams() {
        NetParams netParams = new NetParams();
        netParams.networkType = NetStatusUtils.getNetWorkStates(GameSDKApi.getAcontext());
        netParams.usingProxy = NetStatusUtils.hasProxy();
        netParams.usingVpn = NetStatusUtils.getVpnStatus();
        netParams.installingRiskSoftwareIds = NetStatusUtils.getRiskSoftPackages();
        netParams.noInstallingRiskSoftwareIds = NetStatusUtils.getNoInstallSoftPack();
        Activity context = GameSDKApi.getAcontext();
        // With no current Activity the emulator check is skipped and simulatorEnv stays 0, which
        // reports the device as not an emulator.
        if (context != null) {
            netParams.simulatorEnv = Util.isEmulator(context) ? 1 : 0;
        }
        return netParams;
    }
}
