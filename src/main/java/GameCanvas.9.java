import java.util.Random;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Paints the dice, card and dart games. pendingState picks the phase: 50 intro, 51 digit board, 52
 * choice, 53 drawRollResult, 54 result and 55 message. The darts use 56 and 57 to aim and 58 for
 * the outcome.
 */
public class GameCanvas extends GameCanvas2 implements Runnable, GameConstants, CommandListener {
    /**
     * Index 0 is shown on a win and 1 on a loss, as chosen by lastDirection.
     */
    static final String[] resultTexts={"你赢了!","你输了!"};
    static final String[] girlNames={"拜金女","格调女","温柔女"};
    static final String[] complimentReplies={"你真的好厉害啊！","看来你今天运气不好！"};
    static byte state;
    byte pendingState;
    public static int screenWidth2,screenHeight2;
    static String separator=" ";
    static Random random = new Random();
    static Image cursorImage,boardImage,frameImage,pointImage,fiveImage;
    static Image[] diceImages,cardFrames;
    static Image cardImage2;
    static Image[] animFrames;
    static Image chipIcon,aimImage,bottleImage1,barImage3,bottleImage3,bottleImage4;
    int betCount;
    static int cursor;
    int[] choices;
    int lastDirection;
    int lastLane;
    int cupCount;
    int cupTotal;
    int[] scores;
    int[] playerScores;
    int lives;
    boolean cardMode;
    int animTick2;
    int diffResult;
    int actionId;
    boolean flagR;
    boolean actionPending;
    byte subState;
    static Player2 player2;
    static int cameraY;
    static Image[][] tileImages=new Image[TILE_TYPE_COUNT][1];
    int[] diceValues;
    int digitIndex;
    long phaseStart;
    public Actor dialogB2;

    private void paintPrompt(Graphics graphics) {
        switch(pendingState){
            case 50:{
                drawFrame(graphics, 10,20,156,50);
                drawOutlinedString(graphics,"猜骰子大小,5键确认",15,35,0,16711680);
            } return;
            case 51:{
                // Centres the board on screen; the five slots after it are 15 pixels apart.
                int x=(screenWidth2-boardImage.getWidth())>>1;
                int y=(screenHeight2-boardImage.getHeight())>>1;
                graphics.drawImage(boardImage,x,y,0);
                for(int i=0;i<5;i++){
                    graphics.setColor(105,0,140);
                    graphics.fillRect(x+9+15*i,y+12,14,22);
                    graphics.setColor(0);
                    graphics.drawRect(x+9+15*i,y+12,14,22);
                }
                for(int i=0;i<5;i++){
                    // Each diceValues entry indexes diceImages. The slot at digitIndex gets one
                    // cursor above the board and a second one drawn below it.
                    graphics.drawImage(diceImages[diceValues[i]],x+13+15*i,y+19,0);
                    if(i==digitIndex){
                        graphics.drawImage(cursorImage,x+8+15*i,y-2-cursorImage.getHeight(),0);
                        drawSprite(graphics,cursorImage,x+8+15*i, y+2+boardImage.getHeight(), GameCanvas2.stateMenu);
                    }
                }
            } return;
            case 52:{
                drawFrame(graphics,20,70,135,60);
                drawOutlinedString(graphics,"请选择:",70,78,0,16711680);
                drawOutlinedString(graphics,"大",60,100,0,16711680);
                drawOutlinedString(graphics,"小",120,100,0,16711680);
                // cursor 1 puts the marker left of "大" at x 60, and cursor 2 puts it left of "小"
                // at x 120.
                graphics.drawImage(fiveImage,60*cursor-fiveImage.getWidth()-5,95,0);
            } return;
            case 53:{
                drawRollResult(graphics);
            } return;
            case 54:{
                if(actionPending) paintBetInfo(graphics);
                else{
                    drawFrame(graphics,0,100,176,40);
                    drawOutlinedString(graphics,"任意键继续,左软键退出",5,112
                            ,0,16711680);
                }
                // lastDirection 0 picks the win text and 1 the loss text.
                drawOutlinedString(graphics,resultTexts[lastDirection],125,176
                        ,16776960,16711680);
                for(int i=0,x,y=70;i<3;i++){
                    x=35*(i+1);
                    graphics.drawImage(frameImage,x,y,0);
                    // choices[i] of 0 to 5 draws 1 to 6 pips on the die frame at x 35, 70 or 105.
                    switch(choices[i]){
                        case 0:graphics.drawImage(pointImage,x+9,y+9,0); break;
                        case 1:
                            graphics.drawImage(pointImage,x+9,y+5,0);
                            graphics.drawImage(pointImage,x+9,y+14,0); break;
                        case 2:
                            graphics.drawImage(pointImage,x+9,y+9,0);
                            graphics.drawImage(pointImage,x+4,y+4,0);
                            graphics.drawImage(pointImage,x+14,y+14,0); break;
                        case 3:
                            graphics.drawImage(pointImage,x+4,y+4,0);
                            graphics.drawImage(pointImage,x+14,y+14,0);
                            graphics.drawImage(pointImage,x+4,y+14,0);
                            graphics.drawImage(pointImage,x+14,y+4,0); break;
                        case 4:
                            graphics.drawImage(pointImage,x+9,y+9,0);
                            graphics.drawImage(pointImage,x+4,y+4,0);
                            graphics.drawImage(pointImage,x+14,y+14,0);
                            graphics.drawImage(pointImage,x+4,y+14,0);
                            graphics.drawImage(pointImage,x+14,y+4,0); break;
                        case 5:
                            graphics.drawImage(pointImage,x+4,y+3,0);
                            graphics.drawImage(pointImage,x+14,y+3,0);
                            graphics.drawImage(pointImage,x+4,y+9,0);
                            graphics.drawImage(pointImage,x+14,y+9,0);
                            graphics.drawImage(pointImage,x+4,y+15,0);
                            graphics.drawImage(pointImage,x+14,y+15,0); break;
                    }
                }
            } return;
            case 55:
                drawFrame(graphics, 10, 70, 156, 30);
                if(player2.money <= 0) drawOutlinedString(graphics, "去赚点钱再来找我!", 20, 75,
                        0,16711680);
                else if(betCount==0)drawOutlinedString(graphics,"请下赌注!", 50, 75,
                        0,16711680);
                else drawOutlinedString(graphics,"你没有那么多现金!", 20, 75,
                        0,16711680);
                // This paint also advances the flow. After the message has shown for more than one
                // second since phaseStart, it goes back to pendingState 51. With no money left it
                // first sets state 11 and releases images.
                if(System.currentTimeMillis()-phaseStart>1000){
                    if(player2.money<=0){
                        state=11;
                        releaseImages();
                    }
                    pendingState=51;
                }
                return;
            default:return;
        }
    }

    private void paintDetail(Graphics graphics) {
        int cellWidth,cellHeight,cellStartX,cellStartY;
        switch(pendingState){
            case 50:
                drawFrame(graphics,5,20,166,130);
                drawOutlinedString(graphics,"六张牌有四张黑桃",25,35,0,16711680);
                drawOutlinedString(graphics,"两张红桃, 如果你能",25,55,0,16711680);
                if(actionPending){
                    drawOutlinedString(graphics,"翻开红桃, 就算你赢!",25,75,0,16711680);
                }else{
                    drawOutlinedString(graphics,"翻开红桃, 我赔你3",25,75,0,16711680);
                    drawOutlinedString(graphics,"倍赌资!",25,95,0,16711680);
                }
                drawOutlinedString(graphics,"5键确认,左软键返回",20,120,0,16711680);
                return;
            case 51:{
                int x=(screenWidth2-boardImage.getWidth())>>1;
                int y=(screenHeight2-boardImage.getHeight())>>1;
                graphics.drawImage(boardImage,x,y,0);
                for(int i=0;i<5;i++){
                    graphics.setColor(105,0,140);
                    graphics.fillRect(x+9+15*i,y+12,14,22);
                    graphics.setColor(0);
                    graphics.drawRect(x+9+15*i,y+12,14,22);
                }
                for(int i=0;i<5;i++){
                    graphics.drawImage(diceImages[diceValues[i]],x+13+15*i,y+19,0);
                    if(i==digitIndex){
                        graphics.drawImage(cursorImage,x+8+15*i,y-2-cursorImage.getHeight(),0);
                        drawSprite(graphics,cursorImage,x+8+15*i, y+2+boardImage.getHeight(), GameCanvas2.stateMenu);
                    }
                }
            } return;
            case 52:
                cellWidth = cardImage2.getWidth() << 1;
                cellHeight = cardImage2.getHeight() << 1;
                // cursor runs 1 to 6, row by row over two rows of three; cursor 5 gives column 1,
                // row 1. Cells are twice the card size, matching the card spacing below.
                cellStartX = (cursor - 1) % 3 * cellWidth;
                cellStartY = (cursor - 1) / 3 * cellHeight;
                // six face-down cards, two rows of three
                for(int singleRow = 0; singleRow < 2; singleRow++) {
                    for(int i = 0; i < 3; i++) {
                        graphics.drawImage(cardImage2, 33 + cellWidth * i, 64 + singleRow * cellHeight, 0);
                    }
                }
                graphics.drawImage(cursorImage,35+cellStartX,66+cellStartY+(cellHeight>>1)
                        ,0);
                drawSprite(graphics, cursorImage, 35+cellStartX,
                        63+cellStartY-cursorImage.getHeight(), GameCanvas2.stateMenu);
                return;
            case 54:
                drawFrame(graphics,0,100,176,40);
                if(actionPending){
                    paintBetInfo(graphics);
                }else{
                    drawOutlinedString(graphics,"任意键继续,左软键退出",5,112
                            ,0,16711680);
                }
                drawOutlinedString(graphics,resultTexts[lastDirection],125,176
                        ,16776960,16711680);
                // cardFrames uses the same win/loss index as resultTexts.
                graphics.drawImage(cardFrames[lastDirection],75,50,0);
                return;
            case 55:
                drawFrame(graphics,20, 70,135,30);
                if(player2.money <= 0) drawOutlinedString(graphics, "去赚点钱再来找我!", 30, 78,
                        0,16711680);
                else if(betCount==0)drawOutlinedString(graphics,"请下赌注!", 30, 78,
                        0,16711680);
                else drawOutlinedString(graphics,"你没有那么多现金!", 30, 78,
                        0,16711680);
                // Same one-second timeout and state change as the dice prompt.
                if(System.currentTimeMillis()-phaseStart>1000){
                    if(player2.money<=0){
                        state=11;
                        releaseImages();
                    }
                    pendingState=51;
                }
                return;
            default:return;
        }
    }

    private void paintBetInfo(Graphics graphics){
        drawFrame(graphics,20,100,145,60);
        // actionId is 1-based, 1 to 3, so subtract one to index girlNames. complimentReplies
        // shares lastDirection with resultTexts.
        drawOutlinedString(graphics,girlNames[actionId-1]+":", 28,112
                ,0,16318711);
        drawOutlinedString(graphics,complimentReplies[lastDirection],35,132
                ,0,16318711);
    }

    private void paintTable(Graphics graphics){
        graphics.setColor(0);
        graphics.fillRect(0,0,screenWidth2,screenHeight2);
        graphics.setColor(255,0,225);
        graphics.fillArc(32,12,112,112,0,360);
        graphics.setColor(42,0,255);
        graphics.fillArc(40,20,96,96,0,360);
        graphics.setColor(0,144,255);
        graphics.fillArc(48,28,80,80,0,360);
        graphics.setColor(0,255,138);
        graphics.fillArc(56,36,64,64,0,360);
        graphics.setColor(0,154,226);
        graphics.fillArc(64,44,48,48,0,360);
        graphics.setColor(255,204,0);
        graphics.fillArc(72,52,32,32,0,360);
        graphics.setColor(16711680);
        graphics.fillArc(80,60,16,16,0,360);
        graphics.setColor(0);
        graphics.drawArc(32,12,112,112,0,360);
        graphics.drawArc(40,20,96,96,0,360);
        graphics.drawArc(48,28,80,80,0,360);
        graphics.drawArc(56,36,64,64,0,360);
        graphics.drawArc(64,44,48,48,0,360);
        graphics.drawArc(72,52,32,32,0,360);
        graphics.drawArc(80,60,16,16,0,360);
        // Draws one chip per remaining dart at x 115-30*i. Three lives fill x 25, 55 and 85; one
        // life leaves only 85.
        for (int i=lives;i>0;i--) graphics.drawImage(chipIcon,
                115-30*i,172,0);
        graphics.setColor(16777215);
        // Scores are indexed by darts left, so scores[2] belongs to the first dart and sits under
        // x 25. The total appears only once lives reaches 0.
        if(lives<3)graphics.drawString(""+scores[2]+",",25,150,0);
        if(lives<2)graphics.drawString(""+scores[1]+",",55,150,0);
        if(lives<1){
            graphics.drawString(""+scores[0],85,150,0);
            graphics.drawString(""+(scores[1]+scores[2]+scores[0])+"环"
                    ,120,150,0);
        }
        switch(pendingState){
            case 50:
                if(actionPending){
                    drawFrame(graphics,5,25,155,80);
                    drawOutlinedString(graphics,"每人有三个飞标,比",15,35,0,16711680);
                    drawOutlinedString(graphics,"较双方的总环数.",15,55,0,16711680);
                    drawOutlinedString(graphics,"5键确认,左软键返回",10,75,0,16711680);
                }else{
                    // The 1000 cash minimum is checked only when actionPending is false.
                    if(player2.money<1000){
                        drawFrame(graphics,5,20,155,60);
                        drawOutlinedString(graphics,"您的现金不够!(玩飞标",10,35,0,16711680);
                        drawOutlinedString(graphics,"至少拥有现金1000元)",10,55,0,16711680);
                    }else{
                        drawFrame(graphics,5,20,155,100);
                        drawOutlinedString(graphics,"每人有三个飞标,比较",10,35,0,16711680);
                        drawOutlinedString(graphics,"双方的总环数,每输一",10,55,0,16711680);
                        drawOutlinedString(graphics,"环要赔对方100元钱.",10,75,0,16711680);
                        drawOutlinedString(graphics,"5键确认,左软键返回",10,95,0,16711680);
                    }
                }
                return;
            case 53:
                // The opponent's three scores and total appear one by one at ticks 5, 9, 13 and
                // 16.
                if(animTick2>4) graphics.drawString(""+playerScores[0]+",",25,175,0);
                if(animTick2>8) graphics.drawString(""+playerScores[1]+",",55,175,0);
                if(animTick2>12) graphics.drawString(""+playerScores[2]+",",85,175,0);
                if(animTick2 > 15) {
                    graphics.drawString(""+(playerScores[1]+playerScores[2]+playerScores[0])+"环"
                            ,120,175,0);
                }
                animTick2++;
                return;
            case 54:
                // Frames 0 to 3 alternate two images on even and odd ticks, frame 4 shows
                // bottleImage3, and later frames show bottleImage4. animTick2 advances once per
                // paint, so timing follows the repaint rate.
                if(animTick2 < 4){
                    if((animTick2 & 1) == 0){
                        graphics.drawImage(bottleImage1, cupCount+41, cupTotal+12, 0);
                    }else{
                        graphics.drawImage(barImage3, cupCount+41, cupTotal+12, 0);
                    }
                    graphics.setColor(0);
                    // Blacks out the score row from the column of scores[lives] rightward (x 25,
                    // 55, 85 for lives 2, 1, 0). This keeps the newest dart's score hidden for the
                    // first five frames of the throw animation.
                    graphics.fillRect(85-lives*30,150,100,20);
                }else if(animTick2<5){
                    graphics.drawImage(bottleImage3, cupCount+41, cupTotal+12, 0);
                    graphics.setColor(0);
                    graphics.fillRect(85-lives*30,150,100,20);
                }else graphics.drawImage(bottleImage4, cupCount+41, cupTotal+12, 0);
                animTick2++;
                return;
            case 56:
                // the aim swings back and forth horizontally
                if(cupCount<=0){
                    cardMode =true;
                }
                if(cupCount>=90){
                    cardMode =false;
                }
                if(cardMode){
                    cupCount+=(random.nextInt()>>>1&15)+8;
                }else{
                    cupCount-=(random.nextInt()>>>1&15)+8;
                }
                graphics.drawImage(aimImage,40+cupCount, 62,0);
                drawOutlinedString(graphics,"按5键",125,160,0,16711680);
                drawOutlinedString(graphics,"横向瞄准！",110,180,0,16711680);
                return;
            case 57:
                // the aim swings up and down
                if(cupTotal<=0){
                    cardMode =true;
                }
                if(cupTotal>=100){
                    cardMode=false;
                }
                if(cardMode){
                    cupTotal+=(random.nextInt()>>>1&15)+8;
                }else{
                    cupTotal-=(random.nextInt()>>>1&15)+8;
                }
                graphics.drawImage(aimImage,40+cupCount,12+cupTotal,0);
                drawOutlinedString(graphics,"按5键",125,160,0,16711680);
                drawOutlinedString(graphics,"纵向瞄准！",110,180,0,16711680);
                return;
            case 58:
                if(diffResult > 0){
                    drawFrame(graphics,20,20,135,60);
                    if(actionPending) openDialog(girlNames[actionId-1]+"：","你玩的可真棒!",1);
                    else{
                        drawOutlinedString(graphics,"恭喜,你赢了!",40,35,0,16711680);
                        // diffResult counts rings, and appending "00" shows it in yuan at 100 per
                        // ring, so 5 shows 500.
                        drawOutlinedString(graphics,"获得现金:"+diffResult+"00元!",30,55,
                                0,16711680);
                    }
                }else if(diffResult < 0){
                    drawFrame(graphics,20,25,135,60);
                    if(actionPending) openDialog(girlNames[actionId-1]+"：","你水平真差!",1);
                    else{
                        drawOutlinedString(graphics,"你输了!",65,35,0,16711680);
                        // Negated so the loss reads as positive; -3 shows 300.
                        drawOutlinedString(graphics,"赔给对手:"+(-diffResult)+"00元!",30,55,
                            0,16711680);
                    }
                }else{
                    drawFrame(graphics,20,25,135,60);
                    if(actionPending) openDialog(girlNames[actionId-1]+"：","我们水平差不多!",1);
                    else{
                        drawOutlinedString(graphics,"双方打平!",50,35,0,16711680);
                        drawOutlinedString(graphics,"现金不变!",50,55,0,16711680);
                    }
                }
                graphics.setColor(16777215);
                graphics.drawString(""+playerScores[0]+",",25,175,0);
                graphics.drawString(""+playerScores[1]+",",55,175,0);
                graphics.drawString(""+playerScores[2]+",",85,175,0);
                graphics.drawString(""+(playerScores[1]+playerScores[2]+playerScores[0])+"环"
                        ,120,175,0);
                return;
            default:
        }
    }

    // random score for one dart, mostly between 7 and 10
    private int rollBonus(){
        // Shifting out the sign bit keeps the value non-negative before the modulo, so i runs 0 to
        // 9. The cases give 10 at 20%, 9 at 30%, and 8 and 7 at 20% each.
        int i=(random.nextInt()>>>1)%10;
        int score=0;
        switch(i){
            case 0:case 1:score=10;break;
            case 2:case 3:case 4:score=9;break;
            case 5:case 6:score=8;break;
            case 7:case 8:score=7;break;
            // The remaining 10% adds two values of 0 to 3 plus 3, giving 3 to 9.
            case 9:score=(random.nextInt()>>>1&3)+(random.nextInt()>>>1&3)+3;break;
        }
        return score;
    }

    // score of a dart at (x, y): 10 in the bull, one less for each 8-pixel ring outward
    private int ringScore(int x,int y){
        // Offsets from the board centre (88,68), which is the middle of the 112-pixel rings drawn
        // by paintTable. The aim is drawn at (40+x, 12+y), and its centre is taken as 7 pixels in.
        // Example: x=41, y=49 gives offsets 0,0 and scores 10.
        int j=88-x-7-40,k=68-y-7-12;
        // Rings are tested from the outside in, so the first radius 8*i that the dart reaches or
        // passes decides the score. Anything 56 pixels or more from the centre scores 3. Example:
        // offset (20,0) gives 400, which first meets 64*i*i at i=2, so the score is 8.
        for(int i=7;i>=0;i--) if(j*j+k*k>=64*i*i) return 10-i;
        return 0;
    }

}
