package glnk.client;

/*
 * Stand-in for the camera SDK's LAN search listener: one call per device found, then the end of
 * the round.
 */
public interface OnLanSearchListener {
	void onSearched(String gid, String ip);

	void onSearched2(String gid, String info);

	void onSearchFinish();
}
