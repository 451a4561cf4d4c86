package com.vallalor.minerva.lifecycle;

import com.vallalor.grpc.interceptors.authentication.SecurityHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * How the Minerva data service is reached: either this process starts it (spawnMinerva, on port)
 * or it runs elsewhere (host, port). serverParameters are the settings a started service gets; the
 * other fields shape the gRPC channel.
 */
public class MinervaStartupParams
{
    public boolean spawnMinerva;
    public boolean spawnHyper;
    public String host = "localhost";
    public int port;
    public Map<String, String> serverParameters = new HashMap<>();
    public SecurityHelper securityHelper;
    public int messageSize;
    public int keepAliveMs;
    public int keepAliveTimeoutMs;
}
