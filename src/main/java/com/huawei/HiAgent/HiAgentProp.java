/*
 * Names of init services and the init.svc status properties derived from them, which
 * HiAgentService polls after ctl.start or ctl.terminate, plus fixed work and log paths.
 */
package com.huawei.HiAgent;

public interface HiAgentProp {
    String hiagentWorkPath = "/data/log/";
    String hiagentPackageName = "com.huawei.hiagent";

    String modemlogServiceFactory = "modemlogcat";
    /**
     * Each key is "init.svc." plus the service name; the service reads "running" or "stopped" from
     * it.
     */
    String modemlogServiceFactoryProp = "init.svc." + modemlogServiceFactory;
    String modemlogServicePhu = "modemlog_service";
    String modemlogServicePhuProp = "init.svc." + modemlogServicePhu;
    String modemlogServiceBeta = "modematserver";
    String modemlogServiceBetaProp = "init.svc."+modemlogServiceBeta;

    String mdmlogConfigFileName = "hsaconfig.ini";
    String mdmlogConfigFilePath = "/data/vendor/log/" + mdmlogConfigFileName;
    String mdmlogDbgFileName = "/data/vendor/log/mdm_dbg.txt";  //lpd config file
    String mdmlogLpdFilePath = "/data/vendor/log/modem/balonglte/"; //lpd log file
}
