/*
 * Reassembles dispatch-server packets from received chunks, keeping the unconsumed bytes in
 * m_abtBuffer between calls.
 */
package com.galravio.model;

/**
 * 调度服务器数据拆包：4字节命令键 + 4字节包体长度 + 包体
 */
public class CDBSplit {
	/** 拆出的一个完整数据包 */
	public byte[] pdata;
	/** 尚未拆出的数据 */
	public byte[] m_abtBuffer;

	/**
	 * 加入新收到的数据，缓存中有完整的一包时放入pdata并返回true
	 */
	public boolean SplitNewData(byte[] newData) {
		int old = m_abtBuffer == null ? 0 : m_abtBuffer.length;
		byte[] buffer = new byte[old + newData.length];
		if (old > 0)
			System.arraycopy(m_abtBuffer, 0, buffer, 0, old);
		System.arraycopy(newData, 0, buffer, old, newData.length);
		m_abtBuffer = buffer;
		// With fewer than 8 bytes, the body length is not yet known.
		if (buffer.length < 8)
			return false;
		// With a body length of 10 a packet needs 18 bytes, so a 20-byte buffer gives 18 to pdata
		// and keeps 2; at most one packet is taken per call.
		int total = 8 + DBProtocol.readInt(buffer, 4);
		if (buffer.length < total)
			return false;
		pdata = new byte[total];
		System.arraycopy(buffer, 0, pdata, 0, pdata.length);
		m_abtBuffer = new byte[buffer.length - pdata.length];
		System.arraycopy(buffer, pdata.length, m_abtBuffer, 0, m_abtBuffer.length);
		return true;
	}
}
