package glnk.cloud;

import java.util.ArrayList;
import java.util.List;

import glnk.Camera;

/*
 * Stand-in for the camera SDK's cloud file lister: the device's cloud recordings (glnk.Camera
 * "cloud") of one day (yyyyMMdd), max per page; nextList() gives the next page, if any.
 * Names are gid/start/end/type/start.owsp with times as yyyyMMddHHmmss.
 */
public class GlnkAliOSSMgr {
	private final AliOSSMgrCb cb;
	private final List<Camera.Rec> files = new ArrayList<Camera.Rec>();
	private int next, max;
	private volatile int gen;

	public GlnkAliOSSMgr(AliOSSMgrCb cb) {
		this.cb = cb;
	}

	public int requestFileList(String comId, String gid, String day, int max) {
		Camera c = Camera.get(gid);
		files.clear();
		next = 0;
		this.max = Math.max(1, max);
		if (day == null || !day.matches("\\d{8}")) {
			return -1;
		}
		for (Camera.Rec r : c == null ? new ArrayList<Camera.Rec>() : c.cloud) {
			if (Camera.stamp().format(new java.util.Date(r.start)).startsWith(day)) {
				files.add(r);
			}
		}
		page(true);
		return 0;
	}

	public int nextList() {
		if (next < files.size()) {
			page(false);
		}
		return 0;
	}

	public void stopFileListReq() {
		gen++;
	}

	public void release() {
		stopFileListReq();
	}

	private void page(boolean first) {
		final List<Camera.Rec> part = new ArrayList<Camera.Rec>(files.subList(next, Math.min(files.size(), next + max)));
		next += part.size();
		final int g = gen;
		Camera.post(new Runnable() {
			public void run() {
				if (g != gen) {
					return;
				}
				cb.onFileListResp(200, part.size(), part.isEmpty() ? "no file" : "OK");
				for (Camera.Rec r : part) {
					if (g == gen) {
						cb.onFileListItem(r.name, r.size);
					}
				}
			}
		}, 0);
	}
}
