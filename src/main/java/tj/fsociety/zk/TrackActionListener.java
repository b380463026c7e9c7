package tj.fsociety.zk;

/**
 * Callbacks for toggling a track's playlist membership and downloading it, by list index.
 */
public interface TrackActionListener {
    public void togglePlaylist(int index);
    public void downloadItem(int index);
}
