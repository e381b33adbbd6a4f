/*
 * BattleActor is a unit that walks on the world map and fights in the battle grid. It holds
 * position, HP/MP, animation state and queues of floating labels and numbers. Each frame
 * updateMovement moves posX/posY toward targetX/targetY one axis at a time; on arrival followPath
 * takes the next leg, first from pathPoints (built by findPath) and then from pendingMoves (filled
 * by queueMove). In battle, setSkillData loads a skill and raises skillRunning/skillActive, and
 * per-frame updateSkill approaches, strikes and changes HP/MP on the units it reaches through
 * GameScreen2's effectLayer.units grid. When the skill ends, resetSkill hands control back to that
 * layer's action queue. The draw methods only read this state, apart from the timers and label
 * queues they count down.
 */
package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class BattleActor extends ActorBase implements PairTable, UiConstants {
	/**
	 * Set by setSkillData; on a critical target it is both the label's itemId and the number
	 * appended to its text.
	 */
	private short chiPower = 0;
	/**
	 * Per-direction X step, paired with dirDeltaY: direction 0 moves y-1, 1 moves y+1, 2 moves x-1
	 * and 3 moves x+1. Movement code turns direction 2 into facing 0 and direction 3 into facing
	 * 2, and the animation is flipped when facing is 2.
	 */
	public static final byte[] dirDeltaX = { 0, 0, -1, 1 };

	public BattleActor linkedActorA;
	/**
	 * Drawn under the body with anchor 3 by paintActor and drawNameTag.
	 */
	public SpriteImage shadowSprite = SpriteImage.getIconAlt(85);

	// 动画相关
	public Animator animation;

	/**
	 * Pixels moved per axis on each updateMovement call, and per frame during the skill 5 exit
	 * walk.
	 */
	private byte moveSpeed = 4;

	/**
	 * Digit strip for MP numbers (entry kind 1), chosen outside the middle of the countdown;
	 * bladeSprite is used inside it.
	 */
	private SpriteImage bladeSpriteLow = SpriteImage.getIconAlt2(375, 12);
	public BattleActor linkedActorC;

	/**
	 * Per-target flags; a true entry adds the chiPower label to that target when the hit starts.
	 */
	private boolean[] critFlags;
	/**
	 * Counts finished attack animations for a multi-hit skill; it is compared against hitsToLand.
	 */
	private byte comboCounter;
	/**
	 * Index into pathPoints of the tile currently being walked to; index 0 is the start tile.
	 */
	public int pathStep;
	/**
	 * Tile path from findPath, each entry {tileX, tileY}; null when there is no path.
	 */
	public byte[][] pathPoints;
	/**
	 * Created on first findPath and then reused, with its grid refreshed from the current map on
	 * each call.
	 */
	private PathFinder pathFinder;
	/**
	 * Per-target arrays of label itemIds that removeStatusEffects strips from that target when the
	 * attack starts.
	 */
	private short[][] damageValues;
	/**
	 * Row 0 holds the HP change for each target and row 1 the MP change. Skill 6 reads
	 * damageRanges[0][0] as a mode instead: 4 aborts, 0 picks label 4800 and removes the target at
	 * the end, and the mode also indexes battleMessages.
	 */
	private int[][] damageRanges;
	private String displayText;
	/**
	 * Set to GameCanvas.menuIndex by setSkillData and counted down by drawSpeechBubble; skill 5
	 * also reads it to time its exit.
	 */
	private byte messageTimer;
	/**
	 * Picks the updateSkill branch (1, 2, 3, 29 strike; 5, 6, 7 special) and is also the
	 * actionState the actor takes while striking.
	 */
	private byte skillId = 0;
	private short skillParam = 0;
	/**
	 * 0 means strike within 40 px, 1 within 1000 px; any other value never starts the strike.
	 */
	private byte skillLevel = 0;
	/**
	 * Row of effectLayer.units that holds the targets.
	 */
	private byte mapLayer = 0;
	/**
	 * 1-based slots within units[mapLayer], so every access subtracts 1; entry 0 is the target the
	 * actor walks to.
	 */
	private byte[] targetIndices;
	public int mp;
	/**
	 * Only this actor gets the glow drawn under it by drawGlow.
	 */
	public static BattleActor focusedActor;

	public int maxHp;
	public int power;

	public int tier;
	public boolean canMove = true;
	public BattleActor linkedActorB;
	/**
	 * Queue of floating numbers and hit markers; drawDamageNumbers shows only the head entry until
	 * its ticks run out.
	 */
	private ObjectList damageEntries = new ObjectList();
	/**
	 * Follow-up [HP, MP] changes for a chain skill (skillFlags[9]), applied after the first hit
	 * and then set to null.
	 */
	private int[] extraValues;
	/**
	 * Indices 5, 6, 7 and 9 select the strike variants in updateSkill; they are checked in the
	 * order 5, 9, then hitsToLand, then 7.
	 */
	private boolean[] skillFlags;
	/**
	 * When true, the default strike applies healHp/healMp to the targets instead of damageRanges
	 * and skips applyRecovery on this actor.
	 */
	private boolean hasFixedHeal;
	/**
	 * Per-target; a true entry gets only the kind 2 hit marker and no HP or MP change.
	 */
	private boolean[] targetIsSelf;
	/**
	 * In paintActor, selects drawNameIcon above the name rather than only the marker beside it.
	 */
	public boolean showName;
	/**
	 * Frames left in the return walk after reaching home; reloaded from skillDuration by
	 * setSkillData.
	 */
	private byte skillCounter = 0;
	/**
	 * Index 0..3 into dirDeltaX/dirDeltaY.
	 */
	public byte direction;
	/**
	 * Mode passed to applyRecovery when a strike ends: 0 none, 1 HP, 2 MP, 3 both.
	 */
	private byte skillRange;
	private short healMp;
	private short healHp;
	/**
	 * Per-target HP change applied to this actor itself when skillFlags[6] is set.
	 */
	private int[] extraParams;
	public byte tileX;
	/**
	 * With skillCounter decremented once per frame at home, the actor idles there for 8 frames
	 * before resetSkill.
	 */
	private byte skillDuration = 8;
	/**
	 * Per-target flags; index 1, 3 or 4 (first true wins) adds one extra 4001 label.
	 */
	private boolean[][] statusFlags;
	/**
	 * HP change per combo hit: entry comboCounter-1 applies on intermediate hits and the last
	 * entry on the final hit.
	 */
	private int[] hitDelays;
	/**
	 * Number of finished attack animations before the combo ends; values of 1 or less skip the
	 * combo branch.
	 */
	private int hitsToLand;
	// Buff状态列表
	private ObjectList activeEffects = new ObjectList();
	// Buff列表
	private ObjectList pendingEffects = new ObjectList();
	/**
	 * While true updateSkill runs the skill; once false with skillActive still true, the actor
	 * walks back to targetX/targetY.
	 */
	private boolean skillRunning;

	/**
	 * Counts chain first hits; at 1 or more the approach code switches the actor to state 4.
	 */
	private byte chainCounter;
	/**
	 * Set when a skillFlags[5] hit lands and cleared when the approach code reacts, so that
	 * reaction runs once.
	 */
	private boolean attackedFlag;
	/**
	 * Same role as attackedFlag, for the skillFlags[9] chain.
	 */
	private boolean attackedFlag2;
	public int maxMp;
	/**
	 * Created lazily by drawShield when auraLevel is positive; updateShield and placeAt keep it
	 * following the owner.
	 */
	private MovingActor shieldEffect;
	public byte tileY;

	/**
	 * Present only while setSkillTarget holds an auraId of 1 or more; its offsetY lifts the drawn
	 * body.
	 */
	private MovingActor aura;
	private SpriteImage particleSpriteA = SpriteImage.getIconAlt(615);

	private SpriteImage bladeSprite = SpriteImage.getIconAlt2(365, 12);

	/**
	 * Facing restored when the return walk reaches home.
	 */
	public byte defaultDirection;
	public boolean visible;
	/**
	 * In the skillFlags[5] branch, 0 adds only a hit marker on this actor; any other value is
	 * applied to this actor as an HP change.
	 */
	private int retaliateSkill;
	/**
	 * When true, a skill 5 actor keeps running at messageTimer 1 instead of turning back and
	 * ending.
	 */
	private boolean lockedFlag;
	/**
	 * Counts skillFlags[5] first hits; it is reset to 0 when the retaliation finishes.
	 */
	private byte counterA;
	/**
	 * Destination for updateMovement, and the home point the return walk in updateSkill heads back
	 * to.
	 */
	public int targetX;
	public int targetY;
	private SpriteImage arrowSpriteLow = SpriteImage.getIconAlt2(305, 12);
	/**
	 * Gate for updateSkill; cleared only by resetSkill and warpTo.
	 */
	public boolean skillActive;

	private SpriteImage particleSpriteC = SpriteImage.getIconAlt(635);
	public int turnCounter;
	public int hp;
	/**
	 * While true, setActionState keeps the body on frame 9 and only switches the aura between walk
	 * and idle frames.
	 */
	public boolean hasSkillTarget;
	/**
	 * Last state recorded by setActionState; 10 is set while moving and 11 on arrival or idle.
	 */
	public int actionState;

	/**
	 * GridPoints queued by queueMove, consumed one per arrival by followPath.
	 */
	private ObjectList pendingMoves = new ObjectList();
	/**
	 * Y step per direction; see dirDeltaX.
	 */
	public static final byte[] dirDeltaY = { -1, 1, 0, 0 };

	/**
	 * Digit strip for HP numbers (entry kind 0) in the middle of the countdown; arrowSpriteLow is
	 * used at its start and end.
	 */
	private SpriteImage arrowSprite = SpriteImage.getIconAlt2(315, 12);

	private SpriteImage particleSpriteD = SpriteImage.getIconAlt(355);

	private SpriteImage particleSpriteB = SpriteImage.getIconAlt(625);

	private SpriteImage glowSprite = SpriteImage.getIconAlt2(1145, 3);

	/**
	 * Base aura frame; setAuraFrame adds 1 while walking.
	 */
	private byte skillTargetDirection;
	/**
	 * Frame countdown for skills 6 and 7, loaded by setSkillData.
	 */
	private byte timer;

	/**
	 * Cycles 0, 1, 2, advancing once per paint of the focused actor.
	 */
	private int glowFrame;

	/**
	 * Drawn beside the name only for the actor that is Globals.currentScreen.
	 */
	private SpriteImage markerSprite = SpriteImage.getIconAlt(1175);

	/**
	 * flags selects the actor kind used throughout: 2 and 3 load their animation by id and paint
	 * with draw(), any other value composes from appearance data and paints with drawRaw().
	 */
	public BattleActor(byte flags) {
		this.flags = flags;
	}

	/**
	 * Moves X fully before Y, so each leg is L-shaped. For example, posX 100 toward targetX 110 at
	 * speed 4 gives 104, then 108, then snaps to 110 because 2 ≤ 4. Always returns true.
	 */
	public final boolean updateMovement(boolean trackCamera) {
		// Tiles are taken before this frame's step; followPath compares queued tiles against these
		// values.
		this.tileX = WorldMap.worldToTileX(this.posX);
		this.tileY = WorldMap.worldToTileY(this.posY);

		byte step = this.moveSpeed;
		if (Math.abs(this.targetX - this.posX) > 0) {
			// facing is set from the direction held before this frame's recompute, so a turn shows
			// in facing one call later.
			if (this.direction == 2)
				this.facing = 0;
			else if (this.direction == 3)
				this.facing = 2;

			this.direction = this.targetX > this.posX ? (byte) 3 : (byte) 2;
			this.ensureWalking();
			// Snapping when the remainder is at most one step keeps the actor from overshooting
			// and then oscillating around the target.
			if (Math.abs(this.targetX - this.posX) <= step)
				this.posX = this.targetX;
			else
				this.posX += dirDeltaX[this.direction] * step;
			// Camera follows only when the caller asks, so actors other than the tracked one do
			// not move the view.
			if (trackCamera)
				WorldMap.getInstance().centerCamera(this.posX, this.posY);
		} else if (Math.abs(this.targetY - this.posY) > 0) {
			// Y moves only after X already matches the target.
			this.direction = this.targetY > this.posY ? (byte) 1 : (byte) 0;
			this.ensureWalking();
			if (Math.abs(this.targetY - this.posY) <= step)
				this.posY = this.targetY;
			else
				this.posY += dirDeltaY[this.direction] * step;
			if (trackCamera)
				WorldMap.getInstance().centerCamera(this.posX, this.posY);
		} else {
			// Reached both coordinates; the snap keeps positions exact before the next leg begins.
			this.posX = this.targetX;
			this.posY = this.targetY;
			// True means followPath set a new target, so the idle frame must not be applied.
			boolean moving = this.followPath();
			if (!moving) {
				int frame;
				// With an aura active, the body stays on frame 9 and only the aura drops to its
				// idle frame.
				if (this.hasSkillTarget) {
					this.setAuraFrame(false, this.skillTargetDirection);
					frame = 9;
				} else {
					// Same idle rule as setActionState state 11: frame 7 for composed actors while
					// the screen is unlocked, otherwise frame 0.
					frame = !GameScreen2.getInstance().isLocked() && this.flags != 2 && this.flags != 3 ? 7 : 0;
				}

				this.setAnimFrame(frame);
			}
		}

		return true;
	}

	/**
	 * Called per frame so the shield effect tracks the owner's position.
	 */
	public final void updateShield() {
		if (this.shieldEffect != null)
			this.shieldEffect.syncWithOwner();
	}

	/**
	 * Per-frame battle step with three outcomes: a dead actor ends the skill at once; with
	 * skillRunning it runs the branch for skillId; otherwise it walks home. Strikes have two
	 * phases: while actionState differs from skillId, the actor approaches and starts its own and
	 * the targets' animations; after that, once the attack animation finishes, the HP/MP changes
	 * are applied and skillRunning drops. That drop starts the return walk, which ends in
	 * resetSkill.
	 */
	public final void updateSkill() {
		if (!this.skillActive) {
			return;
		}

		// A dead attacker ends immediately, with no further damage or return walk.
		if (this.hp <= 0) {
			this.resetSkill();
			return;
		}

		if (this.skillRunning) {
			switch (this.skillId) {
				// Strike skills stop if the primary target's slot has been emptied, which avoids
				// using a null unit below.
				case 1: case 2: case 3: case 29: {
					if (GameScreen2.getInstance().effectLayer.units[this.mapLayer][this.targetIndices[0] - 1] == null) {
						this.resetSkill();
						return;
					}
					// Read once here; the combo and skillFlags[7] branches call isFinished again.
					boolean finished = this.animation.isFinished();
					// Counter variant: the first finished swing applies damage, then the actor
					// waits for the reply before the retaliation is applied to itself.
					if (this.skillFlags[5]) {
						if (this.actionState == this.skillId && finished) {
							this.counterA++;

							for (int i = 0; i < this.targetIndices.length; ++i) {
								this.attackedFlag = true;
								if (this.targetIsSelf[i]) {
									GameScreen2.getInstance().effectLayer.units[this.mapLayer][this.targetIndices[i] - 1]
											.addEffectEntry(this.targetIsSelf[i]);
								} else {
									GameScreen2.getInstance().effectLayer.units[this.mapLayer][this.targetIndices[i] - 1]
											.changeHp(this.damageRanges[0][i]);
									GameScreen2.getInstance().effectLayer.units[this.mapLayer][this.targetIndices[i] - 1]
											.addEffectEntry(this.targetIsSelf[i]);
								}

								// Inside the loop, but setActionState ignores the repeat, so the
								// actor just goes idle once.
								this.setActionState((byte) 11);
							}
						}

						// These finish flags come from units addressed by
						// effectLayer.pendingAction and pendingArgs, not by mapLayer and
						// targetIndices.
						boolean[] targetsDone = new boolean[this.targetIndices.length];

						for (int i = 0; i < this.targetIndices.length; i++) {
							targetsDone[i] = GameScreen2.getInstance().effectLayer.units[GameScreen2.getInstance().effectLayer.pendingAction][GameScreen2
									.getInstance().effectLayer.pendingArgs[i] - 1].animation.isFinished();
						}

						// The reply counts as done when the actor has left its attack state, at
						// least one hit landed, the first pending unit finished animating and that
						// unit is in state 1, which the approach code sets on it.
						if (this.actionState != this.skillId && this.counterA >= 1 && targetsDone[0]
								&& GameScreen2.getInstance().effectLayer.units[GameScreen2.getInstance().effectLayer.pendingAction][GameScreen2
										.getInstance().effectLayer.pendingArgs[0] - 1].actionState == 1) {
							if (this.retaliateSkill == 0) {
								this.addEffectEntry(true);
							} else {
								this.changeHp(this.retaliateSkill);
								// addEffectEntry(false) adds nothing, so only the HP number from
								// changeHp appears.
								this.addEffectEntry(false);
							}

							this.applyRecovery(this.skillRange);
							this.counterA = 0;
							this.skillRunning = false;
							return;
						}
					} else if (this.skillFlags[9]) {
						if (this.actionState == this.skillId && finished) {
							this.chainCounter++;

							for (int i = 0; i < this.targetIndices.length; ++i) {
								this.attackedFlag2 = true;
								if (this.targetIsSelf[i]) {
									GameScreen2.getInstance().effectLayer.units[this.mapLayer][this.targetIndices[i] - 1]
											.addEffectEntry(this.targetIsSelf[i]);
								} else {
									GameScreen2.getInstance().effectLayer.units[this.mapLayer][this.targetIndices[i] - 1]
											.changeHp(this.damageRanges[0][i]);
								}

								this.setActionState((byte) 11);
							}
						}

						boolean[] targetsDone = new boolean[this.targetIndices.length];

						for (int i = 0; i < this.targetIndices.length; i++) {
							targetsDone[i] = GameScreen2.getInstance().effectLayer.units[GameScreen2.getInstance().effectLayer.pendingAction][GameScreen2
									.getInstance().effectLayer.pendingArgs[i] - 1].animation.isFinished();
							// Returns on the first finished target, so only that one target
							// receives extraValues.
							if (this.actionState != this.skillId && this.chainCounter >= 1 && targetsDone[i]) {
								GameScreen2.getInstance().effectLayer.units[this.mapLayer][this.targetIndices[i]
										- 1].changeHp(this.extraValues[0]);
								GameScreen2.getInstance().effectLayer.units[this.mapLayer][this.targetIndices[i]
										- 1].changeMp(this.extraValues[1]);
								this.applyRecovery(this.skillRange);
								this.chainCounter = 0;
								this.extraValues = null;
								// Clearing flag 9 makes later frames skip this branch for the rest
								// of the skill.
								this.skillFlags[9] = false;
								this.skillRunning = false;

								return;
							}
						}
					} else if (this.hitsToLand > 1) {
						if (this.actionState == this.skillId && this.animation.isFinished()) {
							this.comboCounter++;
							if (this.comboCounter >= this.hitsToLand) {
								for (int i = 0; i < this.targetIndices.length; ++i) {
									if (this.targetIsSelf[i]) {
										GameScreen2.getInstance().effectLayer.units[this.mapLayer][this.targetIndices[i] - 1]
												.addEffectEntry(this.targetIsSelf[i]);
									} else {
										GameScreen2.getInstance().effectLayer.units[this.mapLayer][this.targetIndices[i] - 1]
												.changeHp(this.hitDelays[this.hitDelays.length - 1]);
										GameScreen2.getInstance().effectLayer.units[this.mapLayer][this.targetIndices[i] - 1]
												.addEffectEntry(this.targetIsSelf[i]);
									}
								}

								this.applyRecovery(this.skillRange);
								this.skillRunning = false;
								this.comboCounter = 0;
								return;
							}

							// Intermediate hits change HP but add no hit marker.
							for (int i = 0; i < this.targetIndices.length; ++i) {
								GameScreen2.getInstance().effectLayer.units[this.mapLayer][this.targetIndices[i] - 1]
										.changeHp(this.hitDelays[this.comboCounter - 1]);
							}
						}
					} else if (this.skillFlags[7]) {
						if (this.actionState == this.skillId && this.animation.isFinished()) {
							for (int i = 0; i < this.targetIndices.length; ++i) {
								if (this.targetIsSelf[i]) {
									GameScreen2.getInstance().effectLayer.units[this.mapLayer][this.targetIndices[i] - 1]
											.addEffectEntry(this.targetIsSelf[i]);
								} else {
									GameScreen2.getInstance().effectLayer.units[this.mapLayer][this.targetIndices[i] - 1]
											.changeHp(this.damageRanges[0][i]);
									GameScreen2.getInstance().effectLayer.units[this.mapLayer][this.targetIndices[i] - 1]
											.changeMp(this.damageRanges[1][i]);
									GameScreen2.getInstance().effectLayer.units[this.mapLayer][this.targetIndices[i] - 1]
											.addEffectEntry(this.targetIsSelf[i]);
								}
							}

							this.applyRecovery(this.skillRange);
							this.skillRunning = false;
							return;
						}
					} else if (this.actionState == this.skillId && this.animation.isFinished()) {
						for (int i = 0; i < this.targetIndices.length; ++i) {
							if (this.targetIsSelf[i]) {
								GameScreen2.getInstance().effectLayer.units[this.mapLayer][this.targetIndices[i] - 1]
										.addEffectEntry(this.targetIsSelf[i]);
							} else {
								if (this.hasFixedHeal) {
									GameScreen2.getInstance().effectLayer.units[this.mapLayer][this.targetIndices[i] - 1]
											.changeHp(this.healHp);
									GameScreen2.getInstance().effectLayer.units[this.mapLayer][this.targetIndices[i] - 1]
											.changeMp(this.healMp);
								} else {
									GameScreen2.getInstance().effectLayer.units[this.mapLayer][this.targetIndices[i] - 1]
											.changeHp(this.damageRanges[0][i]);
									GameScreen2.getInstance().effectLayer.units[this.mapLayer][this.targetIndices[i] - 1]
											.changeMp(this.damageRanges[1][i]);
								}

								GameScreen2.getInstance().effectLayer.units[this.mapLayer][this.targetIndices[i] - 1]
										.addEffectEntry(this.targetIsSelf[i]);
								// Drain effect: this actor's own HP changes by the per-target
								// extraParams entry.
								if (this.skillFlags[6]) {
									this.changeHp(this.extraParams[i]);
									this.addEffectEntry(false);
								}
							}
						}

						// A fixed heal already carries its own amounts, so the recovery step is
						// skipped.
						if (!this.hasFixedHeal) {
							this.applyRecovery(this.skillRange);
						}

						this.skillRunning = false;
						return;
					}

					// 接近目标, 到达后开始出招
					int range = this.skillLevel == 0 ? 40 : 1000;
					// Approach and wind-up run only before the actor takes its attack state; with
					// skillLevel 0 the strike starts within 40 px (squared distance ≤ 1600), with
					// 1 within 1000 px.
					if (this.actionState != this.skillId
							&& GameScreen2.getInstance().effectLayer.units[this.mapLayer] != null) {
						switch (this.skillLevel) {
							case 0: {
								if (this.isWithinRange(GameScreen2.getInstance().effectLayer.units[this.mapLayer][this.targetIndices[0]
										- 1].posX, GameScreen2.getInstance().effectLayer.units[this.mapLayer][this.targetIndices[0]
												- 1].posY, range)) {
									// Each target is set up in turn, but the actor's own state is
									// set to skillId once and later calls do nothing.
									for (int i = 0; i < this.targetIndices.length; ++i) {
										if (this.skillFlags[5]) {
											// Second pass after a counter hit landed: the attacker
											// takes state 4 or 12 by retaliateSkill, and the
											// target is set to state 1, which the completion check
											// waits for.
											if (this.counterA >= 1 && this.attackedFlag) {
												if (this.retaliateSkill == 0) {
													this.setActionState((byte) 4);
												} else {
													this.setActionState((byte) 12);
													this.addStatusText(
															this.skillId == 1 ? (short) 4002 : this.skillParam, 1, 0,
															true, "Xuất hiện bạo kích" + this.mapLayer
																	+ "Xuất hiện phá phòng thủ" + (this.targetIndices[0] - 1));
												}

												GameScreen2.getInstance().effectLayer.units[this.mapLayer][this.targetIndices[i]
														- 1].setActionState((byte) 1);
												// Cleared so this reaction runs only once per landed
												// hit.
												this.attackedFlag = false;
											} else if (this.counterA < 1 && !this.attackedFlag) {
												this.setActionState(this.skillId);
												if (this.targetIsSelf[i]) {
													GameScreen2.getInstance().effectLayer.units[this.mapLayer][this.targetIndices[i]
															- 1].setActionState((byte) 11);
												} else {
													GameScreen2.getInstance().effectLayer.units[this.mapLayer][this.targetIndices[i]
															- 1].removeStatusEffects(this.damageValues[i]);
													GameScreen2.getInstance().effectLayer.units[this.mapLayer][this.targetIndices[i]
															- 1].addStatusText(
																	this.skillId == 1 ? (short) 4002 : this.skillParam, 1, 0,
																	true, "Xuất hiện bạo kích" + this.mapLayer
																			+ "Xuất hiện phá phòng thủ" + (this.targetIndices[0] - 1));
													GameScreen2.getInstance().effectLayer.units[this.mapLayer][this.targetIndices[i]
															- 1].setActionState((byte) 12);
												}

												if (this.skillId == 1) {
												}
											}
										} else if (this.skillFlags[7]) {
											this.setActionState(this.skillId);
											if (!this.targetIsSelf[i]) {
												GameScreen2.getInstance().effectLayer.units[this.mapLayer][this.targetIndices[i]
														- 1].removeStatusEffects(this.damageValues[i]);
												GameScreen2.getInstance().effectLayer.units[this.mapLayer][this.targetIndices[i]
														- 1].addStatusText(
																this.skillId == 1 ? (short) 4002 : this.skillParam, 1, 0,
																true, "Xuất hiện bạo kích" + this.mapLayer
																		+ "Xuất hiện phá phòng thủ" + (this.targetIndices[0] - 1));

												if (this.critFlags[i]) {
													GameScreen2.getInstance().effectLayer.units[this.mapLayer][this.targetIndices[i]
															- 1].addStatusText(this.chiPower, 1, 2000, true,
																	"Xuất hiện chí mạng" + this.chiPower);
												}

												GameScreen2.getInstance().effectLayer.units[this.mapLayer][this.targetIndices[i]
														- 1].setActionState((byte) 4);
											}
										} else if (this.skillFlags[9]) {
											if (this.chainCounter >= 1 && this.attackedFlag2) {
												this.setActionState((byte) 4);
												this.attackedFlag2 = false;
											} else if (this.chainCounter < 1 && !this.attackedFlag2) {
												this.setActionState(this.skillId);
												if (this.targetIsSelf[i]) {
													GameScreen2.getInstance().effectLayer.units[this.mapLayer][this.targetIndices[i]
															- 1].setActionState((byte) 11);
												} else {
													GameScreen2.getInstance().effectLayer.units[this.mapLayer][this.targetIndices[i]
															- 1].addStatusText(
																	this.skillId == 1 ? (short) 4002 : this.skillParam, 1, 0,
																	true, "Xuất hiện bạo kích" + this.mapLayer
																			+ "Xuất hiện phá phòng thủ" + (this.targetIndices[0] - 1));
													GameScreen2.getInstance().effectLayer.units[this.mapLayer][this.targetIndices[i]
															- 1].setActionState((byte) 12);
												}

												if (this.skillId == 1) {
													GameScreen2.getInstance().effectLayer.units[this.mapLayer][this.targetIndices[i]
															- 1].addStatusText((short) 4001, 1, 0, true,
																	"Xuất hiện bạo kích" + this.mapLayer + "Xuất hiện phá phòng thủ"
																			+ (this.targetIndices[0] - 1));
												}
											}
										} else {
											this.setActionState(this.skillId);
											if (this.targetIsSelf[i]) {
												GameScreen2.getInstance().effectLayer.units[this.mapLayer][this.targetIndices[i]
														- 1].setActionState((byte) 11);
											} else {
												GameScreen2.getInstance().effectLayer.units[this.mapLayer][this.targetIndices[i]
														- 1].removeStatusEffects(this.damageValues[i]);
												GameScreen2.getInstance().effectLayer.units[this.mapLayer][this.targetIndices[i]
														- 1].addStatusText(
																this.skillId == 1 ? (short) 4002 : this.skillParam, 1, 0, true,
																"Xuất hiện bạo kích" + this.mapLayer + "Xuất hiện phá phòng thủ"
																		+ (this.targetIndices[0] - 1)
																		+ "Bình thường Tấn công");
												if (this.critFlags[i]) {
													GameScreen2.getInstance().effectLayer.units[this.mapLayer][this.targetIndices[i]
															- 1].addStatusText(this.chiPower, 1, 2000, true,
																	"Xuất hiện chí mạng" + this.chiPower);
												}

												// 目标是玩家本人时使用技能动作
												byte targetState;
												// Otherwise the struck unit takes state 4 when the
												// pending side is this row and state 12 when it is
												// not.
												if (GameScreen2.getInstance().effectLayer.pendingSide == this.mapLayer
														&& GameScreen2.getInstance().effectLayer.pendingSlot == this.targetIndices[i] - 1) {
													targetState = this.skillId;
												} else {
													targetState = GameScreen2.getInstance().effectLayer.pendingSide == this.mapLayer
															? (byte) 4
															: (byte) 12;
												}
												GameScreen2.getInstance().effectLayer.units[this.mapLayer][this.targetIndices[i]
														- 1].setActionState(targetState);
												// All three extra labels share itemId 4001;
												// addStatusText drops a label whose itemId is still
												// active, so only one shows at a time.
												if (this.statusFlags[i][1]) {
													GameScreen2.getInstance().effectLayer.units[this.mapLayer][this.targetIndices[i]
															- 1].addStatusText((short) 4001, 1, 0, true, "Đòn trí mạng");
												} else if (this.statusFlags[i][3]) {
													GameScreen2.getInstance().effectLayer.units[this.mapLayer][this.targetIndices[i]
															- 1].addStatusText((short) 4001, 1, 0, true, "Phá vỡ chống tạo");
												} else if (this.statusFlags[i][4]) {
													GameScreen2.getInstance().effectLayer.units[this.mapLayer][this.targetIndices[i]
															- 1].addStatusText((short) 4001, 1, 0, true, "gây tử vong");
												}
											}
										}
									}
									// Once started, the next frames skip the approach because
									// actionState equals skillId, and the hit branches above take
									// over.
									return;
								}

								// Out of range: step 65 px toward the primary target and retry
								// next frame.
								this.stepToward(
										GameScreen2.getInstance().effectLayer.units[this.mapLayer][this.targetIndices[0]
												- 1].posX,
										GameScreen2.getInstance().effectLayer.units[this.mapLayer][this.targetIndices[0]
												- 1].posY,
										65);
								return;
							}
							// Ranged variant with the same wind-up but no counter (flag 5) branch.
							case 1: {
								if (this.isWithinRange(GameScreen2.getInstance().effectLayer.units[this.mapLayer][this.targetIndices[0]
										- 1].posX, GameScreen2.getInstance().effectLayer.units[this.mapLayer][this.targetIndices[0]
												- 1].posY, range)) {
									for (int i = 0; i < this.targetIndices.length; ++i) {
										if (this.skillFlags[9]) {
											if (this.chainCounter >= 1 && this.attackedFlag2) {
												this.setActionState((byte) 4);
												this.attackedFlag2 = false;
											} else if (this.chainCounter < 1 && !this.attackedFlag2) {
												this.setActionState(this.skillId);
												if (this.targetIsSelf[i]) {
													GameScreen2.getInstance().effectLayer.units[this.mapLayer][this.targetIndices[i]
															- 1].setActionState((byte) 11);
												} else {
													GameScreen2.getInstance().effectLayer.units[this.mapLayer][this.targetIndices[i]
															- 1].addStatusText(
																	this.skillId == 1 ? (short) 4002 : this.skillParam, 1, 0, true,
																	"Xuất hiện bạo kích" + this.mapLayer + "Xuất hiện phá phòng thủ"
																			+ (this.targetIndices[0] - 1));
													GameScreen2.getInstance().effectLayer.units[this.mapLayer][this.targetIndices[i]
															- 1].setActionState((byte) 12);
												}

												if (this.skillId == 1) {
													GameScreen2.getInstance().effectLayer.units[this.mapLayer][this.targetIndices[i]
															- 1].addStatusText((short) 4001, 1, 0, true,
																	"Xuất hiện bạo kích" + this.mapLayer + "Xuất hiện phá phòng thủ"
																			+ (this.targetIndices[0] - 1));
												}
											}
										} else if (this.skillFlags[7]) {
											this.setActionState(this.skillId);
											if (!this.targetIsSelf[i]) {
												GameScreen2.getInstance().effectLayer.units[this.mapLayer][this.targetIndices[i]
														- 1].removeStatusEffects(this.damageValues[i]);
												GameScreen2.getInstance().effectLayer.units[this.mapLayer][this.targetIndices[i]
														- 1].addStatusText(
																this.skillId == 1 ? (short) 4002 : this.skillParam, 1, 0, true,
																"Xuất hiện bạo kích" + this.mapLayer
																		+ "Xuất hiện phá phòng thủ" + (this.targetIndices[0] - 1));

												if (this.critFlags[i]) {
													GameScreen2.getInstance().effectLayer.units[this.mapLayer][this.targetIndices[i]
															- 1].addStatusText(this.chiPower, 1, 2000, true,
																	"Xuất hiện chí mạng" + this.chiPower);
												}

												GameScreen2.getInstance().effectLayer.units[this.mapLayer][this.targetIndices[i]
														- 1].setActionState((byte) 4);
											}
										} else {
											this.setActionState(this.skillId);
											if (this.targetIsSelf[i]) {
												GameScreen2.getInstance().effectLayer.units[this.mapLayer][this.targetIndices[i]
														- 1].setActionState((byte) 11);
											} else {
												GameScreen2.getInstance().effectLayer.units[this.mapLayer][this.targetIndices[i]
														- 1].removeStatusEffects(this.damageValues[i]);
												GameScreen2.getInstance().effectLayer.units[this.mapLayer][this.targetIndices[i]
														- 1].addStatusText(
																this.skillId == 1 ? (short) 4002 : this.skillParam, 1, 0, true,
																"Xuất hiện bạo kích" + this.mapLayer + "Xuất hiện phá phòng thủ"
																		+ (this.targetIndices[0] - 1));
												if (this.critFlags[i]) {
													GameScreen2.getInstance().effectLayer.units[this.mapLayer][this.targetIndices[i]
															- 1].addStatusText(this.chiPower, 1, 2000, true,
																	"Xuất hiện chí mạng" + this.chiPower);
												}

												// 目标是玩家本人时使用技能动作
												byte targetState;
												if (GameScreen2.getInstance().effectLayer.pendingSide == this.mapLayer
														&& GameScreen2.getInstance().effectLayer.pendingSlot == this.targetIndices[i] - 1) {
													targetState = this.skillId;
												} else {
													targetState = GameScreen2.getInstance().effectLayer.pendingSide == this.mapLayer
															? (byte) 4
															: (byte) 12;
												}
												GameScreen2.getInstance().effectLayer.units[this.mapLayer][this.targetIndices[i]
														- 1].setActionState(targetState);
												if (this.statusFlags[i][1]) {
													GameScreen2.getInstance().effectLayer.units[this.mapLayer][this.targetIndices[i]
															- 1].addStatusText((short) 4001, 1, 0, true, "Đòn trí mạng");
												} else if (this.statusFlags[i][3]) {
													GameScreen2.getInstance().effectLayer.units[this.mapLayer][this.targetIndices[i]
															- 1].addStatusText((short) 4001, 1, 0, true, "Phá vỡ chống tạo");
												} else if (this.statusFlags[i][4]) {
													GameScreen2.getInstance().effectLayer.units[this.mapLayer][this.targetIndices[i]
															- 1].addStatusText((short) 4001, 1, 0, true, "gây tử vong");
												}
											}
										}
									}
									return;
								}

								this.stepToward(
										GameScreen2.getInstance().effectLayer.units[this.mapLayer][this.targetIndices[0]
												- 1].posX,
										GameScreen2.getInstance().effectLayer.units[this.mapLayer][this.targetIndices[0]
												- 1].posY,
										65);
							}
							break; default: {
							}
						}
					}
				}
				break; case 5: {
					// Skill 5 exit: the actor runs leftward while its screen X is below 320 and
					// rightward otherwise, starting once messageTimer reaches 0.
					if (WorldMap.getInstance().isOnScreen(this.posX, this.posY, this.getWidth(), this.getHeight())) {
						this.direction = WorldMap.getInstance().toScreenX(this.posX) < 320 ? (byte) 2 : (byte) 3;
						// At messageTimer 1, unless lockedFlag is set, the actor turns around,
						// idles and ends the skill instead of leaving.
						if (this.messageTimer == 1 && !this.lockedFlag) {
							this.direction = this.direction == 3 ? (byte) 2 : (byte) 3;
							this.facing = this.direction == 3 ? (byte) 2 : (byte) 0;
							this.setActionState((byte) 11);
							this.resetSkill();
							return;
						}

						byte step = this.moveSpeed;
						// messageTimer is counted down by drawSpeechBubble; until it reaches 0 the
						// actor only plays the walk frame in place.
						boolean moving = this.messageTimer <= 0;
						this.setActionState((byte) 10);
						if (this.direction == 2) {
							this.facing = 0;
						} else if (this.direction == 3) {
							this.facing = 2;
						}

						if (moving) {
							this.posX += dirDeltaX[this.direction] * step;
							this.posY += dirDeltaY[this.direction] * step;
						}
						return;
					}

					// Off screen: actors of flags 0 just end the skill, and others are removed
					// from the battle grid.
					if (this.flags == 0) {
						this.resetSkill();
						return;
					}

					// The grid is searched as 2 rows of 8 slots; removing a slot below 4 also
					// empties the slot 4 places after it.
					for (int layer = 0; layer < 2; layer++) {
						for (int slot = 0; slot < 8; slot++) {
							if (GameScreen2.getInstance().effectLayer.units[layer][slot] != null
									&& GameScreen2.getInstance().effectLayer.units[layer][slot].equals(this)) {
								GameScreen2.getInstance().effectLayer.units[layer][slot].resetSkill();
								BattleActor unit = GameScreen2.getInstance().effectLayer.units[layer][slot];
								unit.activeEffects.clear();
								GameScreen2.getInstance().effectLayer.units[layer][slot] = null;
								if (slot < 4) {
									GameScreen2.getInstance().effectLayer.units[layer][slot + 4] = null;
								}
							}
						}
					}
					return;
				}
				case 6: {
					// Skill 6 uses damageRanges[0][0] as a mode. It runs while the mode is not 4
					// and the target exists and is alive; the label delay is menuIndex*2, matching
					// the timer setSkillData loaded.
					if (this.damageRanges[0][0] != 4
							&& GameScreen2.getInstance().effectLayer.units[this.mapLayer][this.targetIndices[0] - 1] != null
							&& GameScreen2.getInstance().effectLayer.units[this.mapLayer][this.targetIndices[0] - 1].hp > 0) {
						if (this.actionState != this.skillId) {
							this.setActionState(this.skillId);
							GameScreen2.getInstance().effectLayer.units[this.mapLayer][this.targetIndices[0]
									- 1].setActionState((byte) 12);
							GameScreen2.getInstance().effectLayer.units[this.mapLayer][this.targetIndices[0] - 1]
									.addStatusText(this.damageRanges[0][0] == 0 ? (short) 4800 : (short) 4801,
											2, (byte) (GameCanvas.menuIndex << 1), true,
											"Xuất hiện bạo kích" + this.mapLayer + "Xuất hiện phá phòng thủ"
													+ (this.targetIndices[0] - 1));
						}

						// Every third timer value the target is put back into hurt state 12.
						if (this.timer % 3 == 0) {
							GameScreen2.getInstance().effectLayer.units[this.mapLayer][this.targetIndices[0]
									- 1].setActionState((byte) 12);
						}

						// When the timer expires, skillRunning drops and the actor walks home;
						// mode 0 also removes the target from the grid.
						if (--this.timer <= 0) {
							this.skillRunning = false;
							if (this.flags == 0) {
								GameScreen2.getInstance().sendChat(UiConstants.battleMessages[this.damageRanges[0][0]]);
							}

							if (this.damageRanges[0][0] == 0) {
								GameScreen2.getInstance().effectLayer.units[this.mapLayer][this.targetIndices[0]
										- 1] = null;
								return;
							}
						}
					} else {
						if (this.flags == 0) {
							UiManager.getInstance().showTextInfo("Tấn công Phổ thông ");
						}

						this.skillRunning = false;
						return;
					}
				}
				break; case 7: {
					// Skill 7 waits timer frames (menuIndex), then puts every CellPos owner in
					// effectList back at its grid cell, idle, and ends the skill.
					if (--this.timer <= 0) {
						if (GameScreen2.getInstance().effectLayer.effectList.size > 0) {
							for (int i = 0; i < GameScreen2.getInstance().effectLayer.effectList.size; ++i) {
								CellPos placement = (CellPos) GameScreen2.getInstance().effectLayer.effectList.get(i);
								GameScreen2.getInstance().effectLayer.units[placement.x][placement.y] = placement.owner;
								GameScreen2.getInstance().effectLayer.units[placement.x][placement.y]
										.setActionState((byte) 11);
							}
						}

						this.resetSkill();
					}
					return;
				}
				default: {
				}
			}
			return;
		}

		// Return walk: stepToward is false once the actor is within horizontal reach of home. Then
		// it snaps to home, restores defaultDirection and idles; after skillDuration such frames
		// (8 by default), resetSkill runs.
		if (!this.stepToward(this.targetX, this.targetY, 65)) {
			this.facing = this.defaultDirection;
			this.posX = this.targetX;
			this.posY = this.targetY;
			this.setActionState((byte) 11);
			if (--this.skillCounter <= 0) {
				this.resetSkill();
			}
		}
	}

	/**
	 * Guards the calls made before loadAnimation has created an animation.
	 */
	public final void setAnimFrame(int frame) {
		if (this.animation != null) {
			this.animation.setFrame((short) frame);
		}

	}

	/**
	 * The bar is 30x6 centred 50 px above the anchor and is skipped when hp or maxHp is not
	 * positive.
	 */
	public final void drawHpBar(Graphics g, int x, int y) {
		y -= 50;
		if (this.hp > 0 && this.maxHp > 0) {
			WidgetPainter.drawProgressBar(g, x - 15, y - 2, 30, 6, this.hp, this.maxHp, 0xFFDDBE, 0xFF542C,
					0xFA1D00);
		}
	}

	/**
	 * 绘制附加效果
	 */
	public final void drawPendingEffects(Graphics g, int x, int y) {
		// Only labels with itemId 6002 are handled here: a 640x360 panel, then the actor, then the
		// label. When TimedLabel.draw reports the label done, a level-up chat line is sent and the
		// label removed.
		if (this.pendingEffects.size > 0) {
			for (int i = 0; i < this.pendingEffects.size; ++i) {
				TimedLabel label = (TimedLabel) this.pendingEffects.get(i);
				if (label.itemId == 6002) {
					WidgetPainter.drawPanel(g, 0, 0, 640, 360);
					this.animation.setPosition(x, y);
					this.animation.flipped = this.facing == 2;
					if (this.flags != 2 && this.flags != 3) {
						this.animation.drawRaw(g);
					} else {
						this.animation.draw(g);
					}

					if (TimedLabel.draw(label, g, x, y)) {
						GameScreen2.getInstance().sendChat("Chúc mừng bạn tăng lv,hiện tại là"
								+ this.level + "cấp, thuộc tính chiến đấu được tăng,và nhận được điểm tiềm năng!");
						this.pendingEffects.removeAt(i);
					}
				}
			}
		}

	}

	/**
	 * Each label is drawn and removed when TimedLabel.draw returns true.
	 */
	public final void drawActiveEffects(Graphics g, int x, int y) {
		if (this.activeEffects.size > 0) {
			for (int i = 0; i < this.activeEffects.size; ++i) {
				TimedLabel label = (TimedLabel) this.activeEffects.get(i);
				if (TimedLabel.draw(label, g, x, y)) {
					this.activeEffects.removeAt(i);
				}
			}
		}

	}

	/**
	 * 绘制名字
	 */
	public void paintActor(Graphics g, int x, int y) {
		// The name is lifted 50 px plus the aura offset. flags 1 shows it only when otherFlags[2]
		// is 0, flags 0 always shows it, and flags 2 colours it by classId: 0 to 3 use palette 3,
		// 4 uses palette 6, and others use colour 0.
		y = y - 50 - this.getAuraOffsetY();
		if (this.name != null) {
			if (this.flags == 1) {
				if (GameScreen2.getInstance().gameData.otherFlags[2] == 0) {
					if (this.nameMarkup != null) {
						this.nameMarkup.draw(g, x - UiConstants.smallFont.stringWidth(this.name) / 2,
								y - UiConstants.fontHeight, WidgetPainter.getPaletteColor(1), -1);
					} else {
						// 颜色，用来显示名字颜色
						int color = this.flags == 2 && this.classId == 1 ? WidgetPainter.getPaletteColor(3)
								: WidgetPainter.getPaletteColor(5);
						GraphicsUtil.drawOutlinedString(g, this.name, x, y, color, -1, 33);
					}
				}

			} else if (this.flags == 0) {
				if (this.nameMarkup != null) {
					this.nameMarkup.draw(g, x - UiConstants.smallFont.stringWidth(this.name) / 2,
							y - UiConstants.fontHeight, WidgetPainter.getPaletteColor(1), -1);
				} else {
					// 颜色，用来显示名字颜色
					int color = this.flags == 2 && this.classId == 1 ? WidgetPainter.getPaletteColor(3)
							: WidgetPainter.getPaletteColor(5);
					GraphicsUtil.drawOutlinedString(g, this.name, x, y, color, -1, 33);
				}
			} else if (this.flags == 2) {
				int color = 0;
				if (this.classId != 0 && this.classId != 1 && this.classId != 3 && this.classId != 2) {
					if (this.classId == 4) {
						color = WidgetPainter.getPaletteColor(6);
					}
				} else {
					color = WidgetPainter.getPaletteColor(3);
				}

				GraphicsUtil.drawOutlinedString(g, this.name, x, y, color, -1, 33);
			}
		}

		// The marker and icon are hidden while the game screen is locked.
		if (!GameScreen2.getInstance().isLocked()) {
			if (this.showName) {
				if (Globals.currentScreen == this) {
					// The marker is placed left of the name, starting half a marker width before
					// the name's left edge.
					this.drawHpBarTitle(g, x - this.markerSprite.getFrameWidth() / 2
							- UiConstants.smallFont.stringWidth(this.name) / 2, y);
					y -= UiConstants.fontHeight;
					this.drawNameIcon(g, x + this.particleSpriteC.getFrameWidth() / 2, y);
				} else {
					this.drawNameIcon(g, x, y - UiConstants.fontHeight);
				}
			} else {
				this.drawHpBarTitle(g, x - this.markerSprite.getFrameWidth() / 2
						- UiConstants.smallFont.stringWidth(this.name) / 2, y);
			}
		}

	}

	private void drawNameIcon(Graphics g, int x, int y) {
		// Blinks over a 20-tick cycle: phase is frameTick/2 mod 10, so phases 5 to 9 draw nothing.
		// Phases 0 and 4 draw sprite A, 1 and 3 sprite B, and 2 sprite C with B on top; for
		// example, frameTick 10 gives phase 5 and nothing is drawn.
		int phase = GameScreen2.frameTick / 2 % 10;
		if (phase < 5) {
			switch (phase) {
				case 0: case 4: {
					this.particleSpriteA.drawImage(g, x, y, 33);
					return;
				}
				case 1: case 3: {
				}
				break; case 2: {
					this.particleSpriteC.drawImage(g, x, y, 33);
				}
				break; default: {
					return;
				}
			}

			this.particleSpriteB.drawImage(g, x, y, 33);
		}

	}

	/**
	 * The title sits 70 px plus one font height above the anchor, raised by the aura, and is
	 * hidden when otherFlags[2] is non-zero.
	 */
	public final void drawTitle(Graphics g, int x, int y) {
		if (this.title != null && GameScreen2.getInstance().gameData.otherFlags[2] == 0) {
			GraphicsUtil.drawOutlinedString(g, this.title, x, y - (70 + UiConstants.fontHeight) - this.getAuraOffsetY(),
					WidgetPainter.getPaletteColor(4), WidgetPainter.getPaletteColor(1), 17);
		}
	}

	/**
	 * Shows only the head of the queue; ticks fall by 2 per call and the entry is removed on the
	 * call after they reach 0 or below.
	 */
	public final void drawDamageNumbers(Graphics g, int x, int y) {
		if (this.damageEntries.size > 0) {
			DamageEntry entry = (DamageEntry) this.damageEntries.get(0);
			if (entry.ticks > 0) {
				entry.ticks -= 2;
				if (entry.kind == 2) {
					// Kind 2 is the amountless hit marker from addEffectEntry.
					this.particleSpriteD.drawImage(g, x, y - 50, 17);
				} else {
					SpriteImage digits;
					if (entry.kind == 0) {
						if (entry.ticks < GameCanvas.menuIndex - 2 && entry.ticks > 4) {
							digits = this.arrowSprite;
						} else {
							digits = this.arrowSpriteLow;
						}

						// The number rises as ticks fall: top = y + ticks*4 - 90, so ticks 20
						// gives y-10 and ticks 0 gives y-90.
						int top = y + (entry.ticks << 2) - 90;
						int frameWidth = digits.getFrameWidth();
						int frameHeight = digits.getFrameHeight();
						Image image = digits.getImage();
						int textWidth = GraphicsUtil.drawNumber(g, image, entry.amount, x, top, frameWidth, 17);
						Image signImage = digits.getImage();
						// Column 10 of the strip is drawn before positive amounts and column 11
						// otherwise, placed left of the centred digits.
						GraphicsUtil.drawImageRegion(g, signImage, frameWidth * (entry.amount > 0 ? 10 : 11),
								0, frameWidth, frameHeight, 0, x - textWidth / 2 - 5, top, 24);
					} else {
						// MP numbers use the opposite strip choice to HP and are shifted half a
						// frame right and down.
						if (entry.ticks < GameCanvas.menuIndex - 2 && entry.ticks > 4) {
							digits = this.bladeSpriteLow;
						} else {
							digits = this.bladeSprite;
						}

						int top = y + (entry.ticks << 2) - 90;
						int frameWidth = digits.getFrameWidth();
						int frameHeight = digits.getFrameHeight();
						Image image = digits.getImage();
						int textWidth = GraphicsUtil.drawNumber(g, image, entry.amount, x + (frameWidth >> 1),
								top + (frameHeight >> 1), frameWidth, 17);
						Image signImage = digits.getImage();
						GraphicsUtil.drawImageRegion(g, signImage, frameWidth * (entry.amount > 0 ? 10 : 11),
								0, frameWidth, frameHeight, 0, x - textWidth / 2 - 5 + (frameWidth >> 1),
								top + (frameHeight >> 1), 24);
					}
				}
			} else {
				this.damageEntries.remove(entry);
			}
		}

	}

	/**
	 * messageTimer is decremented before the test, so text is shown for messageTimer-1 calls and
	 * then cleared.
	 */
	public final void drawSpeechBubble(Graphics g, int x, int y) {
		if (this.displayText != null && this.displayText.length() > 0) {
			if (--this.messageTimer > 0) {
				GraphicsUtil.drawOutlinedString(g, this.displayText, x, y - 50 - UiConstants.fontHeight,
						UiConstants.colors[1], UiConstants.colors[2], 33);
			} else {
				this.displayText = null;
			}
		}

	}

	/**
	 * Compares squared values so no square root is needed; for example, range 40 accepts a squared
	 * distance up to 1600.
	 */
	public final boolean isWithinRange(int x, int y, int range) {
		int distance = GraphicsUtil.squaredDistance(this.posX, this.posY, x, y);
		return distance <= range * range;
	}

	public final byte getMoveSpeed() {
		return this.moveSpeed;
	}

	/**
	 * Ignores itemIds of 0 or below. Duplicates are checked only against activeEffects, even when
	 * the label goes to pendingEffects; active selects which list receives it.
	 */
	public final void addStatusText(short itemId, int kind, int delay, boolean active, String text) {
		if (itemId <= 0) {
			return;
		}

		if (this.activeEffects.size > 0) {
			for (int i = 0; i < this.activeEffects.size; ++i) {
				TimedLabel label = (TimedLabel) this.activeEffects.get(i);
				if (label.itemId == itemId) {
					return;
				}
			}
		}

		TimedLabel label = new TimedLabel(this, itemId, (byte) kind, (byte) delay, text);
		if (active) {
			this.activeEffects.add(label);
		} else {
			this.pendingEffects.add(label);
		}
	}

	/**
	 * Removes every active label matching any given id; a null or empty array changes nothing.
	 */
	public final void removeStatusEffects(short[] itemIds) {
		if (itemIds != null && itemIds.length > 0) {
			if (this.activeEffects.size > 0) {
				for (int i = 0; i < itemIds.length; ++i) {
					for (int j = 0; j < this.activeEffects.size; ++j) {
						TimedLabel label = (TimedLabel) this.activeEffects.get(j);
						if (label.itemId == itemIds[i]) {
							this.activeEffects.remove(label);
						}
					}
				}

			}
		}
	}

	public final void clearActiveEffects() {
		this.activeEffects.clear();
	}

	/**
	 * The floating number shows the full amount even when hp is clamped. For example, hp 30 with
	 * -50 records -50, sets hp to 0 and clears the active labels; healing is capped at maxHp.
	 */
	public final void changeHp(int amount) {
		if (amount != 0) {
			this.damageEntries.add(new DamageEntry(GameCanvas.menuIndex, 0, amount));
			this.hp += amount;
			if (this.hp <= 0) {
				this.hp = 0;
				this.activeEffects.clear();
				return;
			}

			if (this.hp > this.maxHp) {
				this.hp = this.maxHp;
			}
		}

	}

	/**
	 * Like changeHp, but reaching 0 MP leaves the labels alone.
	 */
	public final void changeMp(int amount) {
		if (amount != 0) {
			this.damageEntries.add(new DamageEntry(GameCanvas.menuIndex, 1, amount));
			this.mp += amount;
			if (this.mp <= 0) {
				this.mp = 0;
				return;
			}

			if (this.mp > this.maxMp) {
				this.mp = this.maxMp;
			}
		}

	}

	/**
	 * Only true adds an entry: a kind 2 marker with amount 0.
	 */
	private void addEffectEntry(boolean show) {
		if (show) {
			this.damageEntries.add(new DamageEntry(GameCanvas.menuIndex, 2, 0));
		}

	}

	/**
	 * Clears position first, then sets identity; the actor stays hidden until placeAt makes it
	 * visible. Always returns true.
	 */
	public final boolean initFromData(long id, short typeId, String name) {
		this.resetPosition();
		this.id = id;
		this.actorId = typeId;
		this.name = name;
		this.visible = false;
		new StringBuffer().append("初始gameActor对象:  ").append(this.id).append(", ").append(this.actorId).append(", ")
				.append(this.name).toString();
		return true;
	}

	/**
	 * 加载动画: 角色按外观数据组合, 怪物与宠物按id加载
	 */
	public final void loadAnimation() {
		// Composed actors: hair type 2 becomes 3 for classes 1 and 3, and the animation key is
		// faceType*4 + hairType (face 1, hair 3 gives "7"). The look bytes go into
		// animation.flags, which loadStats passes to the part bounds. Kinds 2 and 3 load by id.
		if (this.flags != 2 && this.flags != 3) {

			if ((this.classId == 3 || this.classId == 1) && this.hairType == 2) {
				this.hairType = 3;
			}

			byte[] look = new byte[4];
			look[0] = this.classId;
			look[1] = this.faceType;
			look[2] = this.bodyType;
			look[3] = this.clothesType;
			this.animation = Animator.load("" + ((this.faceType << 2) + this.hairType));
			this.animation.flags = look;
			// Has effect only if actionState is not already 11.
			this.setActionState((byte) 11);
			this.loadStats();
		} else {
			this.animation = Animator.load("" + this.id);
			this.loadStats();
		}
	}

	/**
	 * Sets width and height. Composed actors accumulate the bounds of every part of the current
	 * frame, from last to first, into a 2-element box; others use the animation's collision box.
	 * Requires loadAnimation to have run.
	 */
	public final void loadStats() {
		short[] box;
		if (this.flags != 2 && this.flags != 3) {
			Animator animation = this.animation;
			int frame = animation.frame;
			int count = animation.sprite.getPartCount(frame);
			short[] data = new short[2];

			for (int i = count - 1; i >= 0; --i) {
				animation.sprite.updateBounds(data, animation.x, animation.y, animation.flipped, animation.flags, frame,
						i);
			}

			box = data;
		} else {
			box = this.animation.getCollisionBox();
		}

		this.width = box[0];
		this.height = box[1];
	}

	/**
	 * Order matters: movement is cleared first, the animation is loaded (which also sizes the
	 * actor), and then position and target are made equal so updateMovement sees nothing left to
	 * walk.
	 */
	public void placeAt(int x, int y) {
		// 清除移动队列
		this.pendingMoves.clear();
		// 清除当前路径
		this.clearPath();
		// 加载人物
		this.loadAnimation();
		this.posX = this.targetX = x;
		this.posY = this.targetY = y;
		this.tileX = WorldMap.worldToTileX(x);
		this.tileY = WorldMap.worldToTileY(y);
		this.visible = true;
		this.setActionState((byte) 11);
		if (this.shieldEffect != null) {
			this.shieldEffect.syncWithOwner();
		}
	}

	/**
	 * Stops the skill without resetSkill, so the action queue is not advanced, and drops the
	 * active labels.
	 */
	public final void warpTo(int x, int y) {
		this.skillRunning = false;
		this.skillActive = false;
		this.moveTo((short) x, (short) y);
		this.visible = true;
		this.activeEffects.clear();
		this.setActionState((byte) 11);
	}

	/**
	 * Setting target together with position cancels any step in progress.
	 */
	public final void moveTo(short x, short y) {
		this.posX = this.targetX = x;
		this.posY = this.targetY = y;
		this.tileX = WorldMap.worldToTileX(x);
		this.tileY = WorldMap.worldToTileY(y);
	}

	/**
	 * Avoids re-entering state 10, which would otherwise reset the walk frame every call.
	 */
	public final void ensureWalking() {
		if (this.actionState != 10) {
			this.setActionState((byte) 10);
		}
	}

	/**
	 * 向目标点移动一步, 横向仍在移动时返回true
	 */
	private boolean stepToward(int x, int y, int speed) {
		// Vertical motion is spread over the remaining horizontal steps: steps = dx/speed with a
		// minimum of 1, and each call moves dy/steps vertically.
		int dx = Math.abs(this.posX - x);
		int dy = Math.abs(this.posY - y);
		int steps;
		if ((steps = dx / speed) == 0) {
			steps = 1;
		}

		if (steps == 0) {
			return false;
		}

		int stepY = dy / steps;
		if (steps == 1 && stepY != 0 && dy % stepY > 0) {
			stepY += dy % stepY;
		}

		if (this.posY != y) {
			this.posY = (short) (this.posY > y ? this.posY - stepY : this.posY + stepY);
		}

		if (this.posX != x) {
			// Horizontal approach stops 25 px short of x. For example, from 300 toward 100 at 65:
			// 235 (true), 170 (true), then 105 is replaced by 125 (true), and the next call keeps
			// 125, faces left and returns false.
			int stepX = steps > 0 ? speed : 2;
			if (this.posX >= x + stepX) {
				this.posX = (short) (this.posX <= x ? x : this.posX - stepX);
				if (this.posX > x && steps == 1) {
					this.posX = x + 25;
				}

				this.facing = 0;
				this.setActionState((byte) 10);
				return true;
			}

			if (this.posX < x - stepX) {
				this.posX = (short) (this.posX > x ? x : this.posX + stepX);
				if (this.posX + stepX > x && steps == 1) {
					this.posX = x - 25;
				}

				this.facing = 2;
				this.setActionState((byte) 10);
				return true;
			}

			if (this.posX < x) {
				if (this.posX > x - stepX && steps == 1) {
					this.posX = x - 25;
				} else if (this.posX < x - stepX && steps == 1) {
					this.posX = x - 25;
				}

				this.facing = 2;
			} else if (this.posX > x) {
				if (this.posX > x + stepX && steps == 1) {
					this.posX = x + 25;
				} else if (this.posX < x + stepX && steps == 1) {
					this.posX = x + 25;
				}

				this.facing = 0;
			}
		}

		return false;
	}

	/**
	 * Returns a direction index like dirDeltaX (0 up, 1 down, 2 left, 3 right), or 4 when within
	 * tolerance on both axes. The axis checked first alternates every 100 frameTicks, so diagonal
	 * chases switch axis periodically.
	 */
	public final byte computeDirection(int x, int y, int targetX, int targetY, int tolerance, boolean unused) {
		if (GameScreen2.frameTick / 100 % 2 == 0) {
			if (x > targetX + tolerance) {
				return 2;
			}

			if (x < targetX - tolerance) {
				return 3;
			}

			if (y > targetY + tolerance) {
				return 0;
			}

			if (y < targetY - tolerance) {
				return 1;
			} else {
				return 4;
			}
		} else {
			if (y > targetY + tolerance) {
				return 0;
			}

			if (y < targetY - tolerance) {
				return 1;
			}

			if (x > targetX + tolerance) {
				return 2;
			}

			if (x < targetX - tolerance) {
				return 3;
			}
		}

		return 4;
	}

	public final void setSkillTarget(short auraId, byte auraDirection) {
		// auraId 1 or more creates the aura if needed and loads its animation by id, starting on
		// auraDirection; the aura's frame field takes the collision box's first value, which
		// getAuraHeight returns. Otherwise the aura is dropped and the body returns to the idle
		// frame rule.
		if (auraId < 1) {
			this.hasSkillTarget = false;
		} else {
			this.hasSkillTarget = true;
		}

		int frame;
		if (this.hasSkillTarget) {
			if (auraId > 0) {
				if (this.aura == null) {
					this.aura = new MovingActor(this);
				}

				this.skillTargetDirection = auraDirection;
				MovingActor aura = this.aura;
				aura.owner.animationId = auraId;
				aura.nameTag = Animator.load("" + aura.owner.animationId);
				aura.nameTag.setFrame(auraDirection);
				aura.frame = aura.nameTag.getCollisionBox()[0];
			}

			frame = 9;
		} else {
			this.hasSkillTarget = false;
			this.aura = null;
			frame = this.flags != 2 && this.flags != 3 ? 7 : 0;
		}

		this.setAnimFrame(frame);
	}

	/**
	 * Same-state calls do nothing. With an aura, only states 10 and 11 change the aura frame while
	 * the body stays on 9; otherwise each state maps to a body frame. States 12 on a dead actor
	 * and 11 on the early branch return before the state is recorded, so a later identical call
	 * runs again.
	 */
	public final void setActionState(byte state) {
		if (this.actionState != state) {
			if (this.hasSkillTarget) {
				switch (state) {
					case 10: {
						this.setAuraFrame(true, this.skillTargetDirection);
					}
					break; case 11: {
						this.setAuraFrame(false, this.skillTargetDirection);
					}
					break; default: {
					}
				}

				this.setAnimFrame(9);
			} else {
				switch (state) {
					case 1: case 2: {
						this.setAnimFrame(5);
					}

					break; case 5: {
						// Kinds 2 and 3 use frame 1, others frame 8.
						this.setAnimFrame(this.flags != 2 && this.flags != 3 ? 8 : 1);
					}
					break; case 6: {
						this.setAnimFrame(11);
					}
					break; case 10: {
						int frame;
						if (this.flags != 3 && this.flags != 2) {
							// Composed walkers use frame 8 off the locked screen or in skill 5; on
							// the locked screen, frame 12 before a skill and frame 1 during one.
							if (!GameScreen2.getInstance().isLocked() || this.skillId == 5) {
								frame = 8;
							} else if (!this.skillRunning) {
								frame = 12;
							} else {
								frame = 1;
							}
						} else {
							frame = 1;
						}

						this.setAnimFrame(frame);
					}
					break; case 11: {
						// A flags 0 actor on the unlocked screen whose last input was action 13 to
						// 16 keeps the walk frame 8 instead of idling.
						if (!GameScreen2.getInstance().isLocked() && this.flags == 0
								&& (GameCanvas.lastAction == 13 || GameCanvas.lastAction == 14
										|| GameCanvas.lastAction == 15 || GameCanvas.lastAction == 16)) {
							this.setAnimFrame(8);
							return;
						}

						this.setAnimFrame(!GameScreen2.getInstance().isLocked() && this.flags != 2 && this.flags != 3
								? 7
								: 0);
					}
					break; case 12: {
						// A dead actor keeps its current frame rather than playing the hurt frame.
						if (this.hp <= 0) {
							return;
						}

						if (this.skillId == 4) {
							this.setAnimFrame(2);
						} else {
							this.setAnimFrame(3);
						}
					}
					break; case 13: {
						this.setAnimFrame(4);
					}
					break; case 14: {
						this.setAnimFrame(9);
					}
					break; case 15: {
						this.setAnimFrame(10);
					}
					break; case 29: {
						this.setAnimFrame(3);
					}
					break; default: {
					}
				}
			}

			this.actionState = state;
		}
	}

	/**
	 * 绘制人物, 每一帧执行
	 */
	public void paintActor(Graphics g) {
		// Draw order gives depth: glow, aura, shield behind, shadow, body, shield in front. The
		// body is lifted by the aura offset while the glow stays at ground level.
		if (this.actorId >= 0 && this.visible) {
			int screenX = WorldMap.getInstance().toScreenX(this.posX);
			int screenY = WorldMap.getInstance().toScreenY(this.posY - this.getAuraOffsetY());
			this.drawGlow(g, screenX, screenY + this.getAuraOffsetY());
			this.drawAura(g, screenX, screenY);
			this.drawShield(g, true);
			this.shadowSprite.drawImage(g, screenX, screenY, 3);
			this.animation.setPosition(screenX, screenY);
			// 设置人物面朝方向
			this.animation.flipped = this.facing == 2;
			this.animation.setScale(this.scale);
			if (this.flags != 2 && this.flags != 3) {
				this.animation.drawRaw(g);
			} else {
				this.animation.draw(g);
			}

			// Scale is reset to 0 after the body is drawn and the animation advanced one frame, so
			// each paint call also moves the animation on.
			this.animation.setScale(0);
			this.animation.advance();
			this.drawShield(g, false);

			// 绘制TimedLabel， 附加特效
			if (this.flags != 0) {
				// Pending labels are drawn only for actors other than flags 0, and only when no UI
				// screen is on the stack.
				if (UiManager.getInstance().peekScreen() == null && this.pendingEffects.size > 0) {
					for (int i = 0; i < this.pendingEffects.size; ++i) {
						TimedLabel label = (TimedLabel) this.pendingEffects.get(i);
						if ((label.itemId != 6002 || this.flags != 0) && TimedLabel.draw(label, g, screenX, screenY)) {
							this.pendingEffects.removeAt(i);
						}
					}
				}
			}

		}
	}

	/**
	 * Draws only under focusedActor, cycling through 3 frames.
	 */
	protected final void drawGlow(Graphics g, int x, int y) {
		if (focusedActor == this) {
			this.glowSprite.drawFrameMirrored(g, this.glowFrame, x, y + this.glowSprite.getFrameHeight() / 2, 33, 0);
			++this.glowFrame;
			if (this.glowFrame >= 3) {
				this.glowFrame = 0;
			}

		}
	}

	/**
	 * Called twice per paint, before and after the body; the shield is drawn behind when its posY
	 * is at or above the owner's and in front otherwise. Nothing is drawn when otherFlags[3] is 1
	 * or auraLevel is not positive.
	 */
	public final void drawShield(Graphics g, boolean behind) {
		if (GameScreen2.getInstance().gameData.otherFlags[3] == 1) {
			return;
		}

		if (this.auraLevel <= 0) {
			return;
		}

		if (this.shieldEffect == null) {
			this.shieldEffect = new MovingActor(this);
		}

		if (behind && this.shieldEffect.posY <= this.posY) {
			this.shieldEffect.updateAndDraw(g);
		} else if (!behind && this.shieldEffect.posY > this.posY) {
			this.shieldEffect.updateAndDraw(g);
		}
	}

	/**
	 * 绘制光环动画
	 */
	public final void drawAura(Graphics g, int x, int y) {
		// Needs the actor's own animationId, a loaded aura animation and a positive aura id; it
		// draws the aura flipped with the owner's facing and advances it one frame.
		if (this.animationId > 0) {
			if (this.aura != null) {
				MovingActor aura = this.aura;
				if (aura.owner.animationId > 0 && aura.nameTag != null) {
					aura.nameTag.setPosition(x, y);
					aura.nameTag.flipped = aura.owner.facing == 2;
					aura.nameTag.draw(g);
					aura.nameTag.advance();
				}
			}

		}
	}

	/**
	 * Vertical lift used by painting and name placement; 0 without an aura.
	 */
	public final int getAuraOffsetY() {
		return this.aura != null ? this.aura.offsetY : 0;
	}

	/**
	 * Mirrored for facing 2, so the horizontal offset follows the flip.
	 */
	public final int getAuraDeltaX() {
		return this.aura != null ? (this.facing == 2 ? -this.aura.offsetX : this.aura.offsetX) : 0;
	}

	public final int getAuraHeight() {
		return this.aura != null ? this.aura.frame : 0;
	}

	/**
	 * Walking shows frame auraDirection+1 and idle shows auraDirection; for example, direction 4
	 * shows 5 while moving.
	 */
	private void setAuraFrame(boolean moving, byte auraDirection) {
		if (this.animationId > 0) {
			if (this.aura != null) {
				MovingActor aura = this.aura;
				if (moving) {
					aura.nameTag.setFrame(auraDirection + 1);
				} else {
					aura.nameTag.setFrame(auraDirection);
				}

			}
		}
	}

	/**
	 * Draws at the position minus the given offset. A living actor, or one with labels still
	 * showing, leaves the death frame 4; a dead one with no labels takes state 13, which sets
	 * frame 4. Active labels are drawn last either way.
	 */
	public final void drawNameTag(Graphics g, int offsetX, int offsetY) {
		if (this.actorId >= 0) {
			int x = this.posX - offsetX;
			int y = this.posY - offsetY;
			if (this.hp > 0 || this.activeEffects.size > 0) {
				if (this.animation.frame == 4) {
					this.setAnimFrame(0);
				}

				this.shadowSprite.drawImage(g, x, y, 3);
				this.animation.setPosition(x, y);
				this.animation.flipped = this.facing == 2;
				if (this.flags != 2 && this.flags != 3) {
					this.animation.drawRaw(g);
				} else {
					this.animation.draw(g);
				}
			} else {
				this.setActionState((byte) 13);
				this.animation.setPosition(x, y);
				this.animation.flipped = this.facing == 2;
				if (this.flags != 2 && this.flags != 3) {
					this.animation.drawRaw(g);
				} else {
					this.animation.draw(g);
				}
			}

			this.drawActiveEffects(g, x, y);
		}
	}

	/**
	 * Flags are cleared before the queue call, so whatever the queue starts is not overwritten by
	 * this method.
	 */
	private void resetSkill() {
		this.skillRunning = false;
		this.skillActive = false;
		GameScreen2.getInstance().effectLayer.processActionQueue();
	}

	/**
	 * Unlike changeHp/changeMp, no floating number is added and labels are kept. For example, hp
	 * 90 with healHp 25 and maxHp 100 ends at 100; values below 0 clamp to 0.
	 */
	private void applyRecovery(byte mode) {
		switch (mode) {
			case 0:
				return;
			case 1:
				this.hp += this.healHp;
				if (this.hp <= 0) {
					this.hp = 0;
				} else if (this.hp > this.maxHp) {
					this.hp = this.maxHp;
				}
				break;
			case 2:
				this.mp += this.healMp;
				if (this.mp <= 0) {
					this.mp = 0;
					return;
				}

				if (this.mp > this.maxMp) {
					this.mp = this.maxMp;
				}
				break;
			case 3:
				this.hp += this.healHp;
				if (this.hp <= 0) {
					this.hp = 0;
				} else if (this.hp > this.maxHp) {
					this.hp = this.maxHp;
				}

				this.mp += this.healMp;
				if (this.mp <= 0) {
					this.mp = 0;
					return;
				}

				if (this.mp > this.maxMp) {
					this.mp = this.maxMp;
				}
				break;
			default:
				break;
		}

	}

	/**
	 * Called by initFromData before the new identity is assigned.
	 */
	public final void resetPosition() {
		this.id = 0L;
		this.actorId = 0;
		this.name = "";
		this.posX = 0;
		this.posY = 0;
	}

	public final void setVisible(boolean visible) {
		this.visible = visible;
	}

	/**
	 * Values are stored as given, with no clamping against the maxima.
	 */
	public final void setHpMp(int hp, int maxHp, int mp, int maxMp) {
		this.hp = hp;
		this.maxHp = maxHp;
		this.mp = mp;
		this.maxMp = maxMp;
	}

	/**
	 * grade is stored as the actor's level.
	 */
	public final void setSkillParams(byte grade, int hp, int maxHp, int mp, int maxMp, int power, int tier) {
		this.level = grade;
		this.power = power;
		this.tier = tier;
		this.setHpMp(hp, maxHp, mp, maxMp);
	}

	/**
	 * The path is consumed first. Otherwise the head of pendingMoves is taken: a tile adjacent on
	 * one axis sets only that axis's target, a farther or diagonal tile runs findPath and takes
	 * its first leg, and the same tile is simply dropped. Returns true whenever a queued move was
	 * consumed.
	 */
	private boolean followPath() {
		if (this.advancePath()) {
			return true;
		} else {
			if (this.pendingMoves.size > 0) {
				GridPoint next;
				if (this.pendingMoves.size > 0) {
					next = (GridPoint) this.pendingMoves.get(0);
				} else {
					next = null;
				}

				// Adjacency is measured from tileX/tileY as updateMovement computed them at the
				// start of this frame.
				if (Math.abs(next.x - this.tileX) == 1 && Math.abs(next.y - this.tileY) == 0) {
					this.targetX = WorldMap.tileToWorldX(next.x);
				} else if (Math.abs(next.y - this.tileY) == 1 && Math.abs(next.x - this.tileX) == 0) {
					this.targetY = WorldMap.tileToWorldY(next.y);
				} else if (Math.abs(next.y - this.tileY) != 0 || Math.abs(next.x - this.tileX) != 0) {
					this.findPath(next.x, next.y);
					this.advancePath();
				}

				this.pendingMoves.removeAt(0);
				return true;
			} else {
				return false;
			}
		}
	}

	/**
	 * Drops both queued moves and the current path, leaving the target where it is.
	 */
	public final void resetPathing() {
		this.pendingMoves.clear();
		this.clearPath();
	}

	/**
	 * Queues a tile and starts it at once if the actor is standing still. It forces the walk frame
	 * (1 for kinds 2 and 3, 8 plus the aura walk frame for kinds 0 and 1). Always returns true.
	 */
	public final boolean queueMove(byte x, int y) {
		this.pendingMoves.add(new GridPoint(x, y));
		this.setActionState((byte) 10);
		if (this.posX == this.targetX && this.posY == this.targetY) {
			this.followPath();
		}

		if (this.animation != null && (this.flags == 3 || this.flags == 2) && this.animation.frame != 1) {
			this.setAnimFrame(1);
		} else if ((this.flags == 1 || this.flags == 0) && this.animation != null && this.animation.frame != 8) {
			this.setAuraFrame(true, this.skillTargetDirection);
			this.setAnimFrame(8);
		}

		return true;
	}

	public final void setSkillData(int skillId, int skillLevel, int mapLayer, byte[] targetIndices, int skillParam,
			short chiPower, boolean[] critFlags, short[][] damageValues, int[][] damageRanges, String displayText,
			int hitsToLand, int[] hitDelays, boolean[] skillFlags, int retaliateSkill, boolean[] targetIsSelf,
			byte skillRange, short healHp, short healMp, int[] extraValues, boolean lockedFlag,
			boolean hasFixedHeal, int[] extraParams, boolean[][] statusFlags) {
		// All arrays are stored by reference and read during the strike; the caller must keep
		// their lengths consistent with targetIndices.
		this.skillId = (byte) skillId;
		this.skillLevel = (byte) skillLevel;
		this.mapLayer = (byte) mapLayer;
		this.targetIndices = targetIndices;
		this.skillParam = (short) skillParam;
		this.chiPower = chiPower;
		this.critFlags = critFlags;
		this.damageValues = damageValues;
		this.damageRanges = damageRanges;
		this.skillRange = skillRange;
		this.healHp = healHp;
		this.healMp = healMp;
		this.extraValues = extraValues;
		this.displayText = displayText;
		this.hitsToLand = hitsToLand;
		this.skillFlags = skillFlags;
		this.targetIsSelf = targetIsSelf;
		this.hitDelays = hitDelays;
		this.retaliateSkill = retaliateSkill;
		this.lockedFlag = lockedFlag;
		this.hasFixedHeal = hasFixedHeal;
		this.skillRunning = true;
		this.skillActive = true;
		this.skillCounter = this.skillDuration;
		this.extraParams = extraParams;
		this.statusFlags = statusFlags;
		// Skill 6 counts menuIndex*2 frames and skill 7 counts menuIndex. The byte cast wraps, so
		// menuIndex 70 gives -116, which ends skill 6 after one frame.
		if (this.skillId == 6) {
			this.timer = (byte) (GameCanvas.menuIndex << 1);
		} else if (this.skillId == 7) {
			this.timer = GameCanvas.menuIndex;
		}

		// Loaded for every skill; drawSpeechBubble counts it down and skill 5 waits on it.
		this.messageTimer = GameCanvas.menuIndex;
	}

	/**
	 * Does not start a skill or reload messageTimer; if that timer has run down, drawSpeechBubble
	 * clears the text on its next call.
	 */
	public final void setSkillText(int skillId, String text) {
		this.skillId = (byte) skillId;
		this.displayText = text;
	}

	/**
	 * Only the actor that is Globals.currentScreen gets the marker.
	 */
	private void drawHpBarTitle(Graphics g, int x, int y) {
		if (Globals.currentScreen == this) {
			this.markerSprite.drawImage(g, x, y, 33);
		}

	}

	public final void clearPath() {
		this.pathPoints = null;
		this.pathStep = 0;
	}

	/**
	 * x and y are tile coordinates. The PathFinder works in (row, column) order, hence
	 * GridPoint(y, x), isWalkable(y, x) and isBlocked(row, col). pathPoints stays null when the
	 * goal is unwalkable, equals the start, is blocked, or the search fails.
	 */
	public final void findPath(int x, int y) {
		byte startX = WorldMap.worldToTileX(this.posX);
		byte startY = WorldMap.worldToTileY(this.posY);
		this.clearPath();
		byte[][] path;
		if (!WorldMap.getInstance().isWalkable(y, x)) {
			path = null;
		} else {
			if (this.pathFinder == null) {
				this.pathFinder = new PathFinder(WorldMap.getInstance().getMap().tileFlags);
			} else {
				this.pathFinder.grid = WorldMap.getInstance().getMap().tileFlags;
			}

			PathFinder finder = this.pathFinder;
			if (startY == y && startX == x) {
				path = null;
			} else if (!finder.isBlocked(startY, startX) && !finder.isBlocked(y, x)) {
				// 设置起点
				if (finder.start == null) {
					finder.start = new GridPoint(startY, startX);
				} else {
					finder.start.set(startY, startX);
				}
				// 设置终点
				if (finder.goal == null) {
					finder.goal = new GridPoint(y, x);
				} else {
					finder.goal.set(y, x);
				}
				GridPoint start = finder.start;
				finder.lastPoint = finder.goal;
				if (finder.visited == null) {
					finder.visited = new Hashtable();
				} else {
					finder.visited.clear();
				}
				if (finder.openNodes == null) {
					finder.openNodes = new ObjectList();
				} else {
					finder.openNodes.clear();
				}
				// The start is marked visited and seeds the closed list; a node wrapping that list
				// at index 0 is queued as the first open entry.
				finder.visited.put(start, "");
				if (finder.closedNodes == null) {
					finder.closedNodes = new ObjectList();
				} else {
					finder.closedNodes.clear();
				}
				// 加入开始点
				finder.closedNodes.add(start);
				if (finder.currentNode == null) {
					finder.currentNode = new ItemSlot(finder, 0, finder.closedNodes);
				} else {
					finder.currentNode.slot = 0;
					finder.currentNode.entries = finder.closedNodes;
				}
				finder.openNodes.add(finder.currentNode);
				ObjectList result = finder.findPath();
				if (result != null) {
					// Each result point is converted to {column, row}, so a point at row 5, column
					// 7 becomes {7, 5}, matching advancePath's {tileX, tileY} read.
					byte[][] steps = new byte[result.size][2];

					for (int i = 0; i < result.size; ++i) {
						GridPoint point = (GridPoint) result.get(i);
						steps[i][1] = (byte) point.x;
						steps[i][0] = (byte) point.y;
					}

					// 结束寻路
					this.pfFinish(finder);
					path = steps;
				} else {
					path = null;
				}
			} else {
				path = null;
			}
		}

		this.pathPoints = path;
	}

	/**
	 * Clears the per-search references; since closedNodes and currentNode become null, the next
	 * findPath creates them again.
	 */
	private void pfFinish(PathFinder finder) {
		finder.lastPoint = null;
		finder.openNodes.clear();
		finder.closedNodes = null;
		finder.visited.clear();
		finder.currentNode = null;
		finder.start = null;
		finder.goal = null;
	}

	/**
	 * Advances only while standing on the current target. The consumed entry is zeroed and the
	 * next tile becomes the target; after the last entry the path is cleared and false is
	 * returned. For example, a 3-tile path gives targets at index 1, then 2, then clears.
	 */
	public final boolean advancePath() {
		if (this.pathPoints != null) {
			if (this.posX == this.targetX && this.posY == this.targetY) {
				if (this.pathStep < this.pathPoints.length - 1) {
					this.pathPoints[this.pathStep][0] = 0;
					this.pathPoints[this.pathStep][1] = 0;
					int worldX = WorldMap.tileToWorldX(this.pathPoints[++this.pathStep][0]);
					int worldY = WorldMap.tileToWorldY(this.pathPoints[this.pathStep][1]);
					this.targetX = worldX;
					this.targetY = worldY;
					this.visible = true;
					boolean isMoving = this.actionState == 10;
					if (!isMoving) {
						this.setActionState((byte) 10);
					}

					return true;
				}

				this.clearPath();
			}
		}

		return false;
	}
}
