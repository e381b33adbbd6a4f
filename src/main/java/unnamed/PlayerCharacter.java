/*
 * Player actor that walks the WorldMap one tile at a time. Direction keys go through
 * handleKeyPress to tryStep, which sets targetX/targetY to the neighbouring walkable tile.
 * stepTowardTarget then moves posX first and posY second by the move speed on each call; when it
 * reaches the target with a key still held, it picks the next tile, sidestepping around corners
 * with two probe methods. followPath reports a changed tile to the server as packet 10020, driven
 * by snapToTarget and by moveTimer once 1500 ms have passed. Movement also keeps the camera
 * centred and refocuses on a nearby actor.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class PlayerCharacter extends BattleActor {
	public String  statusText      = "0";
	public int     lastTileX;
	public int     tileSize;
	public int     speed;
	/**
	 * Time of the last position report, placement, snap or idle call; autoMoveIfDue measures from
	 * it.
	 */
	private Stopwatch moveTimer = new Stopwatch();
	public short   cooldown = 0;
	/**
	 * Rows of map id, x and y; collectDrops walks to the first row that matches the current map.
	 */
	public short[][] pendingDrops;
	public Image   avatarImage = null;

	public PlayerCharacter() {
		super((byte) 0);
		this.width  = 50;
		this.height = 50;
	}

	public final void placeAt(int x, int y) {
		super.placeAt(x, y);
		// Restarting the timer delays the next timed report until 1500 ms after placement.
		moveTimer.startTime = System.currentTimeMillis();
	}

	/**
	 * Sends the tile under the player as packet 10020, x byte then y byte, only when it differs
	 * from tileX/tileY, then stores it and restarts moveTimer. Nothing is sent while the screen is
	 * locked, after an encounter has fired, while the inventory reports complete, or when
	 * checkPortal accepts the tile.
	 */
	private boolean followPath() {
		GameScreen2.getInstance();
		if (GameScreen2.isLocked() || WorldMap.getInstance().encounterTriggered) {
			return false;
		}
		if (GameScreen2.getInstance().inventory != null && GameScreen2.getInstance().inventory.isComplete()) {
			return false;
		}
		byte tx = WorldMap.worldToTileX(posX);
		byte ty = WorldMap.worldToTileY(posY);
		if (WorldMap.getInstance().checkPortal(tx, ty)) {
			return false;
		}
		if (tx - tileX != 0 || ty - tileY != 0) {
			tileX = tx;
			tileY = ty;
			Packet pkt = new Packet(10020);
			pkt.writeByte(tx);
			pkt.writeByte(ty);
			PacketSender.send(pkt);
			moveTimer.startTime = System.currentTimeMillis();
			return true;
		}
		return false;
	}

	/**
	 * Sets the facing and action state 10, then treats p1 as a key press so that a step starts at
	 * once.
	 */
	void setDirection(byte dir, int p1, int p2, int p3, int p4) {
		direction = dir;
		setActionState((byte) 10);
		handleKeyPress(p1);
	}

	/**
	 * After showing choice dialog 30, clears the path state and the machineInUse flag, so the next
	 * direction key moves normally.
	 */
	void showDisconnectError() {
		UiManager.getInstance().showChoiceDialog(GameScreen2.getInstance(), "c\u00f3 k\u1ebft th\u00fac c\u1eafm m\u00e1y kh\u00f4ng", 30, null);
		clearState();
		GameScreen2.machineInUse = false;
	}

	private boolean handleKeyPress(int key) {
		if (GameScreen2.getInstance().inventory.isComplete()) {
			return false;
		}

		// While machineInUse is set, any direction key shows the dialog instead of moving.
		if (GameScreen2.machineInUse) {
			switch (key) {
			case 2:
			case 4:
			case 6:
			case 8:
			case 13:
			case 14:
			case 15:
			case 16:
				showDisconnectError();
				return false;
			}
		}

		// Keypad digits 2, 8, 4 and 6 and codes 13 to 16 pair up the same way as in
		// keyToDirection.
		switch (key) {
		case 2:
		case 13:
			return tryStep((byte) 0);

		case 4:
		case 15:
			return tryStep((byte) 2);

		case 6:
		case 16:
			return tryStep((byte) 3);

		case 8:
		case 14:
			return tryStep((byte) 1);

		default:
			break;
		}
		return false;
	}

	/**
	 * True when the tile under the point offset by dx, dy pixels is walkable; isWalkable takes the
	 * row before the column.
	 */
	private boolean isBlocked(int dx, int dy) {
		byte tx = WorldMap.worldToTileX(posX + dx);
		byte ty = WorldMap.worldToTileY(posY + dy);
		return WorldMap.getInstance().isWalkable(ty, tx);
	}

	/**
	 * Picks an up (0) or down (1) sidestep when moving sideways into a wall. It tests the tiles 16
	 * + y pixels above and below the player, both in the current column and a pixels ahead, and
	 * favours the side that is open ahead. For example, with both ahead tiles open, the tile above
	 * closed and the one below open, it returns 1. It returns -1 when no rule matches.
	 */
	private int stepToward(int x, int y, int a) {
		int result = -1;

		// The locals named posX and posY only hold probe results; isBlocked still reads the
		// fields.
		boolean negX = isBlocked(0, -16 - y);
		boolean posX = isBlocked(0, 16 + y);
		boolean negA = isBlocked(a, -16 - y);
		boolean posA = isBlocked(a, 16 + y);

		if (negA && posA && !negX && posX) {
			result = 1;
		} else if (negA && posA && negX && !posX) {
			result = 0;
		} else if (!negA && posA && !negX && posX) {
			result = 1;
		} else if (negA && !posA && negX && !posX) {
			result = 0;
		} else if (negA && !posA && negX && posX) {
			result = 0;
		} else if (!negA && posA && negX && posX) {
			result = 1;
		} else if (!negA && negX && !posX) {
			result = 0;
		} else if (!posA && !negX && posX) {
			result = 1;
		}

		return result;
	}

	/**
	 * Mirror of stepToward for vertical movement: it tests tiles 16 + x pixels to the left and
	 * right, in the current row and sz pixels ahead, and returns left (2), right (3) or -1.
	 * Calling it with x = 16 looks two tiles out instead of one.
	 */
	private int findHorizontalStep(int x, int y, int sz) {
		int result = -1;

		boolean posX = isBlocked(-x - 16, 0);
		boolean posY = isBlocked(x + 16, 0);
		boolean negSize = isBlocked(-x - 16, sz);
		boolean posSize = isBlocked(x + 16, sz);

		if (negSize && posSize && !posX && posY) {
			result = 3;
		} else if (negSize && posSize && posX && !posY) {
			result = 2;
		} else if (!negSize && posSize && !posX && posY) {
			result = 3;
		} else if (negSize && !posSize && posX && !posY) {
			result = 2;
		} else if (negSize && !posSize && posX && posY) {
			result = 2;
		} else if (!negSize && posSize && posX && posY) {
			result = 3;
		} else if (!negSize && posX && !posY) {
			result = 2;
		} else if (!posSize && !posX && posY) {
			result = 3;
		}

		return result;
	}

	static byte keyToDirection(int key) {
		switch (key) {
		case 2:
		case 13:
			return 0;   // UP

		case 8:
		case 14:
			return 1;   // DOWN

		case 4:
		case 15:
			return 2;   // LEFT

		case 6:
		case 16:
			return 3;   // RIGHT

		default:
			return -1;
		}
	}

	/**
	 * Faces dir even if the step fails, then targets the neighbouring tile only when it is
	 * walkable; stepTowardTarget does the actual movement.
	 */
	private boolean tryStep(byte dir) {
		direction = dir;
		byte dx = (byte) dirDeltaX[dir];
		byte dy = (byte) dirDeltaY[dir];
		int nx = WorldMap.worldToTileX(posX) + dx;
		int ny = WorldMap.worldToTileY(posY) + dy;

		boolean walkable = WorldMap.getInstance().isWalkable(ny, nx);
		if (walkable) {
			targetX = WorldMap.tileToWorldX(nx);
			targetY = WorldMap.tileToWorldY(ny);
			return true;
		}
		return false;
	}

	private void autoMoveIfDue() {
		// Once 1500 ms pass without a report, each moving call retries followPath until the tile
		// changes.
		if (moveTimer.elapsedMillis() >= 1500) {
			followPath();
		}
	}

	/**
	 * Advances one frame toward the target, finishing the X axis before Y. A gap of at most speed
	 * pixels snaps exactly onto the target, e.g. posX 154, targetX 160 and speed 8 lands on 160,
	 * and the held key is then fed back to queue the next tile.
	 */
	void stepTowardTarget(int heldKey, int p1, int p2, int p3, boolean turning) {
		int speed = getMoveSpeed();

		if (Math.abs(targetX - posX) > 0) {
			// turning sets facing from the previous direction before that is recomputed;
			// paintActor mirrors the sprite when facing is 2.
			if (turning) {
				if (direction == 2) {
					facing = 0;
				} else if (direction == 3) {
					facing = 2;
				}
			}

			direction = (targetX > posX) ? (byte) 3 : (byte) 2;
			ensureWalking();

			if (Math.abs(targetX - posX) <= speed) {
				posX = targetX;
				handleKeyPress(heldKey);
			} else {
				posX += dirDeltaX[direction] * speed;
			}

			WorldMap.getInstance().centerCamera(posX, posY);
			pickNearestTarget();
			GameScreen2.getInstance().loadShowPlayersSetting();
			autoMoveIfDue();
			return;
		}

		if (Math.abs(targetY - posY) > 0) {
			direction = (targetY > posY) ? (byte) 1 : (byte) 0;
			ensureWalking();

			if (Math.abs(targetY - posY) <= speed) {
				posY = targetY;
				handleKeyPress(heldKey);
			} else {
				posY += dirDeltaY[direction] * speed;
			}

			WorldMap.getInstance().centerCamera(posX, posY);
			pickNearestTarget();
			GameScreen2.getInstance().loadShowPlayersSetting();
			autoMoveIfDue();
			return;
		}

		// At the target with a key held: try the requested tile, and if it is blocked, look for a
		// sidestep one tile and then two tiles out, choosing the probe by the current facing.
		if (heldKey != 0) {
			int savedP1 = p1, savedP2 = p2, savedP3 = p3;

			if (GameScreen2.getInstance().inventory.isComplete()) {
				return;
			}

            byte dir = keyToDirection(heldKey);
            if (dir < 0) {
                return;
            }

            int redirect = -1;
            byte tx = WorldMap.worldToTileX(posX);
            byte ty = WorldMap.worldToTileY(posY);
            // The direction deltas shifted left by 4, i.e. times 16 pixels, give the probe offset
            // one tile ahead.
            int dxPx = (dirDeltaX[dir] << 4);
            int dyPx = (dirDeltaY[dir] << 4);

            if (!WorldMap.getInstance().isWalkable(ty + dirDeltaY[dir], tx + dirDeltaX[dir])) {
                switch (direction) {
                    case 0:
                    case 1:
                        redirect = findHorizontalStep(0, 0, dyPx);
                        if (redirect == -1) {
                            redirect = findHorizontalStep(16, 0, dyPx);
                        }
                        break;
                    case 2:
                    case 3:
                        redirect = stepToward(0, 0, dxPx);
                        if (redirect == -1) {
                            redirect = stepToward(0, 16, dxPx);
                        }
                        break;
                }
            }

            int moveDir = (redirect != -1) ? redirect : dir;
            if (moveDir == -1) {
                return;
            }

            byte mx = (byte) dirDeltaX[moveDir];
            byte my = (byte) dirDeltaY[moveDir];
            int nx = WorldMap.worldToTileX(posX) + mx;
            int ny = WorldMap.worldToTileY(posY) + my;

            boolean walkable = WorldMap.getInstance().isWalkable(ny, nx);
            if (walkable) {
                targetX = WorldMap.tileToWorldX(nx);
                targetY = WorldMap.tileToWorldY(ny);
                // The recursive call starts moving toward the new target in this same frame;
                // turning is true only when no sidestep was taken.
                stepTowardTarget(heldKey, savedP1, savedP2, savedP3, moveDir == dir);
            }
        } else if (actionState != 11) {
            snapToTarget();
        } else {
            if (!hasSkillTarget) {
                setAnimFrame(7);
            } else {
                setAnimFrame(9);
            }
            // Restarting the timer while idle keeps the timed report from firing while the player
            // stands still.
            moveTimer.startTime = System.currentTimeMillis();
        }
	}

	/**
	 * Walks the actor list from WorldMap via linkedActorB, skipping the player if it heads the
	 * list, and takes the first actor within 100 px (squared 10000). For each later actor in
	 * range, it checks the actor after scan: if the chosen one has flags 1, that follower has
	 * flags 4 and their squared distances differ by less than 256, the follower wins and the walk
	 * stops; otherwise scan moves one step.
	 */
	private void pickNearestTarget() {
		if (GameScreen2.getInstance().inventory != null && GameScreen2.getInstance().inventory.isComplete()) {
			return;
		}

		BattleActor head = WorldMap.getInstance().getFirstItem();
		int minDist = 100;
		BattleActor me = this;
		BattleActor firstItem = head;
		BattleActor cursor = ((this == head) ? head.linkedActorB : head);
		BattleActor nearest = null;
		BattleActor scan = null;
		BattleActor previous = null;

		for (previous = cursor; previous != null; previous = previous.linkedActorB) {
			int distSq = GraphicsUtil.squaredDistance(previous.posX, previous.posY, me.posX, me.posY);

			if (distSq <= 100 * 100) {
				if (nearest == null) {
					nearest = previous;
					scan = nearest;
					continue;
				}

				if (nearest != null) {
					BattleActor next = scan.linkedActorB;
					if (nearest.flags == 1 && next != null && next.flags == 4) {
						int d1 = GraphicsUtil.squaredDistance(nearest.posX, nearest.posY, me.posX, me.posY);
						int d2 = GraphicsUtil.squaredDistance(next.posX, next.posY, me.posX, me.posY);
						if (Math.abs(d1 - d2) < 256) {
							nearest = next;
							break;
						}
					} else {
						scan = scan.linkedActorB;
					}
				}
			}
		}

		// With nothing in range, the player focuses on itself.
		focusedActor = (nearest != null) ? nearest : me;
	}

	public final void paintActor(Graphics g) {
		int sx = WorldMap.getInstance().toScreenX(posX);
		// The body is raised by the aura offset, and the glow adds the offset back to sit at the
		// actor's base.
		int sy = WorldMap.getInstance().toScreenY(posY - getAuraOffsetY());
		drawGlow(g, sx, sy + getAuraOffsetY());
		drawPendingEffects(g, sx, sy);
		drawAura(g, sx, sy);
		drawShield(g, true);
		if (!hasSkillTarget) {
			shadowSprite.drawImage(g, sx, sy, 3);
		}
		animation.setPosition(sx, sy);
		animation.flipped = (facing == 2);
		animation.setScale(scale);
		animation.drawRaw(g);
		// The scale applies only to this draw and is reset to 0 afterwards.
		animation.setScale(0);
		animation.advance();
		drawShield(g, false);
		drawActiveEffects(g, sx, sy);
	}

	/**
	 * Lands exactly on the target, reports the tile if it changed, and enters action state 11,
	 * which stepTowardTarget treats as idle; it also restarts moveTimer.
	 */
	public final void snapToTarget() {
		if (posX != targetX || posY != targetY) {
			posX = targetX;
			posY = targetY;
		}
		followPath();
		setActionState((byte) 11);
		moveTimer.startTime = System.currentTimeMillis();
	}

	public final void collectDrops() {
		if (pendingDrops != null && pendingDrops.length > 0) {
			for (int i = 0; i < pendingDrops.length; i++) {
				if (WorldMap.getInstance().getMap().mapId == pendingDrops[i][0]) {
					findPath(pendingDrops[i][1], pendingDrops[i][2]);
					// Zeroing x and y marks the row as handled; each call uses at most one
					// matching row.
					pendingDrops[i][1] = 0;
					pendingDrops[i][2] = 0;
					break;
				}
			}
		}
	}

	public final void clearState() {
		pathStep = 0;
		pathPoints = null;
		pendingDrops = null;
	}

	/**
	 * Only actors of classId 4 within their pickupRange count, and the squared distance is stored
	 * in the actor's turnCounter. A hit sends packet 10245 with the actor id as a short; otherwise
	 * a message is shown.
	 */
	public final void pickUpItem(BattleActor actor) {
		BattleActor result = null;
		if (actor.classId == 4) {
			actor.turnCounter = findItemDistance(actor.posX, actor.posY, actor.pickupRange);
			if (actor.turnCounter != -1) {
				result = actor;
			}
		}
		if (result == null) {
			UiManager.getInstance().showTextInfo("xung quanh kh\u00f4ng c\u00f3 \u0111\u1ed3 \u0111\u1ec3 nh\u1eb7t.");
			return;
		}
		int droppedId = result.actorId;
		Packet pkt = new Packet(10245);
		pkt.writeShort((short) droppedId);
		PacketSender.send(pkt);
		UiManager.getInstance().setValue(null, 10245);
	}

	/**
	 * Returns the squared distance when it is strictly below maxDist squared, else -1. For
	 * example, maxDist 30 allows up to 899, so a point 20 px away returns 400; a distance of 0
	 * returns 0, which pickUpItem treats as a hit.
	 */
	public final int findItemDistance(int x, int y, int maxDist) {
		BattleActor me = this;

		int d2 = GraphicsUtil.squaredDistance(me.posX, me.posY, x, y);
		if (d2 < maxDist * maxDist) {
			return d2;
		}

		return -1;
	}

}
