/*
 * Reassembles center packets from a byte stream, carrying incomplete bytes over between calls and
 * appending each complete packet to list.
 */
package com.galravio.model.center;

import java.util.ArrayList;
import java.util.List;

/**
 * 中心数据拆包：0x29 0x29 + 命令键 + 2字节长度(第4字节之后的字节数) + ... + 校验 + 0x0D
 */
public class GPSSplit {
	/** 拆出的完整数据包 */
	public List<byte[]> list = new ArrayList<byte[]>();
	private byte[] buffer = new byte[0];

	public void SplitNewData(byte[] newData) {
		byte[] all = new byte[buffer.length + newData.length];
		System.arraycopy(buffer, 0, all, 0, buffer.length);
		System.arraycopy(newData, 0, all, buffer.length, newData.length);
		int start = 0;
		while (all.length - start >= 5) {
			if (all[start] != 0x29 || all[start + 1] != 0x29) {
				start++;
				continue;
			}
			// Bytes 3 and 4 hold the big-endian count of bytes after the 5-byte header; a count of
			// 0x0010 gives a 21-byte packet.
			int total = 5 + (((all[start + 3] & 0xff) << 8) | (all[start + 4] & 0xff));
			if (all.length - start < total)
				break;
			// Without the 0x0D end byte the header is treated as noise and the scan moves one byte
			// on.
			if (all[start + total - 1] != 0x0D) {
				start++;
				continue;
			}
			byte[] pkg = new byte[total];
			System.arraycopy(all, start, pkg, 0, total);
			list.add(pkg);
			start += total;
		}
		// Leftover bytes, such as a partial packet, wait for the next call.
		buffer = new byte[all.length - start];
		System.arraycopy(all, start, buffer, 0, buffer.length);
	}
}
