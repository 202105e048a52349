/*
 * Builds a small tree of media nodes and listens for a player's device loss and return. The
 * constructor picks the shape by type. Type 1 gets a type 3 node with per-slot track and length
 * arrays sized by MediaRenderer.slotCount, one type 0 child and a volume handle, and it registers
 * itself as MediaRenderer.holder's owner. Type 0 and other types get a nested type 2 node, and
 * type 2 only a maximum volume of 255. playerUpdate works on the nested node of the global state's
 * first child, saving its player's media time on loss and restarting it on return.
 */
package unnamed;

import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

public final class PlayerTrack implements PlayerListener {
    public boolean active;
    public boolean ready;
    public short type;
    public short handle;
    public short maxVolume;
    public PlayerTrack nestedNode;
    public PlayerTrack auxNode;
    public PlayerTrack[] children;
    public SoundEntry[] tracks;
    public int[] lengths;
    public SoundEntry track;
    public SoundEntry activeTrack;
    public int owner;

    public PlayerTrack(final int type) {
        this.type = (short)type;
        switch (type) {
            case 2: {
                this.maxVolume = 255;
                break;
            }
            case 3: {
                this.tracks = new SoundEntry[MediaRenderer.slotCount];
                this.lengths = new int[MediaRenderer.slotCount];
                break;
            }
            case 1: {
                this.children = null;
                this.maxVolume = 255;
                this.auxNode = new PlayerTrack(3);
                this.handle = MediaRenderer.getVolume(this);
                MediaRenderer.holder.owner = this;
                final PlayerTrack[] children = new PlayerTrack[1];
                children[0] = new PlayerTrack(0);
                this.children = children;
                break;
            }
            default: {
                this.nestedNode = new PlayerTrack(2);
                break;
            }
        }
    }

    public final void playerUpdate(final Player player, final String event, final Object eventData) {
        final PlayerTrack globalState = MediaRenderer.getGlobalState();
        // Both branches run under the global state's lock, so they do not interleave with other
        // code that locks the same object.
        synchronized (globalState) {
            if (event == PlayerListener.DEVICE_UNAVAILABLE) {
                // The loop runs only for index 0, so only the first child's nested node is
                // checked.
                for (int i = 0; i <= 0; ++i) {
                    if (MediaRenderer.getGlobalState().children[0].nestedNode.track.linked.player == player) {
                        // getMediaTime gives microseconds, narrowed here to an int position.
                        MediaRenderer.getGlobalState().children[0].nestedNode.track.linked.position = (int)MediaRenderer.getGlobalState().children[0].nestedNode.track.linked.player.getMediaTime();
                        break;
                    }
                }
            }
            else if (event == PlayerListener.DEVICE_AVAILABLE) {
                for (int j = 0; j <= 0; ++j) {
                    if (MediaRenderer.getGlobalState().children[0].nestedNode.track.linked.player == player) {
                        // A saved position above 0 marks a track stopped by device loss; it is
                        // restarted and the mark cleared, so a repeated event does nothing more.
                        if (MediaRenderer.getGlobalState().children[0].nestedNode.track.linked.position > 0) {
                            MediaRenderer.runPlayer(MediaRenderer.getGlobalState().children[0].nestedNode);
                            MediaRenderer.getGlobalState().children[0].nestedNode.track.linked.position = 0;
                        }
                        break;
                    }
                }
            }
        }
    }
}
