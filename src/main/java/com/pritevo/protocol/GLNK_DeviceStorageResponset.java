/*
 * Parses a little-endian device storage reply. A leading int gives the total length, including its
 * own four bytes. It is followed by 16-byte records, each of four ints: storage id, capacity,
 * remaining capacity and reverse.
 */
package com.pritevo.protocol;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

public class GLNK_DeviceStorageResponset {
	public int DeviceStorageListLen;
	public List<GLNK_DeviceStorageList> DeviceStorageList;

	public class GLNK_DeviceStorageList {
		public int StorageID;
		public int StorageCap;
		public int StorageCapRemain;
		public int reverse;
	}

	public void deserilize(byte[] data) {
		// A new list is created on each call, so earlier results are dropped.
		DeviceStorageList = new ArrayList<GLNK_DeviceStorageResponset.GLNK_DeviceStorageList>();
		ByteBuffer buffer = ByteBuffer.wrap(data);
		buffer.order(ByteOrder.LITTLE_ENDIAN);
		DeviceStorageListLen = buffer.getInt();

		// Record count is (length - 4) / 16. For example 36 gives 2 records, while any length
		// below 20 gives 0 and leaves the list empty.
		int dataLen = DeviceStorageListLen - 4;
		int num = dataLen / 16;

		if (num > 0) {
			for (int i = 0; i < num; i++) {
				GLNK_DeviceStorageList list = new GLNK_DeviceStorageResponset.GLNK_DeviceStorageList();
				list.StorageID = buffer.getInt();
				list.StorageCap = buffer.getInt();
				list.StorageCapRemain = buffer.getInt();
				list.reverse = buffer.getInt();
				DeviceStorageList.add(list);
			}
		}

	}
}
