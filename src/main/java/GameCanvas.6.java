import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameCanvas extends GameCanvas2 implements Runnable, Listener,
		CommandListener {
	static final String mainMenuItems[] = { "开始游戏", "声音:    ", "游戏帮助", "关于游戏",
			"退出游戏" }, levelNames[] = { "关", "低", "中", "高" }, barNames[] = {
			"云胜小店", "男孩女孩", "哈瓦那", "兰桂坊", "简单日子", "藏库", "爱尔兰", "佛头" };
	static final String girlNames[] = { "拜金女", "格调女", "温柔女" },
			chatReplies[] = { "和你聊天真开心！", "我同意你的观点！", "你的话题我不太感兴趣！" },
			drinkReplies[] = { "我好喜欢喝这种酒！", "这酒不错！", "这种酒不适合我！" };
	byte lastState;
	byte stateTimer;
	final byte fixedState;
	static final Font smallFont = Font.getFont(0, 1, 8);
	public static int screenWidth2;
	public static int screenHeight2;
	static String strWLen = " ";
	static Image mpic;
	static Image titleImage;
	static Image backdrop;
	static Image mpicball;
	static Image nullImg;
	static Image mPngImage;
	static Image img3;
	static Image headImage2;
	static Image headImage;
	static Image headImage3[];
	static Image icons;
	static Image icons1;
	static Image icons2;
	Menu menu;
	Menu nowMenu;
	static byte msgState[] = new byte[2];
	boolean showIntro;
	int place;
	int event;
	int coreAttr[];
	int stage;
	int iWorkOffer;
	long workStartTime;
	int starter;
	long startTime;
	public int loadTotal;
	static Player2 player2;
	static byte lastDifficulty = 2;
	static int timeLen;
	static Image imageTable[][] = new Image[GameCanvas.imageGroupCount][1];
	static int cycleCount;
	private static int lineIndex;
	public Actor actor;

	/** 喝酒效果 */
	private void paintDrinkScene(Graphics g) {
		long mTime = System.currentTimeMillis() - startTime;
		if (mTime < 3500) {
			paintDialog_(g, 0, 40, 176, 50);
			drawString(g, "一起喝酒！", 30, 50, 0, 0xFF0000);
			for (int i = 0; i < mTime >> 9; i++)
				drawString(g, "。", 30 + (i << 3), 70, 0, 0xFF0000);
		} else {
			// Every call after the 3500 ms mark runs these effects again, so the scene has to be
			// left after the first such call. The stage picks the girl and starter picks the
			// drink.
			switch (stage) {
			case 1:
				switch (starter) {
				case 0:
				case 2:
				case 3:
					changeMsg(girlNames[0] + "：", drinkReplies[1], 1);
					if (starter == 3)
						addSkill(1);
					else
						addSkill((cycleCount & (7 - (starter << 1))) < (5 - starter) ? 1
								: 0);
					addAttrC(1);
					break;
				case 1:
					changeMsg(girlNames[0] + "：", drinkReplies[2], 1);
					addAttrC(-2);
					break;
				case 4:
					changeMsg(girlNames[0] + "：", drinkReplies[0], 1);
					addSkill(3);
					addAttrC(1);
					break;
				}
				break;
			case 2:
				switch (starter) {
				case 0:
				case 2:
				case 4:
					changeMsg(girlNames[1] + "：", drinkReplies[1], 1);
					if (starter == 4)
						addAttr(1);
					else
						addAttr((cycleCount & (7 - (starter << 1))) < (5 - starter) ? 1
								: 0);
					addAttrC(1);
					break;
				case 1:
					changeMsg(girlNames[1] + "：", drinkReplies[2], 1);
					addAttrC(-2);
					break;
				case 3:
					changeMsg(girlNames[1] + "：", drinkReplies[0], 1);
					addAttr(3);
					addAttrC(1);
					break;
				}
				break;
			case 3:
				switch (starter) {
				case 0:
				case 2:
					changeMsg(girlNames[2] + "：", drinkReplies[1], 1);
					addAttr2((cycleCount & (7 - (starter << 1))) < (5 - starter) ? 1
							: 0);
					addAttrC(1);
					break;
				case 1:
					changeMsg(girlNames[2] + "：", drinkReplies[0], 1);
					addAttr2(3);
					addAttrC(1);
					break;
				case 3:
				case 4:
					changeMsg(girlNames[2] + "：", drinkReplies[2], 1);
					addAttrC(-2);
					break;
				}
				break;
			}
			// Every starter costs money, even a drink the girl dislikes. Starter 0 costs 20 and
			// starter 4 costs 20 + 4*30 = 140.
			addMoney(-(20 + starter * 30));
		}
	}

	/** 聊天效果 */
	private void paintChatScene(Graphics g) {
		// Same timing as the drink scene, but a chat never changes money.
		long mTime = System.currentTimeMillis() - startTime;
		if (mTime < 3500) {
			paintDialog_(g, 0, 40, 176, 50);
			drawString(g, "聊天中!", 30, 50, 0, 0xFF0000);
			for (int i = 0; i < mTime >> 9; i++)
				drawString(g, "。", 30 + (i << 3), 65, 0, 0xFF0000);
		} else {
			switch (stage) {
			case 1:
				switch (starter) {
				case 0:
				case 2:
				case 4:
					addSkill(1);
					changeMsg(girlNames[0] + "：", chatReplies[1], 1);
					addAttrC(1);
					break;
				case 1:
					changeMsg(girlNames[0] + "：", chatReplies[0], 1);
					addSkill(2);
					addAttrC(1);
					break;
				case 3:
					changeMsg(girlNames[0] + "：", chatReplies[2], 1);
					addSkill(-1);
					addAttrC(-2);
					break;
				}
				break;
			case 2:
				switch (starter) {
				case 0:
				case 3:
				case 4:
					addAttr(1);
					changeMsg(girlNames[1] + "：", chatReplies[1], 1);
					addAttrC(1);
					break;
				case 1:
					changeMsg(girlNames[1] + "：", chatReplies[2], 1);
					addAttr(-1);
					addAttrC(-2);
					break;
				case 2:
					changeMsg(girlNames[1] + "：", chatReplies[0], 1);
					addAttrC(1);
					addAttr(2);
					break;
				}
				break;
			case 3:
				switch (starter) {
				case 0:
				case 1:
				case 4:
					addAttr2(1);
					changeMsg(girlNames[2] + "：", chatReplies[1], 1);
					addAttrC(1);
					break;
				case 2:
					changeMsg(girlNames[2] + "：", chatReplies[2], 1);
					addAttr2(-1);
					addAttrC(-2);
					break;
				case 3:
					changeMsg(girlNames[2] + "：", chatReplies[0], 1);
					addAttr2(2);
					addAttrC(1);
					break;
				}
				break;
			}
		}
	}

	private void paintDialog(Graphics g) {
		if (nowMenu != null) {
			g.setFont(smallFont);
			nowMenu.paint(g);
		}
	}

	/** 女孩子好感度 */
	private void paintAffinity(Graphics g) {
		g.setColor(0xFFFFFF);
		g.fillRect(0, 0, 176, 204);
		if (player2.girl_0) {
			g.drawImage(icons, 5, 10, 0);
			drawString(g, girlNames[0], 5, 45, 0, 0xF900F7);
			drawString(g, "好感度:", 55, 20, 0, 0xFF0000);
			drawString(g, "" + player2.mCharVal, 120, 20, 0, 0xFF0000);
			g.setColor(0xFF0000);
			// The bar width is the raw affinity value. The frame is 101 px wide from x=54, so a
			// value of 100 fills it and a larger value draws past its right edge.
			g.fillRect(55, 45, player2.mCharVal, 10);
			g.setColor(0);
			g.drawRect(54, 44, 101, 11);
		}
		if (player2.girl_1) {
			g.drawImage(icons1, 5, 75, 0);
			drawString(g, girlNames[1], 5, 110, 0, 0xF900F7);
			drawString(g, "好感度:", 55, 85, 0, 0xFF0000);
			drawString(g, "" + player2.mMsgVal, 120, 85, 0, 0xFF0000);
			g.setColor(0xFF0000);
			g.fillRect(55, 110, player2.mMsgVal, 10);
			g.setColor(0);
			g.drawRect(54, 109, 101, 11);
		}
		if (player2.girl_2) {
			g.drawImage(icons2, 5, 140, 0);
			drawString(g, girlNames[2], 5, 175, 0, 0xF900F7);
			drawString(g, "好感度:", 55, 150, 0, 0xFF0000);
			drawString(g, "" + player2.mMaxVal, 120, 150, 0, 0xFF0000);
			g.setColor(0xFF0000);
			g.fillRect(55, 175, player2.mMaxVal, 10);
			g.setColor(0);
			g.drawRect(54, 174, 101, 11);
		}
		// This shows only when none of the three girls has been met.
		if (!player2.girl_0 && !player2.girl_1 && !player2.girl_2)
			drawString(g, "还没有认识女孩子!", 15, 100, 0, 0xFF0000);
	}

	/** 打工提示 */
	private void paintWorkOffer(Graphics g) {
		paintDialog_(g, 0, 70, 176, 55);
		switch (iWorkOffer) {
		case 1:
			drawString(g, "实习领班想做吗?", 40, 80, 0, 0xFF0000);
			break;
		case 2:
			drawString(g, "推销啤酒会做吗?", 40, 80, 0, 0xFF0000);
			break;
		case 3:
			drawString(g, "厨房要人洗杯子!", 40, 80, 0, 0xFF0000);
			break;
		case 4:
			drawString(g, "我们需要搬运工!", 40, 80, 0, 0xFF0000);
			break;
		case 5:
			drawString(g, "门口需要保安!", 40, 80, 0, 0xFF0000);
			break;
		case 6:
			drawString(g, "临时服务员做吗?", 40, 80, 0, 0xFF0000);
			break;
		}
		drawString(g, "5键确认,左软键返回", 35, 100, 0, 0xFF0000);
		g.drawImage(img3, 5, 75, 0);
	}

	/** 打工效果 */
	private void paintWorkResult(Graphics g) {
		paintDialog_(g, 0, 70, 176, 55);
		long curTime = System.currentTimeMillis();
		if (curTime - workStartTime < 3500) {
			drawString(g, "工作中!", 30, 80, 0, 0xFF0000);
			for (int i = 0; i < (curTime - workStartTime) >> 9; i++)
				drawString(g, "。", 30 + (i << 3), 98, 0, 0xFF0000);
		} else {
			switch (iWorkOffer) {
			case 1:
				drawString(g, "在酒吧做实习领班,消耗", 5, 80, 0, 0xFF0000);
				// The cash shown goes through scaleByBonus. The stamina figures are fixed text
				// only.
				drawString(g, "体力20点,得到现金" + scaleByBonus(120) + "元!", 5, 100, 0, 0xFF0000);
				break;
			case 2:
				drawString(g, "在酒吧推销啤酒,消耗体", 5, 80, 0, 0xFF0000);
				drawString(g, "力30点,得到现金" + scaleByBonus(100) + "元!", 5, 100, 0, 0xFF0000);
				break;
			case 3:
				drawString(g, "在酒吧洗杯子,消耗体力", 5, 80, 0, 0xFF0000);
				drawString(g, "25点,得到现金" + scaleByBonus(60) + "元!", 5, 100, 0, 0xFF0000);
				break;
			case 4:
				drawString(g, "在酒吧做搬运工,消耗体", 5, 80, 0, 0xFF0000);
				drawString(g, "力30点,得到现金" + scaleByBonus(80) + "元!", 5, 100, 0, 0xFF0000);
				break;
			case 5:
				drawString(g, "在酒吧做保安,消耗体力", 5, 80, 0, 0xFF0000);
				drawString(g, "25点,得到现金" + scaleByBonus(80) + "元!", 5, 100, 0, 0xFF0000);
				break;
			case 6:
				drawString(g, "在酒吧做服务员,消耗体", 5, 80, 0, 0xFF0000);
				drawString(g, "力15点,得到现金" + scaleByBonus(80) + "元!", 5, 100, 0, 0xFF0000);
				break;
			}
		}
	}

	/** 场所提示 */
	private void paintVenueInfo(Graphics g) {
		paintDialog_(g, 0, 70, 176, 50);
		// Fees are indexed by place - 2, so place 2 shows "20". Place 1 has no fee line, and place
		// must not be above 8 or barNames runs out.
		String strMoney[] = new String[] { "20", "20", "30", "100", "3000",
				"200", "8000" };
		switch (place) {
		case 2:
		case 3:
		case 4:
		case 5:
		case 7:
			drawString(g, barNames[place - 1] + "门票" + strMoney[place - 2]
					+ "元!", 10, 75, 0, 0xFF0000);
			break;
		case 6:
		case 8:
			drawString(g, barNames[place - 1] + "入会费" + strMoney[place - 2]
					+ "元!", 10, 75, 0, 0xFF0000);
			break;
		}
		drawString(g, "5键确认,左软键返回", 10, 95, 0, 0xFF0000);
	}

	/** 开场画面 */
	private void paintSplash(Graphics g) {
		g.setColor(255, 255, 255);
		g.fillRect(0, 0, screenWidth2, screenHeight2);
		if (mpic != null)
			g.drawImage(mpic, screenWidth2 - mpic.getWidth() >> 1,
					screenHeight2 - mpic.getHeight() >> 1,
					Graphics.TOP | Graphics.LEFT);
	}

	/** 主菜单动画 */
	private void paintMainMenu(Graphics g) {
		// The odd and even cycles swap between two background images. Each image is drawn in four
		// quadrants using mirror and rotation transforms to fill the screen.
		if ((cycleCount & 1) == 0) {
			g.drawImage(nullImg, 0, 0, 0);
			drawSprite(g, nullImg, nullImg.getWidth(), nullImg.getHeight(),
					GameCanvas2.TRANS_ROT180);
			drawSprite(g, nullImg, nullImg.getWidth(), 0, GameCanvas2.TRANS_MIRROR);
			drawSprite(g, nullImg, 0, nullImg.getHeight(), GameCanvas2.TRANS_MIRROR_ROT180);
		} else {
			g.drawImage(mPngImage, 0, 0, 0);
			drawSprite(g, mPngImage, mPngImage.getWidth(), mPngImage
					.getHeight(), GameCanvas2.TRANS_ROT180);
			drawSprite(g, mPngImage, mPngImage.getWidth(), 0, GameCanvas2.TRANS_MIRROR);
			drawSprite(g, mPngImage, 0, mPngImage.getHeight(), GameCanvas2.TRANS_MIRROR_ROT180);
		}
		g.drawImage(titleImage, screenWidth2 - titleImage.getWidth() >> 1,
				14, Graphics.TOP | Graphics.LEFT);
		// On even cycles only, the head image flashes at 20 px right of the title's left edge.
		if ((cycleCount & 1) == 0)
			g.drawImage(headImage2, (screenWidth2 - titleImage.getWidth() >> 1)
					+ 20, 61, Graphics.TOP | Graphics.LEFT);
		g.drawImage(headImage, screenWidth2 - headImage.getWidth() >> 1, 157,
				Graphics.TOP | Graphics.LEFT);
		drawString(g, mainMenuItems[menu.getSelected()],
				(screenWidth2 - stringWidth(mainMenuItems[menu.getSelected()],
						smallFont)) / 2, 164, 0, 0xFFFFFF);
		// For the sound entry, the level name from msgState[0] sits 40 px right of the centred
		// label. The value must stay in 0..3.
		if (menu.getSelected() == 1)
			drawString(g, levelNames[msgState[0]], (screenWidth2 - stringWidth(
					mainMenuItems[menu.getSelected()], smallFont)) / 2 + 40,
					164, 0, 0xFFFFFF);
	}

	/** 加载画面 */
	private void paintLoading(Graphics g) {
		g.setColor(0);
		g.fillRect(0, 0, screenWidth2, screenHeight2);
		// 	顯示 加載中...
		g.setColor(0xffffff);
		g.drawString("加载中...", 5, 5, Graphics.TOP | Graphics.LEFT);
		if (showIntro) {
			g.setColor(0xFF0000);
			drawString(g, "从现在开始进入三里", 15, 40, 0xFFFFFF, 0xFF0000);
			drawString(g, "屯－－这个金钱，美", 15, 65, 0xFFFFFF, 0xFF0000);
			drawString(g, "酒，靓女的大本营！", 15, 90, 0xFFFFFF, 0xFF0000);
			g.drawImage(player2.hudIconC[1], 35, 130, 0);
			g.drawImage(player2.hudIcons[3], 35, 147, 0);
		} else if (loadTotal > 2) {
			// Place must be between 1 and 8 here, because it indexes barNames directly.
			drawString(g, barNames[place - 1], 70, 40, 0xFFFFFF, 0xFF0000);
			switch (place) {
			case 1:
				drawString(g, "完全免费的酒吧", 35, 75, 0xFFFFFF, 0xFF0000);
				break;
			case 2:
				drawString(g, "来自拉斯维加斯的脱衣", 10, 75, 0xFFFFFF,
						0xFF0000);
				drawString(g, "舞娘撩动起夜的欲望！", 10, 95, 0xFFFFFF, 0xFF0000);
				break;
			case 3:
				drawString(g, "大规模的纯拉美风", 20, 75, 0xFFFFFF, 0xFF0000);
				drawString(g, "格的咖啡酒吧餐厅！", 20, 95, 0xFFFFFF, 0xFF0000);
				break;
			case 4:
				drawString(g, "每天都有精彩的原创乐", 10, 75, 0xFFFFFF, 0xFF0000);
				drawString(g, "队演出，是火焰、是激", 10, 95, 0xFFFFFF, 0xFF0000);
				drawString(g, "情、是欢乐、是魅力！", 10, 115, 0xFFFFFF, 0xFF0000);
				break;
			case 5:
				drawString(g, "这里只有两个永恒的", 15, 75, 0xFFFFFF, 0xFF0000);
				drawString(g, "主题--美酒与足球！", 15, 95, 0xFFFFFF, 0xFF0000);
				break;
			case 6:
				drawString(g, "新时期的“四大名旦”、", 5, 75, 0xFFFFFF, 0xFF0000);
				drawString(g, "“四大须生”轮流演出。", 5, 95, 0xFFFFFF, 0xFF0000);
				break;
			case 7:
				drawString(g, "用老电影让你穿梭", 25, 75, 0xFFFFFF, 0xFF0000);
				drawString(g, "于时空隧道，一个", 25, 95, 0xFFFFFF, 0xFF0000);
				drawString(g, "寻找回来的世界。", 25, 115, 0xFFFFFF, 0xFF0000);
				break;
			case 8:
				drawString(g, "人间的神秘境界，", 30, 75, 0xFFFFFF, 0xFF0000);
				drawString(g, "这里的人们年轻，", 30, 95, 0xFFFFFF, 0xFF0000);
				drawString(g, "性感，张扬……", 30, 115, 0xFFFFFF, 0xFF0000);
				break;
			}
		}
		// With no load total there is nothing to count, so the method returns before the
		// percentage division and before the repaint.
		if (0 >= loadTotal) {
			return;
		}
		g.setColor(0);
		if (loadTotal > 2) {
			g.setColor(0xffffff);
			// Progress is lineIndex as a share of loadTotal. For example, 3 of 12 shows 25%.
			g.drawString((lineIndex * 100 / loadTotal) + "%", 85, 150, 0);
		}
		// This asks for the next frame so the loading screen keeps updating while loading runs.
		repaint();
	}
}
