/*
 * Lists the numeric command keys exchanged with the dispatch platform and the center. Request keys
 * are sent, and the U_-prefixed keys identify replies. Most replies follow a visible pattern, such
 * as `DB_User` 0x03 → `U_DB_User` 0xFFFF0003 or `DB_Login_By_veh` 0xA000000A → `U_DB_Login_By_veh`
 * 0xB000000A. A few keys exist only inside the app and are never sent as a key value:
 * `SendData_Center` turns them into raw frames.
 */
package com.galravio.socket;

/**
 * 调度平台与中心的指令键值
 */
public class DBCmdKey {
    public static final long DB_Login = 0x01;
    public static final long DB_LoginOut = 0x02;
    public static final long DB_User = 0x03;
    public static final long DB_Team = 0x05;
    public static final long DB_Vehciles = 0x91;
    public static final long DB_Vehciles_ZFZ = 0x0F;
    public static final long DB_Vehciles_Track = 0x11;
    public static final long DB_Vehciles_Mile = 0x12;
    public static final long DB_Vehciles_ACC = 0x14;
    public static final long DB_Vehciles_Warn = 0x13;
    public static final long DB_Vehciles_FUEL = 0x0C;
    public static final long DB_Vehciles_STOP = 0x71;
    public static final long DB_Vehciles_TEMP = 0X20;
    public static final long DB_Vehciles_ByID = 0X4000000D;
    public static final long DB_Vehciles_SPEEDING = 0X21;

    /**
     * 油路控制
     */
    public static final long GasOPen = 0X100007;
    /**
     * Open and close differ only in the last digit; `SendData_Center` maps each one to a raw
     * oil-line frame instead of an encoded command.
     */
    public static final long GasClose = 0X100008;
    /**
     * 油路控制（BB）
     */
    public static final long GasOPen_BB = 0X200007;
    /**
     * Same pattern as the plain oil keys in a separate 0x200000 range; these select the
     * 0x7E-framed packet.
     */
    public static final long GasClose_BB = 0X200008;

    public static final long DB_Vehciles_SKID = 0X23;

    public static final long DB_APP_update = 0X26;
    public static final long DB_APP_update_Download = 0X27;
    /**
     * The center login reply is `U_DB_Center_Login` 0xE3.
     */
    public static final long DB_Center_Login = 0XA3L;
    public static final long DB_Center_OnOff = 0XEEL;
    public static final long DB_Center_Hert = 0XB1L;
    public static final long DB_Login_Update = 0X22;
    /**
     * `DB_Dianming_DB44` and `DB_Dianming_GB` share this value 0xA4, so a key comparison cannot
     * tell the three apart.
     */
    public static final long DB_Center_Black = 0XA4L;
    public static final long DB_Dianming_Nomal = 0X30;
    public static final long DB_Dianming_DB44 = 0XA4;
    public static final long DB_Dianming_GB = 0XA4;
    public static final long DB_Login_By_veh = 0XA000000A;
    public static final long DB_Login_By_veh_GetUser = 0XA000000B;
    public static final long DB_Login_Update_By_veh = 0XA000000F;
    /**
     * Vehicle login to the center; its reply is `U_DB_Center_Login_By_veh` 0xBA.
     */
    public static final long DB_Center_Login_By_veh = 0XABL;

    public static final long U_DB_Center_Login_By_veh = 0XBAL;
    public static final long U_DB_Center_Login = 0XE3L;
    /**
     * Hex literals with the top bit set are negative `int` values, which are sign-extended when
     * widened to `long`. This one equals -1L, not 4294967295L.
     */
    public static final long U_DB_Error = 0XFFFFFFFF;
    /**
     * By the same widening this holds 0xFFFFFFFFFFFF0001L, and every 0xFFFF... key below is
     * likewise negative.
     */
    public static final long U_DB_Login = 0XFFFF0001;
    public static final long U_DB_User = 0XFFFF0003;
    public static final long U_DB_Team = 0XFFFF0005;
    public static final long U_DB_Vehciles_ZFZ = 0XFFFF000F;
    public static final long U_DB_Vehciles_FUEL = 0XFFFF000C;
    public static final long U_DB_Vehciles = 0XFFFF0091;
    public static final long U_DB_Vehciles_STOP = 0XFFFF0071;
    public static final long U_DB_Vehciles_ACC = 0XFFFF0014;
    public static final long U_DB_Vehciles_Warn = 0XFFFF0013;
    public static final long U_DB_Vehciles_Mile = 0XFFFF0012;
    public static final long U_DB_Vehciles_Track = 0XFFFF0011;
    public static final long U_DB_Vehciles_TEMP = 0XFFFF0020;
    public static final long U_DB_Vehciles_SPEEDING = 0XFFFF0021;
    public static final long U_DB_Vehciles_SKID = 0XFFFF0023;
    public static final long U_APP_update = 0XFFFF0026;
    public static final long U_APP_update_Download = 0XFFFF0027;
    public static final long U_DB_Login_Update = 0XFFFF0022;
    /**
     * Also a negative `int` literal, so it widens to a negative `long`; the request
     * `DB_Vehciles_ByID` 0x4000000D stays positive.
     */
    public static final long U_DB_Vehciles_ByID = 0X8000000D;
    public static final long U_DB_Login_By_veh = 0XB000000A;
    /**
     * Equals `Integer.MIN_VALUE` widened to `long`.
     */
    public static final long U_DB_Login_By_veh_Error = 0X80000000;
    public static final long U_DB_Login_By_veh_GetUser = 0XB000000B;
    public static final long U_DB_Login_Update_By_veh = 0XB000000F;


}
