// Stand-in for the cloud stream SDK's connection parameters InitParam; plain data.
package com.ezviz.stream;

public class InitParam {
    public int iStreamSource, iStreamInhibit, iStreamType, iChannelNumber, iVoiceChannelNumber, iClnType, iClnIspType,
            iStreamTimeOut, iDevCmdPort, iDevCmdLocalPort, iDevStreamPort, iDevStreamLocalPort, iCasServerPort,
            iStunPort, iTtsPort, iVtmPort;
    public String szDevSerial, szChnlSerial, szDevIP, szDevLocalIP, szClientSession, szHardwareCode, szPermanetkey,
            szCasServerIP, szStunIP, szTtsIP, szVtmIP;
}
