import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;

public class GameCanvas extends GameCanvas2 implements Runnable,
		Listener, CommandListener {
	static final String[] barNames = { "云胜小店", "男孩女孩", "哈瓦那", "兰桂坊",
			"简单日子", "藏库", "爱尔兰", "佛头" };
	static final String[] barItems = { "矿泉水－10元", "啤酒－－20元", "汉堡－－30元",
			"威士忌－50元", "芝华士－100元", };
	static final String[] girlNames = { "拜金女", "格调女", "温柔女", };
	static final String[] interestTypes = { "感情", "房产", "时尚", "家居", "旅游", };
	static final String[] drinkItemsD = { barItems[1], "香槟－－50元",
			"薄荷酒－80元", "雪利酒－110元", "人头马－140元", };
	static final String[] giftItems = { "鲜花－50元", "玩具－100元", "服装－150元",
			"饰品－200元", "珠宝－350元", };
	static final String[] giftReplies = { "送给我吗？我好喜欢！", "哈，你还算了解我！",
			"哦，谢谢你的礼物！" };
	static final String[] roleMenuItems = { "进入游戏", "删除角色" };

	static byte state;// 当前状态
	byte keyCode;
	byte pendingState;
	final byte NUM_ICON;

	static ResourceLoader resourceLoader;
	static String posSeparator = " ";
	static Image mPngImage;
	static Image backgroundImage2;
	static Image bgImage;
	static Image backgroundImage;
	static Image[] cupFrames;
	static Image jImage;
	static Image frameImage;
	static Image pointImage;
	static Image fiveImage;
	static Image[] cardFrames;
	static Image cardImage2;
	static Image avatarImage;
	static Image avatarSmall;
	static Image headImage2;
	static Image faceImage;
	static Image[] animFrames;
	static Image chipIcon;
	static Image dImage;
	static Image bottleImage1;
	static Image barImage3;
	static Image bottleImage3;
	static Image bottleImage4;
	static Image effectImage2;
	static Image effectImageB;
	static Image effectImageC;

	Menu menu;
	Menu dialogA2;

	Menu dialogB;
	Menu dialogC;// 购买对话框
	Menu activeDialog;

	Menu dialogD;// 聊天话题
	Menu dialogE;// 喝酒用菜单
	Menu dialogF;// 送礼物用菜单
	Menu dialogG;// 接下来去约会
	Menu dialogH;// 约会
	Menu bottomPanel;

	static byte[] stageBytes = new byte[2];
	static byte dialogStep = 2;
	boolean paused2;

	int chapter;
	int tick;
	int gameMode2;
	int cupCount;
	int cupTotal;
	int[] scores;
	int[] playerScores;
	int lives;
	boolean cardMode;
	int animTick2;
	int actionId;
	boolean chapter6Unlocked;
	boolean chapter8Unlocked;
	int levelId;
	boolean hasWorked;
	int counter;
	boolean toggled;
	int choice;
	long startTime;
	boolean actionPending;
	boolean dateFlag;
	boolean finished;
	boolean advanceFlag;
	boolean cancelFlag;
	byte shopType;
	boolean confirmPending;

	public static Screen gameScreen;

	int exitFlag;

	boolean hasRole;
	Command okCommand;
	Command backCommand;

	static Player player2;

	static byte difficultyLevel = 2;

	static Image[][] tileImages = new Image[tileCount][1];
	static int animTick;

	TextField nameField;
	String roleName;
	String currentLabel;
	Menu mainMenu;
	static Menu menuB;
	Menu menuC;
	public SoundPlayer bustActor;
	public SoundPlayer actorB;
	public SoundPlayer actorC;

	public void handleEvent(Object source, int status, int index) {
		// This is a separate if rather than part of the else-if chain, so the chain below is still
		// tested after mainMenu handles the event.
		if ((Menu) source == mainMenu) {
			onDialogAction(index);
		}

		if ((Menu) source == menuB) {
			openScreen(index);
		} else if ((Menu) source == menuC) {
			showRoleSelect();
		} else if ((Menu) source == bottomPanel) {
			switch (index) {
			case 0:
				menuC = null;
				// Role-screen images are released before startGame so gc can reclaim them first.
				mPngImage = null;
				menu = null;
				headImage2 = null;
				avatarImage = null;
				avatarSmall = null;
				faceImage = null;
				System.gc();
				startGame(hasRole);
				state = 99;
				break;

			case 1:
				// After deleting, the role list is rebuilt so the removed name no longer appears.
				deleteRole(roleName);
				bottomPanel = null;
				loadCharacterMenu();
				state = 38;
				break;

			default:
				break;
			}
		} else if ((Menu) source == dialogA2) {
			loadAssets(dialogA2.getSelectedIndex());
		} else if ((Menu) source == dialogB) {
			onMenuAction(dialogB.getSelectedIndex());
		} else if ((Menu) source == activeDialog) {
			openMenu(activeDialog.getSelectedIndex());
		} else if ((Menu) source == dialogD) {
			startTalk(dialogD.getSelectedIndex());
		} else if ((Menu) source == dialogE) {
			startDrinking(dialogE.getSelectedIndex());
		} else if ((Menu) source == dialogF) {
			respondToDate(dialogF.getSelectedIndex());
		} else if ((Menu) source == dialogG) {
			loadSceneImages(dialogG.getSelectedIndex());
		} else if ((Menu) source == dialogH) {
			checkEntry(dialogH.getSelectedIndex());
		} else if ((Menu) source == dialogC) {
			buyItem(dialogC.getSelectedIndex());
		}
	}

	/**
	 * The key is shopType*10 + action, e.g. shopType 2 with action 3 gives 23, which is 芝华士 for
	 * 100. This only stays unambiguous while action is below 10. Keys with no case do nothing, and
	 * when hasEnoughMoney fails no stat or money changes.
	 */
	private void buyItem(int action) {
		String buy = "购买";
		String du = "现金";
		String jz = "增加";
		String jianm = "减少";
		String liliang = "体力";
		String meili = "魅力";
		String xinqin = "心情";
		String sub1 = "1";
		String sub2 = "2";
		String sub3 = "3";
		String sub5 = "5";
		String sub10 = "10";
		String sub20 = "20";
		String sub30 = "30";
		String sub50 = "50";
		String sub60 = "60";
		String sub100 = "100";
		String sub150 = "150";
		String sub200 = "200";
		String sub300 = "300";

		// shopType selects the price list, action the item in it
		switch (shopType * 10 + action) {
		// 矿泉水－10元
		case 10:
			if (hasEnoughMoney(10)) {
				addEnergy(5);
				addMoney(-10);
				openDialog(buy + "矿泉水", du + jianm + sub10 + "," + liliang + jz
						+ sub5 + "。", 3);
			}
			break;
		// 啤酒－－20元
		case 20:
		case 11:
			if (hasEnoughMoney(20)) {
				addEnergy(5);
				addMood(1);
				addMoney(-20);
				openDialog(buy + "扎啤", du + jianm + sub20 + "," + liliang + jz
						+ sub5 + "," + xinqin + jz + sub1 + "。", 3);
			}
			break;
		// 汉堡－－30元
		case 12:
		case 21:
			if (hasEnoughMoney(30)) {
				addEnergy(20);
				addMoney(-30);
				openDialog(buy + "汉堡", du + jianm + sub30 + "," + liliang + jz
						+ sub20 + "。", 3);
			}
			break;
		// 威士忌－50元
		case 30:
		case 13:
			if (hasEnoughMoney(50)) {
				addEnergy(10);
				addMood(3);
				addMoney(-50);
				openDialog(buy + "威士忌", du + jianm + sub50 + "," + liliang + jz
						+ sub10 + "," + xinqin + jz + sub3 + "。",
						3);
			}
			break;
		// 芝华士－100元
		case 14:
		case 23:
			if (hasEnoughMoney(100)) {
				addMood(3);
				addCharm(1);
				addMoney(-100);
				openDialog(buy + "芝华士", du + jianm + sub100 + "," + xinqin + jz
						+ sub3 + "," + meili + jz + sub1 + "。", 3);
			}
			break;
		// 比萨－－60元
		case 22:
		case 31:
			if (hasEnoughMoney(60)) {
				addEnergy(50);
				addMoney(-60);
				openDialog(buy + "比萨", du + jianm + sub60 + "," + liliang + jz
						+ sub50 + "。", 3);
			}
			break;
		// 人头马

		case 24:
			if (hasEnoughMoney(150)) {
				addMood(5);
				addCharm(1);
				addMoney(-150);
				openDialog(buy + "人头马", du + jianm + sub150 + "," + xinqin + jz
						+ sub5 + "," + meili + jz + sub1 + "。", 3);
			}
			break;
		// 牛排－－100元

		case 32:
			if (hasEnoughMoney(100)) {
				addEnergy(80);
				addMoney(-100);
				openDialog(buy + "牛排", du + jianm + sub100 + "," + liliang + jz
						+ "80。", 3);
			}
			break;
		// 玛爹利－－200元

		case 33:
			if (hasEnoughMoney(200)) {
				addMood(5);
				addCharm(2);
				addMoney(-200);
				openDialog(buy + "玛爹利", du + jianm + sub200 + "," + xinqin + jz
						+ sub5 + "," + meili + jz + sub2 + "。", 3);
			}
			break;
		// 路易13－－300元

		case 34:
			if (hasEnoughMoney(300)) {
				addMood(8);
				addCharm(3);
				addMoney(-300);
				openDialog(buy + "路易" + 13, du + jianm + sub300 + "," + xinqin
						+ jz + 8 + "," + meili + jz + sub3 + "。", 3);
			}
			break;

		default:
			break;
		}
	}

	private void openMenu(int sel) {
		switch (sel) {
		case 0:
			// advanceFlag is set by startTalk and cancelFlag by startDrinking. Once set, the
			// option only shows a refusal line.
			if (advanceFlag) {
				// actionId must be 1..3 here, since 0 would index girlNames at -1.
				openDialog(girlNames[actionId - 1] + "：", "我们今天聊了很久了！",
						1);
			} else {
				state = 119;// 选择话题
				dialogD = new Menu("请选择话题:", interestTypes, 0, 20, 5, 1, 90);
			}
			break;

		case 1:
			if (cancelFlag) {
				openDialog(girlNames[actionId - 1] + "：", "我们今天喝了很多了！",
						1);
			} else {
				state = 120;// 喝酒
				dialogE = new Menu(null, drinkItemsD, 0, 20, 5, 1, 100);
				dialogE.mode = 1;
				dialogE.prepare();
				dialogE.adjust();
			}
			break;

		case 2:
			state = 121;// 送礼物
			dialogF = new Menu(null, giftItems, 0, 20, 5, 1, 100);
			dialogF.mode = 1;
			dialogF.prepare();
			dialogF.adjust();
			break;

		case 3:
			state = 122;// 接下来去约会
			dialogG = new Menu(null, dateOptions, 0, 40, dateOptions.length, 1,
					100);
			break;

		case 4:
			state = 123;// 选择约会地点
			// The eight bars are shown in 4 rows of 2 columns.
			dialogH = new Menu("请选择约会地点:", barNames, 0, 25, 4, 2, 70);
			dialogH.adjust();
			break;

		default:
			break;
		}
	}

	private void startTalk(int talkType) {
		choice = talkType;
		state = 124;// 讲话中
		startTime = System.currentTimeMillis();
		addEnergy(-2);
		advanceFlag = true;
	}

	private void startDrinking(int drinkIndex) {
		choice = drinkIndex;
		// Drink price is 20 + index*30, e.g. index 0 costs 20 and index 4 costs 140, matching
		// drinkItemsD. Money is only checked here, not deducted, and cancelFlag stays clear when
		// the player cannot pay, so drinking can be tried again.
		if (hasEnoughMoney(20 + drinkIndex * 30)) {
			state = 125;// 喝酒中
			startTime = System.currentTimeMillis();
			cancelFlag = true;
		}
	}

	private void respondToDate(int giftType) {
		choice = giftType;
		switch (actionId) {
		case 1:// 拜金女
			switch (choice) {
			case 0:
			case 2:
			case 3:
				openDialog(girlNames[0] + "：", giftReplies[1], 1);
				if (choice == 3) {
					addStrength(1);
				} else {
					// animTick & 7 is in 0..7, so the point is granted only when it is below 5 +
					// choice: 5 of 8 ticks for choice 0, 7 of 8 for choice 2.
					addStrength((animTick & 7) >= 5 + choice ? 0 : 1);
				}
				addMood(1);
				break;
			case 1:
				openDialog(girlNames[0] + "：", giftReplies[2], 1);
				break;
			case 4:
				openDialog(girlNames[0] + "：", giftReplies[0], 1);
				addStrength(4);
				addMood(2);
				break;
			}
			break;

		case 2:// 格调女
			switch (choice) {
			case 0:
			case 2:
			case 4:
				openDialog(girlNames[1] + "：", giftReplies[1], 1);
				if (choice == 4) {
					addSkill(1);
				} else {
					addSkill((animTick & 7) >= 5 + choice ? 0 : 1);
				}
				addMood(1);
				break;
			case 1:
				openDialog(girlNames[1] + "：", giftReplies[2], 1);
				break;
			case 3:
				openDialog(girlNames[1] + "：", giftReplies[0], 1);
				addSkill(4);
				addMood(2);
				break;
			}
			break;

		case 3:// 温柔女
			switch (choice) {
			case 0:
			case 2:
				openDialog(girlNames[2] + "：", giftReplies[1], 1);
				addCharisma((animTick & 7) >= choice + 5 ? 0 : 1);
				addMood(1);
				break;
			case 1:
				openDialog(girlNames[2] + "：", giftReplies[0], 1);
				addCharisma(4);
				addMood(2);
				break;
			case 4:
			case 3:
				openDialog(girlNames[2] + "：", giftReplies[2], 1);
				break;
			}
			break;
		}
		// Gift price is 50 + choice*50, plus 100 more when bit 4 is set, e.g. choice 3 gives 200
		// and choice 4 gives 50+200+100 = 350, matching giftItems. It is deducted after the
		// switch, whichever reply was shown.
		addMoney(-(50 + choice * 50 + (choice & 4) * 25));
	}

	private void loadSceneImages(int menuItem) {
		switch (menuItem) {
		case 0:
			state = 108;
			// All three mini-games go to state 108 with pendingState 50. gameMode2 1..3 tells them
			// apart, and the images loaded here must match that mode.
			pendingState = 50;

			backgroundImage = resourceLoader.loadImage("/bg.png");
			// cup.png is cut into 56x62 frames.
			cupFrames = splitSprites(
					resourceLoader.loadImage("/cup.png"), 56, 62);
			frameImage = resourceLoader.loadImage("/stop.png");
			pointImage = resourceLoader.loadImage("/point.png");
			fiveImage = resourceLoader.loadImage("/5.png");
			gameMode2 = 1;
			actionPending = true;
			break;
		case 1:
			state = 108;
			pendingState = 50;

			backgroundImage = resourceLoader.loadImage("/bg.png");
			jImage = resourceLoader.loadImage("/j.png");
			cardFrames = splitSprites(
					resourceLoader.loadImage("/card.png"), 21, 26);
			cardImage2 = resourceLoader.loadImage("/card2.png");
			gameMode2 = 2;
			actionPending = true;
			break;
		case 2:
			state = 108;
			pendingState = 50;

			chipIcon = resourceLoader.loadImage("/fb.png");
			dImage = resourceLoader.loadImage("/d.png");
			bottleImage1 = resourceLoader.loadImage("/b1.png");
			barImage3 = resourceLoader.loadImage("/b2.png");
			bottleImage3 = resourceLoader.loadImage("/b3.png");
			bottleImage4 = resourceLoader.loadImage("/b4.png");
			scores = new int[3];
			playerScores = new int[3];
			cardMode = true;
			cupCount = 0;
			cupTotal = 0;
			gameMode2 = 3;
			animTick2 = 0;
			// The third game starts with 3 lives and zeroed score arrays of length 3.
			lives = 3;
			actionPending = true;
			break;
		default:
			break;
		}
	}

	static final String[] dateOptions = { dateMenuItems[1], dateNamesB[1],
			dateNamesC[1], };

	private void changeStage(int stageIndex) {
		// The current stage is stopped and its images freed before gc, so memory is released
		// before the next stage is loaded.
		getMenu(levelId).stop();
		clearCache();
		clearImages();
		System.gc();
		addEnergy(-5);
		hasWorked = false;
		finished = false;
		dateFlag = false;
		// This test runs after the 5 energy is spent, so entering with 14 energy already triggers
		// the mood and charm penalty.
		if (player2.energy < 10 || player2.money < 10L) {
			addMood(-2);
			addCharm(-1);
		}
		showScene("/" + stageIndex + ".s");
		getMenu(stageIndex).start(true);
		chapter = stageIndex;
	}

	private void checkEntry(int venueIndex) {
		confirmPending = true;
		boolean noDrinking = false;
		switch (venueIndex) {
		case 0:
			noDrinking = true;
			break;

		case 1:
		case 2:
			if (hasEnoughMoney(40)) {
				// Each girl refuses certain bars: actionId 2 refuses venues 1 and 2, 3 refuses 3,
				// and 1 refuses 4 and 6. The refusal only shows when the fee could have been paid.
				if (actionId != 2) {
					// Stage index is venueIndex + 1, so venues 0..7 map to stage files /1.s
					// through /8.s. The fee is taken after the stage has switched.
					changeStage(venueIndex + 1);
					addMoney(-40);
					return;
				}
				noDrinking = true;
			}
			break;
		case 3:
			if (hasEnoughMoney(60)) {
				if (actionId != 3) {
					changeStage(venueIndex + 1);
					addMoney(-60);
					return;
				}
				noDrinking = true;
			}
			break;
		case 4:
			if (hasEnoughMoney(200)) {
				if (actionId != 1) {
					changeStage(venueIndex + 1);
					addMoney(-200);
					return;
				}
				noDrinking = true;
			}
			break;
		case 5:
			if (chapter6Unlocked) {
				changeStage(venueIndex + 1);
			} else {
				openDialog("对不起!", "您还不是藏库吧会员!", 2);
				confirmPending = false;
			}
			break;
		case 6:
			if (hasEnoughMoney(400)) {
				if (actionId != 1) {
					changeStage(venueIndex + 1);
					addMoney(-400);
					return;
				}
				noDrinking = true;
			}
			break;
		case 7:
			if (chapter8Unlocked) {
				changeStage(venueIndex + 1);
			} else {
				openDialog("对不起!", "您还不是佛头吧会员!", 2);
				confirmPending = false;
			}
			break;
		}
		// Venues 5 and 7 never set noDrinking, and they show their own membership message instead.
		// confirmPending is cleared so no entry stays pending after a refusal.
		if (venueIndex != 5 && venueIndex != 7 && noDrinking) {
			confirmPending = false;
			openDialog(girlNames[actionId - 1] + ":", "我不想去那个酒吧!", 2);
		}
	}

	private void openScreen(int menuAction) {
		switch (menuAction) {
		case 0:
			state = 115;
			effectImage2 = resourceLoader.loadImage("/g1.png");
			effectImageB = resourceLoader.loadImage("/g2.png");
			effectImageC = resourceLoader.loadImage("/g3.png");
			break;

		case 1:
			state = 14;
			break;
		case 2:
			gameScreen = new Screen(MainMidlet.display);
			gameScreen.open(9);
			break;

		default:
			break;
		}

	}

	private void onDialogAction(int dialogAction) {
		switch (dialogAction) {
		case 0:
			mainMenu = null;
			if (backgroundImage2 != null) {
				state = 105;
				break;
			}
			state = 11;
			break;

		case 1:
			exitFlag = 1;
			saveGame();
			mainMenu = null;
			break;

		// cycles dialogStep through 0..3 and updates the current sound
		case 2:
			// dialogStep cycles 1, 2, 3, 0. Step 0 stops the sound, 1 starts it, and 2 and 3 only
			// refresh it. keyCode 105 routes this to bustActor instead of the stage sound.
			dialogStep++;
			if (dialogStep > 3) {
				dialogStep = 0;
				if (keyCode == 105) {
					bustActor.stop();
				} else {
					getMenu(levelId).stop();
				}
			} else if (dialogStep == 1) {
				if (keyCode == 105) {
					bustActor.start(true);
				} else {
					getMenu(levelId).start(true);
				}
			} else if (keyCode == 105) {
				bustActor.refresh();
			} else {
				getMenu(levelId).refresh();
			}
			// stageBytes[0] holds the sound setting, so it has to be updated before the menu text
			// is redrawn.
			stageBytes[0] = dialogStep;
			updateMenuText();
			break;

		case 3:
			saveGame();
			resetGame();
			break;

		default:
			break;
		}
	}

	// 显示角色选择表单
	private void showRoleSelect() {
		// Entry 0 of the role list creates a new role. Every other entry is a saved role whose
		// name is the second space-separated segment of its label.
		if (menuC.getSelectedIndex() == 0) {
			Form form = new Form("新建角色");
			// Player names are limited to 10 characters.
			nameField = new TextField("输入玩家名字：", "", 10, TextField.ANY);
			form.append(nameField);
			form.addCommand(okCommand);
			form.addCommand(backCommand);
			form.setCommandListener(this);
			MainMidlet.display.setCurrent(form);
		} else {
			currentLabel = menuC.items[menuC.getSelectedIndex()];
			roleName = getSegment(currentLabel, 1, " ");// 当前角色名字：
			// A role counts as existing when a record store named "ROLE" plus the name is present.
			hasRole = hasRecordStore("ROLE" + roleName);
			String[] labels = new String[roleMenuItems.length];
			for (int i = 0; i < roleMenuItems.length; i++) {
				labels[i] = roleMenuItems[i];
			}
			bottomPanel = new Menu(null, labels, 22, 12, roleMenuItems.length,
					1, 52);
			bottomPanel.mode = 1;
			bottomPanel.prepare();
			bottomPanel.reset();
			bottomPanel.setActive(true);
			state = 39;
		}
	}
}
