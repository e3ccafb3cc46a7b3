import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Random;

import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public class GameCanvas extends GameCanvas2 implements Runnable, Listener, CommandListener
{
	static final byte STATE_GAMEOVER = 102;
	static final byte STATE_LOAD_GIRLFRIEND = 103;
	static final byte STATE_TossGame = 109;
	static final byte STATE_BARMENU = 110;
	static final byte STATE_GuessGame = 113;
	static final byte STATE_HOME = 117;
	static final byte PHASE_CHOOSE = 61;
	static final byte PHASE_GAME = 62;
	static final byte PHASE_INFO = 63;
	static final byte PHASE_RESULT = 64;
	static final String[] barItems =
		{
			"矿泉水－10元", "啤酒－－20元", "汉堡－－30元", "威士忌－50元", "芝华士－100元"
		};
	static final String[] drinkItemsB =
		{
			barItems[1], barItems[2], "比萨－－60元", barItems[4], "人头马－150元"
		};
	static final String[] drinkItemsC =
		{
			barItems[3], drinkItemsB[2], "牛排－－100元", "玛爹利－200元", "路易13－300元"
		};
	static final String[] girlNames =
		{
			"拜金女", "格调女", "温柔女"
		};
	static final String[] giftReplies =
		{
			"送给我吗？我好喜欢！", "哈，你还算了解我！", "哦，谢谢你的礼物！"
		};
	static byte state = 0;
	byte pendingState;
	byte phase;
	final byte initialState;
	static ResourceLoader imageLoader;
	static ResourceLoader resourceLoader;
	public static int screenWidth2;
	public static int screenHeight2;
	static String separator = " ";
	static Random random = new Random();
	static Image dialogImage;
	static Image dialogFrame;
	static Image beerImage;
	static Image backgroundImage;
	static Image[] cupFrames;
	static Image jImage;
	static Image boardImage;
	static Image frameImage;
	static Image pointImage;
	static Image fiveImage;
	static Image[] diceImages;
	static Image[] cardFrames;
	static Image cardImage2;
	static Image barFillImage;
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
	static Image chipIcon;
	static Image dImage;
	static Image bottleImage1;
	static Image barImage3;
	static Image bottleImage3;
	static Image bottleImage4;
	static Image gameOverImage;
	static Image effectImageC;
	Menu dialogC;
	int gameMode;
	int rollCount;
	static int guessChoice;
	int[] choices;
	int lastDirection;
	boolean imagesLoaded;
	public static byte[] cupFrameMap =
		{
			0, 0, 1, 1, 0, 0, 1, 1, 0, 0, 2, 2, 0, 0, 2, 2
		};
	int stepTimer;
	boolean flagO;
	int targetLane;
	int lastLane;
	boolean hitPending, hitFlag;
	int tossCount;
	int energy;
	int[] scores;
	int actionId;
	int giftLevel;
	boolean bonusActive;
	int flagL;
	int powerBar2, powerBar3;
	int targetA, targetB, targetC;
	int shakeOffset;
	boolean flagR;
	boolean actionPending;
	byte flagU; //酒水类型
	boolean confirmPending;
	int girlsCollected;
	String[] recordNames;
	boolean hasPendingAction;
	int resultCode;
	static Player2 player2;
	static byte difficultyLevel = 2;
	static int rollIndex;
	static String[] cachedNames = new String[nameCacheSize];
	static Image[][] tileImages = new Image[TileCount][1];
	static int frameCounter;
	static int animTick;
	long quizEndTime;
	long dialogStartTime;
	int bgCount;
	static Image[] bgImages = new Image[cacheSize];
	static int[] bgX = new int[cacheSize];
	static int[] bgY = new int[cacheSize];
	public Actor dialogB2;
	public Actor musicTrack2;
	public Actor musicTrack3;
	public Actor dialogC2;
	public Actor fifthMenu, chapter6Panel, musicTrack7, chapter8Panel;

	private void drawRollResult(Graphics g) //画出摇巴子
	{
		// The transform alternates between 0 and 2 on every tick.
		drawSprite(g, cupFrames[0], 50, 50, (animTick & 1) << 1);
		// The outcome is only applied once 2.5 s have passed since quizEndTime.
		if((System.currentTimeMillis() - quizEndTime) > 2500L)
		{
			pendingState = 54;
			// guessChoice 1 wins on a total above 7 and 2 wins on 7 or less. Any other guessChoice
			// always loses.
			if(((choices[0] + choices[1] + choices[2]) > 7 && guessChoice == 1) || (((choices[0] + choices[1] + choices[2]) <= 7) && (guessChoice == 2)))
			{
				lastDirection = 0;
				if(actionPending)
				{
					addCharm(1);
					addMood(2);
					switch (actionId)
					{
						case 1:
							addStrength(2);
							break;
						case 2:
							addSkill(2);
							break;
						case 3:
							addCharisma(2);
							break;
					}
				}
				else
				{
					addMoney(rollCount * 2);
					// The unsigned shift makes the value non-negative before the low bit is taken,
					// so this is a 50% chance.
					if((random.nextInt() >>> 1 & 1) == 0)
						addMood(1);
				}
			}
			else
			{
				lastDirection = 1;
				if(actionPending)
					switch (actionId)
					{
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
				else if((random.nextInt() >>> 1 & 1) == 0)
					addMood(-2);
			}
		}
	}

	private void resetTossGame()
	{
		state = STATE_TossGame;
		phase = PHASE_CHOOSE;
		imagesLoaded = false;
		// The arrow starts at x = -20, left of the screen, and moves right by lastLane each frame.
		stepTimer = -20;
		flagO = false;
		hitPending = false;
		tossCount = 0;
		energy = 0;
	}

	private void drawTossScreen(Graphics g)
	{
		switch (phase)
		{
			case PHASE_CHOOSE:
				if(!imagesLoaded)
				{
					drawFrame(g, 0, 55, 176, 90);
					drawOutlinedString(g, "我们需要舞蹈演员", 40, 65, 0, 0xff0000);
					drawOutlinedString(g, "你要来试一下吗?", 40, 85, 0, 0xff0000);
					drawOutlinedString(g, "5键确认,左软键返回", 25, 115, 0, 0xff0000);
					g.drawImage(barFillImage, 5, 60, 0);
				}
				else
				{
					drawFrame(g, 0, 55, 176, 90);
					drawOutlinedString(g, "当箭头与箭头框重合", 15, 65, 0, 0xff0000);
					drawOutlinedString(g, "时按下对应的方向键", 15, 85, 0, 0xff0000);
					drawOutlinedString(g, "任意键开始", 50, 115, 0, 0xff0000);
				}
				break;
			case PHASE_GAME:
				g.setColor(0);
				g.fillRect(0, 0, 176, 220);
				g.drawImage(dbImage, 10, 62, 0);
				if(hitFlag)
				{
					g.drawImage(rimImage2, 70, 150, 0);
					hitFlag = false;
				}
				else
					g.drawImage(failMark, 70, 150, 0);
				if(flagO)
				{
					g.drawImage(animFrames[targetLane], stepTimer, 160, 0);
					stepTimer += lastLane;
					// An arrow that passes x 110 costs a miss penalty, and the score is floored at
					// 0.
					if(stepTimer > 110)
					{
						energy -= scaleByBonus(5);
						if(energy < 0)
							energy = 0;
						flagO = false;
					}
				}
				else
				{
					// Lane is 0..3, and the speed below is 2..5 pixels per frame.
					targetLane = random.nextInt() >>> 1 & 3;
					flagO = true;
					stepTimer = -20;
					lastLane = (random.nextInt() >>> 1 & 3) + 2;
					hitPending = true;
					tossCount++;
					// The count rises as each new arrow is spawned, so the phase ends once 20
					// arrows have run.
					if(tossCount > 20)
						phase = PHASE_INFO;
				}
				// On 6 of every 8 ticks the cups are drawn with transform 0, and on the other 2
				// with statePaused. cupFrameMap has 16 entries, matching the & 0xf index.
				if((animTick & 7) < 6)
				{
					drawSprite(g, cupImages[cupFrameMap[animTick & 0xf]], 68, 40, 0);
					drawSprite(g, cupImages[cupFrameMap[animTick & 0xf]], 18, 40, 0);
					drawSprite(g, cupImages[cupFrameMap[animTick & 0xf]], 118, 40, 0);
				}
				else
				{
					drawSprite(g, cupImages[cupFrameMap[animTick & 0xf]], 18, 40, GameCanvas2.statePaused);
					drawSprite(g, cupImages[cupFrameMap[animTick & 0xf]], 68, 40, GameCanvas2.statePaused);
					drawSprite(g, cupImages[cupFrameMap[animTick & 0xf]], 118, 40, GameCanvas2.statePaused);
				}
				g.setColor(1048575);
				g.drawString("赚得:" + energy, 110, 180, 0);
				break;
			case PHASE_INFO:
				drawFrame(g, 0, 60, 176, 55);
				if(energy > scaleByBonus(100))
					drawOutlinedString(g, "跳得真棒!", 40, 70, 0, 0xff0000);
				else if(energy > scaleByBonus(20))
					drawOutlinedString(g, "跳的还行!", 40, 70, 0, 0xff0000);
				else
					drawOutlinedString(g, "跳的太差了!", 40, 70, 0, 0xff0000);
				drawOutlinedString(g, "得到现金:" + energy + "元", 40, 90, 0, 0xff0000);
				g.drawImage(barFillImage, 5, 65, 0);
				break;
		}
	}

	private void checkTossHit()
	{
		// x 78..80 scores the full 10 and 75..89 scores 5. Anything else is a miss that costs 5.
		if(stepTimer > 77 && stepTimer < 81)
		{
			hitFlag = true;
			energy += scaleByBonus(10);
		}
		else if(stepTimer > 74 && stepTimer < 90)
		{
			hitFlag = true;
			energy += scaleByBonus(5);
		}
		else
		{
			energy -= scaleByBonus(5);
			if(energy < 0)
				energy = 0;
		}
	}

	private void initGuessGame()
	{
		state = STATE_GuessGame;
		phase = PHASE_CHOOSE;
		imagesLoaded = false;
		guessChoice = 0;
		flagL = 0;
		powerBar2 = 0;
		powerBar3 = 0;
		bonusActive = false;
		flagR = true;
		shakeOffset = 0;
		targetA = (random.nextInt() >>> 1 & 7) + 1;
		// targetA is 1..8, so targetB is 1..(9 - targetA) and targetC is at least 1. The three
		// always sum to 10; for example A=3 and B=4 gives C=3.
		targetB = (random.nextInt() >>> 1) % (9 - targetA) + 1;
		targetC = 10 - targetA - targetB;
		energy = 0;
	}

	private void drawGuessScreen(Graphics g)
	{
		switch (phase)
		{
			case PHASE_CHOOSE:
				if(!imagesLoaded)
				{
					drawFrame(g, 0, 55, 176, 90);
					drawOutlinedString(g, "我们需要调酒师,", 40, 65, 0, 0xff0000);
					drawOutlinedString(g, "你要来试一下吗?", 40, 85, 0, 0xff0000);
					drawOutlinedString(g, "5键确认,左软键返回", 30, 115, 0, 0xff0000);
					g.drawImage(barFillImage, 5, 60, 0);
				}
				else
				{
					drawFrame(g, 0, 55, 176, 110);
					drawOutlinedString(g, "按照左边提示的比例,", 15, 65, 0, 0xff0000);
					drawOutlinedString(g, "选择好要倒酒的瓶子,", 15, 85, 0, 0xff0000);
					drawOutlinedString(g, "按5键倒酒!", 15, 105, 0, 0xff0000);
					drawOutlinedString(g, "任意键开始", 50, 135, 0, 0xff0000);
				}
				break;
			case PHASE_GAME:
				g.setColor(0x5100);
				g.fillRect(0, 0, screenWidth2, screenHeight2);
				g.setColor(0xffff00);
				g.drawString("" + targetA, 2, 20, 0);
				g.drawString("" + targetB, 2, 70, 0);
				g.drawString("" + targetC, 2, 120, 0);
				for(int j = 0; j < 3; j++)
					g.drawImage(jumpFrames[j], 110 - ((guessChoice == j) ? 21 : 0), 10 + 50 * j, 0);
				g.drawImage(heartImage, 64, 41 + guessChoice * 50, 0);
				g.fillRect(53, 86 + guessChoice * 50 - (powerBar2 + powerBar3 + flagL), 5, (powerBar2 + powerBar3 + flagL));
				g.drawImage(bottleImage, 45, 46 + guessChoice * 50, 0);
				if(bonusActive)
					g.drawImage(bonusMark, 77, 24 + guessChoice * 50, 0);
				g.setColor(0xff0000);
				g.fillRect(33, 43 - flagL, 5, flagL);
				g.fillRect(33, 93 - powerBar2, 5, powerBar2);
				g.fillRect(33, 143 - powerBar3, 5, powerBar3);
				for(int j = 0; j < 3; j++)
					g.drawImage(bottleImage, 25, 3 + 50 * j, 0);
				break;
			case PHASE_INFO:
				g.setColor(0x5100);
				g.fillRect(0, 0, screenWidth2, screenHeight2);
				g.setColor(0xff0000);
				g.fillRect(33, 43 - flagL, 5, flagL);
				g.fillRect(33, 93 - powerBar2, 5, powerBar2);
				g.fillRect(33, 143 - powerBar3, 5, powerBar3);
				for(int j = 0; j < 3; j++)
					g.drawImage(bottleImage, 25, 3 + 50 * j, 0);
				g.drawImage(buttonBar, 85, 70, 0);
				if(energy == 200)
					drawOutlinedString(g, "调出极品鸡尾酒", 40, 160, 0, 0xffff00);
				else if(energy >= 100)
					drawOutlinedString(g, "调出高级鸡尾酒", 40, 160, 0, 0xffff00);
				else if(energy >= 40)
					drawOutlinedString(g, "调出普通鸡尾酒", 40, 160, 0, 0xffff00);
				else
					drawOutlinedString(g, "不知调出什么", 40, 160, 0, 0xffff00);
				drawOutlinedString(g, "获得现金" + scaleByBonus(energy) + "元", 40, 180, 0, 0xffff00);
				break;
			case PHASE_RESULT:
				g.setColor(0x5100);
				g.fillRect(0, 0, screenWidth2, screenHeight2);
				g.setColor(0xff0000);
				g.fillRect(33, 43 - flagL, 5, flagL);
				g.fillRect(33, 93 - powerBar2, 5, powerBar2);
				g.fillRect(33, 143 - powerBar3, 5, powerBar3);
				for(int j = 0; j < 3; j++)
					g.drawImage(bottleImage, 25, 3 + 50 * j, 0);
				if((System.currentTimeMillis() - quizEndTime) < 1700L)
					g.drawImage(heartImage, 90, 70 + shakeOffset, 0);
				// The heart's offset alternates between 0 and 4 on each frame. It is shown for 1.7
				// s, and scoring starts at 2 s.
				shakeOffset += flagR ? 4 : -4;
				flagR = !flagR;
				if((System.currentTimeMillis() - quizEndTime) > 2000L)
				{
					// score falls with the distance of each pour from its target share
					phase = PHASE_INFO;
					// Each target share is multiplied by 4 to give a bar height. The first bar
					// costs 16 points per unit off and the others 8, and an exact bar adds 10. A
					// perfect pour gives 170 + 30 = 200, which is the top grade checked below. The
					// first bar off by 1 gives 200 - 16 - 10 = 174.
					energy = 170 - (Math.abs(flagL - (targetA << 2)) << 4) - (Math.abs(powerBar2 - (targetB << 2)) << 3) - (Math.abs(powerBar3 - (targetC << 2)) << 3);
					if(flagL == (targetA << 2))
						energy += 10;
					if(powerBar2 == (targetB << 2))
						energy += 10;
					if(powerBar3 == (targetC << 2))
						energy += 10;
					if(energy < 0)
						energy = 0;
				}
				break;
		}
	}

	private void createShopMenu()
	{
		String[][] menus =
			{
				barItems, drinkItemsB, drinkItemsC
			};
		state = STATE_BARMENU;
		// flagU must be 1..3, since it picks the row of menus. 0 or anything above 3 throws an
		// index error.
		dialogC = new Menu(null, menus[flagU - 1], 0, 30, 5, 1, 100);
		dialogC.mode = 1;
		dialogC.layout();
		dialogC.show();
	}

	private void checkGameOver()
	{
		// Mood drops every 64 ticks and charm every 128 ticks, offset by 100.
		if((animTick & 63) == 0)
			addMood(-1);
		if((animTick & 127) == 100)
			addCharm(-1);
		// The game ends only when both energy and mood are at zero.
		if(player2.energy <= 0 && player2.mood <= 0)
		{
			resultCode = 0;
			state = STATE_GAMEOVER;
			repaint();
			// Images are released before over.png is loaded, so they are not all held in memory at
			// once.
			clearImages();
			System.gc();
			gameOverImage = resourceLoader.loadImage("/over.png");
		}
	}

	private void updateTimers()
		{
			// This rate is half of checkGameOver's: mood every 128 ticks, and charm every 256
			// ticks offset by 30.
			if((animTick & 127) == 0)
				addMood(-1);
			if((animTick & 255) == 30)
				addCharm(-1);
		}

		private void releaseImages()
		{
			backgroundImage = null;
			cupFrames = null;
			jImage = null;
			boardImage = null;
			frameImage = null;
			pointImage = null;
			fiveImage = null;
			diceImages = null;
			cardFrames = null;
			cardImage2 = null;
			dbImage = null;
			animFrames = null;
			failMark = null;
			rimImage2 = null;
			cupImages = null;
			chipIcon = null;
			dImage = null;
			bottleImage1 = null;
			barImage3 = null;
			bottleImage3 = null;
			bottleImage4 = null;
			buttonBar = null;
			jumpFrames = null;
			heartImage = null;
			bonusMark = null;
			bottleImage = null;
			System.gc();
		}

		private void addMoney(int amount)
		{
			player2.money += amount;
			// Money stays within 0..999999.
			if(player2.money > 999999L)
				player2.money = 999999;
			if(player2.money < 0L)
				player2.money = 0;
		}

		private void addEnergy(int amount)
		{
			player2.energy += amount;
			if(player2.energy > 100)
				player2.energy = 100;
			if(player2.energy < 0)
				player2.energy = 0;
		}

		private void addCharm(int amount)
		{
			player2.charm += amount;
			if(player2.charm > 100)
				player2.charm = 100;
			if(player2.charm < 0)
				player2.charm = 0;
		}

		private void addMood(int amount)
		{
			player2.mood += amount;
			if(player2.mood > 100)
				player2.mood = 100;
			if(player2.mood < 0)
				player2.mood = 0;
		}

		private void loadStage()
		{
			girlsCollected++;
			state = STATE_LOAD_GIRLFRIEND;
			dialogImage = resourceLoader.loadImage("/v1.png");
			if(girlsCollected > 1)
				dialogFrame = resourceLoader.loadImage("/v2.png");
			// The third call frees the cache and the loaded images before loading v3.
			if(girlsCollected > 2)
			{
				clearCache();
				clearImages();
				System.gc();
				beerImage = resourceLoader.loadImage("/v3.png");
			}
			dialogStartTime = System.currentTimeMillis();
		}

		private void addStrength(int amount)
		{
			// At the cap the call returns before adding, so hasPendingAction is set only on the
			// step that reaches 100. Losses are also ignored while the stat is at 100.
			if(player2.strength == 100)
				return;
			player2.strength += amount;
			if(player2.strength >= 100)
			{
				player2.strength = 100;
				hasPendingAction = true;
			}
			if(player2.strength < 0)
				player2.strength = 0;
		}

		private void addSkill(int amount)
		{
			if(player2.skill == 100)
				return;
			player2.skill += amount;
			if(player2.skill >= 100)
			{
				player2.skill = 100;
				hasPendingAction = true;
			}
			if(player2.skill < 0)
				player2.skill = 0;
		}

		private void addCharisma(int amount)
		{
			if(player2.charisma == 100)
				return;
			player2.charisma += amount;
			if(player2.charisma >= 100)
			{
				player2.charisma = 100;
				hasPendingAction = true;
			}
			if(player2.charisma < 0)
				player2.charisma = 0;
		}

		private boolean hasEnoughMoney(int amount)
		{
			if(player2.money >= amount)
				return true;
			// confirmPending is used once, to show the ticket message, and is then cleared.
			if(confirmPending)
			{
				confirmPending = false;
				openDialog("现金不足!", "不够买两张门票!", 2);
			}
			else
				openDialog("对不起!", "您的现金不够!", 2);
			return false;
		}

		// loads an image once and shares it between entries with the same name
		private void cacheImage(String name, int x, int y)
		{
			int found = -1;
			for(int i = 0; i < bgCount; i++)
				if(name.compareTo(cachedNames[i]) == 0)
				{
					found = i;
					break;
				}
			// A repeated name still takes a new slot and only reuses the Image. bgCount must stay
			// below cacheSize.
			if(found == -1)
			{
				cachedNames[bgCount] = name;
				bgImages[bgCount] = imageLoader.loadImage(name);
			}
			else
			{
				cachedNames[bgCount] = name;
				bgImages[bgCount] = bgImages[found];
			}
			bgX[bgCount] = x;
			bgY[bgCount] = y;
			bgCount++;
		}

		private void goToScreen(int screen)
		{
			state = STATE_HOME;
			giftLevel = screen;
		}

		private Actor getMenu(int index)
		{
			switch (index)
			{
				case 1:
					return dialogB2;
				case 2:
					return musicTrack2;
				case 3:
					return musicTrack3;
				case 4:
					return dialogC2;
				case 5:
					return fifthMenu;
				case 6:
					return chapter6Panel;
				case 7:
					return musicTrack7;
				case 8:
					return chapter8Panel;
			}
			// Indexes outside 1..8 return null.
			return null;
		}

		// scales a reward by the player's mood and charm
		private int scaleByBonus(int amount)
		{
			int scaled = amount;
			// Integer arithmetic truncates: 5 at mood below 40 gives 4, and 5 at mood above 80
			// gives 6.
			if(player2.mood < 40)
				scaled = (scaled * 800) / 1000;
			if(player2.mood > 80)
				scaled = (scaled * 1200) / 1000;
			if(player2.charm > 16)
				scaled = ((player2.charm << 6) * scaled) >> 10;
			return scaled;
		}

	// removes the role from the role list and deletes its own record store
	public void deleteRole(String role)
	{
		int count = 0;
		int kept = 0;
		try
		{
			RecordStore store = RecordStore.openRecordStore("RLS", true);
			count = store.getNumRecords();
			// An empty list returns early, and the ROLE store is then left untouched.
			if(count <= 0)
			{
				store.closeRecordStore();
				return;
			}
			// Only one record is expected to match the role, so the kept list has count - 1 slots.
			recordNames = new String[count - 1];
			Object first = null;
			Object second = null;
			for(int i = 0; i < count; i++)
			{
				// Record ids are read as 1..count.
				byte[] record = store.getRecord(i + 1);
				ByteArrayInputStream byteStream = new ByteArrayInputStream(record);
				DataInputStream dataStream = new DataInputStream(byteStream);
				String roleName = dataStream.readUTF();
				dataStream.close();
				byteStream.close();
				// Segment 1 of the stored name, split on spaces, is compared with the role.
				if(!GameCanvas.getSegment(roleName, 1, " ").equals(role))
				{
					recordNames[kept] = roleName;
					kept++;
				}
			}
			store.closeRecordStore();
			// RLS is deleted here and rebuilt below from the kept names in their old order.
			RecordStore.deleteRecordStore("RLS");
		}
		catch (Exception e)
		{}
		// Each step has its own try block, so a failure in one step does not skip the later ones.
		try
		{
			// Opening with create set makes sure the store exists, so the delete that follows has
			// something to remove.
			RecordStore store = RecordStore.openRecordStore("ROLE" + role, true);
			store.closeRecordStore();
			RecordStore.deleteRecordStore("ROLE" + role);
		}
		catch (Exception e)
		{}
		try
		{
			RecordStore store = RecordStore.openRecordStore("RLS", true);
			for(int i = 0; i < recordNames.length; i++)
			{
				ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
				DataOutputStream dataStream = new DataOutputStream(byteStream);
				dataStream.writeUTF(recordNames[i]);
				byte[] bytes = byteStream.toByteArray();
				store.addRecord(bytes, 0, bytes.length);
				dataStream.close();
				byteStream.close();
			}
			store.closeRecordStore();
		}
		catch (Exception e)
		{}
	}
}
