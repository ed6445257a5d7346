/*
 * Keeps one TCP connection to a server and moves byte packets over it in both directions. `start`
 * connects synchronously with retries, then runs a background reader that splits incoming bytes
 * into whole packets and appends them to `rBuff` for `getData`. Outgoing packets are either queued
 * by `addSendData` for a sender thread or written at once by `sendData`. Type 0 uses `CDBSplit`
 * and needs `startSendThread`; any other type uses `GPSSplit` and also starts a sender and a
 * five-minute reconnect thread. The loops share `isThreadAlive`, and the sender and reconnect
 * threads record the socket present when they were created.
 */
package com.galravio.socket;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import com.galravio.model.CDBSplit;
import com.galravio.model.SouceModel;
import com.galravio.model.center.GPSSplit;
import com.galravio.tool.DEBug;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class SocketHelper {
    String HOST ;
    int PORT;
    Socket socket;
    InetSocketAddress isa = null;
    OutputStream out;
    InputStream in;
    int TIMEOUT = 3000;     //连接超时 3秒
    int reConnCounts = 3;      //连接失败时的重新连接次数
    int reIndex;          //记录重新连接次数
    boolean isThreadAlive;       //线程是否 live
    /**
     * Guarded by synchronizing on the list itself; the reader appends and `getData` removes from
     * the front.
     */
    List<byte[]> rBuff = new ArrayList<byte[]>(); //接收数据缓存区
    /**
     * FIFO queue drained by `SendDataThread`; the list is also the monitor it waits on.
     */
    List<byte[]> listSouce = new ArrayList<byte[]>(); //发送数据缓存区
    CenterServerRecAnsytask centerServerRecAnsytask;
    CenterServerRecAnsytask nomalServerRecAnsytask;
    SocketHandler sockethandler;
    int type;
    AsyncTaskImpl asyncTaskImpl;
    Context context;
    /**
     * Cleared when the reader's watchdog timer is stopped.
     */
    Boolean isByLogin = true;
    SouceModel souceModel;
    SendDataThread centerSendThread, nomalSendThread;
    ReCenterConnAsync reCenterConnAsync;
    public SocketHelper(Context context, String host, int port, int type) {
        this.context = context;
        this.HOST = host;
        this.PORT = port;
        this.type = type;
        souceModel = (SouceModel) context.getApplicationContext();
    }

    public void RegistSocketHandler(SocketHandler sockethandler) {
        this.sockethandler = sockethandler;
    }

    /**
     * A live connection is closed first so the old threads stop before new ones start. If no
     * connection was made, nothing is started.
     */
    public void start() {
        if (socket != null && socket.isConnected()) {
            dismissConn();
        }
        connSocket();
        if (socket == null || !socket.isConnected()) {
            return;
        }
        // type 0: 正常Socket, 其他: 中心连接
        if (type == 0) {
            nomalServerRecAnsytask = new CenterServerRecAnsytask();
            nomalServerRecAnsytask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
        } else {
            // Created after `connSocket`, so the thread records the new socket and ignores any
            // older one.
            centerSendThread = new SendDataThread();
            centerSendThread.start();
            centerServerRecAnsytask = new CenterServerRecAnsytask();
            centerServerRecAnsytask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
            reCenterConnAsync = new ReCenterConnAsync();
            reCenterConnAsync.start();
        }



    }

    /**
     * 如果type为Normal 需要开启此SendThread
     */
    public void startSendThread() {
        // Without this call a type 0 helper never drains `listSouce`, and only direct `sendData`
        // writes go out.
        if (type == 0) {
            nomalSendThread = new SendDataThread();
            nomalSendThread.start();
        }
    }

    /**
     * Recursive retry: with `reConnCounts` 3 there are up to four attempts of at most 3 s each.
     * After that `ConnectTimeOut` is reported, which reaches a handler only if it was registered
     * before `start`.
     */
    public  void connSocket() {
        socket = new Socket();
        isa = new InetSocketAddress(HOST, PORT);
        try {
            socket.connect(isa, TIMEOUT);
            in = socket.getInputStream();
            out = socket.getOutputStream();
            isThreadAlive = true;
            // A success resets the retry count so a later reconnect gets the full set of attempts.
            reIndex = 0;
        } catch (IOException e) {
            isThreadAlive = false;
            System.out.println("超时：" + reIndex + " " + e);
            if (reIndex < reConnCounts) {
                reIndex++;
                connSocket();
            } else {
                if (sockethandler != null) {
                    sockethandler.ConnectionHnadler(ConnectEnum.ConnectTimeOut);
                }
            }

        }
    }


    /**
     * 断开连接
     */
    public void dismissConn() {
        // The flag is cleared and the threads interrupted first, so a sender blocked in `wait` or
        // a sleeping reconnect thread wakes and sees the stop.
        isThreadAlive = false;
        if (nomalSendThread != null) {
            nomalSendThread.interrupt();
        }
        if (centerSendThread != null) {
            centerSendThread.interrupt();
        }
        if (centerServerRecAnsytask != null) {
            centerServerRecAnsytask.StopTimer();
            centerServerRecAnsytask.cancel(true);
        }
        if (nomalServerRecAnsytask != null) {
            nomalServerRecAnsytask.StopTimer();
            nomalServerRecAnsytask.cancel(true);
        }
        if (reCenterConnAsync != null) {
            reCenterConnAsync.interrupt();
        }
        reIndex = 0;
        // Closing the stream and socket breaks the reader's blocking `read` with an `IOException`;
        // the cancelled task then leaves its loop.
        try {
            if (in != null)
                in.close();
            if (out != null) {
                out.close();
            }
            if (socket != null && !socket.isClosed()) {
                socket.close();
            }

        } catch (IOException e) {
            System.out.println("关闭Socket连接 Error :" + e);
            e.printStackTrace();
        }
    }

    /**
     * 直接发送数据
     */
    public void sendData(byte[] by) {

        // Does nothing until a connection has set the output stream.
        if (out == null)
            return;
        try {
            String [] data= toHexString(by).split(" ");
            System.out.print(data);
            // Written on the caller's thread; a failure is reported to the handler as a
            // non-timeout read error.
            out.write(by);
            Log.i("by..........", "length " + by.length);
        } catch (IOException e) {
            System.out.println("发送数据Error :" + e);
            if (sockethandler != null) {
                sockethandler.ReadTimeOut(false);
            }
        }
    }


    /**
     * Lowercase, space-separated and with a trailing space: {0x29, 0x0D} gives "29 0d ".
     */
    public String toHexString(byte[] data) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < data.length; i++) {
            int n = data[i] & 0xff;

            if (n > 15) {
                sb.append(Integer.toHexString(n) + " ");

            } else {
                sb.append("0" + Integer.toHexString(n) + " ");
            }
        }
        return sb.toString();
    }

    /**
     * No separators: {0x29, 0x0D} gives "290d". Returns null for a null or empty array.
     */
    String toHex(byte[] by) {
        StringBuilder stringBuilder = new StringBuilder("");
        if (by == null || by.length <= 0) {
            return null;
        }
        for (int i = 0; i < by.length; i++) {
            int v = by[i] & 0xFF;
            String hv = Integer.toHexString(v);
            if (hv.length() < 2) {
                stringBuilder.append(0);
            }
            stringBuilder.append(hv);
        }
        return stringBuilder.toString();
    }


    /**
     * 服务器接收Data  Anyasctask
     *
     */
    class CenterServerRecAnsytask extends AsyncTask<String, String, String> implements AsyncTaskImpl {


        public CenterServerRecAnsytask() {

        }

        /**
         * One splitter per task, because each keeps partial packets between reads.
         */
        CDBSplit cbdSplit = new CDBSplit();
        GPSSplit gpsSplit = new GPSSplit();
        Timer timer;
        @Override
        protected String doInBackground(String... params) {
            // At most 1024 bytes per read; only the `dlen` bytes actually read are copied and
            // passed to the splitter.
            byte[] tmp = new byte[1024];
            while (isThreadAlive && !isCancelled()) {

                try {
                    int dlen = in.read(tmp);
                    // Called directly on the worker thread; the first read that returns stops the
                    // 5 s watchdog.
                    onProgressUpdate("");
                    if (dlen != -1) {
                        byte[] newTemp = new byte[dlen];
                        System.arraycopy(tmp, 0, newTemp, 0, dlen);
                        if (type == 0) {
                            if (cbdSplit.SplitNewData(newTemp)) {
                                // `SplitNewData` returns true once a packet is complete. Feeding
                                // an empty array after clearing `pdata` pulls out any further
                                // complete packet already buffered, until none remain.
                                while (cbdSplit.pdata != null) {
                                    DEBug.e("拆包Suc..", "保存数据.....");
                                    synchronized (rBuff) {
                                        rBuff.notifyAll();
                                        // `notifyAll` before `add` is fine under the lock: a
                                        // waiter in `getData` wakes only after the lock is
                                        // released.
                                        rBuff.add(cbdSplit.pdata);
                                        cbdSplit.pdata = null;
                                        cbdSplit.SplitNewData(new byte[0]);
                                    }
                                }
                            }
                        } else {
                            gpsSplit.SplitNewData(newTemp);
                            List<byte[]> listByte = gpsSplit.list;
                            if (listByte != null && !listByte.isEmpty()) {
                                synchronized (rBuff) {
                                    rBuff.notifyAll();
                                    rBuff.addAll(listByte);
                                    // Cleared under the lock so the next feed starts with an empty
                                    // list.
                                    gpsSplit.list.clear();
                                }
                            }
                        }
                        mysleep(30);
                    } else {
                        // 服务器关闭了连接
                        if (sockethandler != null) {
                            sockethandler.ReadTimeOut(false);
                        }
                        break;
                    }

                } catch (IOException e) {
                    // After `dismissConn` the exception comes from the local close, so it is not
                    // reported.
                    if (isCancelled()) {
                        break; // 连接已由本方关闭或替换
                    }
                    DEBug.e("Sockethelper " + type, "服务器接收数据Error:" + e);
                    e.printStackTrace();
                    if (socket != null) {
                        try {
                            in = socket.getInputStream();
                        } catch (IOException e1) {
                            e1.printStackTrace();
                        }
                    }
                    if (sockethandler != null) {
                        sockethandler.ReadTimeOut( false);
                    }
                }
            }
            return null;
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            DEBug.e("onPreExecute启动计时器","............");
            // Runs on the UI thread before the read loop; if no read returns within 5 s,
            // `MyTimerTask` reports a timeout.
            StartTimer(5000);
        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
            StopTimer();
        }
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            DEBug.e("Sockethelper "+type, "接收数据线程关闭......");
        }

        @Override
        public void CancellTask() {
            // Clears the shared flag, so the sender and other loops of this helper stop too.
            isThreadAlive=false;
            cancel(true);
        }
        private void StartTimer(long timeout){
            DEBug.e("StartTimer", "............"+timeout);
            if(timer==null){
                timer=new Timer();
            }
            timer.schedule(new MyTimerTask(), timeout);
        }
        private void StopTimer(){
            if(timer!=null){
                DEBug.e("StopTimer", "...停止计时器.........");
                isByLogin=false;
                // A cancelled `Timer` cannot be reused, so it is dropped and `StartTimer` creates
                // a new one.
                timer.cancel();
                timer=null;
            }
        }
    }

    /**
     * Runs on the timer's own thread; `true` tells the handler that nothing arrived in time.
     */
    class MyTimerTask extends TimerTask {

        @Override
        public void run() {
            if (sockethandler != null) {
                sockethandler.ReadTimeOut( true);
            }
        }

    }
    public interface AsyncTaskImpl {
        public void CancellTask();
    }


    /**
     * 发送数据线程
     */
    class SendDataThread extends Thread {
        /**
         * Initialized when the thread is constructed, so the loop ends once `connSocket` installs
         * a different socket.
         */
        final Socket own = socket;
        @Override
        public void run() {
            while (isThreadAlive && own == socket) {
                byte[] by = getSendData();
                if (by == null) {
                    synchronized (listSouce) {
                        try {
                            // Waits only when the queue is still empty under the lock, so an item
                            // added in between is not missed; `addSendData` or an interrupt ends
                            // the wait.
                            if (listSouce.isEmpty())
                                listSouce.wait();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    sendData(by);
                    // Leaves 100 ms between queued packets.
                    mysleep(100);
                }
            }
            super.run();
        }
    }

    /**
     * Interruption is swallowed, so callers cannot tell that the sleep ended early.
     */
    public void mysleep(long ml) {
        try {
            Thread.sleep(ml);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

    }

    /**
     * 添加发送数据
     */

    public void addSendData(byte[] by) {
        synchronized (listSouce) {
            listSouce.notifyAll();
            listSouce.add(by);
        }
    }

    /**
     * 读取发送数据
     */

    public byte[] getSendData() {
        // Takes the oldest packet or returns null when the queue is empty, without blocking.
        synchronized (listSouce) {
            byte[] by = null;
            if (listSouce.size() > 0) {
                by = listSouce.get(0);
                listSouce.remove(0);
            }
            return by;
        }
    }

    /**
     * Takes the oldest packet; if none is waiting it blocks until a packet arrives or the thread
     * is interrupted and then returns null, so the packet comes on the next call.
     */
    public byte[] getData() {
        synchronized (rBuff) {
            byte[] rByte = null;
            if (rBuff.size() > 0) {
                rByte = rBuff.get(0);
                rBuff.remove(0);
            } else {
                try {
                    rBuff.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            return rByte;
        }
    }


    /**
     * 每5分钟重启中心服务以重新连接
     */
    class ReCenterConnAsync extends Thread{
        /**
         * Records the socket at construction; a reconnect that replaces the socket makes this
         * thread stop.
         */
        final Socket own = socket;

        @Override
        public void run() {
            while (isThreadAlive && own == socket){
                // The interrupt from `dismissConn` ends this sleep early, and the check below then
                // fails.
                mysleep(5*60*1000);
                // Fires only while this is still the current connection and the model holds a
                // `SendData_Center`.
                if(isThreadAlive && own == socket && souceModel.sendData_Center!=null){
                    Intent in=new Intent();
                    in.setAction(SouceModel.CenterServerTag);
                    // Limits the intent to this app's package; the service is stopped, then
                    // started again with `reconn` true and `HandlerType` 0.
                    in.setPackage(context.getPackageName());
                    context.stopService(in);
                    in.putExtra("HandlerType", 0);
                    in.putExtra("reconn", true);
                    context.startService(in);
                    DEBug.e("Sockethelper " + type, "中心重新连接......");
                }
            }
            super.run();
        }
    }

}
