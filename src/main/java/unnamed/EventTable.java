/*
 * Keeps a flat int array of 9-int event records, shared with whoever passed it to setData, and
 * draws those records each frame. The lookup and update methods scan records in order and act only
 * on the first one whose type field matches. drawRecords draws each record's sprite frame, then a
 * type-specific overlay of text, bars or gauges. The timer, gauge and bar overlays are drawn by
 * private helpers that read Settings fields, and the up-counting timer also updates
 * Settings.blinkFlags. setData must run first, since every other method dereferences the array.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class EventTable {
    // Flat table of 9-int records: x, y, type, sprite slot, frame, flags, value, ...
    private static int[] eventData = null;
    /**
     * Maps a record's slot field to an index in ResourceLoader.sprites; only slots 0 to 2 are
     * valid, and any other value throws ArrayIndexOutOfBoundsException during drawing.
     */
    private static byte[] slotMap;
    /**
     * Written only by drawRecords for a type 2 record in mode 1 while no bonus is active, from
     * anchor point 1 of frame 1 on sprites[1]; otherwise they keep their last value.
     */
    public static int savedX;
    public static int savedY;

    static {
        EventTable.eventData = null;
        EventTable.slotMap = new byte[]{1, 28, 29};
    }

    /**
     * Keeps the caller's array itself, so later writes through setValueByType show up in the
     * caller's array too.
     */
    public static final void setData(final int[] eventData) {
        // Every scan treats index i as a record while i*9 is below the length and reads up to
        // offset 6, so the array length should be a multiple of 9; a null array makes all other
        // methods throw NullPointerException.
        EventTable.eventData = eventData;
    }

    /**
     * Writes field 6 of the first record of the given type; later records with the same type
     * stay unchanged, and no match does nothing.
     */
    public static final void setValueByType(final int type, final int value) {
        for (int i = 0; i * 9 < EventTable.eventData.length; ++i) {
            if (EventTable.eventData[i * 9 + 2] == type) {
                EventTable.eventData[i * 9 + 6] = value;
                break;
            }
        }
    }

    /**
     * Same first-match scan as getXByType, fixed to type 3, the record drawRecords renders as the
     * timer bar; returns its value field, or 0 if there is none.
     */
    public static final int getTypeThreeValue() {
        for (int i = 0; i * 9 < EventTable.eventData.length; ++i) {
            if (EventTable.eventData[i * 9 + 2] == 3) {
                return EventTable.eventData[i * 9 + 6];
            }
        }
        return 0;
    }

    /**
     * Returns the x field of the first record of the given type, or 0 if none matches.
     */
    public static final int getXByType(final int type) {
        for (int i = 0; i * 9 < EventTable.eventData.length; ++i) {
            if (EventTable.eventData[i * 9 + 2] == type) {
                return EventTable.eventData[i * 9];
            }
        }
        return 0;
    }

    /**
     * Returns the y field of the first record of the given type, or 0 if none matches.
     */
    public static final int getYByType(final int type) {
        for (int i = 0; i * 9 < EventTable.eventData.length; ++i) {
            if (EventTable.eventData[i * 9 + 2] == type) {
                return EventTable.eventData[i * 9 + 1];
            }
        }
        return 0;
    }

    /**
     * Called in two passes: onTop true draws only records with flag bit 0x8 set, onTop false only
     * those without, so each record is drawn once per pair of calls.
     */
    public static final void drawRecords(final boolean onTop) {
        // Fetched once per call but used only for the type 15 bonus bar fill.
        final Graphics2 graphics = DrawSurface.getGraphics();
        for (int i = 0; i * 9 < EventTable.eventData.length; ++i) {
            final int flags = EventTable.eventData[i * 9 + 5];
            // Flag bit 0x8 picks the layer: flags 0x9 draws in the onTop pass, flags 0x1 in the
            // other pass.
            if ((onTop && (flags & 0x8) != 0x0) || (!onTop && (flags & 0x8) == 0x0)) {
                final int x = EventTable.eventData[i * 9];
                final int y = EventTable.eventData[i * 9 + 1];
                final byte type = (byte)EventTable.eventData[i * 9 + 2];
                final byte slot = (byte)EventTable.eventData[i * 9 + 3];
                final byte frame = (byte)EventTable.eventData[i * 9 + 4];
                final int value = EventTable.eventData[i * 9 + 6];
                // The slot field goes through slotMap, so slot 0 draws with sprites[1], not
                // sprites[0].
                final DrawSurface drawSurface = ResourceLoader.sprites[EventTable.slotMap[slot]];
                // The base frame is drawn first so every type overlay below lands on top of it;
                // types without a case get only this frame.
                drawSurface.drawAt(frame, x, y, 0);
                switch (type) {
                    case 1:
                        // Type 1 labels the record with X plus its value, so value 3 shows X3,
                        // centred on anchor point 7.
                        final int[] region = drawSurface.anchor(7, x, y, 0);
                        final int labelX = region[0];
                        final int labelY = region[1];
                        final Text text = new Text("X" + value);
                        Renderer.selectImage(GameCanvas.resources[0]);
                        Renderer.drawText(text, labelX, labelY, Graphics.HCENTER | Graphics.VCENTER);
                        break;
                    case 2: {
                        // Outside mode 1, type 2 centres the value on the record frame's own
                        // anchor; in mode 1 it uses frame 1 of sprites[1] instead.
                        final int[] valueRegion = drawSurface.anchor(frame, x, y, 0);
                        if (Settings.mode == 1) {
                            // With a bonus active in mode 1, nothing but the base frame is drawn
                            // and savedX and savedY are left unchanged.
                            if (Settings.bonusActive) {
                                break;
                            }
                            final int[] textRegion = ResourceLoader.sprites[1].anchor(1, x, y, 0);
                            final int textX = textRegion[0];
                            final int textY = textRegion[1];
                            // Anchor variant 1 of the same point is stored in savedX and savedY
                            // for other code to read.
                            final int[] corner = ResourceLoader.sprites[1].anchor(1, x, y, 1);
                            EventTable.savedX = corner[0];
                            EventTable.savedY = corner[1];
                            Renderer.selectImage(GameCanvas.resources[2]);
                            Renderer.drawText(new Text("" + value), textX, textY, Graphics.HCENTER | Graphics.VCENTER);
                            break;
                        }
                        Renderer.selectImage(GameCanvas.resources[2]);
                        Renderer.drawText(new Text("" + value), valueRegion[0], valueRegion[1], Graphics.HCENTER | Graphics.VCENTER);
                        break;
                    }
                    case 3:
                        // Type 3 is the timer: mode 1 scales the bar against a fixed 60000 and
                        // skips drawing when paused or at zero, while other modes scale against
                        // Settings.timeLimit.
                        if (Settings.mode == 1) {
                            animateTimeDown(x, y, value, slot);
                            break;
                        }
                        animateTimeUp(x, y, value, slot);
                        break;
                    case 4:
                        animateOffset(x, y, value, slot);
                        break;
                    case 6:
                        animateRise(x, y, value, slot);
                        break;
                    case 7:
                    case 14:
                        // (frameCounter >> 1) & 1 is 0 for two frames out of every four (counters
                        // 0, 1, 4, 5), so a value of 1 makes frame 5 or 11 flash with overlay 41
                        // or 42; other frames get no overlay.
                        if (value == 1 && (Settings.frameCounter >> 1 & 0x1) == 0x0) {
                            if (frame == 5) {
                                drawSurface.drawAt(41, x, y, 0);
                                break;
                            }
                            if (frame == 11) {
                                drawSurface.drawAt(42, x, y, 0);
                                break;
                            }
                            break;
                        }
                        break;
                    case 8:
                        final int[] ratingRegion = drawSurface.anchor(10, x, y, 1);
                        Renderer.selectImage(GameCanvas.resources[3]);
                        Text ratingText = new Text((byte)0);
                        // The rating is ratingCount times 20 with an M suffix, padded to three
                        // digits: 0 gives 000M, 3 gives 060M, 12 gives 240M, and 50 or more gives
                        // MAX.
                        if (Settings.ratingCount == 0) {
                            ratingText = new Text("000M");
                        }
                        else if (Settings.ratingCount < 5) {
                            ratingText = new Text("0" + Settings.ratingCount * 20 + "M");
                        }
                        else if (Settings.ratingCount > 49) {
                            ratingText = new Text("MAX");
                        }
                        else {
                            ratingText = new Text("" + Settings.ratingCount * 20 + "M");
                        }
                        Renderer.drawText(ratingText, ratingRegion[0], ratingRegion[1], Graphics.HCENTER | Graphics.VCENTER);
                        break;
                    case 9: {
                        final int[] levelRegion = drawSurface.anchor(6, x, y, 0);
                        Renderer.selectImage(GameCanvas.resources[0]);
                        // Type 9 shows text entry 18, a space, then Settings.playerLevel.
                        Renderer.drawText(new Text(Renderer.loadText(18, null).toString() + " " + Settings.playerLevel), levelRegion[0], levelRegion[1], Graphics.HCENTER | Graphics.VCENTER);
                        break;
                    }
                    case 11: {
                        final int[] valueRegion = drawSurface.anchor(9, x, y, 0);
                        final Text valueText = new Text("" + value);
                        Renderer.selectImage(GameCanvas.resources[0]);
                        Renderer.drawText(valueText, valueRegion[0], valueRegion[1], Graphics.HCENTER | Graphics.VCENTER);
                        break;
                    }
                    case 15: {
                        drawSurface.anchor(frame, x, y, 0);
                        // Type 15 draws its bar and texts only in mode 1 with a bonus active;
                        // otherwise only the base frame shows.
                        if (Settings.mode == 1 && Settings.bonusActive) {
                            final int[] barStart = drawSurface.anchor(8, x, y, 0);
                            final int barLeft = barStart[0];
                            final int barTop = barStart[1];
                            final int[] barEnd = drawSurface.anchor(8, x, y, 1);
                            final int barRight = barEnd[0];
                            final int barBottom = barEnd[1];
                            final int barWidth = barRight - barLeft;
                            final int barHeight = barBottom - barTop;
                            // fillRate is in thousandths of the bar width: fillRate 250 on an
                            // 80-pixel bar fills 20 pixels, and values over 1000 are clamped to
                            // the full width.
                            int fillWidth = Settings.fillRate * barWidth / 1000;
                            if (fillWidth > barWidth) {
                                fillWidth = barWidth;
                            }
                            // Integer division truncates, so bonusTime 4550 shows 45.
                            final int bonusSeconds = Settings.bonusTime / 100;
                            graphics.setColor(9458453);
                            graphics.fillRect(barLeft, barTop, fillWidth, barHeight);
                            final Text titleText = new Text(100);
                            // Frame 24 is drawn after the fill so it covers the bar, and both
                            // texts are drawn after it.
                            drawSurface.drawAt(24, x, y, 0);
                            final Text timeText = new Text(100);
                            titleText.append(Renderer.loadText(141, null));
                            final Text title = titleText.build();
                            Renderer.selectImage(GameCanvas.resources[0]);
                            Renderer.drawText(title, x, y, Graphics.HCENTER | Graphics.VCENTER);
                            // The second line reads the number, a space, then text entry 17,
                            // placed at the y of anchor variant 3 of point 8.
                            timeText.append(bonusSeconds);
                            timeText.append(" ");
                            timeText.append(Renderer.loadText(17, null));
                            Renderer.selectImage(GameCanvas.resources[2]);
                            Renderer.drawText(timeText, x, drawSurface.anchor(8, x, y, 3)[1], Graphics.HCENTER | Graphics.VCENTER);
                            break;
                        }
                        break;
                    }
                }
            }
        }
    }

    /**
     * Draws a vertical gauge inside anchor point 2, filled in proportion to value over maxHeight
     * minus minHeight: a 100-pixel gauge with value 30 and a range of 120 fills 25 pixels. A zero
     * range throws ArithmeticException.
     */
    private static void animateRise(final int x, final int y, final int value, final int slot) {
        final DrawSurface drawSurface = ResourceLoader.sprites[EventTable.slotMap[slot]];
        final int tileHeight = drawSurface.height(19, 0);
        final int topY = drawSurface.anchor(2, x, y, 0)[1];
        final int[] region = drawSurface.anchor(2, x, y, 1);
        final int baseX = region[0];
        final int baseY = region[1];
        final int gaugeHeight = baseY - topY;
        final int heightRange = Settings.maxHeight - Settings.minHeight;
        int fillHeight = gaugeHeight * value / heightRange;
        int blink = 0;
        // The blinking frames 31 to 34 are used on the blink phase when the fill overflows the
        // gauge or currentHeight is below startHeight minus minHeight.
        if ((fillHeight > gaugeHeight || Settings.currentHeight < Settings.startHeight - Settings.minHeight) && (Settings.frameCounter >> 1 & 0x1) == 0x0) {
            blink = 1;
        }
        // The clamp comes after the blink test so that an overflow still triggers blinking.
        if (fillHeight > gaugeHeight) {
            fillHeight = gaugeHeight;
        }
        int drawnHeight = 0;
        // Gauge is drawn bottom-up: base cap, full tiles of tileHeight pixels, single-pixel fill
        // for the remainder, then the top cap.
        drawSurface.drawAt((blink != 0) ? 31 : 16, baseX, baseY, 0);
        // Example: fillHeight = 25, tileHeight 10 steps to 10 and 20, then single pixels up to 26.
        while (drawnHeight < fillHeight - tileHeight) {
            drawnHeight += tileHeight;
            drawSurface.drawAt((blink != 0) ? 34 : 19, baseX, baseY - drawnHeight, 0);
        }
        while (drawnHeight <= fillHeight) {
            ++drawnHeight;
            drawSurface.drawAt((blink != 0) ? 33 : 18, baseX, baseY - drawnHeight, 0);
        }
        // For any fill of 0 or more the second loop ends at fillHeight plus 1, so the top cap sits
        // one pixel above the fill; a negative fill leaves it at the base.
        drawSurface.drawAt((blink != 0) ? 32 : 17, baseX, baseY - drawnHeight, 0);
    }

    /**
     * Countdown bar inside anchor point 4: negative time is treated as 0, and at 0 or while
     * Settings.timerPaused is set nothing is drawn at all.
     */
    private static void animateTimeDown(final int x, final int y, int millis, final int slot) {
        if (millis < 0) {
            millis = 0;
        }
        final DrawSurface drawSurface = ResourceLoader.sprites[EventTable.slotMap[slot]];
        final int topY = drawSurface.anchor(4, x, y, 0)[1];
        final int[] region = drawSurface.anchor(4, x, y, 1);
        final int baseX = region[0];
        int baseY = region[1];
        final int barHeight = baseY - topY;
        final int tileHeight = drawSurface.height(23, 0);
        if (millis > 0 && !Settings.timerPaused) {
            // Scaled against a fixed 60000, so a 120-pixel bar with 30000 left fills 60 pixels.
            final int fillHeight = barHeight * millis / 60000;
            int i = 0;
            boolean blink = false;
            // Blinks only while blinkFlags bit 0 is set, which animateTimeUp sets below 10
            // seconds, and only on the blink phase of frameCounter.
            if ((Settings.blinkFlags & 0x1) != 0x0 && (Settings.frameCounter >> 1 & 0x1) == 0x0) {
                if (Settings.frameCounter % 4 == 0) {
                    // Every fourth frame within the blink phase plays sound 9 while blinkFlags bit
                    // 0 is set.
                    GameCanvas.openMusic((short)9, 0);
                }
                blink = true;
            }
            if (blink) {
                drawSurface.drawAt(40, x, y, 0);
            }
            drawSurface.drawAt(blink ? 35 : 20, baseX, baseY, 0);
            while (i < fillHeight - tileHeight) {
                i += tileHeight;
                drawSurface.drawAt(blink ? 38 : 23, baseX, baseY - i, 0);
            }
            while (i <= fillHeight) {
                ++i;
                drawSurface.drawAt(blink ? 37 : 22, baseX, baseY - i, 0);
            }
            final int totalSeconds = millis / 1000;
            final int minutes = totalSeconds / 60;
            final int seconds = totalSeconds % 60;
            // Formats as minutes:seconds with two-digit seconds: 65400 gives 65 whole seconds and
            // shows 1:05.
            final Text text = new Text("" + minutes + ":" + ((seconds < 10) ? "0" : "") + seconds);
            Renderer.selectImage(GameCanvas.resources[2]);
            final int markerHeight = drawSurface.height(25, 1);
            final int[] markerRegion = drawSurface.anchor(4, x, y, 3);
            // Moves the marker up past the drawn fill plus its own height so it sits on top of the
            // bar, with the text centred on it.
            baseY -= i + markerHeight;
            drawSurface.drawAt(25, markerRegion[0], baseY, 0);
            final int[] textRegion = drawSurface.anchor(25, markerRegion[0], baseY + markerHeight, 0);
            final int textX = textRegion[0];
            final int textY = textRegion[1];
            // The time text shows only in screen mode 5 or with showTimer set; the bar and marker
            // are drawn either way.
            if (Settings.screenMode == 5 || Settings.showTimer) {
                Renderer.drawText(text, textX, textY - markerHeight, Graphics.HCENTER | Graphics.VCENTER);
            }
        }
    }

    /**
     * Timer bar scaled against Settings.timeLimit seconds, where a limit of 0 throws
     * ArithmeticException; unlike animateTimeDown it draws the bar, marker and text even at 0 ms.
     */
    private static void animateTimeUp(final int x, final int y, int millis, final int slot) {
        if (millis < 0) {
            millis = 0;
        }
        final DrawSurface drawSurface = ResourceLoader.sprites[EventTable.slotMap[slot]];
        final int tileHeight = drawSurface.height(23, 0);
        final int topY = drawSurface.anchor(4, x, y, 2)[1];
        final int[] region = drawSurface.anchor(4, x, y, 1);
        final int baseX = region[0];
        int baseY = region[1];
        final int barHeight = baseY - topY;
        final int fillHeight = barHeight * millis / (Settings.timeLimit * 1000);
        int i = 0;
        boolean blink = false;
        // Bit 0 of blinkFlags is set below 10 whole seconds and cleared otherwise, even at 0 ms;
        // animateTimeDown reads this bit.
        if (millis / 1000 < 10) {
            Settings.blinkFlags |= 0x1;
        }
        else {
            // The mask clears only bit 0 and keeps the other flags.
            Settings.blinkFlags &= 0xFFFFFFFE;
        }
        if (millis > 0) {
            if (millis / 1000 < 10 && (Settings.frameCounter >> 1 & 0x1) == 0x0) {
                // Sound 9 plays on every fifth frame of the blink phase, and only in screen mode
                // 5, which is also the only mode where the blink draws frame 39.
                if (Settings.frameCounter % 5 == 0 && Settings.screenMode == 5) {
                    GameCanvas.openMusic((short)9, 0);
                }
                blink = true;
            }
            if (blink && Settings.screenMode == 5) {
                drawSurface.drawAt(39, x, y, 0);
            }
        }
        int j = 0;
        drawSurface.drawAt(blink ? 35 : 20, baseX, baseY, 0);
        while (j < fillHeight - tileHeight) {
            j += tileHeight;
            drawSurface.drawAt(blink ? 38 : 23, baseX, baseY - j, 0);
        }
        while (j <= fillHeight) {
            ++j;
            drawSurface.drawAt(blink ? 37 : 22, baseX, baseY - j, 0);
        }
        final int[] markerRegion = drawSurface.anchor(4, x, y, 3);
        final int totalSeconds = millis / 1000;
        final int minutes = totalSeconds / 60;
        final int seconds = totalSeconds % 60;
        final Text text = new Text("" + minutes + ":" + ((seconds < 10) ? "0" : "") + seconds);
        Renderer.selectImage(GameCanvas.resources[2]);
        final int markerHeight = drawSurface.height(25, 1);
        baseY -= j + markerHeight;
        drawSurface.drawAt(25, markerRegion[0], baseY, 0);
        final int[] textRegion = drawSurface.anchor(25, markerRegion[0], baseY + markerHeight, 0);
        final int textX = textRegion[0];
        final int textY = textRegion[1];
        if (Settings.screenMode == 5 || Settings.showTimer) {
            Renderer.drawText(text, textX, textY - markerHeight, Graphics.HCENTER | Graphics.VCENTER);
        }
    }

    /**
     * Horizontal bar from anchor point 3 that grows rightwards, scaled against a fixed 60000 and
     * blinking while Settings.progress is below Settings.goal.
     */
    private static void animateOffset(final int x, final int y, final int millis, final int slot) {
        final DrawSurface drawSurface = ResourceLoader.sprites[EventTable.slotMap[slot]];
        final int tileWidth = drawSurface.width(15);
        final int[] region = drawSurface.anchor(3, x, y, 0);
        final int barX = region[0];
        final int barY = region[1];
        final int barWidth = drawSurface.anchor(3, x, y, 1)[0] - barX;
        // The product and division are done in int and only then widened to float, so the width is
        // truncated: a 90-pixel bar with millis 20000 gives 30.0.
        final float fillWidth = barWidth * millis / 60000;
        int i = 0;
        boolean blink = false;
        if (Settings.progress < Settings.goal && (Settings.frameCounter >> 1 & 0x1) == 0x0) {
            blink = true;
        }
        drawSurface.drawAt(blink ? 27 : 12, barX, barY, 0);
        while (i < fillWidth - tileWidth) {
            // Each column is drawn at barX+i before i advances, so after both loops i points just
            // past the fill and the end cap, frame 13 or 28, joins it.
            drawSurface.drawAt(blink ? 30 : 15, barX + i, barY, 0);
            i += tileWidth;
        }
        while (i <= fillWidth) {
            drawSurface.drawAt(blink ? 29 : 14, barX + i, barY, 0);
            ++i;
        }
        final int totalSeconds = millis / 1000;
        final int minutes = totalSeconds / 60;
        final int seconds = totalSeconds % 60;
        // Seconds below 3 print as 0, and a plus sign appears only when seconds are above 0: 5000
        // shows +0:05, 62000 shows +1:00, and 60000 shows 1:00.
        final Text text = new Text(((seconds > 0) ? "+" : "") + minutes + ":" + ((seconds < 10) ? "0" : "") + ((seconds < 3) ? 0 : seconds));
        Renderer.selectImage(GameCanvas.resources[2]);
        drawSurface.drawAt(blink ? 28 : 13, barX + i, barY, 0);
        final int[] textRegion = drawSurface.anchor(3, barX, barY, 2);
        Renderer.drawText(text, textRegion[0], textRegion[1], Graphics.HCENTER | Graphics.VCENTER);
    }
}
