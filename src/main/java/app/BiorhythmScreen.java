package app;

import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import app.movisol.Mid;

public final class BiorhythmScreen extends GameScreen {
    private BioData bioData = BioData.getInstance();
    private Image resultContainer;
    private Image resultTextBg;
    private Image axisImage;
    private Image leftArrowImage;
    private Image rightArrowImage;
    private Image leftButtonImage;
    private Image rightButtonImage;
    private Image touchAreaImage;
    public static Image topPanel;
    private Date birthDate;
    private static boolean textOverflows = false;
    private static int columnOffset = 0;
    private static int measuredWidth = 0;
    private static int scrollStep = 0;
    private static int margin;
    private static int smallMargin;
    private static int textWidth;
    private static Sprite arrowSprite;
    private static int arrowWidth;
    private static int arrowHeight;
    private static int arrowX = 0;
    private static int arrowY;
    private static int gap = 0;
    private static int contentBottom = 0;
    private static String intellectualText;
    private static String emotionalText;
    private static String physicalTitle;
    private static String emotionalTitle;
    private static String intellectualTitle;
    private static String physicalValue;
    private static String intellectualValue;
    private static String emotionalValue;
    private static String physicalText;
    private static short[][] intellectualGlyphs;
    private static short[][] emotionalGlyphs;
    private static short[][] physicalGlyphs;
    private static int titleGap;
    private static int textGap;
    private static int intellectualBlockHeight;
    private static int emotionalBlockHeight;
    private static int physicalBlockHeight;
    private static int textY;
    private static int resultTop;
    private static int totalTextHeight;
    private static int availableHeight;
    private static int containerHeight;
    private CycleValue physicalCycle;
    private CycleValue emotionalCycle;
    private CycleValue intellectualCycle;
    private Vector cycleEntries;
    private int dayOffset;
    private ScrollingBackground touchController = new ScrollingBackground();
    private Calendar calendar;
    private Calendar selectedDate;
    private String dateText;
    private int leftButtonX;
    private int leftButtonY;
    private int rightButtonX;
    private int rightButtonY;
    private int leftIconX;
    private int iconY;
    private int rightIconX;
    private int iconWidth;
    private int iconHeight;
    
    private static String[] axisImageNames = {
        "axis_en.png", "axis_fr.png", "axis_de.png", "axis_it.png", "axis_es.png"
    };

    public BiorhythmScreen(GameCanvas canvas, Context context) {
        super(canvas, context);
        loadImages();
        calendar = Calendar.getInstance();
    	dateText= Integer.toString(calendar.get(calendar.DAY_OF_MONTH))+"/"+Integer.toString(calendar.get(calendar.MONTH) + 1)+"/"+ Integer.toString(calendar.get(calendar.YEAR));
        ProfileEntry profileEntry;
        cycleEntries = bioData.getCycleEntries();
        if (Mid.USER_DATE_BIRTH[0] == 0 && Mid.USER_DATE_BIRTH[1] == 0 && Mid.USER_DATE_BIRTH[2] == 0) {
            Vector entries = bioData.getProfileEntries();
            profileEntry = (ProfileEntry)entries.elementAt(0);
            if (profileEntry.name.equals("Birthdate")) {
                birthDate = ((DateEntry)profileEntry).getDate();
                Calendar calendar2 = Calendar.getInstance();
                calendar2.setTime(birthDate);
                loadCycleValues(daysSince(birthDate));
                Mid.USER_DATE_BIRTH[0] = calendar2.get(calendar2.YEAR);
                Mid.USER_DATE_BIRTH[1] = calendar2.get(calendar2.MONTH);
                Mid.USER_DATE_BIRTH[2] = calendar2.get(calendar2.DAY_OF_MONTH);
                Mid.saveBirthDate(Mid.USER_DATE_BIRTH);
            }
        } else {
            Calendar calendar2 = Calendar.getInstance();
            calendar2.setTime(new Date());
            Mid.loadBirthDate();
            calendar2.set(calendar2.MONTH,Mid.USER_DATE_BIRTH[1]);
            calendar2.set(calendar2.DAY_OF_MONTH, Mid.USER_DATE_BIRTH[2]);
            calendar2.set(calendar2.YEAR, Mid.USER_DATE_BIRTH[0]);
            
            System.out.println("Mid.USER_DATE_BIRTH[1]######"+"######"+ Mid.USER_DATE_BIRTH[1]);
            System.out.println("Mid.USER_DATE_BIRTH[2]######"+"######"+ Mid.USER_DATE_BIRTH[2]);
            System.out.println("Mid.USER_DATE_BIRTH[3]######"+"######"+ Mid.USER_DATE_BIRTH[0]);
            
            System.out.println("calendar.getTime()######"+"######"+ calendar2.getTime());
        	
            int days = daysSince(calendar2.getTime());
            loadCycleValues(days);
            Mid.saveBirthDate(Mid.USER_DATE_BIRTH);
        }
        selectedDate = Calendar.getInstance();
        layoutElements();
        draw();
    }

    public final void loadImages() {
    	
        GameCanvas.setFlags(16);
        String val=axisImageNames[Mid.languageIndex];
        ImageLoader.reset();
        axisImage = ImageLoader.load(val);
        ImageLoader.reset();
        topPanel = ImageLoader.load("top_panel.png");
        ImageLoader.reset();
        resultTextBg = ImageLoader.load("result_text_bg.png");
        ImageLoader.reset();
        resultContainer = ImageLoader.load("container_result.png");
        containerHeight = resultContainer.getHeight();
        ImageLoader.reset();
        touchAreaImage = ImageLoader.load("touch_area.png");
        ImageLoader.reset();
        leftArrowImage = ImageLoader.load("left_arrow.png");
        ImageLoader.reset();
        rightArrowImage = ImageLoader.load("right_arrow.png");
        ImageLoader.reset();
        leftButtonImage = ImageLoader.load("left_arrow.png");
        ImageLoader.reset();
        rightButtonImage = ImageLoader.load("right_arrow.png");
        touchController = ScrollingBackground.getInstance();
    }

    private void layoutElements() {
    	
        leftButtonX = 40;
        leftButtonY = topPanel.getHeight()/2- leftButtonImage.getHeight()/2;
        
        rightButtonX = 180;
        rightButtonY = topPanel.getHeight()/2- rightButtonImage.getHeight()/2;
        leftIconX = 0;
        iconY = topPanel.getHeight();
        rightIconX = 240 - this.touchAreaImage.getWidth(); 
        iconWidth = touchAreaImage.getWidth();
        iconHeight = touchAreaImage.getHeight();
        margin = 16;
        smallMargin = 8;
        gap = margin;
        int halfMenuTitleHeight = GameCanvas.mp.sprite.frameHeight(10) / 2;
        columnOffset = (GameCanvas.mp.sprite.frameHeight(1) - halfMenuTitleHeight) - margin;
        measuredWidth = GameCanvas.mp.sprite.frameWidth(0);
        textWidth = (measuredWidth - halfMenuTitleHeight) - (2 * smallMargin);
        scrollStep = containerHeight / 5;
        physicalTitle =  bioData.getString("phisicalCycleTitle");
        emotionalTitle = bioData.getString("emotionalCycleTitle");
        intellectualTitle =  bioData.getString("intelligenceCycleTitle");
        if ((this.intellectualCycle != null) && (this.emotionalCycle != null) && (this.physicalCycle != null)) {
            intellectualText = intellectualCycle.text;
            intellectualValue = Integer.toString(intellectualCycle.value);
            emotionalText = emotionalCycle.text;
            emotionalValue = Integer.toString(emotionalCycle.value);
            physicalText = physicalCycle.text;
            physicalValue = Integer.toString(physicalCycle.value);
        }
        GameCanvas.fontSmall.wrap(physicalTitle.toCharArray(), textWidth);
        GameCanvas.fontSmall.wrap(emotionalTitle.toCharArray(), textWidth);
        intellectualGlyphs = GameCanvas.fontSmall.wrap(intellectualText.toCharArray(), textWidth);
        emotionalGlyphs = GameCanvas.fontSmall.wrap(emotionalText.toCharArray(), textWidth);
        physicalGlyphs = GameCanvas.fontSmall.wrap(physicalText.toCharArray(), textWidth);
        GameCanvas.fontSmall.wrap(intellectualTitle.toCharArray(), textWidth);
        titleGap = 1;
        textGap = 1;
        intellectualBlockHeight = (GameCanvas.fontSmall.lineHeight() + GameCanvas.fontSmall.spacing()) * intellectualGlyphs.length;
        emotionalBlockHeight = (GameCanvas.fontSmall.lineHeight() + GameCanvas.fontSmall.spacing()) * emotionalGlyphs.length;
        physicalBlockHeight = (GameCanvas.fontSmall.lineHeight() + GameCanvas.fontSmall.spacing()) * physicalGlyphs.length;
        totalTextHeight = margin + textGap + margin + intellectualBlockHeight + margin + emotionalBlockHeight +margin+ physicalBlockHeight+20;
        availableHeight = resultTextBg.getHeight() - (2 * margin);
        textY = (resultTop = (axisImage.getHeight() + topPanel.getHeight()) + (topPanel.getHeight()/4))  + margin;
        if (availableHeight < totalTextHeight) {
            textOverflows = true;
            textY = resultTop + margin;
            System.out.println("availableHeight----------------->"+availableHeight);
            System.out.println("totalHeightOfResultText----------------->"+totalTextHeight);
        } else {
        	System.out.println("in else");
            textY = resultTop + ((availableHeight - totalTextHeight) / 2);
        }
        if (textOverflows) {
            arrowSprite = new Sprite(ResourceLoader.load("arrow.ajo"), -1, true);
            ImageLoader.reset();
            arrowHeight = arrowSprite.frameHeight(0);
            arrowWidth = arrowSprite.frameWidth(0);
            arrowY = GameCanvas.menuY + (resultTextBg.getHeight() << 1);
            arrowX = 240 - arrowWidth;
        }
    }

    public final void reset() {
    }

    public final void paint(Graphics g) {
        GameCanvas.drawScreen(g, false);
        int x = GameCanvas.menuY;
        int y = resultTextBg.getHeight();
        contentBottom = (GameCanvas.menuY + resultTextBg.getHeight()) + containerHeight;
        g.drawImage(topPanel, 0, 0, 0);
        g.drawImage(axisImage, 0, topPanel.getHeight(), 0);
        if (resultContainer != null) {
            g.drawImage(resultContainer, 120, resultTop, Graphics.TOP | Graphics.HCENTER);
        } else {
            g.setColor(0xE8E8D0);
            g.fillRect((240 - measuredWidth) >> 1, resultTop, measuredWidth, containerHeight);
        }
       

        
        GameCanvas.fontMedium.drawText(g, dateText, 120-(dateText.length()/2), 15, 1);
        int textViewportTop = resultTop + smallMargin;
        g.setClip(0, textViewportTop, 240, containerHeight - (2 * smallMargin));
        GameCanvas.fontSmall.setColor(0);
        x = 0;
        GameCanvas.fontMedium.setColor(x);
        int textLeft = (240 - textWidth) >> 1;
        y = textY;
        int linesPerBlock = margin;
        int rowY = (y + titleGap) + linesPerBlock;
        int midBlockRow = (rowY + textGap) + linesPerBlock+(-10);
        GameCanvas.fontMedium.drawText(g, intellectualTitle, textLeft, midBlockRow, Graphics.LEFT);
        GameCanvas.fontMedium.drawText(g, intellectualValue, 120 + (resultContainer.getWidth() / 2), midBlockRow, Graphics.RIGHT);
        GameCanvas.fontSmall.drawWrapped(g, intellectualText.toCharArray(), intellectualGlyphs, textLeft, midBlockRow + 7, textWidth, 1, 0, intellectualGlyphs.length);
        y = (midBlockRow + intellectualBlockHeight) + margin+(10);
        linesPerBlock = margin;
        GameCanvas.fontMedium.drawText(g, emotionalTitle, textLeft, y, Graphics.LEFT);
        GameCanvas.fontMedium.drawText(g, emotionalValue, 120 + (resultContainer.getWidth() / 2), y, Graphics.RIGHT);
        GameCanvas.fontSmall.drawWrapped(g, emotionalText.toCharArray(), emotionalGlyphs, textLeft, y + 7, textWidth, 1, 0, emotionalGlyphs.length);
        y = ((y + emotionalBlockHeight) + linesPerBlock)+(10);
        GameCanvas.fontMedium.drawText(g, physicalTitle, textLeft, y, Graphics.LEFT);
        GameCanvas.fontMedium.drawText(g, physicalValue, 120 + (resultContainer.getWidth() / 2), y, Graphics.RIGHT);
        GameCanvas.fontSmall.drawWrapped(g, physicalText.toCharArray(), physicalGlyphs, textLeft, y + 7, textWidth, 1, 0, physicalGlyphs.length);
        
        if (textOverflows) {
            if (textY < (resultTop + margin)) {
                arrowSprite.drawAnimated(g, 0, GameCanvas.timeMillis, arrowX, (arrowY+ gap)+arrowHeight+10, 0, true);
            }
            if (textY + totalTextHeight > contentBottom) {
                arrowSprite.drawAnimated(g, 1, GameCanvas.timeMillis, arrowX, arrowY + this.resultContainer.getHeight()-gap-smallMargin-arrowHeight, 0, true);
            }
        }
        g.setClip(0, 0, 240, 400);
        touchController.paint(g);
        g.drawImage(this.leftButtonImage, this.leftButtonX, this.leftButtonY, 0);
        g.drawImage(this.rightButtonImage, this.rightButtonX, this.rightButtonY, 0);
        g.drawImage(this.touchAreaImage, 0, iconY, 0);
        g.drawImage(this.touchAreaImage, rightIconX, iconY, 0);
        g.drawImage(this.leftArrowImage, 0, topPanel.getHeight()+(axisImage.getHeight()/2)-leftArrowImage.getHeight()/2, 0);
        g.drawImage(this.rightArrowImage, 240-rightArrowImage.getWidth(), topPanel.getHeight()+(axisImage.getHeight()/2)-(leftArrowImage.getHeight()/2), 0);
    }

    public final void onTimer(long timestamp, int ticks) {
        GameCanvas.setFlags(16);
    }

    public final void onKey(char key) {
        switch (key) {
            case '\u0003':
            case '4':
                // stepping back is blocked while the background offset sits at 120
                if (ScrollingBackground.offsetX != 120) {
                    --this.dayOffset;
                    if (selectedDate != null)
						selectedDate.setTime(new Date(selectedDate.getTime().getTime() - ((long)1*24*60*60*1000)));
                    refreshDate();
                    layoutElements();
                }
                break;
            case '\u0004':
            case '6':
                ++dayOffset;
                if (selectedDate != null)
                	selectedDate.setTime(new Date(selectedDate.getTime().getTime() + ((long)1*24*60*60*1000)));
                refreshDate();
                layoutElements();
                break;
            case '1':
                if (ScrollingBackground.offsetX != 120) {
                    dayOffset -= 7;
                    if (selectedDate != null)
                    	selectedDate.setTime(new Date(selectedDate.getTime().getTime() - ((long)7*24*60*60*1000)));
                    refreshDate();
                    layoutElements();
                }
                break;
            case '3':
                this.dayOffset += 7;
                if (selectedDate != null)
                	selectedDate.setTime(new Date(selectedDate.getTime().getTime() + ((long)7*24*60*60*1000)));
                refreshDate();
                layoutElements();
                break;
            case '\u0005':
            case '2':
                if (textOverflows) {
                    if (textY < (resultTop + margin)) {
                        textY += scrollStep;
                    }
                    draw();
                    break;
                }
                break;
            case '\u0006':
            case '8':
                if (textOverflows) {
                    if (textY + totalTextHeight > contentBottom)
                        textY -=scrollStep;
                    draw();
                    break;
                }
                break;
            case '\u0001':
                Context.selectedIndex = 0;
                GameCanvas.setAppState((byte) 2);
                this.canvas.setScreen((byte) 0, (byte) 1);
                break;
            case '\0':
            case '\u0002':
            case '5':
                break;
            default:
                break;
        }
    }
  
    public final void onKeyReleased(char key) {
    }
    private void loadCycleValues(int d) {
    	int physicalScore, emotionalScore, intellectualScore;
    	
        // cycle periods in days: 23, 28 and 33
        physicalScore = BiorhythmMath.calculate(d, 23.08333);
        emotionalScore= BiorhythmMath.calculate(d, 28.08333); 
        intellectualScore= BiorhythmMath.calculate(d, 33.08333);
        physicalCycle = new CycleValue();
        emotionalCycle = new CycleValue();
        intellectualCycle = new CycleValue();
        physicalCycle.value = physicalScore;
        emotionalCycle.value = emotionalScore;
        intellectualCycle.value = intellectualScore;
            for (int i = 0; i < cycleEntries.size(); i++) {
                CycleEntry entry = (CycleEntry) cycleEntries.elementAt(i);
                if (entry.period == 23) {
                	if(entry.minValue <=physicalScore)    	{
                		if(entry.maxValue >= physicalScore){
                        physicalCycle.text = entry.text;
                        physicalText = physicalCycle.text;
                        physicalValue = Integer.toString(physicalCycle.value);
                		}
                		}
                	}
                if (entry.period == 28) {
                    if(entry.minValue <=emotionalScore)    	{
                    	
                    	
                   		if(entry.maxValue >= emotionalScore){
                            emotionalCycle.text = entry.text;
                            emotionalText = emotionalCycle.text;
                            emotionalValue = Integer.toString(emotionalCycle.value);
                    		}
                    		}
                	}
                if (entry.period == 33) {
                    if(entry.minValue <=intellectualScore)    	{
                   		if(entry.maxValue >= intellectualScore){
                            intellectualCycle.text = entry.text;
                            intellectualText = intellectualCycle.text;
                            intellectualValue = Integer.toString(intellectualCycle.value);
                    		}
                    		}
                }
            }
        this.touchController.attach(this);
        this.touchController.scrollTo(d);
    }

    private int daysSince(Date targetDate) {
    Calendar calendar = Calendar.getInstance();
    dayOffset = (int)(((calendar.getTime().getTime() - targetDate.getTime()) / 86400000));
    return this.dayOffset;
    }

    private void refreshDate() {
		loadCycleValues(dayOffset);
        int day = selectedDate.get(selectedDate.DAY_OF_MONTH);
        int month = selectedDate.get(selectedDate.MONTH);
        int year = selectedDate.get(selectedDate.YEAR);
        dateText	= Integer.toString(day)+"/"+Integer.toString(month+1)+"/"+Integer.toString(year);
    }

    public final void draw() {
        if (textOverflows) {
            GameCanvas.removeWidget(5);
            GameCanvas.removeWidget(6);
            GameCanvas.addWidget(arrowX- (arrowWidth / 2), ((arrowY + gap) - (arrowHeight / 2)), (arrowWidth<<1) ,(arrowHeight << 1), 5, 1, 5, -1, -1, -1, -1);
            GameCanvas.addWidget(arrowX- (arrowWidth / 2),(arrowY + containerHeight) - gap - smallMargin - arrowHeight,(arrowWidth<<1) ,(arrowHeight << 1), 6, 1, 6, -1, -1, -1, -1);
        }
        GameCanvas.addWidget(leftButtonX, leftButtonY, leftButtonImage.getWidth(), leftButtonImage.getHeight(), 49, 1, 49, -1, -1, -1,1);
        GameCanvas.addWidget(rightButtonX, rightButtonY, rightButtonImage.getWidth(), rightButtonImage.getHeight(), 51, 1, 51, -1, -1, -1, 1);
        GameCanvas.addWidget(0, iconY, iconWidth, iconHeight, 52, 1, 52, -1, -1, -1,-1);
        GameCanvas.addWidget(rightIconX, iconY, iconWidth, iconHeight, 54, 1, 54, -1, -1, -1,-1);
    }

    public final void onAction(int key) {
        if (key == 5) {
            GameCanvas.keyInput.post((byte) 0, '\u0005');
        } else if (key == 6) {
            GameCanvas.keyInput.post((byte) 0, '\u0006');
        } else if (key == 49) {
            GameCanvas.keyInput.post((byte) 0, '1');
        } else if (key == 51) {
            GameCanvas.keyInput.post((byte) 0, '3');
        } else if (key == 52) {
            GameCanvas.keyInput.post((byte) 0, '\u0003');
        } else if (key == 54) {
            GameCanvas.keyInput.post((byte) 0, '\u0004');
        }
    }
}
