/*
 * Runs a full-screen 240x400 MIDP canvas through four states: 0 loads fonts and picks a language,
 * 1 shows a timed splash, 2 runs nested menus, and 3 hands drawing and updates to a Context game
 * screen. gameLoop advances the shared clock timeMillis in fixed 30 ms steps and reads input each
 * step; paint draws whatever the static state fields describe. Touch input goes through a flat
 * widget table that updateLayout rebuilds whenever the state or screen changes. A pointer event
 * picks one widget, and handleAction either posts a key code into keyInput or acts directly. Menu
 * depth is kept on a small stack of saved screens, soft-key flags and scroll positions.
 */
package app;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import app.movisol.Mid;

/**
 * All geometry here uses a fixed 240 by 400 pixel screen: x 120 is the horizontal centre and 400
 * is the bottom edge in the layout arithmetic below.
 */
public final class GameCanvas extends Canvas {

    // Widget table: 15 entries of 11 ints each, -1 marks a free entry
    private static int[] data = new int[165];
    // Copy of the widget entry hit by the last pointer event
    private static int[] inputs = new int[11];
    private static boolean doUpdate = false;
    /**
     * Application state read by gameLoop, paint and updateLayout: 0 init, 1 splash, 2 menus, 3
     * game; processKeys sets -1 just before closing the midlet.
     */
    private static byte currentState = 0;
    /**
     * Last state seen by gameLoop; a mismatch with currentState makes the loop rebuild the widget
     * table with updateLayout.
     */
    private static byte previousState = 0;
    private static ScrollTextPane aboutTextPane = null;
    /**
     * Current menu screen. It selects MenuLayouts.layouts[currentScreen] and, for screens other
     * than 0 and 1, the title string menu[currentScreen]; 3 is language selection, 5 version text,
     * 6 help text, 7 and 8 wrapped text pages.
     */
    private static byte currentScreen = 0;
    private static byte previousScreen = 0;
    private static Image imgSplash;
    private static Image imgBackground;
    private static Image imgMenuPanel;
    public static MenuPanel mp;
    public static int menuSelected = 1;
    private static Image imgLogo;
    private static Image imgTitle;
    private static Image imgTitleText;
    /**
     * Indexed by Mid.languageIndex, so that index must stay within the five entries;
     * titleLocalized below uses the same index.
     */
    private static String[] splashLocalized = {
        "splash_en.png",
        "splash_fr.png",
        "splash_de.png",
        "splash_it.png",
        "splash_es.png"
    };
    private static String[] titleLocalized = {
        "title_en.png",
        "title_fr.png",
        "title_de.png",
        "title_it.png",
        "title_es.png"
    };
    /**
     * Game screen created by startGame; updated and drawn only while currentState is 3, and null
     * until the first game starts.
     */
    public static Context screen = null;
    /**
     * Soft-key icon sprite: frame 0's size sets the hit box of both soft keys, and frames 0 to 5
     * are the icons chosen by drawSoftKeyStates.
     */
    public static Sprite prBack;
    /**
     * Localized strings from loadLanguage, indexed by menu item codes, by screen numbers for
     * titles, and by fixed indexes such as 9, 14, 16, 17, 18 to 20 and 22.
     */
    private static String[] menu;
    public static KeyInput keyInput = new KeyInput("0^1^ABC2^DEF3^GHI4^JKL5^MNO\u00d16^PQRS7^TUV8^WXYZ9^*^#");
    public static PointerInput pointerInput = new PointerInput();
    /**
     * Index 0 is the highlighted button drawn behind the selected row and index 1 the normal one;
     * the height of index 0 sets the row pitch.
     */
    private static Image[] menuButtonImages;
    /**
     * Frame 0 animates the scroll-up arrow and frame 1 the scroll-down arrow; frame 0's size also
     * sizes both arrow hit boxes.
     */
    private static Sprite menuArrow;
    /**
     * File name of the page flip sound.
     */
    public static String sndPageflipFilename = "pageflip.mid";
    
    /**
     * File name of the bell sound.
     */
    public static String sndBellFilename = "bell.mid";
    
    /**
     * ID of the loaded page flip sound.
     */
    public static int sndPageflip;
    
    /**
     * ID of the loaded bell sound.
     */
    public static int sndBell;
    
    /**
     * Soft key flags interpreted by drawSoftKeys and drawSoftKeyStates.
     */
    private static byte sks = 0;
    private static int iconHeight = 0;
    private static int softkeyTop = 0;
    private static int softkeyWidth = 0;
    private static int softkeyY = 0;
    /**
     * Starts at 240 - 0 - 2 = 238 because softkeyWidth is still 0 here; loadMenuAssets recomputes
     * it from the real icon width.
     */
    private static int rightKeyX = 240 - softkeyWidth - 2;
    /**
     * Item codes of the current screen, taken from MenuLayouts.layouts; drawMenuItems, paint and
     * processKeys all switch on these codes, not on row positions.
     */
    private static short[] aSelected;
    /**
     * scrollTop and scrollBottom bound the visible rows inclusively; scrollBottom is only derived,
     * through clampLastVisible.
     */
    private static int scrollTop = 0;
    private static int scrollBottom = 0;
    /**
     * Row index into aSelected, not an item code; on the language screen it doubles as the
     * language index passed to loadLanguage.
     */
    private static int selectedItem = 0;
  
    /**
     * Stack arrays filled by setScreen and popped by restoreState; entry k of each of the three
     * arrays belongs to the same saved screen.
     */
    private byte[] savedMenus = new byte[4];//indicate submenu depth to a maximum of 4
    private byte[] savedFlags = new byte[4];//soft key flags of each saved menu
    /**
     * Packing example: scrollTop 2 and selectedItem 5 give (2 << 4) | 5 = 37, and restoreState
     * recovers 37 >> 4 = 2 and 37 & 15 = 5; the byte round-trips while scrollTop stays within 0..7
     * and selectedItem within 0..15.
     */
    private byte[] savedPositions = new byte[4];//4 bits for first visible menu item's position and 4 bits for selected
    /**
     * Index of the top saved entry; -1 means the stack is empty and the current screen is a root
     * screen, which the back key leaves alone.
     */
    private int savedDepth = -1;
    private static int logoHeight = 0;
    private static int titleY = 0;
    private static int titleHeight = 0;
    /**
     * Number of rows that fit in the menu panel, capped at the item count by layoutMenu; it sets
     * the width of the scroll window.
     */
    private static int visibleCount;
    /**
     * Top of the menu panel area, computed in layoutMenu and also used as the top of the text
     * areas on screens 5 to 8.
     */
    public static int menuY = 0;
    private static int menuHeight = 0;
    /**
     * y of the first visible row, so that the block of visible rows is centred in the panel.
     */
    private static int menuItemsY;
    private static int itemSpacing = 0;
    /**
     * Height of one arrow frame; layoutMenu reserves it twice, above and below the rows.
     */
    private static int arrowHeight;
    private static int arrowY;
    /**
     * loadProgress counts repaintIfLoading calls out of loadTotal; paint uses both for the
     * progress bar width.
     */
    public static int loadProgress = 0;
    public static int loadTotal = 0;
    /**
     * While true, paint shows only the loading bar, and keyPressed and keyReleased drop key
     * events.
     */
    public static boolean loading = false;
    /**
     * Vibration control; its enabled flag follows Mid.vibrationOn in the constructor and in the
     * two vibration toggles.
     */
    private MForm vibration = MForm.instance();
    public static Font fontMedium;
    private static Font fontBig;
    public static Font fontSmall;
    /**
     * Set once the three fonts are loaded in state 0, so that a return to state 0 does not load
     * them again.
     */
    private boolean fontsLoaded = false;
    /**
     * Guards loadMenuAssets so menu images, sprites and sounds load only once.
     */
    private boolean menuLoaded = false;
    /**
     * Set between hideNotify and showNotify; while true the loop still consumes time steps but
     * neither advances timeMillis nor reads input, and playSound stays silent.
     */
    private boolean hidden = false;
    /**
     * Game clock in milliseconds, advanced 30 ms per update step only while the canvas is visible;
     * it drives animations, the splash prompt blink and the splash timeout.
     */
    public static long timeMillis = 0L;
    /**
     * Splash deadline, set to timeMillis + 5000 when a splash starts; state 1 calls restart once
     * timeMillis passes it.
     */
    private static long nextFrameTime = 0L;
    /**
     * x position of the last pointer event
     */
    private static int pressX = 0;
    /**
     * y position of the last pointer event
     */
    public static int pressY = 0;
    /**
     * current drag/press/release state for pointer event
     */
    public static byte pointerState = -1;
    /**
     * Number of handled drags since the last release; once it reaches 9, presses and releases are
     * not dispatched to widgets, and a release sets it back to 0.
     */
    private static int dragCount = 0;
    /**
     * Loop flag for gameLoop; clearing it ends the loop after the current pass.
     */
    private static boolean running = false;
    /**
     * Set when at least one update step ran in the current pass, which is the only case in which
     * gameLoop repaints.
     */
    private static boolean updated = false;
    private static long elapsedTotal = 0L;
    /**
     * Wall-clock time of the previous pass, used to measure each frame's delta.
     */
    private static long lastTime;
    /**
     * Milliseconds not yet consumed by update steps; it carries fractions of a step over to the
     * next pass.
     */
    private static int accumulatedTime;

    /**
     * timeStep is the length of one update step; maxTimeStep caps the delta added per pass, so a
     * long stall runs at most two steps instead of a burst of catch-up steps.
     */
    private static final int timeStep = 30;
    private static final int maxTimeStep = 60;

    static {
        // inputs[4] = -1 means no widget is selected, and a slot whose [4] is -1 is free in data,
        // so the table starts empty.
        inputs[4] = -1;
        for (int i = 0; i < data.length; i++) {
            data[i] = -1;
        }
    }

    /**
     * Rebuilds the touch widget table for the current state and screen. The draw* helpers it calls
     * register hit boxes with addWidget and draw nothing. gameLoop calls it when the state or
     * screen changes, and processKeys calls it after each up or down move, so the rows and arrows
     * stay in step with the scroll window.
     */
    private void updateLayout() {
        clearWidgets();
        switch (currentState) {
            // Splash: one full-screen widget with event 2. A release on it reaches the menu branch
            // of handleAction, which posts key 2, and state 1 in gameLoop answers key 2 with
            // restart, so a tap skips the splash.
            case 1:
                addWidget(0, 0, 240, 400, 2, 1, -1, -1, -1, -1, -1);
                return;
            case 2:
                // Screens 0 and 3 get scroll-arrow widgets; all list screens get soft-key and row
                // widgets through drawMenuItems; screens 5 and 6 add the text pane's handling plus
                // the soft keys.
                switch (currentScreen) {
                    case 0:
                    case 3: {
                        // Arrow hit boxes are twice the arrow frame in each direction and centred
                        // on x 120; for a 20 px wide frame that is x 100, width 40.
                        int touchX = 120 - menuArrow.frameWidth(0);
                        int touchWidth = menuArrow.frameWidth(0) << 1;
                        int touchHeight = menuArrow.frameHeight(0) << 1;
                        int upY = menuY - (menuArrow.frameHeight(0) >> 1) - 4;
                        int downY = menuY + menuHeight - arrowHeight - (menuArrow.frameHeight(0) >> 1) - 4;
                        // The up arrow exists only when the list does not fit in one window and
                        // the selection can still move up; its event 5 is posted as key 5, which
                        // processKeys treats as a move up. The down arrow below works the same way
                        // with event 6.
                        if (selectedItem > 0 && (scrollTop != 0 || scrollBottom != aSelected.length - 1)) //MOVE UP
                        {
                            addWidget(touchX, upY, touchWidth, touchHeight, 5, 1, -1, -1, -1, -1, -1);
                        }
                        int ms = aSelected.length;
                        if (selectedItem < ms - 1 && (scrollTop != 0 || scrollBottom != aSelected.length - 1)) //MOVE DOWN
                        {
                            addWidget(touchX, downY, touchWidth, touchHeight, 6, 1, -1, -1, -1, -1, -1);
                        }
                        drawMenuItems();
                        break;
                    }
                    case 1:
                        drawMenuItems();
                        break;
                    case 2:
                        drawMenuItems();
                        break;
                    case 4:
                        drawMenuItems();
                        break;
                    case 5:
                        aboutTextPane.draw();
                        drawSoftKeys();
                        break;
                    case 6:
                        aboutTextPane.draw();
                        drawSoftKeys();
                        break;
                    case 7:
                        drawSoftKeys();
                        break;
                    case 8:
                        drawMenuItems();
                        break;
                    default:
                        break;
                }
                return;
            // Game state: only soft-key widgets are registered here; the Context is reset when
            // Context.mode is 1 or 2.
            case 3:
                drawSoftKeys();
                if (screen != null && (Context.mode == 1 || Context.mode == 2)) {
                    screen.reset();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Right soft-key hit box, sized from icon frame 0; its event 1 is posted as key 1, the back
     * key in processKeys.
     */
    private static void drawRightKey() {
        addWidget(rightKeyX, softkeyY, prBack.frameWidth(0), prBack.frameHeight(0), 1, 1, -1, -1, -1, -1, -1);
    }

    /**
     * Left soft-key hit box at x 0 with event 0, which is posted as key 0, the confirm key in
     * processKeys.
     */
    private static void drawLeftKey() {
        addWidget(0, softkeyY, prBack.frameWidth(0), prBack.frameHeight(0), 0, 1, -1, -1, -1, -1, -1);
    }

    /**
     * Registers one row widget per visible row, scrollTop through scrollBottom, each as wide as
     * the button image and centred on x 120. Slot 6 (press parameter) carries the row index, so a
     * release on a row also moves selectedItem there. Example: with menuItemsY 150, a 40 px button
     * and 20 px spacing, rows sit at y 150, 210 and 270.
     */
    private static void drawMenuItems() {
        drawSoftKeys();
        int h = menuButtonImages[0].getHeight();
        int y = menuItemsY;
        int w = menuButtonImages[0].getWidth();
        //add widgets for the visible menu items
        for (int i = scrollTop; i <= scrollBottom; i++) {
            // On the language screen every row gets event 13 and carries its item code in the
            // any-key slot; handleAction then uses the row index as the language index.
            if (currentScreen == 3) {
                addWidget(120 - (w/2), y, w, h, 13, 1, i, -1, -1, aSelected[i], -1);
            } else {
                // Item code to event mapping: events 8 to 19 and 39 are handled directly by
                // handleAction, while the row index in slot 6 lets a tap select the row first.
                switch (aSelected[i]) {
                    case 1:
                        addWidget(120 - (w/2), y, w, h, 9, 1, i, -1, -1, -1, -1);
                        break;
                    case 2:
                        addWidget(120 - (w/2), y, w, h, 10, 1, i, 3, -1, -1, -1);
                        break;
                    case 3:
                        // Event 8 means setScreen(slot 6, slot 7), so this row opens screen 3 with
                        // soft-key flags 3; handleAction skips the row-selection update for event
                        // 8 because slot 6 holds a screen number here, not a row.
                        addWidget(120 - (w/2), y, w, h, 8, 1, 3, 3, -1, -1, -1);
                        break;
                    case 4:
                        addWidget(120 - (w/2), y, w, h, 14, 1, i, 3, -1, -1, -1);
                        break;
                    case 5:
                        addWidget(120 - (w/2), y, w, h, 18, 1, i, -1, -1, -1, -1);
                        break;
                    case 6:
                        addWidget(120 - (w/2), y, w, h, 39, 1, i, -1, -1, -1, -1);
                        break;
                    case 7:
                        addWidget(120 - (w/2), y, w, h, 19, 1, i, -1, -1, -1, -1);
                        break;
                    case 8:
                        addWidget(120 - (w/2), y, w, h, 17, 1, i, -1, -1, -1, -1);
                        break;
                    case 10:
                        addWidget(120 - (w/2), y, w, h, 11, 1, i, -1, -1, -1, -1);
                        break;
                    case 11:
                        addWidget(120 - (w/2), y, w, h, 12, 1, i, -1, -1, -1, -1);
                        break;
                    case 12:
                        addWidget(120 - (w/2), y, w, h, 16, 1, i, -1, -1, -1, -1);
                        break;
                    case 13:
                        addWidget(120 - (w/2), y, w, h, 15, 1, i, -1, -1, -1, -1);
                        break;
                    default:
                        // An unknown item code gets no widget, so that row can only be reached
                        // with keys.
                        System.out.println("Regi\ufffdn sin registrar: " + aSelected[i]);
                        break;
                }
            }
            // Row pitch is button height plus itemSpacing, matching the spacing paint and
            // layoutMenu use.
            y = y + menuButtonImages[0].getHeight() + itemSpacing;
        }
    }

    /**
     * Maps the soft-key flag bits in sks to hit boxes. Bit 1 puts a box on the right in
     * Context.mode 1 and on the left otherwise; bit 2 adds left and, outside the game state,
     * right; bit 4 adds left; bits 8, 0x20, 0x40 and 0x10 each add the right box, tested in that
     * order. The event is fixed by side, so duplicate boxes do no harm: selectWidget stops at the
     * first hit.
     */
    public static void drawSoftKeys() {
        if ((sks & 1) == 1 && Context.mode == 1) {
            drawRightKey();
        } else if ((sks & 1) == 1) {
            drawLeftKey();
        }
        if ((sks & 2) == 2) {
            if (currentState != 3) {
                drawRightKey();
            }
            drawLeftKey();
        }
        if ((sks & 4) == 4) {
            drawLeftKey();
        }
        if ((sks & 8) == 8) {
            drawRightKey();
        } else if ((sks & 0x20) == 0x20) {
            drawRightKey();
        } else if ((sks & 0x40) == 0x40) {
            drawRightKey();
        } else if ((sks & 0x10) == 0x10) {
            drawRightKey();
        }
    }

    /**
     * Takes the whole display and starts in state 0 on screen 0, so the first update step loads
     * fonts.
     */
    public GameCanvas() {
        super.setFullScreenMode(true);
        currentState = 0;
        currentScreen = 0;
        vibration.setEnabled(Mid.vibrationOn);
    }

    /**
     * Paints synchronously while loading: serviceRepaints returns only after paint has run, so the
     * progress bar can refresh between blocking loads on the loop thread. Each call advances the
     * bar by one of loadTotal steps.
     */
    public final void repaintIfLoading() {
        if (loading) {
            super.repaint();
            super.serviceRepaints();
            loadProgress++;
        }
    }

    /**
     * Loads the splash image for the current Mid.languageIndex behind a three-step progress bar.
     */
    private void loadSplash() {
        keyInput.reset();
        loading = true;
        loadTotal = 3;
        loadProgress = 0;
        repaintIfLoading();
        String splashFile = splashLocalized[Mid.languageIndex];
        ImageLoader.reset();
        imgSplash = ImageLoader.load(splashFile);
        repaintIfLoading();
        loading = false;
    }

    /**
     * Loads all menu art, the soft-key and arrow sprites and the two sounds, then derives the
     * layout metrics that layoutMenu and the widget code read. It must run before any menu screen
     * is laid out, and after the fonts, because itemSpacing comes from fontMedium.
     */
    private void loadMenuAssets() {
        keyInput.reset();
        // Keys are reset even when assets are already loaded, so keys pressed during a state
        // change are discarded.
        if (menuLoaded) {
            return;
        }

        loading = true;

        loadTotal = 9;
        loadProgress = 0;
        repaintIfLoading();

        // UI
        ImageLoader.reset();
        imgBackground = ImageLoader.load("background.png");
        repaintIfLoading();

        // The MenuPanel sprite's frame 1 height sets menuHeight, and frame 0 is the static panel
        // image and the text-area box used by showHelp, showVersion and drawWrappedText.
        mp = new MenuPanel(new Sprite(ResourceLoader.load("menu_panel.ajo"), -1, true));
        repaintIfLoading();

        ImageLoader.reset();
        imgMenuPanel = ImageLoader.load("base_panel.png");
        repaintIfLoading();
        
        // Soft key icons
        prBack = new Sprite(ResourceLoader.load("softkeys.ajo"), -1, true);
        repaintIfLoading();
        menuArrow = new Sprite(ResourceLoader.load("arrow.ajo"), -1, true);
        
        ImageLoader.reset();
        repaintIfLoading();
        
        ImageLoader.reset();
        imgLogo = ImageLoader.load("logobanner.png");
        repaintIfLoading();
        
        ImageLoader.reset();
        imgTitle = ImageLoader.load("title_panel.png");
        repaintIfLoading();
        
        // Main menu button background
        menuButtonImages = new Image[2];
        ImageLoader.reset();
        menuButtonImages[0] = ImageLoader.load("menu_btn_on.png");
        ImageLoader.reset();
        menuButtonImages[1] = ImageLoader.load("menu_btn_off.png");
        ImageLoader.reset();
        repaintIfLoading();

        // Sound IDs returned by load are kept so that playSound can play them later.
        SoundPlayer.get();
        sndPageflip = SoundPlayer.load(sndPageflipFilename);
        SoundPlayer.get();
        sndBell = SoundPlayer.load(sndBellFilename);
        repaintIfLoading();

        // Forces the bar to full, whatever number of steps actually ran.
        loadProgress = loadTotal;
        menuLoaded = true;
        loading = false;

        // Update layout variables
        arrowHeight = menuArrow.frameHeight(0);
        // Soft keys sit flush with the bottom: a 40 px icon gives softkeyY = 400 - 40 = 360, and a
        // 60 px wide icon gives rightKeyX = 240 - 60 - 2 = 178.
        iconHeight = prBack.frameHeight(0);
        softkeyY = softkeyTop = 400 - iconHeight;
        itemSpacing = fontMedium.lineHeight();
        menuHeight = mp.sprite.frameHeight(1);
        softkeyWidth = prBack.frameWidth(0);
        rightKeyX = 240 - softkeyWidth - 2;
    }

    /**
     * With save true the given index becomes Mid.languageIndex and is persisted; with save false
     * the argument is ignored and the current Mid.languageIndex is used. The string table file
     * name is built from Mid.languageCodes at that index, and the title image from titleLocalized.
     */
    private void loadLanguage(int languageCode, boolean save) {
        if (save) {
            Mid.languageIndex = languageCode;
            Mid.saveSettings();
        }
        String[] strings = ResourceLoader.loadStrings("lang" + Mid.languageCodes[Mid.languageIndex] + ".dat");
        menu = strings;
        ImageLoader.reset();
        imgTitleText = ImageLoader.load(titleLocalized[Mid.languageIndex]);
    }

    /**
     * Resets both input queues so that events from before or during the hidden period are not
     * replayed.
     */
    public final void showNotify() {
        hidden = false;
        if (keyInput != null) {
            keyInput.reset();
        }
        pointerInput.reset();
    }

    /**
     * Stops any playing sound and freezes the game clock by setting hidden; gameLoop also calls
     * this and showNotify after a gap of more than 7 seconds.
     */
    public final void hideNotify() {
        hidden = true;
        SoundPlayer.get().stop();
        if (keyInput != null) {
            keyInput.reset();
        }
        pointerInput.reset();
    }

    /**
     * Draws one frame from the static state: a progress bar while loading, otherwise the splash,
     * the menu screen or the game screen.
     */
    public final void paint(Graphics g) {
        if (loading) {
            SoundPlayer.get().stop();

            // Clear the screen
            g.setColor(0xFF000000);
            // MIDP setColor ignores the high byte of the colour, so 0xFF000000 draws black.
            g.fillRect(0, 0, 240, 400);

            // Draw loading progress bar
            g.setColor(0x067290);
            g.fillRect(4, 394, 232, 4);
            g.setColor(0xFF000000);
            g.fillRect(5, 395, 230, 2);
            g.setColor(0x067290);
            // Bar fill: 4 of 9 steps gives (4 * 230) / 9 = 102 px; loadTotal is set before loading
            // becomes true, so the division has a nonzero divisor.
            g.fillRect(5, 395, (loadProgress * 230) / loadTotal, 2);

            // Draw action text
            if (currentState > 1) {
                // The loading caption menu[14] is drawn only in states 2 and 3.
                fontMedium.setStyle(1);
                fontMedium.drawText(g, menu[14], 120, 395 - 2 * fontMedium.ascent, 3);
                fontMedium.setStyle(1);
            }
            return;
        }
        switch (currentState) {
            case 1:
                if (imgSplash != null) {
                    g.drawImage(imgSplash, 0, 0, 0);

                    // The prompt menu[16] is boxed around the vertical centre, and drawn only
                    // while timeMillis % 1000 exceeds 500, so it blinks once per second of game
                    // time.
                    int ha = fontMedium.ascent + fontMedium.descent + 5;
                    int ca = 400 / 2 - ha / 2;
                    String sa = menu[16];

                    fontMedium.setStyle(1);
                    if (timeMillis % 1000L > 500L) {
                        fontMedium.drawTextInBox(g, sa, 0, ca, 240, ha, 3);
                    }
                    fontMedium.setStyle(0);
                }
                return;
            case 2:
                // Menu frame: background, titles and panel first, then one button and label per
                // visible row, then the arrows and soft-key icons on top.
                drawScreen(g, true);
               
                int ySelected = menuItemsY;

                for (int i = scrollTop; i <= scrollBottom; i++) {
                    // Centres the text baseline in the button: a 40 px button with a 16 px line
                    // gives (40 - 16) / 2 + 16 = 28 px below the row top.
                    int roffy = (menuButtonImages[0].getHeight() - fontMedium.lineHeight()) / 2;

                    if (currentScreen == 3) {
                        fontMedium.wrap(Mid.itemNames[i].toCharArray(), 240);
                    } else {
                        fontMedium.wrap(menu[aSelected[i]].toCharArray(), 240);
                    }
                    // The selected row gets highlighted image 0 under plain text; other rows get
                    // image 1 and font style 1.
                    if (i == selectedItem) {
                        drawMenuButton(g, 0, ySelected);
                    }
                    roffy = roffy + fontMedium.lineHeight();
                    // Resets the clip to the whole screen before the labels are drawn.
                    g.setClip(0, 0, 240, 400);
                    
                    if (currentScreen == 3) {
                        fontMedium.setStyle(0);

                        if (i != selectedItem) {
                            fontMedium.setStyle(1);
                            drawMenuButton(g, 1, ySelected);
                        }
                        fontMedium.drawText(g, Mid.itemNames[i], 120, (ySelected + roffy), 1);
                        
                    }  else {
                        
                    fontMedium.setStyle(0);

                    if (i != selectedItem) {
                        fontMedium.setStyle(1);
                        drawMenuButton(g, 1, ySelected);
                    }
                    // For language indexes 4 and 3, the label of item code 10 is overwritten in
                    // the shared menu table; the new text stays in place until loadLanguage next
                    // replaces the table.
                    if((aSelected[i] == 10)&&(Mid.languageIndex == 4))
                    {
                        menu[aSelected[i]] = "S\u00ed";
                    }
                    else if((aSelected[i] == 10)&&(Mid.languageIndex == 3))
                    {
                        menu[aSelected[i]] = "S\u00ec";
                    }
                    fontMedium.drawText(g, menu[aSelected[i]], 120, (ySelected + roffy), 1);

                }
                
                // Same pitch as drawMenuItems, so the drawn rows line up with their hit boxes.
                ySelected = ySelected + menuButtonImages[0].getHeight() + itemSpacing;
                }
                // Arrows are drawn under the same conditions that updateLayout uses to register
                // their widgets.
                if (selectedItem > 0 && (scrollTop != 0 || scrollBottom != aSelected.length - 1)) {
                    arrowY = menuY + arrowHeight;
                    menuArrow.drawAnimated(g, 0, timeMillis, 120 - (menuArrow.frameWidth(0) >> 1), arrowY + 4, 0, true);
                }
                int nbt = aSelected.length;
                if (selectedItem < nbt - 1 && (scrollTop != 0 || scrollBottom != aSelected.length - 1)) {
                    menuArrow.drawAnimated(g, 1, timeMillis, 120 - (menuArrow.frameWidth(0) >> 1), menuY + menuHeight - arrowHeight - 4, 0, true);
                }
                
                drawSoftKeyStates(g, sks);
                return;
            case 3:
                screen.draw(g);
                drawSoftKeyStates(g, sks);
                break;
            default:
                break;
        }
    }

    /**
     * Draws the shared menu backdrop in layer order: background, title panel, title, optional menu
     * panel, text content of screens 5 to 8, then the bottom panel and logo last so they overlay
     * the rest. Screens 0 and 1 show the localized title image; the others show
     * menu[currentScreen] in the big font, centred in the height of that image.
     */
    public static void drawScreen(Graphics graphics, boolean hasMenu) {
        graphics.drawImage(imgBackground, 0, 0, 0);
        graphics.drawImage(imgTitle, 120, titleY, Graphics.TOP | Graphics.HCENTER);
        // Title baseline offset: a 30 px title image and a 20 px line give 20 + (30 - 20) / 2 = 25
        // px below titleY.
        if ((currentScreen != 1) && (currentScreen != 0)) {
            String pTitle = String.valueOf(menu[currentScreen]);
            fontBig.setStyle(1);
            int pta = fontBig.lineHeight() + (imgTitleText.getHeight() - fontBig.lineHeight()) / 2;
            fontBig.drawText(graphics, pTitle, 120, titleY + pta, 1);
        } else {
            graphics.drawImage(imgTitleText, 120, titleY, Graphics.TOP | Graphics.HCENTER);
        }
        if (hasMenu) {
            if(Context.mode == 1)
            {
                int panelY = menuY + (mp.sprite.frameHeight(1) >> 1);
                // animation time starts at the first frame drawn
                if (mp.startTime == -1L) {
                    // In Context.mode 1 the panel animation time counts from its first drawn
                    // frame; setting mp.startTime to -1, as startGame does, restarts the
                    // animation.
                    mp.startTime = timeMillis;
                }
                mp.sprite.drawAnimated(graphics, 0, timeMillis - mp.startTime, 120, panelY, 0, false);
            }
            else
            {
               int panelY = menuY + (mp.sprite.frameHeight(0) >> 1);
               mp.sprite.draw(graphics, 0, 120, panelY, 0);
            }
            
        }
        // Screens 5 and 6 paint the scroll pane prepared by showVersion or showHelp; screens 7 and
        // 8 wrap fixed strings into the panel.
        if ((currentScreen != 1) && (currentScreen != 0)) {
            if (currentScreen == 5) {
                fontSmall.setStyle(1);
                aboutTextPane.paint(graphics);
            } else if (currentScreen == 6) {
                fontSmall.setStyle(1);
                aboutTextPane.paint(graphics);
            } else if (currentScreen == 7) {
                drawWrappedText(graphics, menu[9], fontMedium);
            } else if (currentScreen == 8) {
                drawWrappedText(graphics, menu[18] + menu[19] + menu[20], fontSmall);
            }
        }
        // Bottom panel is aligned to the bottom screen edge by its own height.
        graphics.drawImage(imgMenuPanel, 0, 400 - imgMenuPanel.getHeight(), Graphics.TOP | Graphics.LEFT);
        graphics.drawImage(imgLogo, 120, 4, Graphics.TOP | Graphics.HCENTER);
    }

    /**
     * Wraps text into the menu panel box and centres it vertically when it fits. Width is panel
     * frame 0 width minus half the border minus 16 px padding; the border is half the height of
     * panel frame 10.
     */
    private static void drawWrappedText(Graphics graphics, String plainText, Font font) {
        font.setStyle(1);
        int border = mp.sprite.frameHeight(10) / 2;
        int h = mp.sprite.frameHeight(0) - border;
        int ww = mp.sprite.frameWidth(0) - (border / 2);
        int padding = 16;
        int textWidth = ww - padding;
        // Subtraction binds tighter than shift, so this is (240 - textWidth) / 2: a 200 px text
        // width starts at x 20.
        int textX = 240 - textWidth >> 1;
        int textY = menuY + padding;
        short[][] lines = font.wrap(plainText.toCharArray(), textWidth);
        int textHeight = font.lineHeight() * lines.length + padding;
        // When the wrapped block plus padding is shorter than the box it is centred; otherwise it
        // starts 16 px below menuY.
        if (h > textHeight) {
            textY = menuY + (h - textHeight) / 2;
        }
        font.drawWrapped(graphics, plainText.toCharArray(), lines, textX, textY, textWidth, 1, 0, 10);
    }

    /**
     * Image 0 is the highlighted button and image 1 the normal one, both centred on x 120.
     */
    private static void drawMenuButton(Graphics gfx, int index, int y) {
        gfx.drawImage(menuButtonImages[index], 120, y, Graphics.TOP | Graphics.HCENTER);
    }

    /**
     * Draws the soft-key icons; paired with drawSoftKeys, which registers the matching hit boxes.
     */
    private static void drawSoftKeyStates(Graphics pGraphics, int pStates) {
        // List screens ignore the flags: the left icon always shows, and screens 2, 4, 7 and 8
        // also show icon frame 1 on the right.
        if (currentScreen == 0 || currentScreen == 2 || currentScreen == 3 || currentScreen == 4 || currentScreen == 7 || currentScreen == 8) {
            prBack.draw(pGraphics, 0, 2, softkeyY, 0);
            if (currentScreen == 2 || currentScreen == 4 || currentScreen == 7 || currentScreen == 8) {
                prBack.draw(pGraphics, 1, rightKeyX, softkeyY, 0);
            }
        } else {
            // Other screens follow the same bit order as drawSoftKeys, each bit choosing its own
            // icon frame; in the game state bit 2 draws frame 1 on the left.
            if ((pStates & 1) == 1 && Context.mode == 1) {
                prBack.draw(pGraphics, 0, rightKeyX, softkeyY, 0);
            } else if ((pStates & 1) == 1) {
                prBack.draw(pGraphics, 0, 2, softkeyY, 0);
            }
            if ((pStates & 2) == 2) {
                if (currentState != 3) {
                    prBack.draw(pGraphics, 1, rightKeyX, softkeyY, 0);
                } else {
                    prBack.draw(pGraphics, 1, 2, softkeyY, 0);
                }
            }
            if ((pStates & 4) == 4) {
                prBack.draw(pGraphics, 2, 2, softkeyY, 0);
            }
            if ((pStates & 8) == 8) {
                prBack.draw(pGraphics, 3, rightKeyX, softkeyY, 0);
            } else if ((pStates & 0x20) == 0x20) {
                prBack.draw(pGraphics, 5, rightKeyX, softkeyY, 0);
            } else if ((pStates & 0x40) == 0x40) {
                prBack.draw(pGraphics, 0, rightKeyX, softkeyY, 0);
            } else if ((pStates & 0x10) == 0x10) {
                prBack.draw(pGraphics, 4, rightKeyX, softkeyY, 0);
            }
        }
    }

    /**
     * Lets other code replace the soft-key flags directly; the value is truncated to a byte.
     */
    public static void setFlags(int pStates) {
        sks = (byte) pStates;
    }

    /**
     * Opens a menu screen with the given soft-key flags. Flag bit 2 pushes the current screen,
     * flags and packed scroll position so the back key can return; without it the stack is emptied
     * and the new screen becomes a root. The selection and scroll reset to the top, and layoutMenu
     * needs the assets from loadMenuAssets.
     */
    public final void setScreen(byte pMenu, byte pSoftkeys) {
        // Example: a main-menu item calling setScreen(2, 3) pushes screen 0 with its row, and a
        // later key 1 in processKeys restores it. The stack holds four entries, so nesting must
        // stay within four pushes.
        if ((pSoftkeys & 2) == 2) {
            savedDepth++;
            savedMenus[savedDepth] = currentScreen;
            savedFlags[savedDepth] = sks;
            savedPositions[savedDepth] = (byte) (scrollTop << 4);
            savedPositions[savedDepth] |= (byte) (selectedItem & 15);
        } else {
            savedDepth = -1;
        }
        // Reset before layoutMenu because clampLastVisible derives scrollBottom from scrollTop.
        selectedItem = 0;
        scrollTop = 0;
        currentScreen = pMenu;
        aSelected = MenuLayouts.layouts[pMenu];
        sks = pSoftkeys;
        layoutMenu();
    }

    /**
     * Leaves the splash: drops its image, lets advanceLoading move from state 1 to 2 and load the
     * menu assets, then opens the main menu as a root screen.
     */
    private void restart() {
        imgSplash = null;
        keyInput.reset();
        advanceLoading();
        setScreen((byte) 0, (byte) 1);
    }

    /**
     * Moves the startup sequence one step. With a saved language it reloads and re-saves it, then
     * goes from state 0 to the splash with a 5 second deadline, or from state 1 to the menus. With
     * none saved (-1) it uses index 0 without saving and opens the language screen as a root in
     * state 2; choosing a language there then starts the splash.
     */
    private void advanceLoading() {
        if (Mid.languageIndex != -1) {
            System.out.println("langId = " + Mid.languageIndex + "= appState = " + currentState);
            loadLanguage(Mid.languageIndex, true);
            if (currentState == 0) {
                loadSplash();
                currentState = 1;
                nextFrameTime = timeMillis + 5000;
            } else if (currentState == 1) {
                currentState = 2;
                loadMenuAssets();
            }
        } else {
            Mid.languageIndex = 0;
            loadLanguage(Mid.languageIndex, false);
            loadMenuAssets();
            setScreen((byte) 3, (byte) 1);
            currentState = 2;
        }
        keyInput.reset();
    }

    /**
     * Enters the game: state 3, a new Context, and screen 1 with flags 10, whose bit 2 pushes the
     * menu it came from. Widgets are cleared here, and the loop rebuilds them because the state
     * changed.
     */
    private void startGame() {
        keyInput.reset();
        clearWidgets();
        currentState = 3;
        screen = new Context(this);
        setScreen((byte) 1, (byte) 10);
        // If either of the first two unlock counters is not positive, phase 1 starts with a
        // restarted panel animation; otherwise vibration starts and phase 2 begins.
        if (Mid.unlocked[1] <= 0 || Mid.unlocked[2] <= 0) {
            mp.startTime = -1L;
            screen.setPhase(1);
            return;
        }
        vibration.start();
        screen.setPhase(2);
    }

    /**
     * External state switch; gameLoop sees the change on its next step and rebuilds the widget
     * table.
     */
    public static void setAppState(byte appState) {
        currentState = appState;
    }

    /**
     * Pops the top saved screen and restores its items, flags, scroll and selection, then
     * relayouts. It needs savedDepth >= 0, so callers must only reach it from a pushed screen.
     */
    private void restoreState() {
        scrollTop = savedPositions[savedDepth] >> 4;
        currentScreen = savedMenus[savedDepth];
        selectedItem = savedPositions[savedDepth] & 15;
        aSelected = MenuLayouts.layouts[savedMenus[savedDepth]];
        sks = savedFlags[savedDepth];
        layoutMenu();
        savedDepth--;
    }

    /**
     * Computes the vertical menu layout from image and sprite sizes. Example: logo 40 and title 50
     * give titleY 48 and maxB 98; a 40 px soft key leaves splitSize 262; a 200 px panel gives
     * menuY 98 + (262 - 200) / 2 = 129.
     */
    private void layoutMenu() {
        logoHeight = imgLogo.getHeight();
        titleHeight = imgTitle.getHeight();
        titleY = 4 + logoHeight + 4;
        int maxB = titleY + titleHeight;
        int splitSize = 400 - maxB - prBack.frameHeight(0);
        //menuY is the start y of the menu area
        menuY = maxB + (splitSize - menuHeight >> 1);
        // Rows that fit between the two arrows: (200 - 2 * 20) / (40 + 20) = 2 for a 20 px arrow,
        // 40 px buttons and 20 px spacing.
        visibleCount = (menuHeight - (2 * arrowHeight)) / (menuButtonImages[0].getHeight() + itemSpacing);
        if (visibleCount > aSelected.length) {
            visibleCount = aSelected.length;
        }
        // center the visible items inside the menu area
        menuItemsY = menuY + (menuHeight - (menuButtonImages[0].getHeight() * visibleCount) - (itemSpacing * (visibleCount - 1))) / 2;
        // Continuing the example, two rows give menuItemsY = 129 + (200 - 80 - 20) / 2 = 179 on
        // the line above; scrollBottom then follows from the current scrollTop.
        clampLastVisible(aSelected.length);
    }

    /**
     * Sets the last visible row to scrollTop + visibleCount - 1, capped at the last index of an
     * i-item list; scrollTop 3 with 2 visible in a 4-item list gives 4, capped to 3.
     */
    private static void clampLastVisible(int i) {
        scrollBottom = scrollTop + visibleCount - 1;
        if (scrollBottom > i - 1) {
            scrollBottom = i - 1;
        }
    }

    /**
     * Plays only when sound is on and the canvas is visible; the current sound is stopped first so
     * one sound plays at a time.
     */
    public final void playSound(int pSound) {
        if (Mid.soundOn && !hidden) {
            SoundPlayer.get().stop();
            SoundPlayer.get().play(pSound, false);
        }
    }

    /**
     * Key events arriving while loading are dropped instead of queued; pointer events below are
     * queued at all times.
     */
    public final void keyPressed(int pKey) {
        if (loading) {
            return;
        }
        keyInput.press(pKey);
    }

    public final void keyReleased(int pKey) {
        if (loading) {
            return;
        }
        keyInput.release(pKey);
    }

    public final void pointerPressed(int pX, int pY) {
        pointerInput.press(pX, pY);
    }

    public final void pointerReleased(int pX, int pY) {
        pointerInput.release(pX, pY);
    }

    public final void pointerDragged(int pX, int pY) {
        pointerInput.drag(pX, pY);
    }

    /**
     * Finds the widget for a pointer event and copies its 11 ints into inputs. In hold mode it
     * takes the first slot with event 20 (type 0, finger moved up) or 21 (type 1, moved down)
     * wherever it is; otherwise it hit-tests half-open rectangles, skipping free slots and events
     * 20 and 21. A miss leaves inputs untouched, so a release outside any widget still acts on the
     * widget copied at the press.
     */
    private void selectWidget(int pX, int pY, boolean pHoldPointer, byte pType) {
        byte aHoldPointerType = pType;
        boolean aHoldPointer = pHoldPointer;
        int aPointerY = pY;
        int aPointerX = pX;
        int aIndex = -1;
        // The loop stops at the first match because aIndex is no longer -1; every non-matching
        // slot resets it to -1.
        for (int i = 0; i < data.length && aIndex == -1; i += 11) { //11 ints per widget
            if (aHoldPointer && aHoldPointerType == 0) {
                aIndex = (data[i + 4] == 20) ? i : -1;
            } else if (aHoldPointer && aHoldPointerType == 1) {
                aIndex = (data[i + 4] == 21) ? i : -1;
            } else {
                if (aPointerX >= data[i] && aPointerX < (data[i] + data[i + 2]) && aPointerY >= data[i + 1] && aPointerY < (data[i + 1] + data[i + 3]) && data[i + 4] != -1 && data[i + 4] != 20 && data[i + 4] != 21) {
                    aIndex = i;
                } else {
                    aIndex = -1;
                }
            }
        }
        int aWidgetDataOffset = aIndex;
        // Slot 5 is set to 1 by addWidget for every registered widget, so a hit always gets
        // copied.
        if ((aWidgetDataOffset != -1) && (data[aWidgetDataOffset + 5] == 1)) {
            for (int i = 0; i < inputs.length; i++) {
                inputs[i] = data[aWidgetDataOffset + i];
            }
        }
    }

    /**
     * Stores a widget in the first free slot and returns true, or returns false and drops it when
     * all 15 slots are in use. Slot 5 is written as 1 and slot 8 as -1 whatever the arguments.
     */
    public static boolean addWidget(int pX, int pY, int pWidth, int pHeight, int pEvent, int pPriority, int pOnPointerPress, int pOnPointerRelease, int pOnPointerDrag, int pOnAnyKey, int pOnKeyAction) {
        boolean aIsAdded = false;
        for (int i = 0; i < data.length && !aIsAdded; i += 11) { //11 ints per widget
            if (data[i + 4] == -1) {
                aIsAdded = true;
                data[i] = pX;
                data[i + 1] = pY;
                data[i + 2] = pWidth;
                data[i + 3] = pHeight;
                data[i + 4] = pEvent;
                data[i + 5] = 1;
                data[i + 6] = pOnPointerPress;
                data[i + 7] = pOnPointerRelease;
                data[i + 8] = -1;
                data[i + 9] = pOnAnyKey;
                data[i + 10] = pOnKeyAction;
            }
        }
        return aIsAdded;
    }

    /**
     * Frees only the first slot holding the given event; later duplicates stay registered.
     */
    public static void removeWidget(int pEvent) {
        boolean aExists = false;
        for (int i = 0; i < data.length && !aExists; i += 11) { //11 ints per widget
            if (data[i + 4] == pEvent) {
                aExists = true;
                data[i] = -1;
                data[i + 1] = -1;
                data[i + 2] = -1;
                data[i + 3] = -1;
                data[i + 4] = -1;
                data[i + 5] = -1;
                data[i + 6] = -1;
                data[i + 7] = -1;
                data[i + 8] = -1;
                data[i + 9] = -1;
                data[i + 10] = -1;
            }
        }
    }

    /**
     * Frees every slot; the table stays empty until the next updateLayout.
     */
    public static void clearWidgets() {
        for (int i = 0; i < data.length; i++) {
            data[i] = -1;
        }
    }
    
    /**
     * In the game state, codes 2, 3 and 4 are posted to keyInput as the same key; in the menu
     * state and every other state nothing is posted.
     */
    private static void handleKeyAction(int code) {
        if (currentState == 2) {
            for (int i = scrollTop; i <= scrollBottom; i++) {
                if (aSelected[i] == -1) {
                    return;
                }
            }
            return;
        }
        if (currentState == 3) {
            switch (code) {
                case 2:
                    keyInput.post((byte) 0, (char) 2);
                    break;
                case 3:
                    keyInput.post((byte) 0, (char) 3);
                    return;
                case 4:
                    keyInput.post((byte) 0, (char) 4);
                    return;
                default:
                    break;
            }
        }
    }

    /**
     * Turns the widget copied into inputs into an action. A press only posts game keys through
     * handleKeyAction. A release consumes the selection and routes it by state and screen. A drag
     * acts only when the widget has a key-action slot.
     */
    private void handleAction(int pPointerType, int pPointerX, int pPointerY) {
        int aSelectedKeyCode = inputs[4];
        switch (pPointerType) {
            case 0:
                handleKeyAction(aSelectedKeyCode);
                return;
            case 1:
                if (inputs[4] != -1) {
                    //click released on a widget
                    inputs[4] = -1;
                    int aSelectedItem = inputs[6];
                    int aParamValue = inputs[7];

                    // Text screens pass the event to the pane, may move the selection, and post
                    // soft keys 0 and 1 so confirm and back follow the keypad path in processKeys.
                    if ((currentState == 2 && (currentScreen == 5)) || (currentState == 2 && (currentScreen == 6))) {

                        aboutTextPane.onAction(aSelectedKeyCode);
                        if (aSelectedItem != -1 && aSelectedKeyCode != 8) {
                            selectedItem = (byte) aSelectedItem;
                            super.repaint();
                            super.serviceRepaints();
                        }
                        if (aSelectedKeyCode == 0) {
                            keyInput.post((byte) 0, (char) 0);
                        } else if (aSelectedKeyCode == 1) {
                            keyInput.post((byte) 0, (char) 1);
                        }
                    } else if (currentState == 3) {
                        
                        // In the game, soft-key events become keys 0 and 1; every other event goes
                        // to the Context.
                        switch (aSelectedKeyCode) {
                            case 0:
                                keyInput.post((byte) 0, (char) 0);
                                break;
                            case 1:
                                keyInput.post((byte) 0, (char) 1);
                                break;
                            default:
                                screen.onWidgetAction(aSelectedKeyCode);
                                break;
                        }

                    } else {
                        // Menus first move the selection to the tapped row, except for event 8,
                        // whose slot 6 holds a target screen, and repaint at once so the highlight
                        // shows before the action.
                        if (aSelectedItem != -1 && aSelectedKeyCode != 8) {
                            selectedItem = (byte) aSelectedItem;
                            super.repaint();
                            super.serviceRepaints();
                        }
                        // Events 0 to 6 are posted as the same key code, so taps reuse the keypad
                        // logic in processKeys; the other events act directly.
                        switch (aSelectedKeyCode) {

                            case 0:
                                keyInput.post((byte) 0, (char) 0);
                                break;
                            case 1:
                                keyInput.post((byte) 0, (char) 1);
                                break;
                            case 2:
                                keyInput.post((byte) 0, (char) 2);
                                break;
                            case 3:
                                keyInput.post((byte) 0, (char) 3);
                                break;
                            case 4:
                                keyInput.post((byte) 0, (char) 4);
                                break;
                            case 5:
                                keyInput.post((byte) 0, (char) 5);
                                break;
                            case 6:
                                keyInput.post((byte) 0, (char) 6);
                                break;
                            case 7:
                                // Event 7 is posted as key 9, not 7.
                                keyInput.post((byte) 0, (char) 9);
                                break;
                            case 8:
                                // Generic navigation: slot 6 is the target screen and slot 7 its
                                // soft-key flags.
                                setScreen((byte) aSelectedItem, (byte) aParamValue);
                                break;
                            case 9:
                                startGame();
                                break;
                            case 10:
                                setScreen((byte) 2, (byte) 3);
                                break;
                            case 11:
                                enableSound();
                                break;
                            case 12:
                                disableSound();
                                break;
                            case 13: //SET LANGUAGE
                                // selectedItem was just set from the row's slot 6, so the tapped
                                // row index is the language index. With an empty stack (first run)
                                // the splash follows; otherwise the previous menu is restored.
                                loadLanguage(selectedItem, true);
                                if (savedDepth < 0) {
                                    loadSplash();
                                    nextFrameTime = timeMillis + 5000;
                                    currentState = 1;
                                    currentScreen = 0;
                                } else { restoreState();}
                                break;
                            case 14:
                                setScreen((byte) 4, (byte) 3);
                                break;
                            case 15: //SET VIBRATION OFF
                                disableVibration();
                                break;
                            case 16: //SET VIBRATION ON
                                enableVibration();
                                break;
                            case 17:
                                setScreen((byte) 8, (byte) 3);
                                break;
                            case 18: //SHOW VERSION INFO
                                showVersion();
                                break;
                            case 19:
                                setScreen((byte) 7, (byte) 3);
                                break;
                            case 39:
                                showHelp();
                                break;
                            default:
                                break;
                        }
                        // Menu widgets are dropped after each handled release; they come back when
                        // updateLayout next runs, which happens on a state or screen change and
                        // after up or down moves.
                        clearWidgets();
                    }
                    return;
                }
                break;
            case 2:
                // Drag actions need a key-action slot and a pending selection; the selection is
                // consumed like a release.
                if (inputs[10] != -1 && inputs[4] != -1) {
                    inputs[4] = -1;
                    handleKeyAction(aSelectedKeyCode);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Handles queued keys in the menu state. Keys 0, 2 and '5' confirm, key 1 goes back, and keys
     * 5/'2' and 6/'8' move the selection. The small codes are the values handleAction posts for
     * touch; the digit characters come from the keypad.
     */
    private void processKeys() {
        while (keyInput.pending) {
            char aKey = keyInput.nextKey();
            // Draining stops at a key read with mode 1, so the remaining keys wait for the next
            // update step.
            if (keyInput.mode == 1) {
                break;
            }
            
            switch (aKey) {
                case 0:
                case 2:
                case '5':
                    // Confirm on screen 7 clears running, which ends gameLoop after the current
                    // pass.
                    if (currentScreen == 7) {
                        running = false;
                    } else if (currentScreen == 8) {
                        // Confirm on screen 8 requests the platform URL and closes the midlet; any
                        // exception is swallowed and the menu stays up.
                        try {
                            String url = Mid.platformUrl;

                            Mid.midlet.platformRequest(url);

                            running = false;
                            updated = false;
                            keyInput.reset();
                            SoundPlayer.get().stop();
                            currentState = -1;
                            Mid.midlet.close();
                        } catch (Exception e) {
                        }
                    } else if (currentScreen != 5 && currentScreen != 6) {
                        // On list screens the item code of the selected row picks the action,
                        // using the same codes that drawMenuItems maps to widget events.
                        short aCode = aSelected[selectedItem];
                        // On the language screen the row index is the language index; the rest
                        // matches event 13 in handleAction.
                        if (currentScreen == 3) //language selection
                        {
                            loadLanguage(selectedItem, true);
                            if (savedDepth < 0) {
                                loadSplash();
                                nextFrameTime = timeMillis + 5000;
                                currentState = 1;
                                currentScreen = 0;
                            } else { 
                                restoreState();}
                        } else {
                        switch (aCode) {
                            case 1:
                                startGame();
                                break;
                            case 2:
                                setScreen((byte) 2, (byte) 3);                               
                                break;
                            case 3:
                                setScreen((byte) 3, (byte) 3);                               
                                break;
                            case 4:
                                setScreen((byte) 4, (byte) 3);                               
                                break;
                            case 5: //SHOW VERSION INFO
                                showVersion();                               
                                break;
                            case 6:
                                showHelp();                               
                                break;
                            case 7:
                                setScreen((byte) 7, (byte) 3);                              
                                break;
                            case 8:
                                setScreen((byte) 8, (byte) 3);                               
                                break;
                            case 10:
                                enableSound();                               
                                break;
                            case 11:
                                disableSound();                               
                                break;
                            case 12:
                                enableVibration();                               
                                break;
                            case 13: //SET VIBRATION OFF
                                disableVibration();
                                break;
                            default:
                                break;
                        }
                        }
                    }
                    break;

                case 1:

                    // Back only works in the menu state and only when a saved screen exists; root
                    // screens ignore it.
                    switch (currentState) {
                        case 2:
                            if (savedDepth >= 0) {
                                restoreState();
                            }
                            break;
                        default:
                            break;
                    }
                    break;

                case 5:
                case '2':
                    if(currentScreen == 5 || currentScreen == 6)
                    {
                       // Text panes also get the key so they can scroll their own content.
                       aboutTextPane.handleKey(aKey); 
                    }
                    // Selection moves up with a floor of 0; once it reaches the top visible row
                    // the window scrolls up by one. Example: scrollTop 2, selection 3 to 2, then
                    // scrollTop becomes 1 and scrollBottom is recomputed.
                    selectedItem = selectedItem - 1 >= 0 ? selectedItem - 1 : 0;
                    if (selectedItem <= scrollTop) {
                        scrollTop = scrollTop - 1 >= 0 ? scrollTop - 1 : 0;
                        clampLastVisible(aSelected.length);
                    }
                    updateLayout();
                    break;
                case 6:
                case '8':
                    if(currentScreen == 5 || currentScreen == 6)
                    {
                        aboutTextPane.handleKey(aKey); 
                    }
                    int n;
                    
                    // An empty list leaves the selection where it is; otherwise it moves down with
                    // a cap at the last index.
                    if ((n = aSelected.length) != 0) {
                        selectedItem = selectedItem + 1 < n ? selectedItem + 1 : n - 1;
                    }

                    // Scroll down once the selection reaches the bottom visible row and more items
                    // lie below. Example: 5 items, 3 visible, window 0..2; selection 2 gives
                    // scrollTop 1 and window 1..3, and scrollTop never exceeds n - visibleCount.
                    if (selectedItem >= scrollBottom && n > scrollBottom + 1) {
                        scrollTop = scrollTop + 1 < n - visibleCount ? scrollTop + 1 : n - visibleCount;
                        clampLastVisible(n);
                    }
                    updateLayout();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Toggles the sound flag and returns to the screen that opened this choice; disableSound does
     * the same in reverse.
     */
    private void enableSound() {
        Mid.soundOn = true;
        restoreState();
    }

    private void disableSound() {
        Mid.soundOn = false;
        restoreState();
    }

    /**
     * Opens the help screen as a pushed screen and fits menu[22] into the panel box with the small
     * font. The pane is created once and reused by showVersion.
     */
    private void showHelp() {
        setScreen((byte) 6, (byte) 2);
        if (aboutTextPane == null) {
            aboutTextPane = new ScrollTextPane();
        }
        Font nfnt = fontSmall;
        String aText;
        nfnt.setStyle(1);
        // Box height is panel frame 0 height minus half the height of panel frame 10; the width
        // also loses half of that border and 8 px of padding.
        int border = mp.sprite.frameHeight(10) / 2;
        int h = mp.sprite.frameHeight(0) - border;
        int ww = mp.sprite.frameWidth(0) - (border / 2);
        int bestFitWidth = ww - 8;
        aText = menu[22];
        // Subtraction binds before shift, so the box is centred horizontally: (240 - width) / 2.
        int bestFitX = 240 - bestFitWidth >> 1;
        short[][] lines = nfnt.wrap(aText.toCharArray(), bestFitWidth);
        // Text height counts line height plus spacing per wrapped line plus 16 px; for example, 10
        // lines of 14 + 2 px give 176.
        int textHeight = (nfnt.lineHeight() + nfnt.spacing()) * lines.length + 16;
        int bestFitY;
        // Short text is centred (raised by 16 px) and marked not scrollable; longer text starts 8
        // px below menuY.
        if (h > textHeight) {
            bestFitY = menuY + (h - textHeight) / 2 - 16;
            aboutTextPane.scrollable = false;
        } else {
            bestFitY = menuY + 8;
        }
        aboutTextPane.setBounds(bestFitX, bestFitY, bestFitWidth, h);
        aboutTextPane.setContent(nfnt, aText);
    }

    /**
     * Same fitting as showHelp for the version screen, with text built from menu[17].
     */
    private void showVersion() {
        setScreen((byte) 5, (byte) 2);
        if (aboutTextPane == null) {
            aboutTextPane = new ScrollTextPane();
        }
        Font nfnt = fontSmall;
        String aText;
        nfnt.setStyle(1);
        int border = mp.sprite.frameHeight(10) / 2;
        int h = mp.sprite.frameHeight(0) - border;
        int ww = mp.sprite.frameWidth(0) - (border / 2);
        int bestFitWidth = ww - 8;
        String placeholder = "[[BUNDLEVERSION]]";
        String versionString = " " + Mid.version;
        // Inserts the version with a leading space in place of the placeholder token.
        aText = ResourceLoader.replace(String.valueOf(menu[17]), placeholder, versionString);
        int bestFitX = 240 - bestFitWidth >> 1;
        short[][] lines = nfnt.wrap(aText.toCharArray(), bestFitWidth);
        int textHeight = (nfnt.lineHeight() + nfnt.spacing()) * lines.length + 16;
        int bestFitY;
        if (h > textHeight) {
            bestFitY = menuY + (h - textHeight) / 2 - 16;
            aboutTextPane.scrollable = false;
        } else {
            bestFitY = menuY + 8;
        }
        aboutTextPane.setBounds(bestFitX, bestFitY, bestFitWidth, h);
        aboutTextPane.setContent(nfnt, aText);
    }

    /**
     * Applies the setting to the vibration control, persists it, and returns to the screen that
     * opened this choice; enableVibration mirrors it.
     */
    private void disableVibration() {
        vibration.setEnabled(false);
        Mid.vibrationOn = false;
        Mid.saveSettings();
        restoreState();
    }

    private void enableVibration() {
        vibration.setEnabled(true);
        Mid.vibrationOn = true;
        Mid.saveSettings();
        restoreState();
    }

    /**
     * Runs the fixed-step loop on the calling thread until running is cleared. Each pass adds the
     * elapsed wall time, capped at 60 ms, to the accumulator and runs one 30 ms update step per 30
     * ms accumulated. Example: 20 ms left over plus a 45 ms frame gives 65, so two steps run and 5
     * ms carries over. It repaints only when a step ran and sleeps 5 ms per pass.
     */
    public final void gameLoop() {
        keyInput.reset();
        pointerInput.reset();
        lastTime = System.currentTimeMillis();
        accumulatedTime = 0;
        running = true;
        
        while (running) {
            updated = false;
            long previous = accumulatedTime;
            long now = System.currentTimeMillis();
            long deltaTime = now - lastTime;
            lastTime = now;
            elapsedTotal += deltaTime;
            // A pass after more than 7 seconds is treated like a hide and show: sound stops and
            // both input queues are reset.
            if (deltaTime > 7000 && Mid.gameCanvas != null) {
                Mid.gameCanvas.hideNotify();
                Mid.gameCanvas.showNotify();
            }
            accumulatedTime = (int) (previous + (deltaTime < maxTimeStep ? deltaTime : maxTimeStep));
            while (accumulatedTime >= timeStep && running) {
                updated = true;
                // Hidden steps still use up accumulated time, so no backlog of steps runs when the
                // canvas shows again.
                if (!hidden) {
                    timeMillis += timeStep;

                    // Handle pointer events
                    if (pointerInput != null) {
                        while (pointerInput.pending) {
                            // pop the next queued pointer event
                            PointerInput events = pointerInput;
                            // Pops the next pointer event from the ring buffer: coordinates are
                            // stored in pairs at 2 * readIndex, readIndex wraps to 0 at the end of
                            // the array, and pending stays true only while it has not caught up
                            // with writeIndex.
                            if (events.pending) {
                                events.type = events.eventTypes[events.readIndex];
                                events.x = events.eventCoords[events.readIndex << 1];
                                events.y = events.eventCoords[(events.readIndex << 1) + 1];
                                events.readIndex++;
                                if (events.readIndex == events.eventTypes.length) {
                                    events.readIndex = 0;
                                }
                                events.pending = events.readIndex != events.writeIndex;
                            }
                            switch (pointerInput.type) {
                                case 0: //pressed
                                    // A press is dispatched only before the ninth drag; pressX and
                                    // pressY are updated either way so a following drag has a
                                    // reference point.
                                    if (dragCount < 9) {
                                        System.out.println("Pressed");
                                        selectWidget(pointerInput.x, pointerInput.y, false, (byte) 2);
                                        handleAction(pointerInput.type, pointerInput.x, pointerInput.y);
                                    }
                                    pressX = pointerInput.x;
                                    pressY = pointerInput.y;
                                    pointerInput.x = -1;
                                    pointerInput.y = -1;
                                    pointerState = 0;
                                    break;
                                case 1: //released
                                    // A release triggers the action of the widget chosen here or
                                    // at the press, then resets the drag count so the next press
                                    // is dispatched.
                                    if (dragCount < 9) {
                                        System.out.println("Releaseds");
                                        selectWidget(pointerInput.x, pointerInput.y, false, (byte) 2);
                                        handleAction(pointerInput.type, pointerInput.x, pointerInput.y);
                                    }
                                    pointerState = 2;
                                    pointerInput.type = -1;
                                    pressX = pointerInput.x;
                                    pressY = pointerInput.y;
                                    pointerInput.x = -1;
                                    pointerInput.y = -1;
                                    dragCount = 0;
                                    break;
                                case 2: //dragged
                                    // Drags act only in the game and on the two text screens. The
                                    // direction compares with the previous pointer point: a larger
                                    // y means the finger moved down and picks the event 21 widget,
                                    // a smaller y the event 20 widget, and an equal y keeps the
                                    // previous selection.
                                    if ((currentState == 3) || (currentScreen == 5) || (currentScreen == 6)) {
                                        System.out.println("Dragged");
                                        if (pointerInput.y > pressY) {
                                            selectWidget(pointerInput.x, pointerInput.y, true, (byte) 1);
                                            pointerState = 1;
                                        } else if (pointerInput.y < pressY) {
                                            selectWidget(pointerInput.x, pointerInput.y, true, (byte) 0);
                                            pointerState = 1;
                                        }
                                        handleAction(pointerInput.type, pointerInput.x, pointerInput.y);
                                        pointerInput.type = -1;
                                        dragCount++;
                                        // When the chosen widget has a key-action slot, a release
                                        // at the previous point is handed to pointerInput.
                                        if (inputs[10] != -1) {
                                            pointerInput.release(pressX, pressY);
                                        }
                                    }
                                    // The current point becomes the reference for the next drag,
                                    // so direction is measured step by step, not from the press.
                                    pressX = pointerInput.x;
                                    pressY = pointerInput.y; 
                                    pointerInput.x = -1;
                                    pointerInput.y = -1;
                                    break;
                                default:
                                    break;
                            }
                        }
                    }
                    if (keyInput != null) {
                        char aInput;
                        // Keys are read per state: the splash skips on key 2 or '5', menus go
                        // through processKeys, and the game passes mode 0 keys to handleKey and
                        // mode 1 keys to onKeyReleased.
                        switch (currentState) {
                            case 1:
                                // Draining stops after reading key 1, which is consumed, so keys
                                // queued after it wait for the next step.
                                while (keyInput.pending
                                        && (aInput = keyInput.nextKey()) != 1) //get the next keystroke
                                {
                                    switch (aInput) {
                                        case 2:
                                        case '5':
                                            restart();
                                            break;
                                        default:
                                            break;
                                    }
                                }
                                break;
                            case 2:
                                processKeys();
                                break;
                            case 3:
                                //process all the recorded key states
                                while (keyInput.pending) {
                                    aInput = keyInput.nextKey();
                                    if (keyInput.mode == 0) {
                                        screen.handleKey(aInput);
                                    }
                                    if (keyInput.mode == 1) {
                                        screen.onKeyReleased(aInput);
                                    }
                                }
                                break;
                            default:
                                break;
                        }
                        // Mode is set to -100 after every step so a stale mode is not seen with
                        // the next key.
                        keyInput.mode = -100;
                    }
                    
                    // The widget table is rebuilt once per state or screen change, after input has
                    // been handled in this step.
                    if ((currentState != previousState) || (currentScreen != previousScreen)) {
                        updateLayout();
                        previousState = currentState;
                        previousScreen = currentScreen;
                        doUpdate = false;
                    }
                    switch (currentState) {
                        case 0: //Init State
                        // Fonts load once behind a progress bar, then advanceLoading leaves state
                        // 0 in the same step, to the splash or, with no saved language, to the
                        // language menu.
                        if(!fontsLoaded)
                        {
                            loading = true;
                            loadTotal = 4;
                            loadProgress = 0;
                            repaintIfLoading();
                            ImageLoader.reset();
                            repaintIfLoading();
                            fontSmall = new Font(ResourceLoader.load("font_small.ajo"), -1);
                            ImageLoader.reset();
                            repaintIfLoading();
                            fontMedium = new Font(ResourceLoader.load("font_medium.ajo"), -1);
                            ImageLoader.reset();
                            repaintIfLoading();
                            fontBig = new Font(ResourceLoader.load("font_big.ajo"), -1);
                            ImageLoader.reset();
                            repaintIfLoading();

                            loadProgress = loadTotal;
                            repaintIfLoading();
                            loading = false;
                            fontsLoaded = true;
                        }
                        advanceLoading();
                        break;
                        case 1: //Splash screen
                        // The splash ends by timeout through the same restart used by the skip
                        // keys.
                        if (timeMillis > nextFrameTime) {
                            restart();
                        }
                        break;
                        case 3:
                        if (screen != null) {
                            // The game advances with the shared clock once per 30 ms step.
                            screen.update(timeMillis, 0);
                        }
                        break;
                        default:
                        break;
                    }
                }

                // One step's worth of time is consumed whether or not the step did any work.
                accumulatedTime -= timeStep;
            }

            if (updated) {
                super.repaint();
                super.serviceRepaints();
            }
            // The short sleep yields the processor to other threads, including the one that
            // delivers key and pointer events.
            try {
                Thread.sleep(5L);
            } catch (InterruptedException ie) {
                ie.printStackTrace();
            }
        }
        // Inputs are cleared on exit so nothing queued during the last pass is handled later.
        keyInput.reset();
        pointerInput.reset();
    }
}
