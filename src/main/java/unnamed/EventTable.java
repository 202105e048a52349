package unnamed;

/**
 * Draws the per-record widgets of the current screen from a flat int table, and answers lookups
 * keyed by the record's type field.
 */
public final class EventTable {
    // Flat table of 9-int records: x, y, type, sprite slot, frame, flags, value, ...
    private static int[] eventData = null;
    /**
     * Maps a record's sprite-slot field (0..2) to an index into ResourceLoader.sprites; any other
     * slot value throws.
     */
    private static byte[] slotMap;
    public static int savedX;
    public static int savedY;

    static {
        EventTable.eventData = null;
        EventTable.slotMap = new byte[]{1, 28, 29};
    }

    /**
     * Keeps the caller's array itself, so later writes through setValueByKey show up in the
     * caller's array too.
     */
    public static final void setData(final int[] eventData) {
        EventTable.eventData = eventData;
    }

    /**
     * Writes field 6 of the first record whose type equals n; later records with the same type
     * stay unchanged, and no match does nothing.
     */
    public static final void setValueByKey(final int n, final int n2) {
        for (int n3 = 0; n3 * 9 < EventTable.eventData.length; ++n3) {
            if (EventTable.eventData[n3 * 9 + 2] == n) {
                EventTable.eventData[n3 * 9 + 6] = n2;
                break;
            }
        }
    }

    /**
     * Returns 0 both when no type-3 record exists and when its value is 0, so callers cannot tell
     * those apart.
     */
    public static final int getTypeThreeValue() {
        for (int n = 0; n * 9 < EventTable.eventData.length; ++n) {
            if (EventTable.eventData[n * 9 + 2] == 3) {
                return EventTable.eventData[n * 9 + 6];
            }
        }
        return 0;
    }

    /**
     * Returns the x field of the first record of type n, or 0 if none matches.
     */
    public static final int getFirstByKey(final int n) {
        for (int n2 = 0; n2 * 9 < EventTable.eventData.length; ++n2) {
            if (EventTable.eventData[n2 * 9 + 2] == n) {
                return EventTable.eventData[n2 * 9];
            }
        }
        return 0;
    }

    /**
     * Returns the y field of the first record of type n, or 0 if none matches.
     */
    public static final int getSecondByKey(final int n) {
        for (int n2 = 0; n2 * 9 < EventTable.eventData.length; ++n2) {
            if (EventTable.eventData[n2 * 9 + 2] == n) {
                return EventTable.eventData[n2 * 9 + 1];
            }
        }
        return 0;
    }

    /**
     * Called in two passes: b true draws only records with flag bit 0x8 set, b false only those
     * without, so each record is drawn once per pair of calls.
     */
    public static final void processEvents(final boolean b) {
        final Graphics2 graphics = DrawSurface.getGraphics();
        // The loop runs while a record starts inside the array, so a length that is not a multiple
        // of 9 reads past the end on the last record.
        for (int i = 0; i * 9 < EventTable.eventData.length; ++i) {
            final int n = EventTable.eventData[i * 9 + 5];
            if ((b && (n & 0x8) != 0x0) || (!b && (n & 0x8) == 0x0)) {
                final int n2 = EventTable.eventData[i * 9];
                final int n3 = EventTable.eventData[i * 9 + 1];
                final byte b2 = (byte)EventTable.eventData[i * 9 + 2];
                final byte b3 = (byte)EventTable.eventData[i * 9 + 3];
                final byte b4 = (byte)EventTable.eventData[i * 9 + 4];
                final int n4 = EventTable.eventData[i * 9 + 6];
                final DrawSurface drawSurface = ResourceLoader.sprites[EventTable.slotMap[b3]];
                // The base frame is drawn for every record before the type-specific overlay, so
                // overlays land on top of it.
                drawSurface.drawAt(b4, n2, n3, 0);
                switch (b2) {
                    case 1:
                        final int n5 = n4;
                        final int[] region = ResourceLoader.sprites[EventTable.slotMap[b3]].anchor(7, n2, n3, 0);
                        final int n6 = region[0];
                        final int n7 = region[1];
                        final Text text = new Text("X" + n5);
                        Renderer.selectImage(GameCanvas.resources[0]);
                        Renderer.drawText(text, n6, n7, 3);
                        break;
                    case 2: {
                        final int[] region2 = drawSurface.anchor(b4, n2, n3, 0);
                        // In mode 1 the value is placed from sprites[1] frame 1 regardless of the
                        // record's slot, and region corner 1 is kept in savedX/savedY for other
                        // code.
                        if (Settings.mode == 1) {
                            if (Settings.bonusActive) {
                                break;
                            }
                            final int n8 = n4;
                            final int n9 = n3;
                            final int n10 = n2;
                            final int[] region3 = ResourceLoader.sprites[1].anchor(1, n10, n9, 0);
                            final int n11 = region3[0];
                            final int n12 = region3[1];
                            final int[] region4 = ResourceLoader.sprites[1].anchor(1, n10, n9, 1);
                            EventTable.savedX = region4[0];
                            EventTable.savedY = region4[1];
                            Renderer.selectImage(GameCanvas.resources[2]);
                            Renderer.drawText(new Text("" + n8), n11, n12, 3);
                            break;
                        }
                        final int n13 = n4;
                        Renderer.selectImage(GameCanvas.resources[2]);
                        Renderer.drawText(new Text("" + n13), region2[0], region2[1], 3);
                        break;
                    }
                    case 3:
                        if (Settings.mode == 1) {
                            animateTimeDown(n2, n3, n4, b3);
                            break;
                        }
                        animateTimeUp(n2, n3, n4, b3);
                        break;
                    case 4:
                        animateOffset(n2, n3, n4, b3);
                        break;
                    case 6:
                        animateRise(n2, n3, n4, b3);
                        break;
                    case 7:
                    case 14:
                        // Bit 1 of frameCounter toggles every two frames, so the alternate frame
                        // 41 or 42 blinks at a quarter of the frame rate while value is 1.
                        if (n4 == 1 && (Settings.frameCounter >> 1 & 0x1) == 0x0) {
                            if (b4 == 5) {
                                drawSurface.drawAt(41, n2, n3, 0);
                                break;
                            }
                            if (b4 == 11) {
                                drawSurface.drawAt(42, n2, n3, 0);
                                break;
                            }
                            break;
                        }
                        break;
                    case 8:
                        drawSurface.anchor(10, n2, n3, 0);
                        final int[] region5 = drawSurface.anchor(10, n2, n3, 1);
                        Renderer.selectImage(GameCanvas.resources[3]);
                        Text text2 = new Text((byte)0);
                        // Each rating step is 20M: 3 gives "060M", 12 gives "240M", 50 or more
                        // gives "MAX"; the zero pad only fits counts 1..4.
                        if (Settings.ratingCount == 0) {
                            text2 = new Text("000M");
                        }
                        else if (Settings.ratingCount < 5) {
                            text2 = new Text("0" + Settings.ratingCount * 20 + "M");
                        }
                        else if (Settings.ratingCount > 49) {
                            text2 = new Text("MAX");
                        }
                        else {
                            text2 = new Text("" + Settings.ratingCount * 20 + "M");
                        }
                        Renderer.drawText(text2, region5[0], region5[1], 3);
                        break;
                    case 9: {
                        final int[] region6 = drawSurface.anchor(6, n2, n3, 0);
                        Renderer.selectImage(GameCanvas.resources[0]);
                        Renderer.drawText(new Text(Renderer.loadText(18, null).toString() + " " + Settings.playerLevel), region6[0], region6[1], 3);
                        break;
                    }
                    case 11: {
                        final int n14 = n4;
                        final int[] region7 = drawSurface.anchor(9, n2, n3, 0);
                        final Text text3 = new Text("" + n14);
                        Renderer.selectImage(GameCanvas.resources[0]);
                        Renderer.drawText(text3, region7[0], region7[1], 3);
                        break;
                    }
                    case 15: {
                        drawSurface.anchor(b4, n2, n3, 0);
                        if (Settings.mode == 1 && Settings.bonusActive) {
                            final int n15 = n3;
                            final int n16 = n2;
                            final Graphics2 graphics2 = graphics;
                            final DrawSurface drawSurface2 = ResourceLoader.sprites[EventTable.slotMap[b3]];
                            final int[] region9 = drawSurface2.anchor(8, n16, n15, 0);
                            final int n17 = region9[0];
                            final int n18 = region9[1];
                            final int[] region10 = drawSurface2.anchor(8, n16, n15, 1);
                            final int n19 = region10[0];
                            final int n20 = region10[1];
                            final int n21 = n19 - n17;
                            final int n22 = n20 - n18;
                            // fillRate is in thousandths of the bar width, clamped so the bar
                            // never overruns: width 200 and fillRate 1500 gives 200, fillRate 250
                            // gives 50.
                            int n23 = Settings.fillRate * n21 / 1000;
                            if (n23 > n21) {
                                n23 = n21;
                            }
                            // bonusTime divided by 100 is what is shown next to text 17.
                            final int n24 = Settings.bonusTime / 100;
                            graphics2.setColor(9458453);
                            graphics2.fillRect(n17, n18, n23, n22);
                            final Text text4 = new Text(100);
                            drawSurface2.drawAt(24, n16, n15, 0);
                            final Text text5 = new Text(100);
                            text4.append(Renderer.loadText(141, null));
                            final Text build = text4.build();
                            Renderer.selectImage(GameCanvas.resources[0]);
                            Renderer.drawText(build, n16, n15, 3);
                            text5.append(n24);
                            text5.append(" ");
                            text5.append(Renderer.loadText(17, null));
                            Renderer.selectImage(GameCanvas.resources[2]);
                            Renderer.drawText(text5, n16, drawSurface2.anchor(8, n16, n15, 3)[1], 3);
                            break;
                        }
                        break;
                    }
                }
            }
        }
    }

    /**
     * Draws a vertical gauge whose height is proportional to value over the height range, blinking
     * when it overflows or currentHeight is low.
     */
    private static void animateRise(final int n, final int n2, final int n3, final int n4) {
        final DrawSurface drawSurface = ResourceLoader.sprites[EventTable.slotMap[n4]];
        final int metric = drawSurface.height(19, 0);
        final int n5 = drawSurface.anchor(2, n, n2, 0)[1];
        final int[] region = drawSurface.anchor(2, n, n2, 1);
        final int n6 = region[0];
        final int n7 = region[1];
        final int n8 = n7 - n5;
        final int n9 = Settings.maxHeight - Settings.minHeight;
        final int n10 = n6;
        int n11 = n7;
        // Divides by maxHeight - minHeight, so equal heights throw ArithmeticException.
        int n12 = n8 * n3 / n9;
        int n13 = 0;
        if ((n12 > n8 || Settings.currentHeight < Settings.startHeight - Settings.minHeight) && (Settings.frameCounter >> 1 & 0x1) == 0x0) {
            n13 = 1;
        }
        if (n12 > n8) {
            n12 = n8;
        }
        int n14 = 0;
        // Gauge is drawn bottom-up: base cap, full tiles of metric pixels, single-pixel fill for
        // the remainder, then the top cap.
        drawSurface.drawAt((n13 != 0) ? 31 : 16, n10, n11, 0);
        // Example: n12 = 25, metric 10 steps to 10 and 20, then single pixels up to 26.
        while (n14 < n12 - metric) {
            n14 += metric;
            drawSurface.drawAt((n13 != 0) ? 34 : 19, n10, n11 - n14, 0);
        }
        while (n14 <= n12) {
            ++n14;
            drawSurface.drawAt((n13 != 0) ? 33 : 18, n10, n11 - n14, 0);
        }
        drawSurface.drawAt((n13 != 0) ? 32 : 17, n10, n11 - n14, 0);
    }

    /**
     * Countdown bar: value is milliseconds, scaled against a 60-second full bar; nothing is drawn
     * at zero or while the timer is paused.
     */
    private static void animateTimeDown(final int n, final int n2, int n3, final int n4) {
        if (n3 < 0) {
            n3 = 0;
        }
        final DrawSurface drawSurface = ResourceLoader.sprites[EventTable.slotMap[n4]];
        final int n5 = drawSurface.anchor(4, n, n2, 0)[1];
        final int[] region = drawSurface.anchor(4, n, n2, 1);
        final int n6 = region[0];
        int n7 = region[1];
        final int n8 = n7 - n5;
        final int metric = drawSurface.height(23, 0);
        if (n3 > 0 && !Settings.timerPaused) {
            // Example: bar height 120 and 30000 ms left gives 60 pixels.
            final int n9 = n8 * n3 / 60000;
            int i = 0;
            boolean b = false;
            if ((Settings.blinkFlags & 0x1) != 0x0 && (Settings.frameCounter >> 1 & 0x1) == 0x0) {
                if (Settings.frameCounter % 4 == 0) {
                    // Every fourth frame within the blink phase opens menu 9 while blinkFlags bit
                    // 0 is set.
                    GameCanvas.openMusic((short)9, 0);
                }
                b = true;
            }
            if (b) {
                drawSurface.drawAt(40, n, n2, 0);
            }
            drawSurface.drawAt(b ? 35 : 20, n6, n7, 0);
            while (i < n9 - metric) {
                i += metric;
                drawSurface.drawAt(b ? 38 : 23, n6, n7 - i, 0);
            }
            while (i <= n9) {
                ++i;
                drawSurface.drawAt(b ? 37 : 22, n6, n7 - i, 0);
            }
            final int n10 = n3 / 1000;
            final int n11 = n10 / 60;
            final int n12 = n10 % 60;
            // Minutes and zero-padded seconds: 75000 ms gives "1:15".
            final Text text = new Text("" + n11 + ":" + ((n12 < 10) ? "0" : "") + n12);
            Renderer.selectImage(GameCanvas.resources[2]);
            final int metric2 = drawSurface.height(25, 1);
            final int[] region2 = drawSurface.anchor(4, n, n2, 3);
            n7 -= i + metric2;
            drawSurface.drawAt(25, region2[0], n7, 0);
            final int[] region3 = drawSurface.anchor(25, region2[0], n7 + metric2, 0);
            final int n13 = region3[0];
            final int n14 = region3[1];
            if (Settings.screenMode == 5 || Settings.showTimer) {
                Renderer.drawText(text, n13, n14 - metric2, 3);
            }
        }
    }

    /**
     * Count-up bar scaled against timeLimit seconds; a timeLimit of 0 throws. Under 10 seconds it
     * sets blinkFlags bit 0, which animateTimeDown reads.
     */
    private static void animateTimeUp(final int n, final int n2, int n3, final int n4) {
        if (n3 < 0) {
            n3 = 0;
        }
        final DrawSurface drawSurface = ResourceLoader.sprites[EventTable.slotMap[n4]];
        final int metric = drawSurface.height(23, 0);
        final int n5 = drawSurface.anchor(4, n, n2, 2)[1];
        final int[] region = drawSurface.anchor(4, n, n2, 1);
        final int n6 = region[0];
        int n7 = region[1];
        final int n8 = n7 - n5;
        final int n9 = n8 * n3 / (Settings.timeLimit * 1000);
        int i = 0;
        boolean b = false;
        if (n3 / 1000 < 10) {
            Settings.blinkFlags |= 0x1;
        }
        else {
            // Clears only bit 0, leaving other blink bits intact.
            Settings.blinkFlags &= 0xFFFFFFFE;
        }
        if (n3 > 0) {
            if (n3 / 1000 < 10 && (Settings.frameCounter >> 1 & 0x1) == 0x0) {
                if (Settings.frameCounter % 5 == 0 && Settings.screenMode == 5) {
                    GameCanvas.openMusic((short)9, 0);
                }
                b = true;
            }
            if (b && Settings.screenMode == 5) {
                drawSurface.drawAt(39, n, n2, 0);
            }
        }
        int j = 0;
        drawSurface.drawAt(b ? 35 : 20, n6, n7, 0);
        while (j < n9 - metric) {
            j += metric;
            drawSurface.drawAt(b ? 38 : 23, n6, n7 - j, 0);
        }
        while (j <= n9) {
            ++j;
            drawSurface.drawAt(b ? 37 : 22, n6, n7 - j, 0);
        }
        final int[] region2 = drawSurface.anchor(4, n, n2, 3);
        final int n10 = n3 / 1000;
        final int n11 = n10 / 60;
        final int n12 = n10 % 60;
        final Text text = new Text("" + n11 + ":" + ((n12 < 10) ? "0" : "") + n12);
        Renderer.selectImage(GameCanvas.resources[2]);
        final int metric2 = drawSurface.height(25, 1);
        // Places the marker just above the top of the filled bar, one marker height higher.
        n7 -= j + metric2;
        drawSurface.drawAt(25, region2[0], n7, 0);
        final int[] region3 = drawSurface.anchor(25, region2[0], n7 + metric2, 0);
        final int n13 = region3[0];
        final int n14 = region3[1];
        if (Settings.screenMode == 5 || Settings.showTimer) {
            Renderer.drawText(text, n13, n14 - metric2, 3);
        }
    }

    /**
     * Horizontal bar filled left to right over a 60-second full width, blinking while progress is
     * below goal.
     */
    private static void animateOffset(final int n, final int n2, int n3, final int n4) {
        final DrawSurface drawSurface = ResourceLoader.sprites[EventTable.slotMap[n4]];
        final int metric = drawSurface.width(15);
        final int[] region = drawSurface.anchor(3, n, n2, 0);
        final int n5 = region[0];
        final int n6 = region[1];
        final int n7 = drawSurface.anchor(3, n, n2, 1)[0] - n5;
        // The division is integer before the float conversion, so fractions are dropped.
        final float n8 = n7 * n3 / 60000;
        int i = 0;
        boolean b = false;
        if (Settings.progress < Settings.goal && (Settings.frameCounter >> 1 & 0x1) == 0x0) {
            b = true;
        }
        drawSurface.drawAt(b ? 27 : 12, n5, n6, 0);
        while (i < n8 - metric) {
            drawSurface.drawAt(b ? 30 : 15, n5 + i, n6, 0);
            i += metric;
        }
        while (i <= n8) {
            drawSurface.drawAt(b ? 29 : 14, n5 + i, n6, 0);
            ++i;
        }
        final int n9 = n3 / 1000;
        final int n10 = n9 / 60;
        final int n11 = n9 % 60;
        // Sign "+" only for nonzero seconds; seconds below 3 show as 0, so 62000 ms gives "+1:00"
        // and 70000 ms gives "+1:10".
        final Text text = new Text(((n11 > 0) ? "+" : "") + n10 + ":" + ((n11 < 10) ? "0" : "") + ((n11 < 3) ? 0 : n11));
        drawSurface.anchor(26, n5, n2, 0);
        Renderer.selectImage(GameCanvas.resources[2]);
        n3 = n6;
        drawSurface.drawAt(b ? 28 : 13, n5 + i, n3, 0);
        final int[] region2 = drawSurface.anchor(3, n5, n3, 2);
        Renderer.drawText(text, region2[0], region2[1], 3);
    }
}
