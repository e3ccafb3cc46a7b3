import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public class GameCanvas extends GameCanvas2 implements Runnable, Listener,
		CommandListener {
	static final String[] barItems = { "矿泉水－10元", "啤酒－－20元", "汉堡－－30元",
			"威士忌－50元", "芝华士－100元" };
	static final String[] girlNames = { "拜金女", "格调女", "温柔女" };
	static final String[] giftReplies = { "送给我吗？我好喜欢！", "哈，你还算了解我！",
			"哦，谢谢你的礼物！" };
	static final String[] performanceNames = { "艳舞表演", "鼓手表演", "歌手演出", "足球比赛",
			"京剧", "电影", "另类时尚" };
	static byte state;
	byte keyCode;
	byte pendingState;
	byte countdown;
	static ResourceLoader imageLoader;
	static ResourceLoader resourceLoader;
	static String separator = " ";
	static Random random = new Random();
	static Image backdrop;
	static Image beerImage;
	static Image frameImage;
	static Image headImage;
	static Image buttonBar;
	static Image[] jumpFrames;
	static Image heartImage;
	static Image bonusMark;
	static Image dbImage;
	static Image[] animFrames;
	static Image failMark;
	static Image rimImage2;
	static Image[] cupImages;
	static Image bottleImage;
	static Image effectImage2;
	static Image effectImageB;
	static Image effectImageC;
	Menu menu;
	static byte[] stateBytes = new byte[2];
	static byte dialogStep = 2;
	boolean pendingFlag;
	int chapter;
	int tick;
	int gameMode2;
	int betCount;
	static int cursor;
	int[] choices;
	int lastDirection;
	boolean rollHit;
	boolean imagesLoaded;
	int stepTimer;
	boolean stepFlag;
	int targetLane;
	int lastLane;
	boolean hitPending;
	boolean hitFlag;
	int energy;
	int cupCount;
	int cupTotal;
	int[] scores;
	int[] playerScores;
	int lives;
	boolean cardMode;
	int animTick2;
	int diffResult;
	int actionId;
	boolean chapter6Unlocked;
	boolean chapter8Unlocked;
	int giftLevel;
	boolean hasWorked;
	long lastInputTime;
	boolean bonusActive;
	int randomMove;
	boolean actionPending;
	boolean dateFlag;
	boolean giftFlag;
	boolean advanceFlag;
	boolean talkFlag;
	boolean hasPendingAction;
	Command backCommand;
	static Player2 player2;
	static byte difficultyLevel = 2;
	static int cameraY;
	static int baseScale;
	String[] menuItems;
	static int columns;
	static int mapHeight;
	static Image[][] tileImages = new Image[tileSetCount][1];
	static int slotIndex;
	int cursorPos;
	boolean blocked;
	static int frameCounter;
	static int lastKey;
	int[] diceValues;
	int digitIndex;
	long phaseStart;
	long quizEndTime;
	Menu menuC;
	public static int gameMode;
	public Actor musicMain;
	public Actor dialogA;
	public Actor dialogB2;
	public Actor chapter6Panel;
	public Actor chapter8Panel;

	/**
	 * Charges the entry fee for the current chapter. The costs table starts at chapter 2, so
	 * chapter must be 2..8: chapter 2 costs 20 and chapter 8 costs 8000. Any other chapter makes
	 * the lookup throw.
	 */
	private void handleChapterKey(int key) {
		int[] costs = { 20, 20, 30, 100, 3000, 200, 8000 };
		if (key == 20 || key == 53)
			if (hasEnoughMoney(costs[chapter - 2])) {
				dialogA.stop();
				addMoney(-costs[chapter - 2]);
				clearSpriteImages();
				showScene(new StringBuffer().append("/").append(chapter).append(
						".s").toString());
				getMenu(chapter).play(true);
				// Paid entry is remembered so that handleMenuKey can reopen chapters 6 and 8
				// without charging again.
				if (chapter == 6)
					chapter6Unlocked = true;
				else if (chapter == 8)
					chapter8Unlocked = true;
			}
		if (key == 21)
			state = (byte) 105;
	}

	/**
	 * Every purchase costs a flat 50 and adds one charm. actionId 1..3 marks which item was
	 * bought.
	 */
	private void handleShopKey(int key) {
		if (key == 20 || key == 53)
			if (hasEnoughMoney(50)) {
				if (actionId == 1)
					player2.firstItemBought = true;
				if (actionId == 2)
					player2.secondItemBought = true;
				if (actionId == 3)
					player2.thirdItemBought = true;
				addMoney(-50);
				addCharm(1);
				state = (byte) 112;
			}
		if (key == 21)
			state = (byte) 11;
	}

	private void handleGiftKey(int key) {
		if (key == 20 || key == 53) {
			hasWorked = true;
			// A giftLevel outside 1..6 changes neither energy nor money, but still sets the worked
			// flag and moves to state 118.
			switch (giftLevel) {
			case 1:
				addEnergy(-20);
				addMoney(scaleByBonus(120));
				break;
			case 2:
				addEnergy(-30);
				addMoney(scaleByBonus(100));
				break;
			case 3:
				addEnergy(-25);
				addMoney(scaleByBonus(60));
				break;
			case 4:
				addEnergy(-30);
				addMoney(scaleByBonus(80));
				break;
			case 5:
				addEnergy(-25);
				addMoney(scaleByBonus(80));
				break;
			case 6:
				addEnergy(-15);
				addMoney(scaleByBonus(80));
				break;
			}
			lastInputTime = System.currentTimeMillis();
			state = (byte) 118;
		}
		if (key == 21)
			state = (byte) 11;
	}

	private void handleGameKey(int key) {
		// gameMode2 3 is the round-based game. Every other mode shares the bet-entry flow in the
		// else branch.
		if (gameMode2 == 3) {
			switch (pendingState) {
			case 50:
				if (key == 20 || key == 53) {
					// Outside a pending action, this game needs at least 1000 money to enter.
					if (player2.money < 1000L && !actionPending) {
						state = (byte) 11;
						releaseImages();
					} else {
						pendingState = 56;
					}
				}
				if (key == 21) {
					state = (byte) 11;
					releaseImages();
				}
				break;
			case 53:
				if (animTick2 > 15 && (key == 20 || key == 53)) {
					// A positive result means the player's three scores beat the three rolled
					// ones. For example, 5+4+3 against 2+6+1 gives 3, which pays 300 in a plain
					// game.
					diffResult = scores[0] + scores[1] + scores[2]
							- playerScores[0] - playerScores[1]
							- playerScores[2];
					pendingState = 58;
				}
				break;
			case 54:
				if (key == 20 || key == 53)
					if (lives > 0) {
						pendingState = 56;
						cardMode = true;
						// The per-throw tallies are reset before the next throw.
						cupCount = 0;
						cupTotal = 0;
						animTick2 = 0;
					} else {
						playerScores[0] = rollBonus();
						playerScores[1] = rollBonus();
						playerScores[2] = rollBonus();
						pendingState = 53;
						animTick2 = 0;
					}
				break;
			case 56:
				if (key == 20 || key == 53) {
					pendingState = 57;
					cardMode = true;
				}
				break;
			case 57:
				if (key == 20 || key == 53) {
					pendingState = 54;
					lives--;
					// lives is decremented first, so scores fill from the highest index down to 0.
					// scores needs at least as many slots as lives starts with.
					scores[lives] = ringScore(cupCount, cupTotal);
				}
				break;
			case 58:
				if (key == 20 || key == 53) {
					if (actionPending) {
						if (diffResult > 0) {
							addCharm(1);
							addMood(2);
							switch (actionId) {
							case 1:
								addStrength(3);
								break;
							case 2:
								addSkill(3);
								break;
							case 3:
								addCharisma(3);
								break;
							}
						} else if (diffResult < 0)
							switch (actionId) {
							case 1:
								addStrength(-2);
								break;
							case 2:
								addSkill(-2);
								break;
							case 3:
								addCharisma(-2);
								break;
							}
					} else {
						if (diffResult > 0) {
							// Shifting right by one clears the sign bit, so the remainder is never
							// negative. Here it gives a 3 in 5 chance.
							if ((random.nextInt() >>> 1) % 5 < 3)
								addMood(1);
							if ((random.nextInt() >>> 1) % 10 == 0)
								addCharm(1);
						} else if (diffResult < 0) {
							addMood(-2);
							if ((random.nextInt() >>> 1) % 10 == 0)
								addCharm(-1);
						}
						addMoney(diffResult * 100);
					}
					actionPending = false;
					state = (byte) 11;
					releaseImages();
					addEnergy(-5);
				}
				break;
			}
		} else
			switch (pendingState) {
			case 50:
				if (key == 20 || key == 53) {
					if (actionPending)
						pendingState = 52;
					else {
						pendingState = 51;
						for (int i = 0; i < 5; i++)
							diceValues[i] = 0;
					}
				}
				if (key == 21) {
					state = (byte) 11;
					releaseImages();
				}
				break;
			case 51:
				switch (key) {
				case 20:
				case 53:
					// The five digits form the bet, leftmost most significant: 0,1,2,5,0 gives
					// 1250. The largest possible bet is 99999.
					betCount = (diceValues[0] * 10000 + diceValues[1] * 1000
							+ diceValues[2] * 100 + diceValues[3] * 10 + diceValues[4]);
					// A bet that is too large, zero or unaffordable goes to state 55 with a
					// timestamp, and no money is deducted.
					if (betCount > player2.money || betCount == 0
							|| player2.money <= 0L) {
						pendingState = 55;
						phaseStart = System.currentTimeMillis();
					} else {
						// The stake leaves the balance here, before the outcome is known.
						player2.money -= betCount;
						pendingState = 52;
						cursor = 1;
					}
					break;
				case 21:
					state = (byte) 11;
					releaseImages();
					addEnergy(-2);
					break;
				// Each case pairs a game-action code with the matching number key, Canvas.UP with
				// KEY_NUM2. Down, left and right below follow the same pairing. Digits wrap from 9
				// to 0 and back.
				case 1:
				case 50:
					diceValues[digitIndex]++;
					if (diceValues[digitIndex] > 9)
						diceValues[digitIndex] = 0;
					break;
				case 6:
				case 56:
					diceValues[digitIndex]--;
					if (diceValues[digitIndex] < 0)
						diceValues[digitIndex] = 9;
					break;
				case 2:
				case 52:
					digitIndex--;
					if (digitIndex < 0)
						digitIndex = 4;
					break;
				case 5:
				case 54:
					digitIndex++;
					if (digitIndex > 4)
						digitIndex = 0;
					break;
				}
				break;
			case 52:
				// In mode 1 the cursor only picks 1 or 2. The three drawn values are each 0..5.
				if (gameMode2 == 1) {
					switch (key) {
					case 20:
					case 53:
						pendingState = 53;
						quizEndTime = System.currentTimeMillis();
						choices[0] = (random.nextInt() >>> 1) % 6;
						choices[1] = (random.nextInt() >>> 1) % 6;
						choices[2] = (random.nextInt() >>> 1) % 6;
						break;
					case 5:
					case 54:
						cursor = 2;
						break;
					case 2:
					case 52:
						cursor = 1;
						break;
					}
				} else if (gameMode2 == 2) {
					switch (key) {
					case 20:
					case 53:
						// There is one chance in three to win.
						rollHit = (random.nextInt() >>> 1) % 3 == 0;
						if (rollHit) {
							lastDirection = 0;
							if (actionPending) {
								addCharm(1);
								addMood(2);
								switch (actionId) {
								case 1:
									addStrength(4);
									break;
								case 2:
									addSkill(4);
									break;
								case 3:
									addCharisma(4);
									break;
								}
							} else {
								// A win returns four times the stake, which was already deducted.
								// A bet of 100 pays back 400, a net gain of 300.
								addMoney(betCount << 2);
								if ((random.nextInt() >>> 1 & 1) == 0)
									addMood(1);
							}
						} else {
							lastDirection = 1;
							if (actionPending) {
								switch (actionId) {
								case 1:
									addStrength(-1);
									break;
								case 2:
									addSkill(-1);
									break;
								case 3:
									addCharisma(-1);
									break;
								}
							} else if ((random.nextInt() >>> 1 & 1) == 0)
								addMood(-2);
						}
						pendingState = 54;
						break;
					case 5:
					case 54:
						cursor++;
						if (cursor > 6)
							cursor = 1;
						break;
					case 2:
					case 52:
						cursor--;
						if (cursor < 1)
							cursor = 6;
						break;
					case 1:
					case 6:
					case 50:
					case 56:
						// The six choices sit in two rows of three, so up and down jump by 3: 2
						// swaps with 5.
						if (cursor < 4)
							cursor += 3;
						else
							cursor -= 3;
						break;
					}
				}
				break;
			case 54:
				// With a pending action, the result screen closes on any key and never returns to
				// betting.
				if (actionPending) {
					if (hasPendingAction) {
						hasPendingAction = false;
						loadStage();
					} else
						state = (byte) 11;
					actionPending = false;
					releaseImages();
					addEnergy(-5);
				} else {
					if (key != 21) {
						pendingState = 51;
						for (int i = 0; i < 5; i++)
							diceValues[i] = 0;
					} else {
						state = (byte) 11;
						releaseImages();
						addEnergy(-2);
					}
				}
				break;
			}
	}

	private void handleStartKey(int key) {
		switch (countdown) {
		case 61:
			// The first select loads this game's images and only the next select starts play. Back
			// works only before loading.
			if (!imagesLoaded)
				switch (key) {
				case 20:
				case 53:
					imagesLoaded = true;
					buttonBar = resourceLoader.loadImage("/jb.png");
					jumpFrames = GameCanvas2.splitSprites(resourceLoader
							.loadImage("/jp.png"), 87, 33);
					heartImage = resourceLoader.loadImage("/jh.png");
					bonusMark = resourceLoader.loadImage("/jj.png");
					bottleImage = resourceLoader.loadImage("/k.png");
					break;
				case 21:
					state = (byte) 11;
					break;
				}
			else {
				hasWorked = true;
				countdown = (byte) 62;
			}
			break;
		case 63:
			if (energy >= 100) {
				// (… & 3) < 2 is an even chance, and == 0 is a one in four chance.
				if (((random.nextInt() >>> 1) & 3) < 2)
					addMood(1);
				if (((random.nextInt() >>> 1) & 3) == 0)
					addCharm(1);
			} else if (energy < 40) {
				if (((random.nextInt() >>> 1) & 3) < 2)
					addMood(-1);
				if (((random.nextInt() >>> 1) & 3) == 0)
					addCharm(-1);
			}
			addMoney(scaleByBonus(energy));
			state = (byte) 11;
			releaseImages();
			addEnergy(-15);
			break;
		case 62:
			switch (key) {
			case 1:
			case 50:
				cursor--;
				if (cursor < 0)
					cursor = 2;
				break;
			case 6:
			case 56:
				cursor++;
				if (cursor > 2)
					cursor = 0;
				break;
			case 20:
			case 53:
				bonusActive = true;
				break;
			}
			break;
		}
	}

	private void handleStageKey(int key) {
		switch (countdown) {
		case 61:
			if (!imagesLoaded)
				switch (key) {
				case 20:
				case 53:
					imagesLoaded = true;
					dbImage = resourceLoader.loadImage("/db.png");
					animFrames = GameCanvas2.splitSprites(resourceLoader
							.loadImage("/step.png"), 19, 19);
					failMark = resourceLoader.loadImage("/rim.png");
					rimImage2 = resourceLoader.loadImage("/rim2.png");
					cupImages = GameCanvas2.splitSprites(resourceLoader
							.loadImage("/dance.png"), 39, 57);
					break;
				case 21:
					state = (byte) 11;
					break;
				}
			else {
				hasWorked = true;
				countdown = (byte) 62;
			}
			break;
		case 63:
			// Mood and charm change only when energy ends above or below the scaled thresholds. In
			// between, only money changes.
			if (energy > scaleByBonus(100)) {
				if (((random.nextInt() >>> 1) % 5) < 2)
					addMood(1);
				if (((random.nextInt() >>> 1) % 5) == 0)
					addCharm(1);
			} else if (energy < scaleByBonus(20)) {
				if (((random.nextInt() >>> 1) % 5) < 3)
					addMood(-1);
				if (((random.nextInt() >>> 1) % 10) < 3)
					addCharm(-1);
			}
			addMoney(energy);
			state = (byte) 11;
			releaseImages();
			addEnergy(-10);
			break;
		case 62:
			// A key counts only while stepTimer is strictly between 70 and 100 and a step is
			// waiting. Clearing hitPending afterwards allows one press per step.
			if (stepTimer > 70 && hitPending && stepTimer < 100) {
				switch (key) {
				case 2:
				case 52:
					// The lanes are left 0, up 1, right 2, down 3. A wrong lane costs
					// scaleByBonus(5) energy, floored at 0.
					if (targetLane != 0) {
						energy -= scaleByBonus(5);
						if (energy < 0)
							energy = 0;
					} else
						checkTossHit();
					break;
				case 6:
				case 56:
					if (targetLane != 3) {
						energy -= scaleByBonus(5);
						if (energy < 0)
							energy = 0;
					} else
						checkTossHit();
					break;
				case 5:
				case 54:
					if (targetLane != 2) {
						energy -= scaleByBonus(5);
						if (energy < 0)
							energy = 0;
					} else
						checkTossHit();
					break;
				case 1:
				case 50:
					if (targetLane != 1) {
						energy -= scaleByBonus(5);
						if (energy < 0)
							energy = 0;
					} else
						checkTossHit();
					break;
				}
				hitPending = false;
				stepFlag = false;
			}
			break;
		}
	}

	private void handleMenuKey(int key) {
		switch (key) {
		case 20:
		case 53:
			if (chapter == 0)
				break;
			if (chapter == 1) {
				dialogA.stop();
				showScene("/1.s");
				clearSpriteImages();
				dialogB2.play(true);
			} else if (chapter == 6) {
				if (!chapter6Unlocked) {
					state = (byte) 116;
				} else {
					dialogA.stop();
					showScene("/6.s");
					clearSpriteImages();
					chapter6Panel.play(true);
				}
			} else if (chapter == 8) {
				if (!chapter8Unlocked) {
					state = (byte) 116;
				} else {
					dialogA.stop();
					showScene("/8.s");
					clearSpriteImages();
					chapter8Panel.play(true);
				}
			} else {
				state = (byte) 116;
			}
			// A lower rating widens the random range: below 40 gives 0..7, below 70 gives 0..3,
			// otherwise 0..1.
			if (player2.rating < 40)
				randomMove = (random.nextInt() >>> 1) & 7;
			else if (player2.rating < 70)
				randomMove = (random.nextInt() >>> 1) & 3;
			else
				randomMove = (random.nextInt() >>> 1) & 1;
			giftFlag = false;
			dateFlag = false;
			advanceFlag = false;
			talkFlag = false;
			// Low money costs mood on every select, even when the chapter is locked.
			if (player2.money < 400L)
				addMood(-2);
			else if (player2.money < 1000L)
				addMood(-1);
			break;
		case 5:
		case 54:
			GameCanvas2.loaded = true;
			break;
		case 2:
		case 52:
			GameCanvas2.gameOver = true;
			break;
		case 22:
			keyCode = (byte) 105;
			showMainMenu();
			break;
		case 21:
			keyCode = (byte) 105;
			showStatsMenu();
			break;
		case 6:
		case 56:
			GameCanvas2.soundOn = true;
			break;
		case 1:
		case 50:
			GameCanvas2.paused = true;
			break;
		}
	}

	private void handleActionKey(int key) {
		switch (key) {
		case 20:
		case 53:
			// Select acts only in mode 5, and only when the player cannot move onward.
			if (!canMoveTo(player2) && gameMode == 5)
				if (!blocked) {
					if (getActorById(slotIndex) != null) {
						getActorById(slotIndex).setLocation(player2.location);
						loadScript(imageLoader, getActorById(slotIndex).scriptPath);
						setScreen(3);
					}
				} else if ((cursorPos >= 0)
						&& (cursorPos < (columns * mapHeight))) {
					int index = findTileIndex(cursorPos);
					if (index > -1) {
						loadScript(imageLoader, new StringBuffer().append("/")
								.append(menuItems[index]).toString());
						setScreen(3);
					}
				}
			break;
		// 42 is Canvas.KEY_STAR.
		case 42:
			keyCode = (byte) 11;
			state = (byte) 115;
			effectImage2 = resourceLoader.loadImage("/g1.png");
			effectImageB = resourceLoader.loadImage("/g2.png");
			effectImageC = resourceLoader.loadImage("/g3.png");
			break;
		case 5:
		case 54:
			GameCanvas2.loaded = true;
			player2.direction = 5;
			break;
		case 2:
		case 52:
			GameCanvas2.gameOver = true;
			player2.direction = 2;
			break;
		case 22:
			keyCode = (byte) 11;
			showMainMenu();
			break;
		case 21:
			keyCode = (byte) 11;
			showStatsMenu();
			break;
		case 6:
		case 56:
			GameCanvas2.soundOn = true;
			player2.direction = 6;
			break;
		case 1:
		case 50:
			GameCanvas2.paused = true;
			player2.direction = 1;
			break;
		}
		// This runs after every key, including ones not listed above, and then clears the last
		// key.
		tickPlayer();
		lastKey = 0;
	}

	private void handleCommand(int key) {
		menu.handleKey(key);
		if (isSelectKey(key)) {
			switch (menu.getSelectedIndex()) {
			case 2:
			case 3:
				new ShopScreen(menu.getSelectedIndex() - 2);
				break;
			case 1:
				// cycles through the sound settings 0..3
				dialogStep = (byte) (dialogStep + 1);
				if (dialogStep > 3) {
					dialogStep = 0;
					musicMain.stop();
				} else if (dialogStep == 1)
					musicMain.play(true);
				else
					musicMain.playOnce();
				stateBytes[0] = dialogStep;
				break;
			case 0:
				// The backdrop is dropped and a collection requested before the character menu
				// loads its data.
				backdrop = null;
				System.gc();
				loadCharacterMenu();
				state = (byte) 38;
				break;
			case 4:
				musicMain.stop();
				state = (byte) -1;
				MainMidlet.quit();
				break;
			}
			// No repaint is requested once the game has quit.
			if (state != -1) {
				((Canvas) this).repaint();
			}
		}
	}

	/**
	 * Any key release clears every held-input flag, so a direction stays active only while its key
	 * is down. Releases are ignored once state is -1.
	 */
	protected void keyReleased(int key) {
		Math.abs(key);
		if (state == -1) {
			return;
		} else {
			bonusActive = false;
			GameCanvas2.inGame = false;
			GameCanvas2.loaded = false;
			GameCanvas2.gameOver = false;
			GameCanvas2.soundOn = false;
			GameCanvas2.paused = false;
			GameCanvas2.scoreShown = false;
			return;
		}
	}

	private void loadCharacterMenu() {
		String[] names = new String[1];
		names[0] = "新建角色";
		try {
			RecordStore store = RecordStore.openRecordStore("RLS", true);
			if (store.getNumRecords() > 0) {
				names = new String[store.getNumRecords() + 1];
				names[0] = "新建角色";
				// Record ids are read as 1..n, so they are expected to run without gaps. Any
				// exception leaves the list with the entries read so far, and unread slots stay
				// null.
				for (int i = 0; i < store.getNumRecords(); i++) {
					byte[] record = store.getRecord(i + 1);
					ByteArrayInputStream input = new ByteArrayInputStream(
							record);
					DataInputStream dataIn = new DataInputStream(input);
					names[i + 1] = dataIn.readUTF();
					dataIn.close();
					input.close();
				}
			}
			store.closeRecordStore();
		} catch (Exception ex) {
		}
		// list the saved roles newest first, after the "new role" entry
		int last = names.length - 1;
		// Entry i is swapped with entry last-i+1, which reverses slots 1..last. With three saved
		// roles, slots 1 and 3 swap and slot 2 stays.
		for (int index = 1; index <= (last / 2); index++) {
			String pad = "";
			String swap = names[index];
			names[index] = names[(last - index) + 1];
			names[(last - index) + 1] = swap;
		}
		int length = names.length;
		// At most five rows are shown at once.
		if (length > 5) {
			length = 5;
		}
		menuC = new Menu("选择角色", names, 0, 0, length, 1, 100);
		menuC.mode = 1;
		menuC.init();
		menuC.show();
	}

	public void setScreen(int mode) {
		gameMode = mode;
	}
}
