/*
 * Runs a menu-driven front end as one Scene. enterScene(boolean) creates the ItemList navigator
 * and the IntroScene board if needed, then enterScene(int, boolean) switches currentScene and
 * fills that scene's navigator row with label and action ids, or sets up scroller text and caption
 * geometry. handleKey turns key codes into navigator moves, scroller scrolls, activateCurrentItem
 * or selectMenuItem, and those in turn call enterScene or changeScene. paintScene draws the
 * navigator, the board or the high-score table, depending on currentScene. The navigator must
 * exist and be allocated before any scene id is entered.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import main.GameMIDlet;

public class GameScreen extends Scene
{

    /**
     * The contents are overwritten on every call to checkKeySequenceA, so only the length of four
     * matters at construction.
     */
    int[] keyPatternA = {17, 19, 23, 25};
    /**
     * Holds the last four key codes, oldest first; it starts zero-filled and is reallocated
     * zero-filled after being nulled.
     */
    int[] keyHistoryA = new int[keyPatternA.length];
    int[] keyPatternB = {25, 23, 19, 17};
    int[] keyHistoryB = new int[keyPatternB.length];
    DisplayConfig display;
    /**
     * Static, so the scene id survives releaseScene and the rebuild that follows, and other
     * classes can read it.
     */
    public static int currentScene;
    public static int frame;
    /**
     * Receives the old currentScene on each switch; nothing in this class reads it back.
     */
    int previousScene;
    AppContext uiManager;
    ItemList navigator;
    IntroScene board;
    
    /**
     * A frame time of 70 ms gives about 14 frames per second; defaultItem 0 makes the first entry
     * selected when the screen is first built.
     */
    public GameScreen()
    {
        display = getDisplay();
        Config.frameMillis = 70L;
        Config.fullScreen = true;
        uiManager = AppContext.instance;
        DisplayConfig.defaultItem = 0;
    }
    
    /**
     * A requested id of -1 means start over: it becomes menu scene 0 with both scene ids cleared
     * and the row state reset.
     */
    void enterScene(int requestedId, boolean forceReset)
    {
        if(requestedId == -1)
        {
            requestedId = 0;
            previousScene = 0;
            currentScene = 0;
            forceReset = true;
        }

	// These four images are looked up again on every scene switch, not only on the first entry.
	AppContext.imgHud = Assets.getImage(17408);
	AppContext.fontId = Assets.getImage(3072);
	AppContext.imgCursor = Assets.getImage(2048);
	AppContext.imgTitle = Assets.getImage(2049);
	
	previousScene = currentScene;
	currentScene = requestedId;
	
	// Every scene shares these layout settings; the per-scene setup below only changes the row
	// contents.
	navigator.setVisibleRows(8);
	navigator.setLayoutMode(0);
	if(forceReset)
        {
            // rows is indexed by scene id, and the ids handled here go up to 12, so the row array
            // must hold at least 13 entries.
            navigator.rows[requestedId].reset();
        }
	
        // Published statically so that IntroScene knows which scene is active.
        IntroScene.activeScene = requestedId;
	switch(requestedId)
        {
            // labels and actions are parallel arrays. An action of -1 marks an entry that
            // activateCurrentItem handles by its text id instead of opening a scene. The four menu
            // variants differ by demo mode (leading entry 23), touch support (label 19 with action
            // 10) and the extra key (label 25 with action 12). The sound entry's label comes from
            // DisplayConfig.soundItem, so it shows the current toggle state.
            case 0:
                // the target of one menu entry depends on whether a flag value is configured
                if(DisplayConfig.demoMode)
                {
                    if(GameMIDlet.hasTouch)
                    {
                        if(GameMIDlet.hasExtraKey){
                            int[] labels = new int[] {23, 13, 25, 18, DisplayConfig.soundItem, 16, 17, 19, 20};
                            int[] actions = new int[] {-1, -1, 12, 8, 0, 2, 3, 10, 4};
                            // The label 18 entry keeps action 8 only when high scores are switched
                            // on and a non-empty player name is set; otherwise it goes straight to
                            // scene 6.
                            if(GameMIDlet.highScoresOn.equals("true") && GameMIDlet.playerName != null && !GameMIDlet.playerName.equals(""))
                            {
                                actions[3] = 8;
                            }
                            else
                            {
                                actions[3] = 6;
                            }
                            int count = labels.length;

                            // layoutScroll must see the entry count before setRowData and
                            // populateRows use it.
                            navigator.layoutScroll(count);
                            navigator.setRowData(requestedId, labels, actions, -1, -1, count, -1, -1, -1, -1);
                            navigator.populateRows(requestedId, labels, count);

                            uiManager.playSound(0);
                            break;
                        }
                        else
                        {
                            int[] labels = new int[] {23, 13, 18, DisplayConfig.soundItem, 16, 17, 19, 20};
                            int[] actions = new int[] {-1, -1, 8, 0, 2, 3, 10, 4};
                            if(GameMIDlet.highScoresOn.equals("true") && GameMIDlet.playerName != null && !GameMIDlet.playerName.equals(""))
                            {
                                actions[2] = 8;
                            }
                            else
                            {
                                actions[2] = 6;
                            }
                            int count = labels.length;

                            navigator.layoutScroll(count);
                            navigator.setRowData(requestedId, labels, actions, -1, -1, count, -1, -1, -1, -1);
                            navigator.populateRows(requestedId, labels, count);

                            uiManager.playSound(0);
                            break;
                        }
                    }
                    else
                    {
                        if(GameMIDlet.hasExtraKey){
                            int[] labels = new int[] {23, 13, 25, 18, DisplayConfig.soundItem, 16, 17, 20};
                            int[] actions = new int[] {-1, -1, 12, 8, 0, 2, 3, 4};
                            if(GameMIDlet.highScoresOn.equals("true") && GameMIDlet.playerName != null && !GameMIDlet.playerName.equals(""))
                            {
                                actions[3] = 8;
                            }
                            else
                            {
                                actions[3] = 6;
                            }
                            int count = labels.length;

                            navigator.layoutScroll(count);
                            // The non-touch variants differ from the touch ones only in passing 0
                            // rather than -1 as the ninth argument to setRowData.
                            navigator.setRowData(requestedId, labels, actions, -1, -1, count, -1, -1, 0, -1);
                            navigator.populateRows(requestedId, labels, count);

                            uiManager.playSound(0);
                            break;
                        }
                        else
                        {
                            int[] labels = new int[] {23, 13, 18, DisplayConfig.soundItem, 16, 17, 20};
                            int[] actions = new int[] {-1, -1, 8, 0, 2, 3, 4};
                            if(GameMIDlet.highScoresOn.equals("true") && GameMIDlet.playerName != null && !GameMIDlet.playerName.equals(""))
                            {
                                actions[2] = 8;
                            }
                            else
                            {
                                actions[2] = 6;
                            }
                            int count = labels.length;

                            navigator.layoutScroll(count);
                            navigator.setRowData(requestedId, labels, actions, -1, -1, count, -1, -1, 0, -1);
                            navigator.populateRows(requestedId, labels, count);

                            uiManager.playSound(0);
                            break;
                        }
                    }
                }
                else
                {
                    if(GameMIDlet.hasTouch)
                    {
                        if(GameMIDlet.hasExtraKey){
                            // Without demo mode the leading entry 23 is dropped, so the label 18
                            // entry moves one index earlier than in the demo layouts.
                            int[] labels = new int[] {13, 25, 18, DisplayConfig.soundItem, 16, 17, 19, 20};
                            int[] actions = new int[] {-1, 12, 8, 0, 2, 3, 10, 4};
                            if(GameMIDlet.highScoresOn.equals("true") && GameMIDlet.playerName != null && !GameMIDlet.playerName.equals(""))
                            {
                                actions[2] = 8;
                            }
                            else
                            {
                                actions[2] = 6;
                            }
                            int count = labels.length;

                            navigator.layoutScroll(count);
                            navigator.setRowData(requestedId, labels, actions, -1, -1, count, -1, -1, -1, -1);
                            navigator.populateRows(requestedId, labels, count);
                            uiManager.playSound(0);
                            break;
                        }
                        else
                        {
                            int[] labels = new int[] {13, 18, DisplayConfig.soundItem, 16, 17, 19, 20};
                            int[] actions = new int[] {-1, 8, 0, 2, 3, 10, 4};
                            if(GameMIDlet.highScoresOn.equals("true") && GameMIDlet.playerName != null && !GameMIDlet.playerName.equals(""))
                            {
                                actions[1] = 8;
                            }
                            else
                            {
                                actions[1] = 6;
                            }
                            int count = labels.length;

                            navigator.layoutScroll(count);
                            navigator.setRowData(requestedId, labels, actions, -1, -1, count, -1, -1, -1, -1);
                            navigator.populateRows(requestedId, labels, count);
                            uiManager.playSound(0);
                            break;
                        }
                    }
                    else
                    {
                        if(GameMIDlet.hasExtraKey){
                            int[] labels = new int[] {13, 25, 18, DisplayConfig.soundItem, 16, 17, 20};
                            int[] actions = new int[] {-1, 12, 8, 0, 2, 3, 4};
                            if(GameMIDlet.highScoresOn.equals("true") && GameMIDlet.playerName != null && !GameMIDlet.playerName.equals(""))
                            {
                                actions[2] = 8;
                            }
                            else
                            {
                                actions[2] = 6;
                            }
                            int count = labels.length;

                            navigator.layoutScroll(count);
                            navigator.setRowData(requestedId, labels, actions, -1, -1, count, -1, -1, 0, -1);
                            navigator.populateRows(requestedId, labels, count);
                            uiManager.playSound(0);
                            break;
                        }
                        else
                        {
                            int[] labels = new int[] {13, 18, DisplayConfig.soundItem, 16, 17, 20};
                            int[] actions = new int[] {-1, 8, 0, 2, 3, 4};
                            if(GameMIDlet.highScoresOn.equals("true") && GameMIDlet.playerName != null && !GameMIDlet.playerName.equals(""))
                            {
                                actions[1] = 8;
                            }
                            else
                            {
                                actions[1] = 6;
                            }
                            int count = labels.length;

                            navigator.layoutScroll(count);
                            navigator.setRowData(requestedId, labels, actions, -1, -1, count, -1, -1, 0, -1);
                            navigator.populateRows(requestedId, labels, count);
                            uiManager.playSound(0);
                            break;
                        }
                    }
                }
            case 2:
            {
                uiManager.stopSound();
                // Fits as many lines as possible into the screen minus 60 pixels, at a spacing of
                // one and a quarter line heights; for example, a height of 320 and a lineHeight of
                // 16 give 260 / 20 = 13 lines.
                int lines = (DisplayConfig.height-60)/(DisplayConfig.lineHeight+(DisplayConfig.lineHeight>>2));
                String message = AppContext.strings.get(51);
                uiManager.scroller.setText(message, lines, false);
                navigator.setRowData(requestedId, null, null, 16, -1, 0, -1, 0, -1, 1);
                break;
            }
            case 3:
            {
                uiManager.stopSound();
                String authorCredits = AppContext.strings.get(29)+"\n"+AppContext.strings.get(30)+GameMIDlet.version+"\n"+AppContext.strings.get(31);
                // Reserves one extra line height and uses plain line spacing; for example, (320 -
                // 16 - 60) / 16 = 15 lines.
                int lines = (DisplayConfig.height-DisplayConfig.lineHeight-60)/(DisplayConfig.lineHeight);

                uiManager.scroller.setText(authorCredits, lines, false);
                navigator.setRowData(requestedId, null, null, 17, -1, 0, -1, 0, -1, 1);
                break;
            }
            case 4:
                uiManager.stopSound();
                // The wrap width leaves four arrow insets of margin; with a width of 240 and an
                // inset of 4, text wraps at 224 pixels.
                AppContext.textBlock.wrap(AppContext.font, AppContext.strings.get(24), DisplayConfig.width-(ItemList.arrowInset<<2));
                AppContext.font.setStyle(AppContext.fontId);
                // The multiplication happens before the shift, so the height is twice the width of
                // "A" times the line count, plus two insets; for example, 8 × 5 × 2 + 8 = 88, and
                // captionY then centres it at (320 - 88) / 2 = 116.
                ItemList.captionHeight = (AppContext.font.stringWidth("A")*AppContext.textBlock.lineCount()<<1)+(ItemList.arrowInset<<1);
                
                ItemList.captionY = ((DisplayConfig.height-ItemList.captionHeight)>>1);
                navigator.setRowData(requestedId, null, null, -1, -1, 0, -1, 0, 2, 3);
                break;
            case 6:
                uiManager.stopSound();
                // Marking the board finished makes paintScene draw the high-score table instead of
                // the board for this scene.
                board.finished = true;
                // Only the exact string "true" selects title 46 with value 8; a null or any other
                // value falls back to title 18 with value 0.
                if(GameMIDlet.highScoresOn != null){
                    if(GameMIDlet.highScoresOn.equals("true"))
                    {
                        navigator.setRowData(requestedId, null, null, 46, -1, 0, -1, 8, -1, 1);
                    }
                    else
                    {
                        navigator.setRowData(requestedId, null, null, 18, -1, 0, -1, 0, -1, 1);
                    }
                }
                else
                {
                    navigator.setRowData(requestedId, null, null, 18, -1, 0, -1, 0, -1, 1);
                }
                break;
            case 7:
                uiManager.stopSound();
                navigator.setRowData(requestedId, null, null, 49, -1, 0, -1, 8, -1, 1);
                // The board is started here and painted by paintScene until its finished flag is
                // set.
                board.start();
                break;
            case 8:
            {
                uiManager.stopSound();
                // A two-entry chooser: label 46 leads to scene 6 and label 49 to scene 7.
                int[] labels = new int[] {46, 49};
                int[] actions = new int[] {6, 7};
                int count = labels.length;

                navigator.layoutScroll(count);
                navigator.setRowData(requestedId, labels, actions, -1, -1, count, -1, 0, -1, 1);
                navigator.populateRows(requestedId, labels, count);
                break;
            }
            case 10:
            {
                // Same caption sizing as scene 4, but applied to help text 42 and with title 19.
                String helpText = AppContext.strings.get(42);
                uiManager.stopSound();
                AppContext.textBlock.wrap(AppContext.font, helpText, DisplayConfig.width-(ItemList.arrowInset<<2));
                AppContext.font.setStyle(AppContext.fontId);
                ItemList.captionHeight = (AppContext.font.stringWidth("A")*AppContext.textBlock.lineCount()<<1)+(ItemList.arrowInset<<1);
                ItemList.captionY = ((DisplayConfig.height-ItemList.captionHeight)>>1);
                navigator.setRowData(requestedId, null, null, 19, -1, 0, -1, 0, 2, 3);
                break;
            }
            case 12:
                uiManager.stopSound();
                navigator.setRowData(requestedId, null, null, 25, -1, 0, -1, 0, -1, 1);
                break;
            default:
                break;
        }
    }
    
    /**
     * A full release drops the navigator and board so that the next non-resume entry builds them
     * again; a suspend keeps them.
     */
    public void releaseScene(boolean suspend)
    {
        System.out.println("In suspend");
        if(!suspend)
        {
            navigator = null;
            board = null;
        }
    }

    /**
     * On resume nothing is rebuilt. Otherwise the order matters: the navigator must exist, have
     * its images and be allocated before enterScene(int, boolean) indexes its rows, and the saved
     * selection is restored only after the row has been refilled.
     */
    public void enterScene(boolean resume)
    {
        if(!resume)
        {
            if(uiManager.logo != null)
            {
                uiManager.logo = null;
                System.out.println("Logo null");
            }
            if(navigator == null)
            {
                navigator = new ItemList(display);
            }
            if(board == null)
            {
                board = new IntroScene(display);
            }
            navigator.loadImages();
            AppContext.fontId = Assets.getImage(3072);
            // The ids handled in enterScene(int, boolean) go up to 12, and rows is indexed by
            // scene id.
            navigator.allocate(8, 13);
            enterScene(currentScene, false);
            navigator.rows[currentScene].selected = DisplayConfig.defaultItem;
        }
    }
   public void paintScene(Graphics g)
    {
        // Clears the whole screen to black before each frame, because the scenes below draw only
        // their own content.
        g.setColor(0);
        g.fillRect(0, 0, DisplayConfig.width, DisplayConfig.height);
        
        // Scenes 6 and 7 belong to the board; every other id, including 0 and 5, is drawn by the
        // navigator.
        switch(currentScene)
        {
            case 0:
            case 5:
                navigator.paintFrame(g, currentScene);
            break;
            case 6:
            case 7:
                if(!board.finished)
                {
                    board.paint(g);
                }
                else
                {
                    DisplayConfig.highScores.draw(g, currentScene);
                }
            break;
            default:
                navigator.paintFrame(g, currentScene);
            break;
        }
        // Records which scene was painted last for code that reads DisplayConfig.lastScene.
        DisplayConfig.lastScene = currentScene;
    }
    // turns the cheat on once the last four keys match the pattern
    public void checkKeySequenceA(int keyCode)
    {
        // The effective pattern is 17, 25, 17, 25, set on every call, whatever the field held
        // before.
        keyPatternA[0] = 17;
        keyPatternA[1] = 25;
        keyPatternA[2] = 17;
        keyPatternA[3] = 25;
        if (keyHistoryA == null) {
            keyHistoryA = new int[keyPatternA.length];
        }
        // Shifts the history one slot left, dropping the oldest code, so the new key lands last;
        // for example, [0, 17, 25, 17] followed by 25 becomes [17, 25, 17, 25].
        for (int i = 0; i < keyPatternA.length - 1; i++) {
            keyHistoryA[i] = keyHistoryA[i + 1];
        }
        keyHistoryA[keyPatternA.length - 1] = keyCode;
        boolean success = true;
        for (int i = 0; i < keyPatternA.length; i++) {
            if (keyPatternA[i] != keyHistoryA[i]) {
                success = false;
            }
        }
        if (success) {
            DisplayConfig.cheatOn = true;
            // Nulling the history makes the next call start from a zero-filled window, so the same
            // keys cannot trigger again at once. Resetting flashFrames makes handleKey ignore keys
            // while it is below 20.
            keyHistoryA = null;
            navigator.flashFrames = 0;
        }
    }

    // turns the cheat off once the last four keys match the pattern
    public void checkKeySequenceB(int keyCode)
    {
        // The effective pattern is 25, 17, 25, 17, the reverse alternation of pattern A.
        keyPatternB[0] = 25;
        keyPatternB[1] = 17;
        keyPatternB[2] = 25;
        keyPatternB[3] = 17;
        if (keyHistoryB == null) {
            keyHistoryB = new int[keyPatternB.length];
        }
        for (int i = 0; i < keyPatternB.length - 1; i++) {
            keyHistoryB[i] = keyHistoryB[i + 1];
        }
        keyHistoryB[keyPatternB.length - 1] = keyCode;
        boolean success = true;
        for (int i = 0; i < keyPatternB.length; i++) {
            if (keyPatternB[i] != keyHistoryB[i]) {
                success = false;
            }
        }
        if (success) {
            DisplayConfig.cheatOn = false;
            keyHistoryB = null;
            // Both histories are cleared, so keys pressed before switching the cheat off cannot
            // count toward switching it back on.
            keyHistoryA = null;
            navigator.flashFrames = 0;
        }
    }
   public void handleKey(int key)
    {
        // Input is dropped until the navigator's flashFrames reaches 20, and that counter is reset
        // after a key sequence matches.
        if(navigator.flashFrames < 20)
        {
            return;
        }
        // Both sequence checks see every key in scene 2, before that key's normal handling below.
        if(currentScene == 2)
        {
            checkKeySequenceA(key);
            checkKeySequenceB(key);
        }
        switch(key)
        {
            case 1:
            case 18:
                // Scenes 2 and 3 show scrolling text, so up and down move the scroller there
                // instead of the menu cursor.
                if(currentScene != 2 && currentScene != 3)
                {
                    navigator.moveUp(currentScene);
                }
                else
                {
                    uiManager.scroller.scroll(true);
                }
            break;
            case 2:
            case 20:
                // In every scene these keys return without further handling.
                switch(currentScene)
                {
                    default:
                        return;
                }
            case 5:
            case 22:
                switch(currentScene)
                {
                    default:
                        return;
                }
            case 6:
            case 24:
                if(currentScene != 2 && currentScene != 3)
                {
                    navigator.moveDown(currentScene);
                }
                else
                {
                    uiManager.scroller.scroll(false);
                }
            break;
            case 21:
                // Key 21 does not activate in scenes 4, 9 and 10; key 27 activates in all scenes.
                if(currentScene != 9 && currentScene != 4 && currentScene != 10)
                {
                    activateCurrentItem();
                }
            break;
            case 27:
                activateCurrentItem();
            break;
            case 29:
                selectMenuItem();
            break;
            default:
            break;
        }
    }

    public void handleKeyRelease(int key)
    {
    }

    void selectMenuItem()
    {
        // In the main menu a row with a pending action opens scene 4 instead of following the
        // item's action.
        if(navigator.rows[currentScene].pendingAction != -1 && currentScene == 0)
        {
            enterScene(4, false);
        }
        else if(navigator.hasAction(currentScene))
        {
            // Resets the shared phase and board state before the switch, so the target scene
            // starts with no leftover board result.
            DisplayConfig.phase = 0;
            board.finished = false;
            board.pending = null;
            DisplayConfig.transition = true;
            enterScene(navigator.getAction(currentScene), false);
        }
    }
    void activateCurrentItem()
    {
        boolean hasAction = false;
        // The selection index kept in AppContext is copied into the current row before it is used
        // to look up the item.
        navigator.rows[currentScene].selected = AppContext.selectedIndex;

        switch(currentScene)
        {
            case 0:
                // Text ids -1 and -2 carry no menu function here.
                if(navigator.items[navigator.rows[currentScene].selected].textId != -1 && navigator.items[navigator.rows[currentScene].selected].textId != -2)
                {
                    switch(navigator.items[navigator.rows[currentScene].selected].textId)
                    {
                        // The sound entry toggles between text ids 10 and 11. Choosing 10 turns
                        // sound off and relabels the entry 11; choosing 11 turns sound on,
                        // relabels it 10 and plays sound 3 as feedback.
                        case 10:
                            {
                                DisplayConfig.soundItem = 11;
                                AppContext.soundOn = false;
                                uiManager.stopSound();
                                break;
                            }
                        case 11:
                            {
                                DisplayConfig.soundItem = 10;
                                AppContext.soundOn = true;
                                uiManager.stopSound();
                                uiManager.playSound(3);
                                break;
                            }
                        case 13:
                            {
                                // Demo mode sets nextIndex 15 and leaves inGame false; otherwise
                                // play timers are reset first, then nextIndex 10 and inGame true
                                // are set. Both paths free the menu images before changeScene.
                                DisplayConfig.gameMode = 2;
                                if(DisplayConfig.demoMode)
                                {
                                    DisplayConfig.nextIndex = 15;
                                    DisplayConfig.inGame = false;
                                }
                                else
                                {
                                    HostageGame.resetPlayTimers();
                                    DisplayConfig.nextIndex = 10;
                                    DisplayConfig.inGame = true;
                                }
                                navigator.releaseImages();
                                uiManager.stopSound();
                                changeScene(2, true);
                                break;
                            }
                        case 23:
                            {
                                // Clears the high-score table before starting play with the same
                                // nextIndex 10 as a normal game.
                                DisplayConfig.highScores.reset();
                                DisplayConfig.inGame = true;
                                DisplayConfig.nextIndex = 10;
                                navigator.releaseImages();
                                uiManager.stopSound();
                                changeScene(2, true);
                                break;
                            }
                        default:
                            break;
                    }
                }
                
				break;
            case 4:
                //exit the midlet
                AppContext.destroy();
            break;
            case 10:
                // The loader thread runs alongside the switch to this scene's action target, which
                // is entered with a forced row reset.
                new Thread(new SceneLoader(this)).start();
                enterScene(navigator.getAction(currentScene), true);
            break;
            default:
            break;
        }
        // Runs whenever the navigator reports an alternate value for the scene; the row is reset
        // only when that value names a different scene.
        if(!hasAction && navigator.hasAltValue(currentScene))
        {
            int value = navigator.getValue(currentScene);
            enterScene(value, value != currentScene);
        }
    }
}
