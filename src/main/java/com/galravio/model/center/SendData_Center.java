/*
 * Connects the app to the center server and sends its commands. The constructor resolves host and
 * port, `start` opens a center-type `SocketHelper` and logs in at once, and `sendData` turns a
 * `DBCmdKey` into a packet. Login packets are written straight to the socket, while other packets
 * go onto the helper's send queue for its sender thread. Oil-line commands skip
 * `DBProtocol_Center` and are built here as raw byte frames, each ending in an XOR check byte.
 * `closeCenter` clears the `isThreadAlive` flag that the heartbeat loop checks, then drops the
 * connection.
 */
package com.galravio.model.center;

import android.content.Context;
import android.os.Handler;

import com.galravio.adapter.TreeNode;
import com.galravio.handler.Handlerhelp;
import com.galravio.model.SouceModel;
import com.galravio.socket.DBCmdKey;
import com.galravio.socket.SocketHandler;
import com.galravio.socket.SocketHelper;
import com.galravio.tool.DEBug;
import com.galravio.tool.LoginSaveTools;
import com.galravio.vehcile.info.VehcileInfoActivity;

import java.io.UnsupportedEncodingException;
import java.util.List;

public class SendData_Center {
    String ip;
    int port;
    SocketHelper socket;
    int type;
    Handler handler;
    Context context;
    SocketHandler socketHandler;
    private SouceModel soucemodel;
    /**
     * Encoder for the center protocol packets; every key except the oil-line ones is built through
     * it.
     */
    private DBProtocol_Center dBProtocol;
    Handler myHandler;
    /**
     * The application context must be a `SouceModel` or the cast throws. The address is resolved
     * once here, so saved settings changed later only take effect in a new instance.
     */
    public SendData_Center(Context context,SocketHandler socketHandler){
        this.context=context;
        this.socketHandler=socketHandler;
        soucemodel= (SouceModel) context.getApplicationContext();
        dBProtocol=new DBProtocol_Center(context);
        getIpPort();
    }

    public void start(int type){
         this.type=type;
        handler= Handlerhelp.instance.getHandler(type);
        // 1: 中心连接
        socket=new SocketHelper(context,ip, port,1);
        socket.RegistSocketHandler(socketHandler);
        // Connects on the calling thread with up to four attempts of 3 s each, so calling `start`
        // from the main thread blocks it for that time.
        socket.start();
        // Runs even when the connection failed; the helper's `sendData` then returns without
        // writing because it has no output stream.
        login();

    }
    /**
     * Set by `login` and cleared by `closeCenter`; the heartbeat loop keeps running only while it
     * is true.
     */
    boolean isThreadAlive=false;
    public void login() {
        isThreadAlive=true;
        if (!soucemodel.isLoginByVeh) {
            sendData(DBCmdKey.DB_Center_Login);
        } else {
            sendData(DBCmdKey.DB_Center_Login_By_veh);
        }
    }
    /**
     * Keys that match no branch send nothing.
     */
    public void sendData(long key) {
        // Restores the model before any branch reads credentials or the selected node from it.
        if (soucemodel == null) {
            soucemodel = (SouceModel) context.getApplicationContext();
        }
        // Before `start` has created the socket, every key is dropped silently.
        if (socket == null)
            return;
        // The oil-line keys read their target from static fields of `VehcileInfoActivity` at send
        // time, so those fields must be set first.
        if (key == DBCmdKey.GasOPen) {
            socket.addSendData(sendPkg(true, VehcileInfoActivity.controlGasIP));

        } else if (key == DBCmdKey.GasClose) {
            socket.addSendData(sendPkg(false, VehcileInfoActivity.controlGasIP));

        } else if (key == DBCmdKey.GasOPen_BB) {
            socket.addSendData(sendBBPkg(true,VehcileInfoActivity.controlTerminNo));
        } else if (key == DBCmdKey.GasClose_BB) {
            socket.addSendData(sendBBPkg(false,VehcileInfoActivity.controlTerminNo));
        } else if (key == DBCmdKey.DB_Center_Login) {
            try {
                // Login is written directly on the caller's thread instead of being queued. The
                // length array holds GB2312 byte counts: an ASCII name "ab" gives 2, a
                // two-character Chinese name gives 4.
                socket.sendData(dBProtocol.GetCMDBytes(
                        DBCmdKey.DB_Center_Login, "000.000.000.000",
                        new String[]{soucemodel.sUserName, soucemodel.sUserPassWord}, new int[]{1, 1},
                        new int[]{soucemodel.sUserName.getBytes("GB2312").length, soucemodel.sUserPassWord.getBytes("GB2312").length}));
            } catch (Exception e) {
                // Because `Exception` is caught, a null username or password
                // (`NullPointerException`) or a failed encoding is only printed and no login is
                // sent.
                e.printStackTrace();
            }
        } else if (key == DBCmdKey.DB_Center_Login_By_veh) {
            try {
                // Uses the encoder's vehicle variant, which takes an extra, here empty, string
                // array ahead of the credentials.
                socket.sendData(dBProtocol.GetCMDBytesForVehLogin(
                        DBCmdKey.DB_Center_Login_By_veh, "000.000.000.000",
                        new String[]{}, new String[]{soucemodel.sUserName, soucemodel.sUserPassWord}, new int[]{1, 1},
                        new int[]{soucemodel.sUserName.getBytes("GB2312").length, soucemodel.sUserPassWord.getBytes("GB2312").length}));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        } else if (key == DBCmdKey.DB_Center_Black) {
            // Carries no payload: no strings and a single length entry of 0.
            socket.addSendData(dBProtocol.GetCMDBytes(
                    DBCmdKey.DB_Center_Black, "000.000.000.000",
                    new String[]{},new int[]{1},
                    new int[]{0}));
        } else if (key == DBCmdKey.DB_Center_Hert) {
            socket.addSendData(dBProtocol.GetCMDBytes(
                    DBCmdKey.DB_Center_Hert, "000.000.000.000",
                    new String[]{},new int[]{1},
                    new int[]{0}));

        } else if (key == DBCmdKey.DB_Center_OnOff) {

            // Queued like the other non-login packets, but built with the vehicle variant and a
            // shorter address string.
            socket.addSendData(dBProtocol.GetCMDBytesForVehLogin(
                    DBCmdKey.DB_Center_OnOff, "00.00.00.00",
                    new String[]{}, new String[]{}, new int[]{1},
                    new int[]{0}));

        } else if (key == DBCmdKey.DB_Dianming_Nomal) {
            // Roll call needs a selected node that is not a team; a null or team selection sends
            // nothing.
            TreeNode node = soucemodel.node;
            if (node == null || node.isTeam) {
                return;
            }
            socket.addSendData(dBProtocol.GetDianMing(node));
        }else if (key==DBCmdKey.DB_Center_Hert){
            new MyHertDataThread().start();
        }
    }


    /**
     * Sends a heartbeat every 60 s, the first one a full minute after the thread starts. An
     * interrupt only cuts the current sleep short, and the loop ends only once `isThreadAlive` is
     * false.
     */
    class MyHertDataThread extends Thread{
        @Override
        public void run() {
            while (isThreadAlive){
                try {
                    DEBug.e("MyHertDataThread....","发送心跳报...............");
                    Thread.sleep(60*1000);
                    sendData(DBCmdKey.DB_Center_Hert);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            
            super.run();
        }
    }
    /**
     * 发送控制指令16进制原始数据
     *
     * @param on
     *            true 打开油路,false 切断油路
     * @param vehNo
     *            以点分隔的四段地址
     * @return byte[]
     */

    private byte[] sendPkg(boolean on, String vehNo) {
        // The close frame is 12 bytes and the open frame 11, because close carries one extra byte
        // at index 9. That byte moves the check byte and the 0x0D terminator one place later.
        byte[] temp;
        if (!on) {
            temp = new byte[12];
            temp[2] = 0x39;
            temp[3] = 0;
            temp[4] = 7;
        } else {
            temp = new byte[11];
            temp[2] = 0x38;
            temp[3] = 0;
            temp[4] = 6;
        }
        temp[0] = 0X29;
        temp[1] = 0X29;
        String[] vehNoTemp = vehNo.split("\\.");
        temp[5] = (byte) Integer.parseInt(vehNoTemp[0], 10);
        temp[6] = (byte) Integer.parseInt(vehNoTemp[1], 10);
        temp[7] = (byte) Integer.parseInt(vehNoTemp[2], 10);
        temp[8] = (byte) Integer.parseInt(vehNoTemp[3], 10);
        if (!on) {
            temp[9] = (byte) (0x0c);
            // The check byte XORs every byte before it: indices 0..9 for close, 0..8 for open.
            temp[10] = getXorValue(temp, 0, 10);
            temp[11] = 0x0D;
        } else {
            temp[9] = getXorValue(temp, 0, 9);
            temp[10] = 0x0D;
        }
        return temp;
    }

    /**
     * Builds a 16-byte frame that starts and ends with 0x7E. The terminal number comes from
     * `VehcileInfoActivity.controlTerminNo`, not from the `phone` argument, and a null number
     * yields a null frame.
     */
    private byte[] sendBBPkg(boolean on,String phone ) {
        String vehNo = VehcileInfoActivity.controlTerminNo;
        if (vehNo == null)
            return null;
        byte[] temp = new byte[16];
        temp[0] = 0x7E;

        temp[1] = (byte) 0x81;
        temp[2] = (byte) 0x05;
        temp[3] = 0;
        temp[4] = 1;

        // 终端号补零到12位
        while (vehNo.length() < 12) {
            vehNo = "0" + vehNo;
        }
        // Each two-digit pair is parsed as decimal, not hex: "123456" pads to "000000123456" and
        // gives bytes 0, 0, 0, 12, 34, 56. Only the first 12 digits are used, and non-digits throw
        // `NumberFormatException`.
        for (int i = 0; i < 6; i++) {
            temp[i + 5] = (byte) Integer.parseInt(vehNo.substring(i * 2, (i + 1) * 2));
        }
        temp[11] = 0x00;
        temp[12] = 0x00;
        if (!on) {
            temp[13] = (byte) 0x64;
        } else {
            temp[13] = (byte) 0x65;
        }
        // The check byte covers indices 1..13, so it skips the leading 0x7E and excludes itself.
        temp[14] = getXorValue(temp, 1, 13);
        temp[15] = 0x7E;
        return temp;
    }

    /**
     * 计算异或和的值
     */
    private byte getXorValue(byte[] buff, int off, int len) {
        // XORs `len` bytes starting at `off`; a `len` of 0 or 1 returns `buff[off]` alone.
        // Example: {0x29, 0x29, 0x39} with `off` 0 and `len` 3 gives 0x39, since the equal bytes
        // cancel. The masks keep bytes above 127 from being sign-extended.
        int result = buff[off] & 0XFF;
        for (int i = 1; i < len; i++) {
            result = result ^ (buff[off + i] & 0XFF);
        }
        return (byte) (result & 0XFF);
    }


    /**
     * Goes through the send queue, like every key except the two logins.
     */
    public void sendLastData() {
        sendData(DBCmdKey.DB_Center_Black);
    }

    /**
     * Host and port are read from saved settings under key 2. Either no saved list or a port of 0
     * falls back to the model's `sCenterIP` and `sCenterPort`. A list with fewer than two entries
     * or a non-numeric port throws.
     */
    void getIpPort() {
        List<String> list = new LoginSaveTools(context).getIpPort(2);
        if (list != null) {
            ip = list.get(0).trim();
            port = Integer.parseInt(list.get(1).trim());
            if (ip == null || port == 0) {
                ip = soucemodel.sCenterIP;
                port = Integer.parseInt(soucemodel.sCenterPort);
            }
        } else {
            ip = soucemodel.sCenterIP;
            port = Integer.parseInt(soucemodel.sCenterPort);
        }
    }

    /**
     * Clears the flag first so the heartbeat thread exits after its current sleep; `dismissConn`
     * then stops the helper's threads and closes the socket.
     */
    public void closeCenter() {
        isThreadAlive=false;
        if (socket != null)
            socket.dismissConn();
    }
}
