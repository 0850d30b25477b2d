package glnk.client;

/*
 * Stand-in for the camera SDK's remote playback commands (GlnkChannel.remoteFileCtrlRequest).
 */
public class RecPlayCtrl {
	public static final int Play_Ctrl_Start = 0;
	public static final int Play_Ctrl_SeekTo = 3;
}
