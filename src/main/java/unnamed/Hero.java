/*
 * Drives one grid piece's animation state machine. setPosition places it at the centre of a
 * 40-pixel cell, and setState picks the body and overlay clips for a state. update runs once per
 * tick to advance the clips, ease pixel offsets and move between states, then syncSprites and
 * syncEffects draw the layers at the cell position plus those offsets. The body clip is advanced
 * on every update, while the head, arm, shadow and tail layers are used only when Settings.hasBit
 * reports bit 2, 4, 8 or 16 for the current frame index and mode. A frame index of -1 means empty:
 * no body clip is started and syncSprites draws nothing.
 */
package unnamed;

public final class Hero {

  private int state;
  private int prevState;
  private byte mode;
  private int drawY;
  private int drawX;
  /**
   * Pixel displacement from the cell centre, eased toward zero in update; in state 7 these hold
   * absolute screen coordinates instead.
   */
  private int offX;
  private int offY;
  /**
   * Offsets that are copied into offX and offY once holdTimer counts down to zero.
   */
  private int pendingOffX;
  private int pendingOffY;
  private int sprite;
  private int step;
  private byte frameidx;
  private byte direction;
  private byte amplitude;
  private int keyMask;
  private int specialClear;
  private int holdTimer;
  private AnimationPlayer bodyAnim;
  private AnimationPlayer headAnim;
  private AnimationPlayer armAnim;
  private AnimationPlayer shadowAnim;
  private AnimationPlayer tailAnim;
  private boolean active;

  /**
   * Per-step distances in percent of a cell, used by state 4; each is scaled by 40 / 100, so 110
   * gives 44 pixels.
   */
  private static byte[] bounceOffsets = { 0, -5, -10, 30, 65, 95, 110, 70, 35, 5, -10, 0 };
  private static byte[] swapOffsets = { 105, 110, 70, 35 };

  public Hero() {
    state = -1;
    frameidx = -1;
    this.bodyAnim = new AnimationPlayer();
    this.headAnim = new AnimationPlayer();
    this.armAnim = new AnimationPlayer();
    this.shadowAnim = new AnimationPlayer();
    this.tailAnim = new AnimationPlayer();
    this.active = false;
  }

  /**
   * Example: row 2, col 3 with zero offsets gives drawX 140 and drawY 100, the centre of that
   * cell.
   */
  public final void setPosition( int row, int col, int xOffset, int yOffset ) {
    this.drawX = xOffset + 20 + col * 40;
    this.drawY = yOffset + 20 + row * 40;
  }

  public final void enterState( byte id, int nextState, byte mode ) {
    this.setFrameIndex( id );
    this.mode = mode;
    this.setState( nextState );
  }

  /**
   * Mode 7 blocks the run clip; otherwise the body plays clip 4 once, from its first frame.
   */
  public final void startRun() {
    this.active = true;
    if ( this.mode == 7 ) {
      this.active = false;
    }
    if ( this.active && this.sprite != -1 && this.frameidx != -1 ) {
      this.bodyAnim.play( ResourceLoader.sprites[ this.sprite ], 4, true, false, false );
    }

  }

  public final void startWalk() {
    this.active = true;
    if ( this.active && this.sprite != -1 && this.frameidx != -1
        && this.frameidx != 7 && this.mode != 7 ) {
      this.bodyAnim.play( ResourceLoader.sprites[ this.sprite ], 6, true, false, false );
    }

  }

  /**
   * The sprite slot is id + 13; an id of -1 clears the slot and forces state -1 through setState.
   */
  public final void setFrameIndex( byte id ) {
    if ( ( this.frameidx = id ) == -1 ) {
      this.sprite = -1;
      this.setState( -1 );
    } else {
      this.sprite = id + 13;
    }

  }

  public final void setMode( byte mode ) {
    this.mode = mode;
  }

  public final void setKeyMask( int mask ) {
    this.keyMask = mask;
  }

  /**
   * Zero is always stored; a nonzero value is stored only while a frame index is set.
   */
  public final void setSpecialClear( int value ) {
    if ( value == 0 ) {
      this.specialClear = value;
    }
    if ( this.frameidx != -1 ) {
      this.specialClear = value;
    }
  }

  public final void setDirection( byte direction ) {
    this.direction = direction;
  }

  public final void setAnim( byte direction, byte amplitude ) {
    this.direction = direction;
    this.amplitude = amplitude;
  }

  /**
   * The timeout is shared with setPendingX, so whichever call comes later sets when both offsets
   * land.
   */
  public final void setPendingY( int offY, int timeout ) {
    this.pendingOffY = offY;
    this.holdTimer = timeout;
  }

  public final void setPendingX( int x, int timeout ) {
    this.pendingOffX = x;
    this.holdTimer = timeout;
  }

  public final void setAnimOffset( int offY ) {
    this.offY = offY;
  }

  public final int getCurrentState() {
    return this.state;
  }

  public final byte getFrameIndex() {
    return this.frameidx;
  }

  public final byte getMode() {
    return this.mode;
  }

  private boolean hasBit8() {
    return Settings.hasBit( this.frameidx, this.mode, 8 );
  }

  private boolean hasBit2() {
    return Settings.hasBit( this.frameidx, this.mode, 2 );
  }

  private boolean hasBit4() {
    return Settings.hasBit( this.frameidx, this.mode, 4 );
  }

  private boolean hasBit16() {
    return Settings.hasBit( this.frameidx, this.mode, 16 );
  }

  public final void update() {
    this.bodyAnim.advance();
    if ( this.hasBit2() ) {
      this.headAnim.advance();
    }
    if ( this.hasBit4() ) {
      this.armAnim.advance();
    }
    if ( this.hasBit8() ) {
      this.shadowAnim.advance();
    }
    if ( this.hasBit16() ) {
      this.tailAnim.advance();
    }
    // These states set the offsets themselves each tick, so any pending offset is dropped and the
    // timer is set to -1.
    if ( this.state == 3 || this.state == 4 || this.state == 5 || this.state == 7 ) {
      this.setPendingX( 0, -1 );
      this.setPendingY( 0, -1 );
    } else {
      // holdTimer reaches 0 only from 1, so a timeout of n applies the pending offsets on the n-th
      // tick, and from then on they shrink by 2 per tick. Example: a pending offX of 7 with
      // timeout 1 becomes 5 on that same tick, then 3, then 1, which snaps to 0.
      if ( --this.holdTimer == 0 ) {
        this.holdTimer = 0;
        this.offX = this.pendingOffX;
        this.offY = this.pendingOffY;
        this.pendingOffX = 0;
        this.pendingOffY = 0;
      }
      if ( this.holdTimer <= 0 && ( this.offY != 0 || this.offX != 0 ) ) {
        if ( this.offY != 0 ) {
          this.offY += this.offY > 0 ? -2 : 2;
          if ( Math.abs( this.offY ) < 2 ) {
            this.offY = 0;
          }
        }
        if ( this.offX != 0 ) {
          this.offX += this.offX > 0 ? -2 : 2;
          if ( Math.abs( this.offX ) < 2 ) {
            this.offX = 0;
          }
        }
      }
    }
    switch ( this.state ) {
      case 0:
      // Idle: once a non-looping clip started by startRun or startWalk ends, the idle clip (1 in
      // mode 1, else 0) restarts and loops.
      if ( this.frameidx != -1 && this.active && !this.bodyAnim.playing ) {
        this.active = false;
        byte animId = this.mode == 1 ? ( byte ) 1 : 0;
        this.bodyAnim.play( ResourceLoader.sprites[ this.sprite ], animId, true, true, false );
      }
      break;
      case 1:
      case 2:
      case 8:
      case 9:
      case 11:
      case 12:
      default:
      break;
      case 3: {
        // setState set step to 0, so the first tick reads index 1; after the last index the piece
        // returns to state 0.
        ++this.step;
        if ( this.step >= swapOffsets.length ) {
          this.step = 0;
          this.setState( 0 );
          break;
        }
        // The direction code: 1 and 4 move vertically, others horizontally; 1 and 2
        // use a negative sign.
        int sign = this.direction != 1 && this.direction != 2 ? 1 : -1;
        if ( this.direction != 1 && this.direction != 4 ) {
          // Example: direction 3 at step 1 gives offX = 40 * 110 / 100 * 1 = 44, while direction 1
          // gives offY = -44.
          this.offX = 40 * swapOffsets[ this.step ] / 100 * sign;
        } else {
          this.offY = 40 * swapOffsets[ this.step ] / 100 * sign;
        }
        if ( this.mode == 1 ) {
          // In mode 1 a trail effect is left every tick; the last argument is 28 to 31 for
          // directions 1 to 4.
          Hero.spawnEffect( 1, 33, this.drawX + this.offX, this.drawY + this.offY, 28 + this.direction - 1 );
        }
        break;
      }
      case 4: {
        ++this.step;
        if ( this.step >= bounceOffsets.length ) {
          this.step = 0;
          this.setState( 0 );
          break;
        }
        int sign = this.direction != 1 && this.direction != 2 ? 1 : -1;
        if ( this.direction != 1 && this.direction != 4 ) {
          this.offX = 40 * bounceOffsets[ this.step ] / 100 * sign;
        } else {
          this.offY = 40 * bounceOffsets[ this.step ] / 100 * sign;
        }
        if ( this.mode == 1 ) {
          Hero.spawnEffect( 1, 33, this.drawX + this.offX, this.drawY + this.offY, 28 + this.direction - 1 );
        }
        break;
      }
      case 5:
      // abs(nextInt() % 3) is 0 to 2, so a step is 40 to 42 pixels, slowing to 20 or 21 once offY
      // is within fallStep + 40. setState zeroes offY, so this only travels if offY was made
      // negative afterwards. Once offY passes 0 it is clamped and the state ends.
      int fallStep = 40 + Math.abs( GameCanvas.random.nextInt() % 3 );
      if ( Math.abs( this.offY ) > fallStep + 40 ) {
        this.offY += fallStep;
      } else {
        this.offY += 20 + Math.abs( GameCanvas.random.nextInt() % 2 );
      }
      if ( this.mode == 1 ) {
        Hero.spawnEffect( 1, 33, this.drawX, this.drawY + this.offY, 31 );
      }
      if ( this.offY > 0 ) {
        this.offY = 0;
        this.setState( 0 );
      }
      break;
      case 6:
      // The offset grows linearly: direction 3 with amplitude 2 at step 2 gives offX = 13 * 2 * 2
      // = 52. Direction 0 leaves the offsets alone.
      int sign = this.direction != 1 && this.direction != 2 ? 1 : -1;
      if ( this.direction == 0 ) {
      } else if ( this.direction == 1 || this.direction == 4 ) {
        this.offY = sign * 13 * this.step * this.amplitude;
      } else {
        this.offX = sign * 13 * this.step * this.amplitude;
      }
      ++this.step;
      // && binds tighter than ||, so the middle test means specialClear == 1 while the body clip
      // has stopped.
      if ( this.step > 3 || this.specialClear == 1 && !this.bodyAnim.playing || this.mode == 7 && this.step > 2 ) {
        // Ending clears the frame index, which also passes through state -1, then parks the piece
        // in state 12, where nothing is drawn.
        if ( this.mode == 7 ) {
          Hero.spawnEffect( 10, 21 + this.frameidx, this.drawX, this.drawY, this.frameidx );
          GameCanvas.openMusic( ( short ) 8, 0 );
        }
        this.setFrameIndex( ( byte ) -1 );
        this.setState( 12 );
        this.setSpecialClear( 0 );
      }
      break;
      case 7:
      // setState put offY at -40 and offX at drawX, so the body is drawn at absolute coordinates.
      // It drops 20 to 99 pixels a tick, clamped at drawY, until it is within 20 pixels of drawY.
      int offYDelta = this.offY + 20;
      if ( offYDelta < this.drawY ) {
        this.offY += Math.abs( GameCanvas.random.nextInt() % 80 ) + 20;
        if ( this.offY > this.drawY ) {
          this.offY = this.drawY;
        }
      } else {
        this.offY = 0;
        this.offX = 0;
        this.setState( 0 );
      }
      break;
      case 10:
      if ( !this.bodyAnim.playing ) {
        this.setState( 0 );
      }
      break;
      case 13:
      ++this.step;
      if ( this.step > 2 ) {
        this.setState( 6 );
      }
      break;
      case 14:
      ++this.step;
      // On the fourth tick, bit 0x8000 of keyMask spawns an effect. When the clip ends, keyMask
      // picks the next mode in priority order 262144, 65536, 131072, or mode 1 if none of these
      // bits is set.
      if ( this.step == 4 && ( this.keyMask & 0x8000 ) != 0 ) {
        Hero.spawnEffect( 1, 34, this.drawX, this.drawY, 0 );
      }
      if ( !this.bodyAnim.playing ) {
        if ( ( this.keyMask & 262144 ) != 0 ) {
          this.mode = 3;
        } else if ( ( this.keyMask & 65536 ) != 0 ) {
          this.mode = 2;
        } else if ( ( this.keyMask & 131072 ) != 0 ) {
          this.enterState( ( byte ) 7, 0, ( byte ) 4 );
        } else {
          this.mode = 1;
        }
        this.setState( 0 );
      }
      break;
      case 15:
      break;
      case 16:
      ++this.step;
      if ( this.step >= 4 ) {
        this.step = 4;
      }
      break;
      case 17:
      // Moves the 40-pixel start offset set by setState up by 10 a tick: 30, 20, 10, 0, then -10
      // clamps to 0 and the state ends.
      this.offY -= 10;
      if ( this.offY < 0 ) {
        this.offY = 0;
        this.setState( 0 );
      }
      break;
    }

  }

  /**
   * Order matters here: the overlay clips and sprite choice read the mode and frame index as they
   * are now, and state 13 keeps the current offsets. Any nonzero state cancels a pending idle
   * restart by clearing active.
   */
  public final void setState( int nextState ) {
    this.step = 0;
    if ( nextState != 13 ) {
      this.offX = 0;
      this.offY = 0;
    }
    this.prevState = this.state;
    this.state = nextState;
    int animId = -1;
    boolean loop = false;
    if ( nextState != 0 ) {
      this.active = false;
    }
    if ( this.hasBit8() ) {
      this.shadowAnim.play( ResourceLoader.sprites[ 10 ], 0, false, true, false );
    }
    if ( this.hasBit2() ) {
      this.headAnim.play( ResourceLoader.sprites[ 10 ], 1, false, true, false );
    }
    if ( this.hasBit4() ) {
      if ( this.mode == 5 || this.mode == 6 ) {
        if ( nextState == 1 || nextState == 2 || nextState == 3 || nextState == 4 ) {
          this.armAnim.play( ResourceLoader.sprites[ 33 ], 21 + this.frameidx, false, true, false );
        } else {
          this.armAnim.play( ResourceLoader.sprites[ 33 ], 7 + this.frameidx, false, true, false );
        }
      } else if ( this.mode == 2 ) {
        this.armAnim.play( ResourceLoader.sprites[ 10 ], 1, false, true, false );
      } else if ( this.mode == 7 ) {
        this.armAnim.play( ResourceLoader.sprites[ 9 ], 11, false, true, false );
      } else if ( nextState == 1 || nextState == 2 || nextState == 3 || nextState == 4 ) {
        this.armAnim.play( ResourceLoader.sprites[ 33 ], 14 + this.frameidx, false, true, false );
      } else {
        this.armAnim.play( ResourceLoader.sprites[ 33 ], 0 + this.frameidx, false, true, false );
      }
    }
    if ( this.hasBit16() ) {
      // The tail clip index is frameidx * 2, plus 0 in mode 5 or 1 otherwise; frame index 3 in
      // mode 5 gives clip 6.
      byte oddClip = this.mode == 5 ? ( byte ) 0 : 1;
      this.tailAnim.play( ResourceLoader.sprites[ 32 ], 0 + ( this.frameidx << 1 ) + oddClip, false, true, false );
    }
    this.sprite = 13 + this.frameidx;
    boolean keepSprite = false;
    // Mode 4 switches to sprite slot 20 and rewrites the frame index to 7, which later states and
    // startWalk then see.
    if ( this.mode == 4 && this.frameidx != -1 ) {
      this.sprite = 20;
      this.frameidx = 7;
    }
    switch ( nextState ) {
      default:
      break;
      case 0:
      case 5:
      case 13:
      animId = 0;
      if ( this.mode == 1 ) {
        animId = 1;
      } else if ( this.mode == 4 ) {
        this.sprite = 20;
        animId = 0;
      }
      loop = true;
      break;
      case 1:
      case 2:
      case 3:
      case 4:
      animId = 2;
      loop = true;
      break;
      case 6:
      this.sprite = 13 + this.frameidx;
      animId = this.direction == 0 ? 3 : 0;
      if ( this.specialClear == 1 ) {
        this.sprite = 9;
        animId = 3 + this.frameidx;
      }
      break;
      case 7:
      this.offY = -40;
      this.offX = this.drawX;
      break;
      case 9:
      this.sprite = 13 + this.frameidx;
      animId = 0;
      break;
      case 10:
      this.sprite = 13 + this.frameidx;
      animId = 7;
      break;
      case 14:
      if ( this.mode == 7 ) {
        Hero.spawnEffect( 10, 21 + this.frameidx, this.drawX, this.drawY, this.frameidx );
        GameCanvas.openMusic( ( short ) 8, 0 );
        this.mode = 0;
      }
      this.sprite = 13 + this.frameidx;
      animId = 6;
      this.setSpecialClear( 0 );
      break;
      case 15:
      keepSprite = true;
      this.sprite = 21 + this.frameidx;
      animId = 0;
      Hero.spawnEffect( 1, 9, this.drawX, this.drawY, 10 );
      break;
      case 16:
      // Outside mode 7, re-entering state 16 from itself starts no new clip, so the running one
      // continues.
      if ( this.prevState != nextState ) {
        keepSprite = true;
        this.sprite = 21 + this.frameidx;
        animId = 4;
      }
      break;
      case 17:
      keepSprite = true;
      this.sprite = 21 + this.frameidx;
      animId = 0;
      this.offY = 40;
      break;
    }
    // Mode 7 replaces the body clip with clip 3 of slot 21 + frameidx, except where state 15,
    // state 17 or a fresh state 16 set keepSprite.
    if ( this.mode == 7 && !keepSprite ) {
      this.sprite = 21 + this.frameidx;
      animId = 3;
    }
    if ( animId != -1 && this.frameidx != -1 ) {
      this.bodyAnim.play( ResourceLoader.sprites[ this.sprite ], animId, false, loop, false );
    }
  }

  public final void syncSprites() {
    if ( this.frameidx == -1 || this.state == -1 ) {
      return;
    }
    if ( this.hasBit2() ) {
      this.headAnim.draw( this.drawX + this.offX, this.drawY + this.offY );
    }
    // Near the ground line in mode 7, the offsets are rerolled on every draw. Java's % keeps the
    // sign, so they range from -2 to 2, or from -1 to 1 exactly at the limit.
    if ( this.mode == 7 && ( this.state == 0 || this.state == 2 || this.state == 1 ) ) {
      int limit = Settings.groundY + 20 + 40;
      if ( this.drawY <= limit ) {
        int jitter = 3;
        if ( this.drawY == limit ) {
          jitter = 2;
        }
        this.offX = GameCanvas.random.nextInt() % jitter;
        this.offY = GameCanvas.random.nextInt() % jitter;
      }
    }
    switch ( this.state ) {
      case 0:
      case 13:
      this.bodyAnim.draw( this.drawX + this.offX, this.drawY + this.offY );
      break;
      case 1:
      this.bodyAnim.draw( this.drawX + this.offX, this.drawY + this.offY );
      break;
      case 2:
      this.bodyAnim.draw( this.drawX + this.offX, this.drawY + this.offY );
      break;
      case 3:
      this.bodyAnim.draw( this.drawX + this.offX, this.drawY + this.offY );
      break;
      case 4:
      this.bodyAnim.draw( this.drawX + this.offX, this.drawY + this.offY );
      break;
      case 5:
      this.bodyAnim.draw( this.drawX + this.offX, this.drawY + this.offY );
      break;
      case 6:
      this.bodyAnim.draw( this.drawX + this.offX, this.drawY + this.offY );
      break;
      case 7:
      this.bodyAnim.draw( this.offX, this.offY );
      break;
      case 9:
      case 10:
      this.bodyAnim.draw( this.drawX, this.drawY );
      break;
      case 8:
      case 11:
      case 12:
      default:
      break;
      case 14:
      this.bodyAnim.draw( this.drawX, this.drawY );
      break;
      case 15:
      case 17:
      this.bodyAnim.draw( this.drawX, this.drawY + this.offY );
      break;
      case 16:
      // Lifts the body 2 pixels per step, up to 8 pixels once step is capped at 4.
      this.bodyAnim.draw( this.drawX, this.drawY - ( step << 1 ) );
      break;
    }
    if ( this.hasBit4() ) {
      this.armAnim.draw( this.drawX + this.offX, this.drawY + this.offY );
    }
    if ( this.hasBit16() ) {
      this.tailAnim.draw( this.drawX + this.offX, this.drawY + this.offY );
    }
  }

  /**
   * A second drawing pass: it draws the shadow layer when bit 8 is set, and otherwise, in state
   * 14, draws the whole piece here.
   */
  public final void syncEffects() {
    if ( this.hasBit8() ) {
      this.shadowAnim.draw( this.drawX + this.offX, this.drawY + this.offY );
    } else if ( this.state == 14 ) {
      this.syncSprites();
    }
  }

  private static void spawnEffect( int type, int spriteId, int x, int y, int parameter ) {
    Effect effect = new Effect();
    effect.initEffect( type, spriteId, x, y, 0, 0, parameter );
    Settings.pushEffect( effect );
  }

}
