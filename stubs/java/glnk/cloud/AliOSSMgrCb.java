package glnk.cloud;

/*
 * Stand-in for the camera SDK's cloud file list callback: onFileListResp(200, count, msg) first,
 * then onFileListItem once per file of the page.
 */
public class AliOSSMgrCb {
	public void onFileListItem(String name, int size) {
	}

	public void onFileListResp(int result, int count, String msg) {
	}
}
