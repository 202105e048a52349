/*
 * Draws through a MIDP Graphics object on an instance, and gathers static helpers for sound
 * playback, key handling, persistent storage, string conversion and the application lifecycle.
 * Sound playback walks PlayerTrack nodes to one that holds a playable SoundEntry, keeps at most
 * slotCount prefetched players in a table and evicts the least recently used one, with the lazily
 * created global PlayerTrack serving as the lock around player calls. Storage packs many keyed
 * entries into each record of one RecordStore. openRecord leaves a shared cursor in the static
 * record fields, and saveRecord, loadRecord, deleteRecord, getRecordLength and recordExists read
 * that cursor and then close the store. Key codes are first mapped to action numbers, and
 * navigateKeys then records which key holds each action and tells the screen's canvas of each
 * press and release.
 */
package unnamed;

import java.io.ByteArrayInputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.m3g.Graphics3D;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.rms.RecordStore;

/**
 * An instance needs its graphics field assigned before any drawing or clip method is called, since
 * each one calls straight through it.
 */
public final class MediaRenderer
{
    public int count;
    /**
     * Set by the constructor to x = 0, y = 0, then the width and height narrowed to short.
     */
    public short[] viewport;
    /**
     * Own copy of the size array from the constructor, handed out by getSizeConfig through the
     * static renderer.
     */
    private int[] screenConfig;
    /**
     * Never assigned in this class, so the owner must set it before drawing.
     */
    public Graphics graphics;
    public static boolean enabled = true;
    public static GameMidlet app;
    /**
     * Shared container read by most static helpers. Its track list, global player state, channels,
     * preferences and registry are created on first request.
     */
    public static StateHolder holder;
    public static Object lock = new Object();
    /**
     * Source of application properties, and the MIDlet that launchUrl and finishSession shut down.
     */
    public static GameMidlet midlet;
    /**
     * Mapping that holdKey and releaseKey pass to navigateKeys.
     */
    public static KeyMapping keyMap;
    /**
     * Canvas asked for game actions when a key code has no fixed mapping.
     */
    public static GameCanvas2 canvas;
    /**
     * Instance whose screenConfig getSizeConfig returns.
     */
    public static MediaRenderer renderer;
    public static long seed = 83L;
    /**
     * Bounds the slot loops in runPlayer and releasePlayer, so the tracks and lengths arrays they
     * index need at least this many entries.
     */
    public static short slotCount;
    /**
     * Zero-length payload for the placeholder records that openRecord adds.
     */
    private static byte[] emptyBytes;
    /**
     * Store left open by openRecord. Each record method closes it when done.
     */
    private static RecordStore recordStore;
    /**
     * Bytes of the current record, or null when openRecord found the record empty.
     */
    private static byte[] recordData;
    /**
     * Byte offset of the matching entry's key byte. It equals the record's length when no entry
     * matched.
     */
    private static int recordOffset;
    /**
     * Record number chosen by openRecord, from 1 to 32.
     */
    private static int recordId;
    /**
     * Key byte that marks the wanted entry inside its record.
     */
    private static int recordKey;
    /**
     * Whether the last openRecord positioned on an existing entry.
     */
    private static boolean recordFound;

    static {
        slotCount = 16;
        emptyBytes = new byte[0];
        recordStore = null;
        recordData = null;
        recordOffset = -1;
        recordId = -1;
        recordKey = -1;
        recordFound = false;
    }
    
    /**
     * Copies the first three entries so later changes to the caller's array do not reach
     * screenConfig. The viewport starts at the origin and spans screenSize[0] by screenSize[1].
     */
    public MediaRenderer(final int[] screenSize) {
        final int[] copy = new int[3];
        copy[0] = screenSize[0];
        copy[1] = screenSize[1];
        copy[2] = screenSize[2];
        this.screenConfig = copy;
        // Each size is narrowed to short, so only values up to 32767 keep their value.
        this.viewport = new short[] { 0, 0, (short)screenSize[0], (short)screenSize[1] };
        Graphics3D.getInstance();
    }
    
    /**
     * MIDP drawArc covers width+1 by height+1 pixels, so subtracting one makes the outline span
     * exactly width by height pixels.
     */
    public final void drawCircle(final int x, final int y, final int width, final int height) {
        this.graphics.drawArc(x, y, width - 1, height - 1, 0, 360);
    }
    
    public final void drawLine(final int x1, final int y1, final int x2, final int y2) {
        this.graphics.drawLine(x1, y1, x2, y2);
    }
    
    /**
     * MIDP drawRect also covers one extra pixel on each axis, so one is subtracted to keep the
     * outline within width by height.
     */
    public final void drawRect(final int x, final int y, final int width, final int height) {
        this.graphics.drawRect(x, y, width - 1, height - 1);
    }
    
    /**
     * Draws width by height pixels from offset 0 with a row stride of scanlength, and keeps
     * per-pixel alpha.
     */
    public final void drawPixels(final int[] rgb, final int x, final int y, final int width, final int height, final int scanlength) {
        this.graphics.drawRGB(rgb, 0, scanlength, x, y, width, height, true);
    }
    
    public final void fillRect(final int x, final int y, final int width, final int height) {
        this.graphics.fillRect(x, y, width, height);
    }
    
    public final void fillTriangle(final int x1, final int y1, final int x2, final int y2, final int x3, final int y3) {
        this.graphics.fillTriangle(x1, y1, x2, y2, x3, y3);
    }
    
    public final void drawImageRegion(final Image image, final int xSrc, final int ySrc, final int width, final int height, final int transform, final int xDest, final int yDest, final int anchor) {
        // transform arrives as 16.16 fixed point, and the unsigned shift keeps its integer part as
        // the transform. For example, 0x00030000 becomes 3.
        this.graphics.drawRegion(image, xSrc, ySrc, width, height, transform >>> 16, xDest, yDest, anchor);
    }
    
    public final int getClipHeight() {
        return this.graphics.getClipHeight();
    }
    
    public final int getClipWidth() {
        return this.graphics.getClipWidth();
    }
    
    public final int getClipX() {
        return this.graphics.getClipX();
    }
    
    public final int getClipY() {
        return this.graphics.getClipY();
    }
    
    public final void setClip(final int x, final int y, final int width, final int height) {
        this.graphics.setClip(x, y, width, height);
    }
    
    public final int getColor() {
        return this.graphics.getColor();
    }
    
    public final void setColor(final int color) {
        // The mask drops any top byte, since MIDP setColor takes 0xRRGGBB. For example, 0xFF123456
        // is set as 0x123456.
        this.graphics.setColor(color & 0xFFFFFF);
    }
    
    /**
     * Prefetches the playable track, taking a slot in the player table, and then starts it.
     * Failures in the start step retry the whole sequence, counted in the node's owner field.
     */
    public static void runPlayer(PlayerTrack playerTrack) {
        // Follows nestedNode until a type-2 node, which carries activeTrack. stopPlayer, isPlaying
        // and setLooping begin with the same walk.
        for (; playerTrack.type != 2; playerTrack = playerTrack.nestedNode) {}
        while (true) {
            final SoundEntry activeTrack = playerTrack.activeTrack;
            // Slot search and prefetch run only for a player in REALIZED state. A player that is
            // already prefetched or started goes straight to the start step below.
            if (getPlayerState(activeTrack) == Player.REALIZED && (activeTrack.player != null || createPlayer(activeTrack))) {
                final PlayerTrack globalState = getGlobalState();
                // Cleared after any exception in the prefetch loop. A later pass then evicts an
                // occupied slot rather than taking an empty one.
                boolean firstTry = true;
                boolean done = false;
                // A successful prefetch loops back, sees PREFETCHED on the next pass and ends. A
                // search that yields no slot ends the loop at once.
                while (!done) {
                    try {
                        synchronized (globalState) {
                            if (activeTrack.player.getState() != Player.PREFETCHED) {
                                final PlayerTrack auxNode = globalState.auxNode;
                                final String mimeType = activeTrack.mimeType;
                                // Lowest use stamp among all occupied slots, and its index.
                                int oldest = Integer.MAX_VALUE;
                                int victim = -1;
                                boolean full = false;
                                final SoundEntry[] tracks = auxNode.tracks;
                                // Lowest use stamp among the slots whose entry has this mime type,
                                // used when the table is saturated with that type.
                                int oldestSameType = Integer.MAX_VALUE;
                                int sameTypeVictim = -1;
                                short sameTypeCount = 0;
                                // Slot search over the first `slotCount` (16) entries. lengths[i]
                                // holds a use stamp taken from the owner counter, so the lowest
                                // stamp marks the least recently used entry.
                                int slot;
                                // find a free slot, or evict the least recently used player
                                findSlot: {
                                    synchronized (getGlobalState()) {
                                        for (int i = 0; i < slotCount; ++i) {
                                            if (tracks[i] == null) {
                                                if (firstTry && !full) {
                                                    slot = i;
                                                    break findSlot;
                                                }
                                            }
                                            else if (tracks[i].mimeType == mimeType) {
                                                ++sameTypeCount;
                                            }
                                            // For these three types, full turns true once 16
                                            // same-type entries have been counted. With slotCount
                                            // at 16, that means every slot holds this type.
                                            if (mimeType.equals("audio/midi")) {
                                                if (sameTypeCount == 16) {
                                                    full = true;
                                                }
                                            }
                                            else if (mimeType.equals("audio/x-wav")) {
                                                if (sameTypeCount == 16) {
                                                    full = true;
                                                }
                                            }
                                            else if (mimeType.equals("audio/amr") && sameTypeCount == 16) {
                                                full = true;
                                            }
                                            if (tracks[i] != null && tracks[i].mimeType == mimeType && auxNode.lengths[i] < oldestSameType) {
                                                oldestSameType = auxNode.lengths[i];
                                                sameTypeVictim = i;
                                            }
                                            if (auxNode.lengths[i] < oldest && !full && tracks[i] != null) {
                                                oldest = auxNode.lengths[i];
                                                victim = i;
                                            }
                                        }
                                        if (full) {
                                            victim = sameTypeVictim;
                                        }
                                        if (victim != -1) {
                                            final SoundEntry evicted = tracks[victim];
                                            // Only child 0 is checked. When its nested node's
                                            // track links to the evicted entry, the player is
                                            // removed from the table and deallocated but left
                                            // open, so that node keeps a usable player.
                                            for (int i = 0; i <= 0; ++i) {
                                                if (getGlobalState().children[i].nestedNode.track.linked == evicted) {
                                                    try {
                                                        synchronized (getGlobalState()) {
                                                            releasePlayer(evicted, getGlobalState().auxNode);
                                                            evicted.player.deallocate();
                                                        }
                                                    }
                                                    catch (Throwable ex) {}
                                                    slot = victim;
                                                    break findSlot;
                                                }
                                            }
                                            // Any other evicted entry is removed from the table
                                            // and closed, and its player field becomes null.
                                            closePlayer(evicted);
                                        }
                                        // Stays -1 when no free slot was taken and no occupied
                                        // slot was chosen, and then no prefetch happens.
                                        slot = victim;
                                    }
                                }
                                if (slot != -1) {
                                    // May throw, for example when the device cannot hold another
                                    // prefetched player. The catch below then switches to
                                    // eviction.
                                    activeTrack.player.prefetch();
                                    final PlayerTrack slotOwner = globalState.auxNode;
                                    synchronized (slotOwner) {
                                        slotOwner.tracks[slot] = activeTrack;
                                        // Post-increment gives each new occupant a higher stamp
                                        // than every earlier one. For example, with owner at 7
                                        // this slot gets 7 and owner becomes 8.
                                        slotOwner.lengths[slot] = slotOwner.owner++;
                                        continue;
                                    }
                                }
                            }
                            done = true;
                        }
                    }
                    catch (Throwable ex) {
                        firstTry = false;
                    }
                }
            }
            try {
                synchronized (getGlobalState()) {
                    if (getPlayerState(activeTrack) == Player.PREFETCHED) {
                        // Playback starts only while the global active flag is false.
                        // setEnabled(true) sets that flag and stops players.
                        if (!getGlobalState().active) {
                            applyVolume(playerTrack);
                            // Playback resumes, so the stopped-mid-play marker is cleared.
                            if (playerTrack.ready) {
                                playerTrack.ready = false;
                            }
                            activeTrack.player.start();
                        }
                    }
                }
                return;
            }
            catch (Throwable t) {
                // A failed start repeats the sequence until owner reaches 20, so each node gets 20
                // retries. setTrack resets owner to 0 for a new track.
                if (playerTrack.owner < 20) {
                    ++playerTrack.owner;
                    continue;
                }
                return;
            }
        }
    }
    
    /**
     * Stores payload bytes 0..length-1 under id in the first channel whose kind is not 5. Each
     * entry in a record is a key byte, a two-byte big-endian length and the payload, so length
     * must fit in 0..65535.
     */
    public static void saveRecord(final int id, final byte[] payload, final int length, Channel channel) {
        // Skips channels of kind 5, such as the one getRootChannel creates, and writes through the
        // first other channel.
        while (true) {
            if (channel.kind != 5) {
                try {
                    // create is true, so the record exists afterwards even if the store had fewer
                    // records.
                    openRecord(id, true);
                    // A null record means an empty one, so the record is replaced by a single
                    // entry. For example, length = 4 gives a 7-byte record: key, 0, 4, payload.
                    if (MediaRenderer.recordData == null) {
                        MediaRenderer.recordData = new byte[length + 3];
                        MediaRenderer.recordData[0] = (byte)MediaRenderer.recordKey;
                        MediaRenderer.recordData[1] = (byte)(length >> 8);
                        MediaRenderer.recordData[2] = (byte)length;
                        System.arraycopy(payload, 0, MediaRenderer.recordData, 3, length);
                        MediaRenderer.recordStore.setRecord(MediaRenderer.recordId, MediaRenderer.recordData, 0, MediaRenderer.recordData.length);
                    }
                    else {
                        int oldLength = 0;
                        // When the key was not found, recordOffset equals the record length and
                        // oldLength stays 0.
                        if (MediaRenderer.recordOffset < MediaRenderer.recordData.length) {
                            oldLength = ((MediaRenderer.recordData[MediaRenderer.recordOffset + 1] & 0xFF) << 8 | (MediaRenderer.recordData[MediaRenderer.recordOffset + 2] & 0xFF));
                        }
                        // Same size: the payload is overwritten in place after the 3 header bytes,
                        // and the record length does not change.
                        if (oldLength == length) {
                            MediaRenderer.recordOffset += 3;
                            System.arraycopy(payload, 0, MediaRenderer.recordData, MediaRenderer.recordOffset, length);
                            MediaRenderer.recordStore.setRecord(MediaRenderer.recordId, MediaRenderer.recordData, 0, MediaRenderer.recordData.length);
                        }
                        else if (oldLength > length) {
                            MediaRenderer.recordOffset++;
                            MediaRenderer.recordData[MediaRenderer.recordOffset++] = (byte)(length >> 8);
                            MediaRenderer.recordData[MediaRenderer.recordOffset++] = (byte)length;
                            System.arraycopy(payload, 0, MediaRenderer.recordData, MediaRenderer.recordOffset, length);
                            // The arraycopy handles the overlap. Only the first
                            // recordData.length - oldLength + length bytes are written back, so the
                            // stale bytes at the end are dropped.
                            System.arraycopy(MediaRenderer.recordData, MediaRenderer.recordOffset + oldLength, MediaRenderer.recordData, MediaRenderer.recordOffset + length, MediaRenderer.recordData.length - MediaRenderer.recordOffset - oldLength);
                            MediaRenderer.recordStore.setRecord(MediaRenderer.recordId, MediaRenderer.recordData, 0, MediaRenderer.recordData.length - oldLength + length);
                        }
                        else {
                            // A longer or new payload needs a fresh buffer of the old size plus
                            // the growth. A new entry (oldLength == 0) also needs its 3 header
                            // bytes.
                            int size = MediaRenderer.recordData.length + length - oldLength;
                            if (oldLength == 0) {
                                size += 3;
                            }
                            final byte[] grown = new byte[size];
                            // Builds key, length and payload at the entry's old position, then
                            // appends the bytes that followed the old entry. For example, a
                            // 20-byte record with a 4-byte entry at offset 5 grows to 22 bytes
                            // when the payload becomes 6: bytes 12..19 move to 14..21.
                            System.arraycopy(MediaRenderer.recordData, 0, grown, 0, MediaRenderer.recordOffset);
                            grown[MediaRenderer.recordOffset++] = (byte)MediaRenderer.recordKey;
                            grown[MediaRenderer.recordOffset++] = (byte)(length >> 8);
                            grown[MediaRenderer.recordOffset++] = (byte)length;
                            System.arraycopy(payload, 0, grown, MediaRenderer.recordOffset, length);
                            if (oldLength != 0) {
                                System.arraycopy(MediaRenderer.recordData, MediaRenderer.recordOffset + oldLength, grown, MediaRenderer.recordOffset + length, MediaRenderer.recordData.length - (MediaRenderer.recordOffset + oldLength));
                            }
                            MediaRenderer.recordStore.setRecord(MediaRenderer.recordId, grown, 0, grown.length);
                        }
                    }
                    // Every write closes the store before returning, so nothing stays open between
                    // calls.
                    MediaRenderer.recordStore.closeRecordStore();
                    return;
                }
                catch (Exception ex) {
                    // A failed write returns silently, and the store is closed all the same.
                    try {
                        MediaRenderer.recordStore.closeRecordStore();
                    }
                    catch (Exception ex2) {}
                    return;
                }
            }
            channel = channel.next;
        }
    }
    
    /**
     * Queues an input or lifecycle event in the MIDlet's event queue. Kind 5 pauses and kind 6
     * resumes. Apart from kind 6, events are dropped while the MIDlet is paused or suspended.
     */
    public static void dispatchEvent(final short kind, final short n, final short strength, final GameMidlet gameMidlet) {
        if (!gameMidlet.paused && !gameMidlet.suspended || kind == 6) {
            switch (kind) {
                case 5: {
                    // Pausing saves the global active flag in volumeOn, sets it so players stop,
                    // and stops any vibration, since a duration of 0 ends vibration.
                    gameMidlet.paused = true;
                    gameMidlet.volumeOn = getGlobalState().active;
                    setEnabled(true);
                    vibrate(0, getTrackList().haptics);
                    // Emptying the queue puts the pause event at index 0.
                    synchronized (gameMidlet.eventQueue) {
                        gameMidlet.eventCount = 0;
                        break;
                    }
                }
                case 6: {
                    // Clears the global active flag, so runPlayer can start players again.
                    setEnabled(false);
                    break;
                }
                default: {
                    break;
                }
            }
            // Each kind has its own queue limit: kinds 1 and 9 need fewer than 5 queued events,
            // kinds 5 and 6 fewer than 8, and the rest fewer than 6. The queue array therefore
            // needs at least 8 entries.
            boolean accepted = true;
            synchronized (gameMidlet.eventQueue) {
                switch (kind) {
                    case 1:
                    case 9: {
                        if (gameMidlet.eventCount >= 5) {
                            accepted = false;
                        }
                        break;
                    }
                    case 5:
                    case 6: {
                        if (gameMidlet.eventCount >= 8) {
                            accepted = false;
                        }
                        break;
                    }
                    default: {
                        if (gameMidlet.eventCount >= 6) {
                            accepted = false;
                        }
                        break;
                    }
                }
                if (accepted) {
                    // Packs kind into bits 48..63, n into 32..47 and strength into 16..31, leaving
                    // bits 0..15 zero. For example, kind 5 with n = 1 gives 0x0005000100000000.
                    // The masks stop a negative n or strength from spreading into higher fields.
                    gameMidlet.eventQueue[gameMidlet.eventCount++] = ((long)kind << 48 | (long)n << 32 & 0xFFFF00000000L | (long)strength << 16 & 0xFFFF0000L);
                }
            }
        }
    }
    
    /**
     * Maps a raw key code to an action index. Digits '0'..'9' (48..57) map to 17..26, '#' to 15,
     * '*' to 16 and code 8 to 10. Codes -9996..-9999 map to 1..4, and -10 maps to 0. The host's soft
     * keys -6 and -7 map to 13 and 9, and its clear key -8 to 10. Anything else falls back to the
     * canvas game action.
     */
    public static int mapKeyCode(final int keyCode) {
        if (keyCode == -9996) {
            return 1;
        }
        if (keyCode == -9997) {
            return 2;
        }
        if (keyCode == -9998) {
            return 3;
        }
        if (keyCode == -9999) {
            return 4;
        }
        if (keyCode == -7) {
            return 9;
        }
        if (keyCode == -8) {
            return 10;
        }
        if (keyCode == 0) {
            return 16;
        }
        if (keyCode == 0) {
            return 15;
        }
        if (keyCode == 0) {
            return 7;
        }
        if (keyCode == -6) {
            return 13;
        }
        if (keyCode == 0) {
            return 14;
        }
        if (keyCode == -10) {
            return 0;
        }
        if (keyCode == 99999) {
            return 0;
        }
        if (keyCode == 0) {
            return 0;
        }
        if (keyCode == 0) {
            return 0;
        }
        if (keyCode == 99999) {
            return 0;
        }
        if (keyCode == 99999) {
            return 0;
        }
        // KEY_NUM0 is 48, so '5' (53) maps to 53 - 48 + 17 = 22.
        if (keyCode >= Canvas.KEY_NUM0 && keyCode <= Canvas.KEY_NUM9) {
            return keyCode - Canvas.KEY_NUM0 + 17;
        }
        switch (keyCode) {
            case Canvas.KEY_POUND: {
                return 15;
            }
            case Canvas.KEY_STAR: {
                return 16;
            }
            case 0: {
                return 0;
            }
            default: {
                // Of the codes tested in this branch, only 8 can still arrive here, and it maps to
                // 10.
                int action = 0;
                if (keyCode >= Canvas.KEY_NUM0 && keyCode <= Canvas.KEY_NUM9) {
                    action = keyCode - Canvas.KEY_NUM0 + 17;
                }
                else {
                    switch (keyCode) {
                        case Canvas.KEY_POUND: {
                            action = 15;
                            break;
                        }
                        case Canvas.KEY_STAR: {
                            action = 16;
                            break;
                        }
                        case 8: {
                            action = 10;
                            break;
                        }
                        default: {
                            action = 0;
                            break;
                        }
                    }
                }
                if (action != 0) {
                    return action;
                }
                // Game actions map UP to 1, DOWN to 2, LEFT to 3, RIGHT to 4 and FIRE to 7. Other
                // actions, and codes for which getGameAction throws, give 0.
                try {
                    switch (MediaRenderer.canvas.getGameAction(keyCode)) {
                        case Canvas.FIRE: {
                            action = 7;
                            break;
                        }
                        case Canvas.DOWN: {
                            action = 2;
                            break;
                        }
                        case Canvas.UP: {
                            action = 1;
                            break;
                        }
                        case Canvas.RIGHT: {
                            action = 4;
                            break;
                        }
                        case Canvas.LEFT: {
                            action = 3;
                            break;
                        }
                    }
                }
                catch (Exception ex) {}
                return action;
            }
        }
    }
    
    /**
     * Updates which key holds each action. With release true, the binding of key is released.
     * With release false, key claims its action, and any other key holding that action is
     * released first. Actions 0, 11 and 12 never reach the tables. 11 and 12 step the volume by 51
     * on release, giving six levels from 0 to 255.
     */
    public static final void navigateKeys(int key, boolean release, final KeyMapping keyMapping) {
        while (true) {
            switch (key) {
                case 0: {
                    return;
                }
                case 11: {
                    final PlayerTrack current;
                    // The volume changes only when release is false, so it steps when the key is
                    // pressed.
                    if (!release && (current = MediaRenderer.holder.current) != null) {
                        // setVolume clamps the result to 0..255. For example, 230 + 51 is stored
                        // as 255, and 20 - 51 as 0.
                        setVolume((short)(current.maxVolume + 51), current);
                    }
                    return;
                }
                case 12: {
                    final PlayerTrack current;
                    if (!release && (current = MediaRenderer.holder.current) != null) {
                        setVolume((short)(current.maxVolume - 51), current);
                    }
                    return;
                }
                default: {
                    // A key with a binding in keyActions acts as the bound action. Otherwise the
                    // key number is the action.
                    int action = key;
                    if (keyMapping.keyActions[key] != 0) {
                        action = keyMapping.keyActions[key];
                    }
                    // keyActions is read twice: first to turn the key into an action, then to turn
                    // the action into the reverseMap slot it occupies.
                    final short slot = keyMapping.keyActions[action];
                    final short holdingKey = keyMapping.reverseMap[slot];
                    // Releasing a key clears the slot, and clears currentKey if it matches, only
                    // when this key is the one holding the slot.
                    if (release) {
                        if (holdingKey == key) {
                            keyMapping.reverseMap[slot] = 0;
                            if (keyMapping.currentKey == key) {
                                keyMapping.currentKey = 0;
                            }
                            ((GameScreen)keyMapping).canvas.handleKey(action, false);
                            return;
                        }
                        // With wrapAround set, releasing a key that does not hold the slot
                        // releases the holding key instead.
                        if (keyMapping.wrapAround) {
                            release = true;
                            key = holdingKey;
                            continue;
                        }
                    }
                    else if (holdingKey != 0) {
                        if (slot != 0) {
                            short holdingAction = holdingKey;
                            if (keyMapping.keyActions[holdingKey] != 0) {
                                holdingAction = keyMapping.keyActions[holdingKey];
                            }
                            if (holdingAction == action) {
                                return;
                            }
                        }
                        navigateKeys(holdingKey, true, keyMapping);
                        // Without wrapAround, the loop runs again as a press and claims the now
                        // empty slot. With wrapAround, the press ends after the release.
                        if (!keyMapping.wrapAround) {
                            release = false;
                            continue;
                        }
                    }
                    else {
                        // Records key as the holder and resets focusDistance to its maximum.
                        keyMapping.reverseMap[slot] = (short)key;
                        keyMapping.currentKey = key;
                        keyMapping.focusDistance = Integer.MAX_VALUE;
                        ((GameScreen)keyMapping).canvas.handleKey(action, true);
                    }
                    return;
                }
            }
        }
    }
    
    /**
     * Positions on entry id inside the "DataStore" record store. Ids 0..31 live in record id%32+1
     * with key id/32, so id = 70 uses record 7, key 2. Keys are compared as signed bytes.
     */
    private static void openRecord(final int id, final boolean create) {
        try {
            // Starts true and is cleared on each early exit below, so a record that cannot be read
            // counts as not found.
            MediaRenderer.recordFound = true;
            MediaRenderer.recordId = id % 32 + 1;
            MediaRenderer.recordKey = (byte)(id / 32);
            // The store is opened with createIfNecessary true whether or not create is set. The
            // caller must close it.
            MediaRenderer.recordStore = RecordStore.openRecordStore("DataStore", true);
            MediaRenderer.recordOffset = 0;
            if (create) {
                // With create true, empty records are added until recordId exists, so the later
                // setRecord calls have a target.
                for (int i = MediaRenderer.recordStore.getNumRecords() + 1; i <= MediaRenderer.recordId; ++i) {
                    MediaRenderer.recordStore.addRecord(MediaRenderer.emptyBytes, 0, 0);
                }
            }
            else if (MediaRenderer.recordStore.getNumRecords() < MediaRenderer.recordId) {
                MediaRenderer.recordFound = false;
                return;
            }
            // MIDP getRecord returns null for a record with no data, as the placeholder records
            // added above have.
            if ((MediaRenderer.recordData = MediaRenderer.recordStore.getRecord(MediaRenderer.recordId)) == null) {
                MediaRenderer.recordFound = false;
                return;
            }
            // skip entries (key byte, two length bytes, payload) until the key matches
            while (MediaRenderer.recordOffset < MediaRenderer.recordData.length && MediaRenderer.recordData[MediaRenderer.recordOffset] != MediaRenderer.recordKey) {
                // Each step skips 3 header bytes plus the payload length. For example, a first
                // entry with length 4 moves the offset from 0 to 7.
                MediaRenderer.recordOffset += (((MediaRenderer.recordData[MediaRenderer.recordOffset + 1] & 0xFF) << 8) | (MediaRenderer.recordData[MediaRenderer.recordOffset + 1 + 1] & 0xFF)) + 3;
            }
            // After the scan the offset points at the matching key byte, or equals the record
            // length when no key matched.
            MediaRenderer.recordFound = (MediaRenderer.recordOffset < MediaRenderer.recordData.length);
        }
        catch (Exception ex) {}
    }
    
    /**
     * Switches the node one level below playerTrack to soundEntry. It stops the current player
     * first and keeps prefetched players in the table for reuse.
     */
    public static final void setTrack(final SoundEntry soundEntry, final PlayerTrack playerTrack) {
        final PlayerTrack node = playerTrack.nestedNode;
        synchronized (getGlobalState()) {
            if (node.activeTrack != null) {
                // Stops a node that is playing, or one that was stopped mid-play unless the screen
                // asks to keep it paused.
                if (isPlaying(node) || isStoppedMidPlay(node) && !MediaRenderer.holder.screen.keepPaused) {
                    stopPlayer(node);
                }
                // Setting the same track again, while it has a player, leaves it stopped and keeps
                // that player.
                if (node.track == soundEntry && node.activeTrack.player != null) {
                    return;
                }
                // Players that were never prefetched are closed. Prefetched players stay open in
                // the slot table, where runPlayer can evict them later.
                if (getPlayerState(node.activeTrack) != Player.PREFETCHED && node.activeTrack.player != null) {
                    closePlayer(node.activeTrack);
                }
            }
            node.track = soundEntry;
            // Resets the retry count that runPlayer uses for this node.
            node.owner = 0;
            if (node.track != null) {
                final SoundEntry linked = soundEntry.linked;
                // The player belongs to soundEntry.linked, not to soundEntry itself. isPlaying,
                // stopPlayer and applyVolume all act on that linked entry.
                node.activeTrack = linked;
                if (linked.player == null) {
                    createPlayer(linked);
                }
                // Applies the node's stored looping flag to the new player.
                setLooping(node.active, node);
            }
            else {
                node.activeTrack = null;
            }
        }
    }
    
    /**
     * Takes a zero-terminated URL and hands it to exitApp, which opens it by platformRequest and
     * ends the MIDlet. Returns true when exitApp returned without throwing.
     */
    public static final boolean launchUrl(final Resource resource) {
        // A terminator in the first position means an empty URL, and nothing is launched.
        final boolean empty = resource.data[0] == 0;
        boolean launched;
        if (empty) {
            launched = false;
        }
        else {
            final String url = toJavaString(resource);
            final GameMidlet target = MediaRenderer.midlet;
            boolean started = false;
            // The Browser-Launch-Enabled property, or the text "NULL" when it is absent, is copied
            // into the request's value.
            final Resource key = toCharString("Browser-Launch-Enabled");
            final LaunchRequest request = new LaunchRequest();
            final String keyName = toJavaString(key);
            final Resource value = request.value;
            final Resource property = toCharString(getAppProperty(keyName));
            copyInto(property.data, stringLength(property.data), value);
            try {
                target.launchPending = true;
                target.url = url;
                exitApp(target);
                started = true;
            }
            catch (Throwable t) {}
            launched = started;
        }
        return launched;
    }
    
    /**
     * Stops the node's player if it is running, then rewinds it to the start. Exceptions in either
     * step are ignored.
     */
    public static void stopPlayer(PlayerTrack playerTrack) {
        for (; playerTrack.type != 2; playerTrack = playerTrack.nestedNode) {}
        final SoundEntry activeTrack;
        if ((activeTrack = playerTrack.activeTrack) != null && activeTrack.player != null) {
            try {
                synchronized (getGlobalState()) {
                    if (isPlaying(playerTrack)) {
                        // Marks the node as stopped while playing, which setTrack and
                        // isStoppedMidPlay read.
                        playerTrack.activeTrack.player.stop();
                        playerTrack.ready = true;
                    }
                }
            }
            catch (Throwable t) {}
            // Rewinding to media time 0 makes the next start play from the beginning. The
            // stopped-mid-play marker is cleared here as well.
            try {
                synchronized (getGlobalState()) {
                    playerTrack.ready = false;
                    activeTrack.player.setMediaTime(0L);
                }
                return;
            }
            catch (Throwable t) {}
        }
    }
    
    /**
     * Removes entry id through the first channel not of kind 5. Nothing is written when the entry
     * is absent.
     */
    public static void deleteRecord(final int id, Channel channel) {
        while (true) {
            if (channel.kind != 5) {
                try {
                    openRecord(id, false);
                    if (MediaRenderer.recordFound) {
                        final int length = (MediaRenderer.recordData[MediaRenderer.recordOffset + 1] & 0xFF) << 8 | MediaRenderer.recordData[MediaRenderer.recordOffset + 2] & 0xFF;
                        // Moves the bytes after the entry over it. For example, a 20-byte record
                        // with a 4-byte entry at offset 5 moves bytes 12..19 to 5..12, and only
                        // the first 13 bytes are written back.
                        System.arraycopy(MediaRenderer.recordData, MediaRenderer.recordOffset + 3 + length, MediaRenderer.recordData, MediaRenderer.recordOffset, MediaRenderer.recordData.length - (MediaRenderer.recordOffset + length + 3));
                        MediaRenderer.recordStore.setRecord(MediaRenderer.recordId, MediaRenderer.recordData, 0, MediaRenderer.recordData.length - (length + 3));
                    }
                    MediaRenderer.recordStore.closeRecordStore();
                    return;
                }
                catch (Exception ex) {
                    try {
                        MediaRenderer.recordStore.closeRecordStore();
                    }
                    catch (Exception ex2) {}
                    return;
                }
            }
            channel = channel.next;
        }
    }
    
    /**
     * Maps key codes as mapKeyCode does for digits, '#', '*', code 8 and game actions, without
     * mapKeyCode's special negative codes. A code of 0 gives 0.
     */
    public static int translateKey(final int keyCode) {
        if (keyCode >= Canvas.KEY_NUM0 && keyCode <= Canvas.KEY_NUM9) {
            return keyCode - Canvas.KEY_NUM0 + 17;
        }
        switch (keyCode) {
            case 0: {
                return 0;
            }
            case Canvas.KEY_POUND: {
                return 15;
            }
            case Canvas.KEY_STAR: {
                return 16;
            }
            default: {
                int action;
                if (keyCode >= Canvas.KEY_NUM0 && keyCode <= Canvas.KEY_NUM9) {
                    action = keyCode - Canvas.KEY_NUM0 + 17;
                }
                else {
                    switch (keyCode) {
                        case 8: {
                            action = 10;
                            break;
                        }
                        case Canvas.KEY_POUND: {
                            action = 15;
                            break;
                        }
                        case Canvas.KEY_STAR: {
                            action = 16;
                            break;
                        }
                        default: {
                            action = 0;
                            break;
                        }
                    }
                }
                if (action != 0) {
                    return action;
                }
                try {
                    switch (MediaRenderer.canvas.getGameAction(keyCode)) {
                        case Canvas.UP: {
                            action = 1;
                            break;
                        }
                        case Canvas.LEFT: {
                            action = 3;
                            break;
                        }
                        case Canvas.RIGHT: {
                            action = 4;
                            break;
                        }
                        case Canvas.DOWN: {
                            action = 2;
                            break;
                        }
                        case Canvas.FIRE: {
                            action = 7;
                            break;
                        }
                    }
                }
                catch (Exception ex) {}
                return action;
            }
        }
    }
    
    public static final int loadRecord(final int id, final byte[] buffer) {
        byte[] target = buffer;
        // Stays -1 when the entry is absent, or when opening fails before the length is read.
        int length = -1;
        try {
            openRecord(id, false);
            if (MediaRenderer.recordFound) {
                length = (MediaRenderer.recordData[MediaRenderer.recordOffset + 1] & 0xFF) << 8 | MediaRenderer.recordData[MediaRenderer.recordOffset + 2] & 0xFF;
                // A payload whose size differs from the caller's buffer goes into a new local array
                // the caller never sees. Only the returned length, or -1 when absent, reports the
                // result.
                if (buffer.length != length) {
                    target = new byte[length];
                }
                System.arraycopy(MediaRenderer.recordData, MediaRenderer.recordOffset + 3, target, 0, length);
            }
            MediaRenderer.recordStore.closeRecordStore();
        }
        catch (Exception ex) {}
        return length;
    }
    
    /**
     * True only when the type-2 node's linked player is in STARTED state.
     */
    public static boolean isPlaying(PlayerTrack playerTrack) {
        for (; playerTrack.type != 2; playerTrack = playerTrack.nestedNode) {}
        final SoundEntry activeTrack;
        boolean playing;
        if ((activeTrack = playerTrack.activeTrack) != null && activeTrack.player != null) {
            synchronized (getGlobalState()) {
                playing = activeTrack != null && getPlayerState(activeTrack) == Player.STARTED;
            }
        }
        else {
            playing = false;
        }
        return playing;
    }
    
    /**
     * Stores the flag on the type-2 node, where setTrack reads it for later tracks, and sets the
     * player to loop forever (-1) or to play once. MMAPI rejects setLoopCount on a started player,
     * and that exception is swallowed.
     */
    public static void setLooping(final boolean active, PlayerTrack playerTrack) {
        for (; playerTrack.type != 2; playerTrack = playerTrack.nestedNode) {}
        synchronized (getGlobalState()) {
            playerTrack.active = active;
            if (playerTrack.activeTrack != null && playerTrack.activeTrack.player != null) {
                try {
                    final Player player = playerTrack.activeTrack.player;
                    int loopCount;
                    if (active) {
                        loopCount = -1;
                    }
                    else {
                        loopCount = 1;
                    }
                    player.setLoopCount(loopCount);
                }
                catch (Exception ex) {}
            }
        }
    }
    
    /**
     * Returns the payload length of entry id, read from its two header bytes, or -1 when it is
     * absent or the store cannot be read.
     */
    public static int getRecordLength(final int id, Channel channel) {
        while (true) {
            if (channel.kind != 5) {
                int length = -1;
                try {
                    openRecord(id, false);
                    if (MediaRenderer.recordFound) {
                        length = (MediaRenderer.recordData[MediaRenderer.recordOffset + 1] & 0xFF) << 8 | MediaRenderer.recordData[MediaRenderer.recordOffset + 2] & 0xFF;
                    }
                    MediaRenderer.recordStore.closeRecordStore();
                }
                catch (Exception ex) {}
                return length;
            }
            channel = channel.next;
        }
    }
    
    /**
     * Builds a player from the entry's in-memory bytes and mime type, then realizes it. Returns
     * whether the entry now has a player.
     */
    private static boolean createPlayer(final SoundEntry soundEntry) {
        try {
            synchronized (getGlobalState()) {
                soundEntry.player = Manager.createPlayer(new ByteArrayInputStream(soundEntry.source.data), soundEntry.mimeType);
                // The global state's aux node listens to every player created here.
                soundEntry.player.addPlayerListener(getGlobalState().auxNode);
                soundEntry.player.realize();
            }
        }
        catch (Throwable t) {
            // A half-built player is closed and dropped, so a failed creation leaves player null.
            if (soundEntry.player != null) {
                soundEntry.player.close();
            }
            soundEntry.player = null;
        }
        return soundEntry.player != null;
    }
    
    /**
     * Replaces the resource's contents with up to maxLength chars copied from chars, stopping at
     * the first 0. The copy is always zero-terminated in a buffer of maxLength + 1 entries. Copying
     * onto its own data array does nothing.
     */
    public static final void copyInto(final short[] chars, final int maxLength, final Resource resource) {
        if (resource.data == chars) {
            return;
        }
        // Always allocates a new array, so later changes to chars do not reach the resource.
        resource.data = null;
        resource.data = new short[maxLength + 1];
        final short[] data = resource.data;
        // Stops after copying the first 0. Entries past it stay 0 from the new array.
        for (int i = 0; i < maxLength; ++i) {
            data[i] = chars[i];
            if (chars[i] == 0) {
                break;
            }
        }
        resource.data[resource.data.length - 1] = 0;
    }
    
    /**
     * Sets the node's player volume from the node's maxVolume and the global state's handle, both
     * 0..255.
     */
    private static void applyVolume(final PlayerTrack playerTrack) {
        try {
            synchronized (getGlobalState()) {
                final VolumeControl volumeControl;
                if (playerTrack.activeTrack != null && (volumeControl = (VolumeControl)playerTrack.activeTrack.player.getControl("VolumeControl")) != null) {
                    // Scales the product of two 0..255 values to MMAPI's 0..100 range. For
                    // example, 255 × 100 × 255 = 6,502,500, and shifting right by 16 gives 99.
                    volumeControl.setLevel(playerTrack.maxVolume * 100 * MediaRenderer.holder.current.handle >> 16);
                }
            }
        }
        catch (Exception ex) {}
    }
    
    /**
     * Removes the entry from the slot table, closes its player and sets the field to null. Close
     * errors are ignored.
     */
    private static void closePlayer(final SoundEntry soundEntry) {
        if (soundEntry.player == null) {
            return;
        }
        synchronized (getGlobalState()) {
            releasePlayer(soundEntry, getGlobalState().auxNode);
            try {
                soundEntry.player.close();
            }
            catch (Exception ex) {}
            soundEntry.player = null;
        }
    }
    
    /**
     * Returns whether entry id exists, as openRecord found it, through the first channel not of
     * kind 5.
     */
    public static boolean recordExists(final int id, Channel channel) {
        while (true) {
            if (channel.kind != 5) {
                try {
                    openRecord(id, false);
                    MediaRenderer.recordStore.closeRecordStore();
                }
                catch (Exception ex) {}
                return MediaRenderer.recordFound;
            }
            channel = channel.next;
        }
    }
    
    /**
     * Clamps to 0..255 and stores the value as both maxVolume and handle, then refreshes the level
     * of child 0's nested node.
     */
    private static void setVolume(short handle, final PlayerTrack playerTrack) {
        if (handle > 255) {
            handle = 255;
        }
        if (handle < 0) {
            handle = 0;
        }
        playerTrack.maxVolume = handle;
        playerTrack.handle = playerTrack.maxVolume;
        // Only child 0's nested node is updated.
        applyVolume(playerTrack.children[0].nestedNode);
    }
    
    /**
     * Records the time of the first call in startTime, with -1 meaning not yet set. It then queues
     * a pause event unless the MIDlet is already paused, suspended, ended or destroyed.
     */
    public static void requestPause(final GameMidlet gameMidlet) {
        final long millis = System.currentTimeMillis();
        if (gameMidlet.startTime == -1L) {
            gameMidlet.startTime = millis;
        }
        if (gameMidlet.paused || gameMidlet.suspended || gameMidlet.ended || gameMidlet.destroyed) {
            return;
        }
        dispatchEvent((short)5, (short)0, (short)0, gameMidlet);
    }
    
    /**
     * Clears the first slot that holds the entry. Its old stamp stays, but the LRU search skips
     * empty slots.
     */
    private static void releasePlayer(final SoundEntry soundEntry, final PlayerTrack playerTrack) {
        synchronized (playerTrack) {
            for (int i = 0; i < MediaRenderer.slotCount; ++i) {
                if (playerTrack.tracks[i] == soundEntry) {
                    playerTrack.tracks[i] = null;
                    break;
                }
            }
        }
    }
    
    /**
     * Turns each 16-bit unit before the terminator into one char.
     */
    public static String toJavaString(final Resource resource) {
        final int length = stringLength(resource.data);
        final char[] chars = new char[length];
        for (int i = 0; i < length; ++i) {
            chars[i] = (char)resource.data[i];
        }
        return new String(chars);
    }
    
    /**
     * Searches the unsigned 16-bit values of values[from..to] (inclusive bounds, ascending order)
     * for key. It returns the index, or notFound when key is absent.
     */
    public static final int binarySearch(final short[] values, final int key, final int from, final int to, final int notFound, final GameContext x) {
        int low = from;
        while (low <= to) {
            // Addition binds before the shift, so this is (low + to) / 2. For example, searching
            // {3, 7, 9} for 9 checks index 1, then index 2, and returns 2.
            final int mid = low + to >> 1;
            final int value = values[mid] & 0xFFFF;
            if (key == value) {
                return mid;
            }
            if (key < value) {
                return binarySearch(values, key, low, mid - 1, notFound, x);
            }
            low = mid + 1;
        }
        return notFound;
    }
    
    public static final short getVolume(final PlayerTrack playerTrack) {
        return playerTrack.maxVolume;
    }
    
    /**
     * Stops only the player under child 0's nested node.
     */
    private static void stopAll(final PlayerTrack playerTrack) {
        synchronized (getGlobalState()) {
            stopPlayer(playerTrack.children[0].nestedNode);
        }
    }
    
    /**
     * Builds a zero-terminated copy of the text. A '\0' inside the text would end it early for
     * stringLength.
     */
    public static Resource toCharString(final String text) {
        final char[] charArray = text.toCharArray();
        final short[] data = new short[charArray.length + 1];
        for (int i = 0; i < charArray.length; ++i) {
            data[i] = (short)charArray[i];
        }
        data[data.length - 1] = 0;
        return new Resource(data);
    }
    
    public static void exitApp(final GameMidlet gameMidlet) {
        // `destroyed` is set first so requestPause ignores later calls. Players stop before the
        // platform request and notifyDestroyed.
        gameMidlet.destroyed = true;
        stopAll(getGlobalState());
        System.gc();
        if (gameMidlet.launchPending) {
            try {
                gameMidlet.platformRequest(gameMidlet.url);
            }
            catch (Exception ex) {}
        }
        gameMidlet.notifyDestroyed();
    }
    
    /**
     * Returns the MMAPI state of the entry's player, or 0 when there is none. 0 matches no MMAPI
     * state constant, so comparisons with REALIZED, PREFETCHED or STARTED fail.
     */
    private static int getPlayerState(final SoundEntry soundEntry) {
        int state = 0;
        synchronized (getGlobalState()) {
            if (soundEntry.player != null) {
                state = soundEntry.player.getState();
            }
        }
        return state;
    }
    
    public static String readAppProperty(final String key) {
        return getAppProperty(key);
    }
    
    /**
     * Vibrates only when the haptics setting is on. MIDP treats a duration of 0 as stopping
     * vibration.
     */
    private static void vibrate(final int duration, final Haptics haptics) {
        if (haptics.enabled) {
            Display.getDisplay(MediaRenderer.holder.midlet).vibrate(duration);
        }
    }
    
    /**
     * Reads the stopped-mid-play marker under the global lock.
     */
    private static boolean isStoppedMidPlay(final PlayerTrack playerTrack) {
        boolean ready;
        synchronized (getGlobalState()) {
            ready = playerTrack.ready;
        }
        return ready;
    }
    
    /**
     * Fixed size array: width 360 and height 640, followed by a third value that the constructor
     * copies as well.
     */
    public static int[] getScreenSize() {
        return new int[] { 360, 640, 24 };
    }
    
    /**
     * Inverse of the fixed key mappings: 17..26 become the digit codes, so 22 gives 53 ('5'). 10
     * gives 8, 15 gives '#' and 16 gives '*', and every other action gives 0.
     */
    public static int mapActionToKey(final int action) {
        if (action >= 17 && action <= 26) {
            return action - 17 + Canvas.KEY_NUM0;
        }
        switch (action) {
            case 10: {
                return 8;
            }
            case 15: {
                return Canvas.KEY_POUND;
            }
            case 16: {
                return Canvas.KEY_STAR;
            }
            default: {
                return 0;
            }
        }
    }
    
    /**
     * Reads a big-endian signed 16-bit value. For example, 0x01 0x02 gives 258, and 0xFF 0xFF
     * gives -1.
     */
    public static short readShort(final byte[] bytes, final int offset) {
        return (short)(((bytes[offset] & 0xFF) << 8) | (bytes[offset + 1] & 0xFF));
    }
    
    /**
     * A press of the key already held as currentKey is ignored, so it does not bind its action
     * again.
     */
    public static final void holdKey(final int keyCode) {
        final int key = mapKeyCode(keyCode);
        if (MediaRenderer.keyMap.currentKey != key) {
            navigateKeys(key, false, MediaRenderer.keyMap);
        }
    }
    
    public static PrefsStore getPrefs() {
        if (MediaRenderer.holder.prefs == null) {
            MediaRenderer.holder.prefs = new PrefsStore();
        }
        return MediaRenderer.holder.prefs;
    }
    
    /**
     * Releases every slot without telling the canvas. reverseMap needs at least 33 entries.
     */
    public static final void clearKeyMap(final KeyMapping keyMapping) {
        final short[] reverseMap = keyMapping.reverseMap;
        for (int i = 0; i < 33; ++i) {
            reverseMap[i] = 0;
        }
        keyMapping.currentKey = 0;
    }
    
    /**
     * Created with kind 0 on first use. dispatchEvent reads its haptics when pausing.
     */
    public static Channel getTrackList() {
        if (MediaRenderer.holder.trackList == null) {
            MediaRenderer.holder.trackList = new Channel(0);
        }
        return MediaRenderer.holder.trackList;
    }
    
    /**
     * Created on first use, and used as the shared lock for all player work.
     */
    public static PlayerTrack getGlobalState() {
        if (MediaRenderer.holder.current == null) {
            MediaRenderer.holder.current = new PlayerTrack(1);
        }
        return MediaRenderer.holder.current;
    }
    
    /**
     * Returns the JAD or manifest property, or the text "NULL" when it is missing or the lookup
     * throws.
     */
    private static String getAppProperty(final String key) {
        String appProperty = null;
        try {
            appProperty = MediaRenderer.midlet.getAppProperty(key);
        }
        catch (Exception ex) {}
        if (appProperty == null) {
            appProperty = "NULL";
        }
        return appProperty;
    }
    
    /**
     * Setting the global active flag stops players and keeps runPlayer from starting new ones.
     * Clearing it lets playback start again.
     */
    public static void setEnabled(final boolean active) {
        getGlobalState().active = active;
        if (active) {
            stopAll(getGlobalState());
        }
    }
    
    public static GameContext getGameContext() {
        return ((GameScreen)MediaRenderer.holder.screen).context;
    }
    
    /**
     * Kind 5, so the record methods skip this channel and use the next one in its chain.
     */
    public static Channel getRootChannel() {
        final StateHolder state = MediaRenderer.holder;
        if (state.rootChannel == null) {
            state.rootChannel = new Channel(5);
        }
        return state.rootChannel;
    }
    
    public static Channel getAuxChannel() {
        final StateHolder state = MediaRenderer.holder;
        if (state.auxChannel == null) {
            state.auxChannel = new Channel(4);
        }
        return state.auxChannel;
    }
    
    public static RegistryStore getRegistry() {
        final StateHolder state = MediaRenderer.holder;
        if (state.registry == null) {
            state.registry = new RegistryStore();
        }
        return state.registry;
    }
    
    public static final void releaseKey(final int keyCode) {
        navigateKeys(mapKeyCode(keyCode), true, MediaRenderer.keyMap);
    }
    
    /**
     * Every slot is released first, so no key keeps an action bound by an earlier mapping.
     */
    public static final void bindKey(final int key, final int action, final KeyMapping keyMapping) {
        clearKeyMap(keyMapping);
        keyMapping.keyActions[key] = (short)action;
    }
    
    /**
     * Marks the screen as quitting, then runs exitApp on the MIDlet.
     */
    public static void finishSession() {
        final KeyMapping screen = MediaRenderer.holder.screen;
        if (!screen.quitPending) {
            screen.quitPending = true;
        }
        exitApp(MediaRenderer.midlet);
    }
    
    /**
     * Copies length bytes from src, starting at srcOffset, into the start of dest.
     */
    public static void copyBytes(final byte[] dest, final byte[] src, final int srcOffset, final int length) {
        System.arraycopy(src, srcOffset, dest, 0, length);
    }
    
    /**
     * Counts units up to the first 0. The array must contain a 0.
     */
    public static int stringLength(final short[] chars) {
        int length;
        for (length = 0; chars[length] != 0; ++length) {}
        return length;
    }
    
    public static void copyShorts(final short[] src, final short[] dest, final int length) {
        System.arraycopy(src, 0, dest, 0, length);
    }
    
    public static final void startVibration(final int duration, final Channel channel) {
        vibrate(duration, channel.haptics);
    }
    
    public static final PlayerTrack getFirstChild(final PlayerTrack playerTrack) {
        return playerTrack.children[0];
    }
    
    public static Resource wrapString(final short[] chars) {
        return new Resource(chars);
    }
    
    public static final void stopVibration(final Channel channel) {
        vibrate(0, channel.haptics);
    }
    
    public static final int getWidth(final int[] size) {
        return size[0];
    }
    
    public static final int getHeight(final int[] size) {
        return size[1];
    }
    
    public static short[] unwrapString(final Resource resource) {
        return resource.data;
    }
    
    public static GameScreen getGameScreen() {
        return (GameScreen)MediaRenderer.holder.screen;
    }
    
    public static int[] getSizeConfig() {
        return MediaRenderer.renderer.screenConfig;
    }
    
    /**
     * Converts to 16.16 fixed point. For example, 3 becomes 196608 (0x30000), which
     * drawImageRegion turns back into 3.
     */
    public static int toFixed(final int value) {
        return value << 16;
    }
    
    public static long nowMillis() {
        return System.currentTimeMillis();
    }
}
